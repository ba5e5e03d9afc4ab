/*
 * Makes a LinearLayout behave as a red-themed button with four looks: enabled, disabled, pressed
 * and selected. Each state method sets the view's enabled state, keeps alpha at 1.0 and recolors
 * the views CMUtil.getAllChildren returns. ImageViews get a MULTIPLY color filter, TextViews get a
 * text color, and other views are left alone. The touch listener shows the pressed look while a
 * finger is down. On release or cancel it goes back to the selected or enabled look, chosen by the
 * private selected flag.
 */
package jp.co.galrotra.daction360s.view;

import android.annotation.SuppressLint;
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

public class CMLinearLayoutRed extends LinearLayout {
    /**
     * Sticky selection flag that the touch listener reads to pick the look restored after a press.
     * Only selected() sets it and only enabled() clears it; pressed() and disabled() leave it
     * unchanged.
     */
    private boolean selected = false;

    public CMLinearLayoutRed(Context context) {
        this(context, null);
    }

    public CMLinearLayoutRed(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CMLinearLayoutRed(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.selected = false;
        // When the layout is built from XML, its children are added after this constructor
        // returns. So this call mainly sets the flag, enabled state and alpha, and descendants get
        // their colors from later state calls.
        this.enabled();

        this.setOnTouchListener(new View.OnTouchListener(){
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning true on ACTION_DOWN claims the gesture, so the listener also receives
                // the later MOVE, UP and CANCEL events.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    CMLinearLayoutRed.this.pressed();
                    return true;
                }
                // The resting look is restored before performClick() runs the registered click
                // listener. Colors that listener sets, for example by calling selected() or
                // disabled(), are therefore not overwritten by this reset.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (CMLinearLayoutRed.this.selected) {
                        CMLinearLayoutRed.this.selected();
                    } else {
                        CMLinearLayoutRed.this.enabled();
                    }

                    // call callback
                    CMLinearLayoutRed.this.performClick();
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (CMLinearLayoutRed.this.selected) {
                        CMLinearLayoutRed.this.selected();
                    } else {
                        CMLinearLayoutRed.this.enabled();
                    }
                    return false;
                }
                // Other actions such as ACTION_MOVE are consumed and keep the pressed look.
                return true;
            }
        });
    }

    /**
     * Reports the private flag rather than View's own selected state, so View.setSelected() does
     * not change what this returns.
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
                ((ImageView) view).setColorFilter(this.getContext().getResources().getColor(R.color.buttonEnabledColorRed, null), PorterDuff.Mode.MULTIPLY);
                continue;
            }
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(this.getContext().getResources().getColor(R.color.buttonEnabledColorRed, null));
                continue;
            }
        }
    }

    public void disabled(){

        // setEnabled(false) also stops the framework from calling the touch listener, so a
        // disabled layout shows no pressed look until enabled() or selected() runs. Alpha stays
        // 1.0, so only the colors mark it as disabled.
        this.setEnabled(false);
        this.setAlpha(1.0f);
        List<View> allViewList = CMUtil.getAllChildren(this);
        for (View view : allViewList) {
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(this.getContext().getResources().getColor(R.color.buttonDisabledColor, null), PorterDuff.Mode.MULTIPLY);
                continue;
            }
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(this.getContext().getResources().getColor(R.color.buttonDisabledColor, null));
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
                ((ImageView) view).setColorFilter(this.getContext().getResources().getColor(R.color.buttonPressedColor, null), PorterDuff.Mode.MULTIPLY);
                continue;
            }
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(this.getContext().getResources().getColor(R.color.buttonPressedColor, null));
                continue;
            }
        }
    }

    public void selected(){
        this.selected = true;

        this.setEnabled(true);
        this.setAlpha(1.0f);
        List<View> allViewList = CMUtil.getAllChildren(this);
        for (View view : allViewList) {
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(this.getContext().getResources().getColor(R.color.buttonSelectedColor, null), PorterDuff.Mode.MULTIPLY);
                continue;
            }
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(this.getContext().getResources().getColor(R.color.buttonSelectedColor, null));
                continue;
            }
        }
    }
}
