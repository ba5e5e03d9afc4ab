/*
 * A one-button dialog on the custom_single_dialog layout. hideTextViews hides the title, the
 * message and the message_only view. The title and message setters pass straight to DactionDialog.
 * The button runs the caller's listener and then dismisses the dialog. setNegativeButton ignores
 * its listener.
 */
package jp.co.galrotra.daction360s.activity.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;

import jp.co.galrotra.daction360s.R;

import junit.framework.Assert;

public class DactionSingleDialog extends DactionDialog {

    public DactionSingleDialog(@NonNull Context context,
                               DialogInterface.OnShowListener onShowListener,
                               DialogInterface.OnDismissListener onDismissListener) {
        super(context, onShowListener, onDismissListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.custom_single_dialog;
    }

    @Override
    protected void hideTextViews() {
        dialog.findViewById(R.id.title).setVisibility(View.GONE);
        dialog.findViewById(R.id.message).setVisibility(View.GONE);
        // message_only is hidden too, so a reset leaves no text view showing.
        dialog.findViewById(R.id.message_only).setVisibility(View.GONE);
    }

    @Override
    public void setMessage(@StringRes int resId) {
        super.setMessage(resId);
    }

    @Override
    public void setMessage(String message) {
        super.setMessage(message);
    }

    /**
     * Does nothing, so a listener passed here is never attached to any view.
     */
    @Override
    @Deprecated
    public void setNegativeButton(@Nullable View.OnClickListener onClickListener) {
        // dummy
    }

    @Override
    public void setPositiveButton(@Nullable final View.OnClickListener onClickListener) {
        Assert.assertNotNull(dialog);
        dialog.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; the dialog is dismissed after it runs, or at once when
                // it is null.
                if (null != onClickListener) {
                    onClickListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
    }

    @Override
    public void setTitle(@StringRes int resId) {
        super.setTitle(resId);
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }

}
