/*
 * Single-button warning popup on its own layout. The base constructor calls hideTextViews, which
 * hides the title, message and message_only views; the setters reveal them through the base
 * implementations. setPositiveButton wires the button whose id is button rather than
 * positive_button, and setNegativeButton does nothing.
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

/**
 * 注意喚起用（単ボタンタイプ）
 */
public class DactionSingleAttentionDialog extends DactionDialog {

    public DactionSingleAttentionDialog(@NonNull Context context, DialogInterface.OnShowListener onShowListener, DialogInterface.OnDismissListener onDismissListener) {
        super(context, onShowListener, onDismissListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.custom_single_attention_dialog;
    }

    @Override
    protected void hideTextViews() {
        // The layout must contain all three ids, or findViewById returns null here during
        // construction.
        dialog.findViewById(R.id.title).setVisibility(View.GONE);
        dialog.findViewById(R.id.message).setVisibility(View.GONE);
        dialog.findViewById(R.id.message_only).setVisibility(View.GONE);
    }

    @Override
    public void setTitle(@StringRes int resid) {
        // These overrides only delegate to the base, so title and message behave exactly as in
        // DactionDialog.
        super.setTitle(resid);
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }

    @Override
    public void setMessage(@StringRes int resid) {
        super.setMessage(resid);
    }

    @Override
    public void setMessage(String message) {
        super.setMessage(message);
    }

    @Deprecated
    @Override
    public void setNegativeButton(@Nullable View.OnClickListener onClickListener) {
    }

    @Override
    public void setPositiveButton(@Nullable final View.OnClickListener onClickListener) {
        Assert.assertNotNull(dialog);
        // Targets R.id.button instead of positive_button, so the base wiring is not used; the
        // listener runs before the dialog closes, and null just closes it.
        dialog.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) onClickListener.onClick(view);
                dialog.dismiss();
            }
        });
    }
}
