/*
 * A one-button dialog on the custom_single_image_dialog layout that can show a title, a message
 * and an image. hideTextViews hides all three views, and each setter makes its own view visible
 * again as it fills it. The button runs the caller's listener and then dismisses the dialog.
 */
package jp.co.galrotra.daction360s.activity.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.galrotra.daction360s.R;

import junit.framework.Assert;

public class DactionSingleImageDialog extends DactionDialog {

    public DactionSingleImageDialog(@NonNull Context context,
                               DialogInterface.OnShowListener onShowListener,
                               DialogInterface.OnDismissListener onDismissListener) {
        super(context, onShowListener, onDismissListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.custom_single_image_dialog;
    }

    @Override
    protected void hideTextViews() {
        dialog.findViewById(R.id.title).setVisibility(View.GONE);
        dialog.findViewById(R.id.message).setVisibility(View.GONE);
        // The image stays hidden until setImage is called.
        dialog.findViewById(R.id.image).setVisibility(View.GONE);
    }

    /**
     * Shows the image view first and then loads the drawable into it, so an image set after a
     * reset is visible again.
     */
    public void setImage(@DrawableRes int resId) {
        Assert.assertNotNull(dialog);
        dialog.findViewById(R.id.image).setVisibility(View.VISIBLE);
        ((ImageView)dialog.findViewById(R.id.image)).setImageResource(resId);
    }

    @Override
    public void setMessage(@StringRes int resId) {
        Assert.assertNotNull(dialog);
        dialog.findViewById(R.id.message).setVisibility(View.VISIBLE);
        ((TextView)dialog.findViewById(R.id.message)).setText(resId);
    }

    @Override
    public void setPositiveButton(@Nullable final View.OnClickListener onClickListener) {
        Assert.assertNotNull(dialog);
        dialog.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; dismissal follows it either way.
                if (null != onClickListener) {
                    onClickListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
    }

    @Override
    public void setTitle(@StringRes int resId) {
        dialog.findViewById(R.id.title).setVisibility(View.VISIBLE);
        ((TextView)dialog.findViewById(R.id.title)).setText(resId);
    }

}
