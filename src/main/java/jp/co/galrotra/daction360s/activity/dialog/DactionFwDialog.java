/*
 * Shows a scrollable message popup with a detail button and an OK button, styled like
 * DactionDialog but standalone, with no show or dismiss listeners. Visibility is tracked in the
 * shown field instead of asking the Dialog: show sets it, and dismiss and both button handlers
 * clear it. Callers set the message and button handlers, then call show.
 */
package jp.co.galrotra.daction360s.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.util.CMUtil;

import junit.framework.Assert;

public class DactionFwDialog {

    protected Dialog dialog;
    protected boolean shown;


    /**
     * Private, so every instance is built through the Context constructor and dialog is always
     * set.
     */
    @SuppressWarnings("unused")
    private DactionFwDialog() {}

    public DactionFwDialog(@NonNull Context context) {
        dialog = new android.app.Dialog(context);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(getLayoutId());
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setDimAmount(0.85f);
        // Screen width minus 20 pixels, e.g. 720 gives 700.
        int width = context.getResources().getDisplayMetrics().widthPixels - 20;
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = width;
        dialog.getWindow().setAttributes(params);
        dialog.setCancelable(false);

        View decorView = dialog.getWindow().getDecorView();
        for (View view : CMUtil.getAllChildren(decorView)) {
            CMUtil.resizeFont(App.getContext(), view);
        }

        // shown is set by show() and cleared when the window is dismissed, so isShow reports
        // whether the window is still visible.
        shown = false;
    }

    protected int getLayoutId() {
        return R.layout.custom_alert_fw_dialog;
    }

    public void dismiss() {
        Assert.assertNotNull(dialog);
        // The check uses the flag, so dismiss acts only after show has been called through this
        // object.
        if (shown) {
            dialog.dismiss();
            shown = false;
        }
    }

    public boolean isShow() {
        return shown;
    }


    public void setMessage(@StringRes int message) {
        Assert.assertNotNull(dialog);
        dialog.findViewById(R.id.message).setVisibility(View.VISIBLE);
        ((TextView)dialog.findViewById(R.id.message)).setMovementMethod(ScrollingMovementMethod.getInstance());
        ((TextView)dialog.findViewById(R.id.message)).setText(message);
    }

    public void setMessage(@NonNull String message) {
        Assert.assertNotNull(dialog);
        dialog.findViewById(R.id.message).setVisibility(View.VISIBLE);
        ((TextView)dialog.findViewById(R.id.message)).setMovementMethod(ScrollingMovementMethod.getInstance());
        ((TextView)dialog.findViewById(R.id.message)).setText(message);
    }

    public void setDetailButton(@Nullable final View.OnClickListener onClickListener) {
        Assert.assertNotNull(dialog);
        dialog.findViewById(R.id.detail_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Listener runs first, then the dialog closes and the flag clears, so isShow
                // returns false afterwards.
                if (onClickListener != null) onClickListener.onClick(view);
                dialog.dismiss();
                shown = false;
            }
        });
    }

    public void setOkButton(@Nullable final View.OnClickListener onClickListener) {
        Assert.assertNotNull(dialog);
        dialog.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) onClickListener.onClick(view);
                dialog.dismiss();
                shown = false;
            }
        });
    }

    public void show() {
        Assert.assertNotNull(dialog);
        // Unlike DactionDialog.show there is no isShowing check; the flag is set first, then the
        // window is shown.
        this.shown = true;
        dialog.show();
    }
}
