/*
 * A non-cancelable, full-screen, dimmed dialog that shows a title, a scrollable message and one
 * button. It is set up the same way as the selection dialog: no title bar, a transparent
 * background, 0.85 dimming, the screen width less 20 pixels and resized fonts. The shown flag is
 * set by show and cleared by dismiss or by the button, which first runs the caller's listener.
 * Title and message stay invisible until their setters are called.
 */
package jp.co.galrotra.daction360s.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.util.CMUtil;

import junit.framework.Assert;

public class PopupDisplayLogDialog {

    protected Dialog dialog;

    /**
     * Set by show and cleared by dismiss or by a button press.
     */
    protected boolean shown;

    public PopupDisplayLogDialog(@NonNull Context context) {
        Dialog dialog = new Dialog(context);

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(getLayoutId());

        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setDimAmount(0.85f);

        // For example, a 720-pixel-wide screen gives a 700-pixel dialog.
        int diag_width = context.getResources().getDisplayMetrics().widthPixels - 20;

        android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = diag_width;

        dialog.getWindow().setAttributes(params);

        // The back key and outside taps do not close it; only the button or a call to dismiss
        // does.
        dialog.setCancelable(false);

        for (View pView : CMUtil.getAllChildren(dialog.getWindow().getDecorView())) {
            CMUtil.resizeFont(App.getContext(), pView);
        }
        // Assigned before resetViews, which reads this.dialog.
        this.dialog = dialog;
        resetViews();
        shown = false;
    }

    protected void resetViews() {
        dialog.findViewById(R.id.title).setVisibility(View.INVISIBLE);
        // ScrollingMovementMethod lets a long message scroll inside the TextView's bounds.
        dialog.findViewById(R.id.message).setVisibility(View.INVISIBLE);
        ((TextView) dialog.findViewById(R.id.message)).setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    protected int getLayoutId() {
        return R.layout.popup_display_log_dialog;
    }

    public void dismiss() {
        Assert.assertNotNull(dialog);
        // Guarded by the flag, so calling dismiss on a dialog that is not shown does nothing.
        if (shown) {
            dialog.dismiss();
            shown = false;
        }
    }

    public boolean isShow() {
        return shown;
    }

    public void setButtonListener(@Nullable final View.OnClickListener onClickListener) {
        Assert.assertNotNull(dialog);
        dialog.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onClickListener) {
                    onClickListener.onClick(v);
                }
                // Dismisses the dialog directly and clears the flag itself, with the same effect
                // as dismiss.
                dialog.dismiss();
                shown = false;
            }
        });
    }

    public void setMessage(String message) {
        Assert.assertNotNull(dialog);
        dialog.findViewById(R.id.message).setVisibility(View.VISIBLE);
        ((TextView)dialog.findViewById(R.id.message)).setText(message);
    }

    public void setTitle(String title) {
        Assert.assertNotNull(dialog);
        dialog.findViewById(R.id.title).setVisibility(View.VISIBLE);
        ((TextView)dialog.findViewById(R.id.title)).setText(title);
    }

    /**
     * Sets the title first, then the message; each one becomes visible.
     */
    public void setTitleAndMessage(String title, String message) {
        setTitle(title);
        setMessage(message);
    }

    public void show() {
        Assert.assertNotNull(dialog);
        // The flag is set before the dialog is shown, so isShow returns true from then on.
        shown = true;
        dialog.show();
    }

}
