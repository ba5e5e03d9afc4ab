/*
 * Frame layout that acts as a button, showing its state by tinting the views returned by
 * CMUtil.getAllChildren. Image views get a MULTIPLY color filter, text views get a new text color,
 * and views of other types keep theirs. The resting look uses buttonEnabledColorTurquoiseBlue, the
 * pressed look buttonPressedColor, the selected look buttonSelectedColor and the disabled look
 * buttonDisabledColor. The constructor applies the resting look and installs a touch listener that
 * drives the pressed, selected and resting looks. The selected flag decides which look a finished
 * or cancelled touch returns to.
 */
package jp.co.galrotra.daction360s.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.util.CMUtil;

public class CMFrameLayoutTurquoiseBlue extends FrameLayout {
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
    public CMFrameLayoutTurquoiseBlue(Context context) {
        // Delegates with null attributes and zero style, so all setup lives in the three-argument
        // constructor.
        this(context, null);
    }

    public CMFrameLayoutTurquoiseBlue(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CMFrameLayoutTurquoiseBlue(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        selected = false;
        enabled();

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pressed();
                    // Consuming the down event keeps this listener receiving the rest of the
                    // gesture.
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The flag still holds the state from before the touch, because pressed() does
                    // not change it.
                    if (CMFrameLayoutTurquoiseBlue.this.selected) {
                        CMFrameLayoutTurquoiseBlue.this.selected();
                    } else {
                        CMFrameLayoutTurquoiseBlue.this.enabled();
                    }
                    // The click runs after the look is restored, so a click handler that calls
                    // selected() or disabled() sets the final look.
                    CMFrameLayoutTurquoiseBlue.this.performClick();
                    return false;
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // A cancelled touch restores the look the same way but fires no click.
                    if (CMFrameLayoutTurquoiseBlue.this.selected) {
                        CMFrameLayoutTurquoiseBlue.this.selected();
                    } else {
                        CMFrameLayoutTurquoiseBlue.this.enabled();
                    }
                    return false;
                }
                // Other actions, such as moves, are consumed and change nothing.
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
        // Once the view is disabled, the framework no longer passes touches to the touch listener,
        // so the look stays until enabled() or selected() is called.
        setEnabled(false);
        setAlpha(1.0f);

        List<View> views = CMUtil.getAllChildren(this);
        for (View view : views) {
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(getContext().getResources().getColor(R.color.buttonDisabledColor, null), PorterDuff.Mode.MULTIPLY);
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(getContext().getResources().getColor(R.color.buttonDisabledColor, null));
            }
        }

    }

    public void enabled() {
        // Clearing the flag means a touch ending later restores this look, not the selected one.
        this.selected = false;

        setEnabled(true);
        setAlpha(1.0f);

        List<View> views = CMUtil.getAllChildren(this);
        for (View view : views) {
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(getContext().getResources().getColor(R.color.buttonEnabledColorTurquoiseBlue, null), PorterDuff.Mode.MULTIPLY);
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(getContext().getResources().getColor(R.color.buttonEnabledColorTurquoiseBlue, null));
            }
        }
    }

    /**
     * Answers from this class's flag; the framework's own selected state, set through
     * View.setSelected, is not consulted.
     */
    @Override
    public boolean isSelected() {
        return selected;
    }

    public void pressed() {
        // The flag is left as it is so the touch listener can restore the earlier look.
        setEnabled(true);
        setAlpha(1.0f);

        List<View> views = CMUtil.getAllChildren(this);
        for (View view : views) {
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(getContext().getResources().getColor(R.color.buttonPressedColor, null), PorterDuff.Mode.MULTIPLY);
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(getContext().getResources().getColor(R.color.buttonPressedColor, null));
            }
        }
    }

    public void selected() {
        this.selected = true;

        setEnabled(true);
        setAlpha(1.0f);

        List<View> views = CMUtil.getAllChildren(this);
        for (View view : views) {
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(getContext().getResources().getColor(R.color.buttonSelectedColor, null), PorterDuff.Mode.MULTIPLY);
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(getContext().getResources().getColor(R.color.buttonSelectedColor, null));
            }
        }
    }
}
