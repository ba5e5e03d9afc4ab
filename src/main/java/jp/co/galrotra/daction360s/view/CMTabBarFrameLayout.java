/*
 * Makes a FrameLayout work as a tab-bar item with four looks: enabled paints descendants darkGray,
 * disabled and pressed both paint lightGray, and selected paints turquoiseBlue. Each state method
 * sets the enabled state, keeps alpha at 1.0 and recolors only ImageViews (MULTIPLY color filter)
 * and TextViews among the views CMUtil.getAllChildren returns. Touch handling shows the pressed
 * look while held. On release or cancel it restores the selected or enabled look according to the
 * private flag, which selected() sets and enabled() clears.
 */
package jp.co.galrotra.daction360s.view;

import android.annotation.SuppressLint;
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

public class CMTabBarFrameLayout extends FrameLayout {
    /**
     * Marks this item as the chosen tab. It decides which look a release or cancel brings back,
     * and isSelected reports it.
     */
    private boolean selected = false;

    public CMTabBarFrameLayout(Context context) {
        this(context, null);
    }

    public CMTabBarFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CMTabBarFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.selected = false;
        // A layout built from XML gets its children after this constructor. So this call sets the
        // flag, enabled state and alpha, and child colors come from later state calls.
        this.enabled();

        this.setOnTouchListener(new View.OnTouchListener(){
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning true here keeps the listener receiving the rest of the gesture.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    CMTabBarFrameLayout.this.pressed();
                    return true;
                }
                // The look is reset before performClick(), so colors set by the click listener,
                // such as a call to selected(), are not overwritten.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (CMTabBarFrameLayout.this.selected) {
                        CMTabBarFrameLayout.this.selected();
                    } else {
                        CMTabBarFrameLayout.this.enabled();
                    }

                    // call callback
                    CMTabBarFrameLayout.this.performClick();
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (CMTabBarFrameLayout.this.selected) {
                        CMTabBarFrameLayout.this.selected();
                    } else {
                        CMTabBarFrameLayout.this.enabled();
                    }
                    return false;
                }
                // Moves and other actions are consumed and leave the current look.
                return true;
            }
        });
    }

    /**
     * Returns the private flag, not View's selected state, so View.setSelected() has no effect on
     * it.
     */
    @Override
    public boolean isSelected() {
        return selected;
    }

    public void enabled(){
        this.selected = false;

        this.setEnabled(true);
        this.setAlpha(1.0f);
        List<View> allViewList = CMUtil.getAllChildren(this);
        for (View view : allViewList) {
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(this.getContext().getResources().getColor(R.color.darkGray, null), PorterDuff.Mode.MULTIPLY);
                continue;
            }
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(this.getContext().getResources().getColor(R.color.darkGray, null));
                continue;
            }
        }
    }

    public void disabled(){

        // A disabled view no longer gets its touch listener called, so it cannot show the pressed
        // look. Disabled and pressed share lightGray and differ only in this enabled state.
        this.setEnabled(false);
        this.setAlpha(1.0f);
        List<View> allViewList = CMUtil.getAllChildren(this);
        for (View view : allViewList) {
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(this.getContext().getResources().getColor(R.color.lightGray, null), PorterDuff.Mode.MULTIPLY);
                continue;
            }
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(this.getContext().getResources().getColor(R.color.lightGray, null));
                continue;
            }
        }
    }

    public void pressed(){

        this.setEnabled(true);
        this.setAlpha(1.0f);
        List<View> allViewList = CMUtil.getAllChildren(this);
        for (View view : allViewList) {
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(this.getContext().getResources().getColor(R.color.lightGray, null), PorterDuff.Mode.MULTIPLY);
                continue;
            }
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(this.getContext().getResources().getColor(R.color.lightGray, null));
                continue;
            }
        }
    }

    public void selected(){
        // Only this item changes; sibling tabs keep their own flags and looks until their own
        // state methods run.
        this.selected = true;

        this.setEnabled(true);
        this.setAlpha(1.0f);
        List<View> allViewList = CMUtil.getAllChildren(this);
        for (View view : allViewList) {
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(this.getContext().getResources().getColor(R.color.turquoiseBlue, null), PorterDuff.Mode.MULTIPLY);
                continue;
            }
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(this.getContext().getResources().getColor(R.color.turquoiseBlue, null));
                continue;
            }
        }
    }
}
