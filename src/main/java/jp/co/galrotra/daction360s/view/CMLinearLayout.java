/*
 * Linear layout that acts as a button with enabled, pressed, selected and disabled looks. Each
 * look enables or disables the layout, resets its alpha to 1 and tints the views returned by
 * CMUtil.getAllChildren. Image views get a MULTIPLY color filter and text views a text color of
 * buttonEnabledColor, buttonPressedColor, buttonSelectedColor or buttonDisabledColor. A touch
 * listener installed by the constructor shows the pressed look during a touch. Afterwards it
 * restores the selected or enabled look as the selected flag dictates.
 */
package jp.co.galrotra.daction360s.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.util.CMUtil;

public class CMLinearLayout extends LinearLayout {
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

    public CMLinearLayout(Context context) {
        // The shorter constructors hand off to the three-argument one, which holds all setup.
        this(context, null);
    }

    public CMLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CMLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        selected = false;
        enabled();

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pressed();
                    // Returning true on down makes this view the target for the rest of the
                    // gesture.
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // pressed() does not touch the flag, so the flag still tells which look the
                    // view had before the touch.
                    if (CMLinearLayout.this.selected) {
                        CMLinearLayout.this.selected();
                    } else {
                        CMLinearLayout.this.enabled();
                    }
                    // The click fires only on up, after the look is restored, so a click handler
                    // can change the look and keep its change.
                    CMLinearLayout.this.performClick();
                    return false;
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // A cancel restores the look without a click.
                    if (CMLinearLayout.this.selected) {
                        CMLinearLayout.this.selected();
                    } else {
                        CMLinearLayout.this.enabled();
                    }
                    return false;
                }
                // Moves and other actions are consumed with no change.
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
        // While the view is disabled, the framework skips the touch listener, so touches leave the
        // look alone; the selected flag is not changed here.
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
        // Clearing the flag makes the next finished touch restore this look.
        this.selected = false;

        setEnabled(true);
        setAlpha(1.0f);
        List<View> views = CMUtil.getAllChildren(this);
        for (View view : views) {
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(getContext().getResources().getColor(R.color.buttonEnabledColor, null), PorterDuff.Mode.MULTIPLY);
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(getContext().getResources().getColor(R.color.buttonEnabledColor, null));
            }
        }
    }

    /**
     * Returns this class's flag rather than the framework's selected state.
     */
    @Override
    public boolean isSelected() {
        return selected;
    }

    public void pressed() {
        // Keeps the selected flag so that the end of the touch can restore the earlier look.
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
        // Setting the flag makes later touches end in this look rather than the enabled one.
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
