/*
 * Shows a help popup built on DactionDialog with its own layout, closed by tapping its root view
 * instead of by buttons. The base constructor inflates the layout and hides the title and message,
 * then this constructor adds the tap-to-close listener. Callers reveal text with setTitle,
 * setMessage or setStringRes before calling show.
 */
package jp.co.galrotra.daction360s.activity.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import jp.co.galrotra.daction360s.R;

import junit.framework.Assert;

public class CameraSettingHelpDialog extends DactionDialog {

    public CameraSettingHelpDialog(@NonNull Context context, DialogInterface.OnShowListener onShowListener, DialogInterface.OnDismissListener onDismissListener) {
        super(context, onShowListener, onDismissListener);

        // The base setup makes the dialog non-cancelable, so this tap is how it closes;
        // dialog.dismiss() still fires any dismiss listener given to the constructor.
        dialog.findViewById(R.id.layout_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.camera_setting_help_layout;
    }

    @Override
    @Deprecated
    public void setPositiveButton(@Nullable View.OnClickListener onClickListener) {
        // 無効
    }

    @Override
    @Deprecated
    public void setNegativeButton(@Nullable View.OnClickListener onClickListener) {
        // 無効
    }

    @Override
    public void setTitle(@StringRes int stringResId) {
        Assert.assertNotNull(dialog);
        dialog.findViewById(R.id.title).setVisibility(View.VISIBLE);
        // The view is made visible even for a non-positive id, so setTitle(0) shows the title with
        // whatever text the layout holds.
        if (stringResId > 0) {
            ((TextView)dialog.findViewById(R.id.title)).setText(stringResId);
        }
    }

    @Override
    public void setMessage(@StringRes int stringResId) {
        Assert.assertNotNull(dialog);
        dialog.findViewById(R.id.message).setVisibility(View.VISIBLE);
        if (stringResId > 0) {
            ((TextView)dialog.findViewById(R.id.message)).setText(stringResId);
        }
    }

    @Deprecated
    public void setStringRes(@StringRes int titleStringResId, @StringRes int messageStringResId) {
        // A zero id skips its setter, so setStringRes(0, msgId) leaves the title hidden as the
        // constructor left it and shows only the message.
        if (titleStringResId > 0) {
            setTitle(titleStringResId);
        }
        if (messageStringResId > 0) {
            setMessage(messageStringResId);
        }
    }
}
