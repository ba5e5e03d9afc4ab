/*
 * A confirmation dialog on the popup_stop_rec_dialog layout that cannot be cancelled with the back
 * key. Its message view starts invisible. Both buttons are wired only through setButton, which
 * passes both listeners to DactionDialog. The public setNegativeButton does nothing, and
 * setPositiveButton hands null to the base negative setter.
 */
package jp.co.galrotra.daction360s.activity.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import jp.co.galrotra.daction360s.R;

import junit.framework.Assert;

public class DactionStopRecDialog extends DactionDialog {

    public DactionStopRecDialog(@NonNull Context context,
                                   DialogInterface.OnShowListener onShowListener,
                                   DialogInterface.OnDismissListener onDismissListener) {
        super(context, onShowListener, onDismissListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_stop_rec_dialog;
    }

    @Override
    protected void hideTextViews() {
        // Each lookup is checked for null, so a layout without a message view is skipped.
        if (null != dialog) {
            View messageText = dialog.findViewById(R.id.message);
            if (null != messageText) {
                messageText.setVisibility(View.INVISIBLE);
            }
            // Not cancelable, so the dialog has to be closed through its buttons or from code.
            dialog.setCancelable(false);
        }
    }

    public void setButton(@Nullable View.OnClickListener positiveButtonClickListener,
                          @Nullable View.OnClickListener negativeButtonClickListener) {
        Assert.assertNotNull(dialog);
        // Calls go to super so that this class's own overrides below are bypassed.
        super.setPositiveButton(positiveButtonClickListener);
        super.setNegativeButton(negativeButtonClickListener);
    }

    @Override
    public void setNegativeButton(@Nullable View.OnClickListener onClickListener) {
        // not support this method.
    }

    @Override
    public void setPositiveButton(@Nullable View.OnClickListener onClickListener) {
        Assert.assertNotNull(dialog);
        super.setPositiveButton(onClickListener);
        // Hands null to the base negative setter whenever the positive listener is set alone.
        super.setNegativeButton(null);
    }

}
