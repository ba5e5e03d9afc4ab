/*
 * Warning popup on its own layout whose buttons are wired through setPositiveButton or setButton.
 * setPositiveButton gives the positive button the caller's listener and makes the negative one
 * just close. setButton sets both listeners, and the direct setNegativeButton is a no-op, so the
 * negative button gets a callback only through setButton.
 */
package jp.co.galrotra.daction360s.activity.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import jp.co.galrotra.daction360s.R;

import junit.framework.Assert;

/**
 * 注意喚起用
 */
public class DactionAttentionDialog extends DactionDialog {

    public DactionAttentionDialog(@NonNull Context context, DialogInterface.OnShowListener onShowListener, DialogInterface.OnDismissListener onDismissListener) {
        super(context, onShowListener, onDismissListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_attention_dialog;
    }

    /**
     * Replaces the base version, so the title is left as the layout defines it and the message
     * becomes INVISIBLE, keeping its space, rather than GONE.
     */
    @Override
    protected void hideTextViews() {
        if (dialog == null) {
            return;
        }
        View messageView = dialog.findViewById(R.id.message);
        if (messageView != null) {
            messageView.setVisibility(View.INVISIBLE);
        }
        // Non-cancelable again here, so the back key does not close the popup.
        dialog.setCancelable(false);
    }

    public void setButton(@Nullable View.OnClickListener positiveOnClickListener, @Nullable View.OnClickListener negativeOnClickListener) {
        Assert.assertNotNull(dialog);
        // Calls the super methods directly because this class overrides setNegativeButton to do
        // nothing.
        super.setPositiveButton(positiveOnClickListener);
        super.setNegativeButton(negativeOnClickListener);
    }

    @Override
    public void setPositiveButton(@Nullable View.OnClickListener onClickListener) {
        Assert.assertNotNull(dialog);
        super.setPositiveButton(onClickListener);
        super.setNegativeButton(null);
    }

    @Override
    public void setNegativeButton(@Nullable View.OnClickListener onClickListener) {
    }
}
