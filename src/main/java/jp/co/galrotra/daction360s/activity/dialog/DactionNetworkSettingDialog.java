/*
 * Shows a popup for editing a network SSID and password with an update button, built like
 * DactionLabelEditDialog but with no keyboard handling or dismiss listener. Callers fill the
 * fields with setSsid and setPassword, attach the update handler, call show, and read the edited
 * values back with getSSid and getPassword. The update button does not close the dialog; closing
 * goes through dismiss(), which the root-view tap also uses, and the shown flag follows those
 * calls.
 */
package jp.co.galrotra.daction360s.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.camera_setting.WiFiSettingEditText.PasswordSettingEditText;
import jp.co.galrotra.daction360s.activity.camera_setting.WiFiSettingEditText.SSIDSettingEditText;
import jp.co.galrotra.daction360s.util.CMUtil;

import junit.framework.Assert;

public class DactionNetworkSettingDialog {

    protected android.app.Dialog dialog;
    /**
     * True from show() until dismiss(); no dismiss listener is registered, so a close by any other
     * path leaves it true.
     */
    protected boolean shown;

    protected Context context;

    public DactionNetworkSettingDialog(@NonNull Context context) {
        this.context = context;

        dialog = new android.app.Dialog(this.context);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(getLayoutId());
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setDimAmount(0.85f);
        int width = context.getResources().getDisplayMetrics().widthPixels - 20;
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = width;
        dialog.getWindow().setAttributes(params);
        // Going through dismiss() clears the shown flag as well as closing the window.
        dialog.findViewById(R.id.layout_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // フォント調整
        View decorView = dialog.getWindow().getDecorView();
        for (View view : CMUtil.getAllChildren(decorView)) {
            CMUtil.resizeFont(App.getContext(), view);
        }

        hideTitle();
        shown = false;
    }

    protected void hideTitle() {
        // INVISIBLE keeps the title's space in the layout.
        dialog.findViewById(R.id.title).setVisibility(View.INVISIBLE);
    }

    protected int getLayoutId() {
        return R.layout.camera_setting_network_layout;
    }

    public void dismiss() {
        Assert.assertNotNull(dialog);
        if (shown) {
            dialog.dismiss();
            shown = false;
        }
    }

    public String getPassword() {
        // Values come from the custom edit text's getString rather than from getText directly.
        return ((PasswordSettingEditText) dialog.findViewById(R.id.edit_password)).getString();
    }

    public String getSSid() {
        return ((SSIDSettingEditText) dialog.findViewById(R.id.edit_ssid)).getString();
    }

    public boolean isShow() {
        return shown;
    }

    public void setOnUpdateButtonClickListener(final View.OnClickListener onClickListener) {
        Assert.assertNotNull(dialog);
        ((Button)dialog.findViewById(R.id.update_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener.onClick(view);
            }
        });
    }

    public void setPassword(String password) {
        Assert.assertNotNull(dialog);
        ((PasswordSettingEditText) dialog.findViewById(R.id.edit_password)).setText(password);
    }

    public void setSsid(String ssid) {
        // ssid must be non-null because its length places the cursor; e.g. "home" puts it at 4,
        // after the last character.
        Assert.assertNotNull(dialog);
        ((SSIDSettingEditText) dialog.findViewById(R.id.edit_ssid)).setText(ssid);
        ((SSIDSettingEditText) dialog.findViewById(R.id.edit_ssid)).setSelection(ssid.length());
    }

    public void setTitle(String title) {
        Assert.assertNotNull(dialog);
        dialog.findViewById(R.id.title).setVisibility(View.VISIBLE);
        ((TextView)dialog.findViewById(R.id.title)).setText(title);
    }

    /**
     * Not guarded. shown is set before showing and cleared by dismiss().
     */
    public void show() {
        Assert.assertNotNull(dialog);
        this.shown = true;
        dialog.show();
    }
}
