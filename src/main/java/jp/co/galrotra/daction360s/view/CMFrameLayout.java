/*
 * Frame layout that acts as a button with enabled, pressed, selected and disabled looks. Each look
 * tints the views returned by CMUtil.getAllChildren: image views get a MULTIPLY color filter, text
 * views get a text color, and other views keep theirs. The constructor applies the enabled look
 * and installs a touch listener that shows the pressed look while a finger is down. On release or
 * cancel, the listener goes back to the selected or enabled look according to the selected flag.
 * That flag is set by selected() and cleared by enabled() and the constructor.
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

public class CMFrameLayout extends FrameLayout {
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
    public CMFrameLayout(Context context) {
        // Both shorter constructors funnel into the three-argument one, so the initial look and
        // the touch listener are set up once, whichever constructor is used.
        this(context, null);
    }

    public CMFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CMFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        selected = false;
        enabled();

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Returning true on down keeps this view as the gesture's target, so the later
                    // up or cancel event reaches this listener.
                    pressed();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // pressed() leaves the flag untouched, so the flag still holds the state from
                    // before the touch and decides which look to restore.
                    if (CMFrameLayout.this.selected) {
                        CMFrameLayout.this.selected();
                    } else {
                        CMFrameLayout.this.enabled();
                    }
                    // The click fires after the look is restored; returning false then lets the up
                    // event continue to the view's own onTouchEvent.
                    CMFrameLayout.this.performClick();
                    return false;
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (CMFrameLayout.this.selected) {
                        CMFrameLayout.this.selected();
                    } else {
                        CMFrameLayout.this.enabled();
                    }
                    return false;
                }
                // Moves and any other actions are consumed with no change of look.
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
        // While the view is disabled, the framework does not invoke its touch listener, so no
        // pressed look can appear; the selected flag is kept.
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
     * Reports this class's own flag, not the framework's selection state, so View.setSelected does
     * not change what this returns.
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
