/*
 * Frame layout that acts as a button by changing its own opacity and background rather than
 * tinting children. Disabled and pressed both show at 0.3 alpha over turquoiseBlueTranslucent.
 * Enabled and selected both show fully opaque over clear and differ only in the selected flag. The
 * constructor starts enabled and installs a touch listener that switches to pressed on down. On up
 * or cancel, the listener restores selected or enabled according to the flag, and it fires a click
 * only on up.
 */
package jp.co.galrotra.daction360s.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import jp.co.galrotra.daction360s.R;

public class CMFrameLayoutAlpha extends FrameLayout {
/*
======================================================================================================================*
    Instance fields
======================================================================================================================*
 */
    private boolean selected = false;

/*
======================================================================================================================*
    Constructors
======================================================================================================================*
*/
    public CMFrameLayoutAlpha(Context context) {
        this(context, null);
    }

    public CMFrameLayoutAlpha(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CMFrameLayoutAlpha(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        selected = false;
        enabled();

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pressed();
                    // Consuming the down event keeps the rest of the gesture coming to this
                    // listener.
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Because pressed() never touches the flag, the flag still records the state
                    // from before the touch.
                    if (CMFrameLayoutAlpha.this.selected) {
                        CMFrameLayoutAlpha.this.selected();
                    } else {
                        CMFrameLayoutAlpha.this.enabled();
                    }
                    CMFrameLayoutAlpha.this.performClick();
                    return false;
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (CMFrameLayoutAlpha.this.selected) {
                        CMFrameLayoutAlpha.this.selected();
                    } else {
                        CMFrameLayoutAlpha.this.enabled();
                    }
                    return false;
                }
                return true;
            }
        });
    }

/*
======================================================================================================================*
    Public methods
======================================================================================================================*
*/
    public void disabled() {
        setEnabled(false);
        // setAlpha fades the whole view, children and background included, so 0.3 dims everything
        // to 30 percent opacity.
        setAlpha(0.3f);
        setBackgroundColor(getResources().getColor(R.color.turquoiseBlueTranslucent, null));
    }

    /**
     * Gives the same look as selected(); only the cleared flag tells the two apart when a touch
     * ends.
     */
    public void enabled() {
        this.selected = false;

        setEnabled(true);
        setAlpha(1f);
        setBackgroundColor(getResources().getColor(R.color.clear, null));
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public void pressed() {
        setEnabled(true);
        setAlpha(0.3f);
        setBackgroundColor(getResources().getColor(R.color.turquoiseBlueTranslucent, null));
    }

    public void selected() {
        this.selected = true;

        setEnabled(true);
        setAlpha(1f);
        setBackgroundColor(getResources().getColor(R.color.clear, null));
    }
}
