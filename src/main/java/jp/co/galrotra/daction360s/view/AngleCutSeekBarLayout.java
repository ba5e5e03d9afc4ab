/*
 * Wraps a SeekBar inflated from layout_anglecut_seekbar and presents it in values shifted by 80
 * from the bar's raw progress. Every constructor runs init, so the bar exists and sits at 140
 * before a caller can attach a listener. setValue subtracts the offset on the way in, and the
 * listener wrapper adds it back on the way out. Both public methods return this so calls can be
 * chained.
 */
package jp.co.galrotra.daction360s.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import jp.co.galrotra.daction360s.R;

public class AngleCutSeekBarLayout extends LinearLayout {

    /*
======================================================================================================================*
    Instance fields
======================================================================================================================*
     */
    private SeekBar mSeekBar;

    /*
    ================================================================================================================*
        Constructors
    ================================================================================================================*
    */
    public AngleCutSeekBarLayout(Context context) {
        super(context);
        init(context);
    }

    public AngleCutSeekBarLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AngleCutSeekBarLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public AngleCutSeekBarLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }


    /*
======================================================================================================================*
    Private Methods
======================================================================================================================*
 */
    private void init(Context context) {
        // With this as the root, inflate attaches the layout's views to this layout and returns
        // this, so the cast holds and the lookup below searches the newly added children.
        LinearLayout layout = (LinearLayout)(LayoutInflater.from(context).inflate(R.layout.layout_anglecut_seekbar, this));
        mSeekBar = (SeekBar)layout.findViewById(R.id.seekbar);

        // progress 0..120 maps to a value of 80..200
        mSeekBar.setMax(120);
        // 140 is progress 60, the middle of the range; no listener is set yet, so no outside
        // listener hears this first change.
        setValue(140f);
    }

    /*
======================================================================================================================*
    Public Methods
======================================================================================================================*
 */
    public AngleCutSeekBarLayout setOnSeekBarChangeListener(final SeekBar.OnSeekBarChangeListener listener) {
        // A null listener returns early and leaves any listener set earlier in place.
        if (listener == null) return this;

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the progress argument is shifted, so raw 60 reaches the listener as 140,
                // while the SeekBar passed along still reports the raw progress from getProgress.
                listener.onProgressChanged(seekBar, progress + 80, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(seekBar);
            }

        });
        return this;
    }

    public AngleCutSeekBarLayout setValue(float v) {
        // The float is truncated before the shift, so 140.9 becomes progress 60; values below 80
        // or above 200 fall outside 0..120, and SeekBar clamps them to the ends.
        mSeekBar.setProgress((int)v - 80);
        return this;
    }
}
