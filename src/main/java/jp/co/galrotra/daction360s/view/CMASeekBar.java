/*
 * Seek bar that refuses direct touch input, so it displays progress but moves only when code sets
 * its progress.
 */
package jp.co.galrotra.daction360s.view;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CMASeekBar extends AppCompatSeekBar {

/*
======================================================================================================================*
    Constructors
======================================================================================================================*
*/
    public CMASeekBar(Context context) {
        super(context);
    }

    public CMASeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CMASeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

/*
======================================================================================================================*
    Public methods
======================================================================================================================*
*/
    // Ignores all touch input
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false without calling super skips the seek bar's own drag handling and reports
        // the event as unconsumed, so the gesture is offered to the parent views instead.
        return false;
    }
}
