/*
 * Builds and controls a full-width, dimmed, non-cancelable popup that subclasses customise by
 * overriding getLayoutId and hideTextViews. The constructor creates the Dialog, inflates the
 * layout, styles the window, resizes fonts on every view and then calls hideTextViews, so both
 * hooks run before any subclass constructor body. Callers fill in text with setTitle or
 * setMessage, attach button handlers and call show. Each button handler runs the caller's listener
 * and then dismisses the dialog, which fires the optional dismiss listener.
 */
package jp.co.galrotra.daction360s.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.util.CMUtil;

import junit.framework.Assert;

public class DactionDialog {

    /**
     * Created in the constructor and used for the object's whole life; subclasses reach their
     * views through it.
     */
    protected Dialog dialog;

    public DactionDialog(@NonNull Context context, DialogInterface.OnShowListener onShowListener, DialogInterface.OnDismissListener onDismissListener) {
        dialog = new android.app.Dialog(context);
        // Android requires window features to be requested before content is set, so this must
        // come before setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(getLayoutId());
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setDimAmount(0.85f);
        // Screen width minus 20 pixels, e.g. a 1080 px wide screen gives 1060, leaving a small
        // side margin.
        int width = context.getResources().getDisplayMetrics().widthPixels - 20;
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = width;
        dialog.getWindow().setAttributes(params);
        dialog.setCancelable(false);
        if (onShowListener != null) dialog.setOnShowListener(onShowListener);
        if (onDismissListener != null) dialog.setOnDismissListener(onDismissListener);

        View decorView = dialog.getWindow().getDecorView();
        // Runs after setContentView so every inflated view is included in the font resize.
        for (View view : CMUtil.getAllChildren(decorView)) {
            CMUtil.resizeFont(App.getContext(), view);
        }

        // Runs last so text views start hidden; overrides may rely only on dialog, since subclass
        // constructors have not run yet.
        hideTextViews();
    }

    protected int getLayoutId() {
        return R.layout.custom_alert_dialog;
    }

    /**
     * Layouts using this default must contain title and message ids, or findViewById returns null
     * here.
     */
    protected void hideTextViews() {
        dialog.findViewById(R.id.title).setVisibility(View.GONE);
        dialog.findViewById(R.id.message).setVisibility(View.GONE);
    }

    public void dismiss() {
        Assert.assertNotNull(dialog);
        // Checking isShowing makes repeated dismiss calls do nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShow() {
        return dialog.isShowing();
    }

    public void setTitle(@StringRes int resid) {
        Assert.assertNotNull(dialog);
        // Title and message start GONE, so each setter also makes its view visible.
        dialog.findViewById(R.id.title).setVisibility(View.VISIBLE);
        ((TextView)dialog.findViewById(R.id.title)).setText(resid);
    }

    public void setTitle(String title) {
        Assert.assertNotNull(dialog);
        dialog.findViewById(R.id.title).setVisibility(View.VISIBLE);
        ((TextView)dialog.findViewById(R.id.title)).setText(title);
    }

    public void setMessage(@StringRes int resid) {
        Assert.assertNotNull(dialog);
        dialog.findViewById(R.id.message).setVisibility(View.VISIBLE);
        ((TextView)dialog.findViewById(R.id.message)).setText(resid);
    }

    public void setMessage(String message) {
        Assert.assertNotNull(dialog);
        dialog.findViewById(R.id.message).setVisibility(View.VISIBLE);
        ((TextView)dialog.findViewById(R.id.message)).setText(message);
    }

    public void setPositiveButton(@Nullable final View.OnClickListener onClickListener) {
        Assert.assertNotNull(dialog);
        // The caller's listener runs before dismiss; a null listener makes the button just close
        // the dialog.
        dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) onClickListener.onClick(view);
                dialog.dismiss();
            }
        });
    }

    public void setPositiveButtonWithBtnTitle(@Nullable final View.OnClickListener onClickListener, String btnTitle) {
        Assert.assertNotNull(dialog);
        ((Button)dialog.findViewById(R.id.positive_button)).setText(btnTitle);
        dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) onClickListener.onClick(view);
                dialog.dismiss();
            }
        });
    }

    public void setNegativeButton(@Nullable final View.OnClickListener onClickListener) {
        Assert.assertNotNull(dialog);
        dialog.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) onClickListener.onClick(view);
                dialog.dismiss();
            }
        });
    }

    public void show() {
        Assert.assertNotNull(dialog);
        // Guarded by isShowing, so show on an already visible dialog does nothing.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
