/*
 * Frame layout that acts as a button, tinting the views returned by CMUtil.getAllChildren to show
 * its state: image views by MULTIPLY color filter, text views by text color. Its resting look uses
 * black. The pressed and selected looks share buttonSelectedColor, so the two look the same on
 * screen. The constructor applies the resting look and adds a touch listener that shows the
 * pressed look on down. On up or cancel, the listener restores the selected or resting look
 * depending on the selected flag, and only the up path fires a click.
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

public class CMFrameLayoutBlack extends FrameLayout {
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

    public CMFrameLayoutBlack(Context context) {
        // The shorter constructors pass null attributes and a zero default style to the
        // three-argument constructor, where all setup happens.
        this(context, null);
    }

    public CMFrameLayoutBlack(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CMFrameLayoutBlack(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        selected = false;
        enabled();

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pressed();
                    // Returning true claims the gesture, so the up or cancel event for it comes
                    // back here.
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The anonymous listener declares none of these names, so they resolve to this
                    // layout's field and methods.
                    if (selected) {
                        selected();
                    } else {
                        enabled();
                    }
                    // Because the click comes after the look is reset, a click handler that calls
                    // selected() or disabled() has the last word on the look.
                    performClick();
                    return false;
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (selected) {
                        selected();
                    } else {
                        enabled();
                    }
                    return false;
                }
                // Moves and other actions are consumed and leave the look as it is.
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
        // The selected flag survives disabling; a later enabled() clears it, and a later
        // selected() keeps it.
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
        // Clearing the flag here is what makes the next finished touch restore this resting look.
        this.selected = false;

        setEnabled(true);
        setAlpha(1.0f);

        List<View> views = CMUtil.getAllChildren(this);
        for (View view : views) {
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(getContext().getResources().getColor(R.color.black, null), PorterDuff.Mode.MULTIPLY);
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(getContext().getResources().getColor(R.color.black, null));
            }
        }
    }

    /**
     * Returns the layout's own flag, which View.setSelected does not change.
     */
    @Override
    public boolean isSelected() {
        return selected;
    }

    public void pressed() {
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
