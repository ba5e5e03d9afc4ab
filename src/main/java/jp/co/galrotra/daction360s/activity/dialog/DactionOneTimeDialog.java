/*
 * Variant of DactionDialog that reuses the base layout but offers a single action: a negative
 * button relabelled with the string_hide text in bold. setTitle(int) and setPositiveButton do
 * nothing. setNegativeButton attaches the caller's listener to the negative button and makes the
 * positive button just close the dialog.
 */
package jp.co.galrotra.daction360s.activity.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.galrotra.daction360s.R;

import junit.framework.Assert;

public class DactionOneTimeDialog extends DactionDialog {

    public DactionOneTimeDialog(@NonNull Context context, DialogInterface.OnShowListener onShowListener, DialogInterface.OnDismissListener onDismissListener) {
        super(context, onShowListener, onDismissListener);
    }

    @Override
    protected int getLayoutId() {
        // Returns the base layout, so that layout must also contain message_only and
        // negative_button for hideTextViews below.
        return super.getLayoutId();
    }

    @Override
    protected void hideTextViews() {
        // Runs from the base constructor, so the button label and bold style are set before any
        // caller code runs.
        dialog.findViewById(R.id.title).setVisibility(View.GONE);
        dialog.findViewById(R.id.message).setVisibility(View.GONE);
        dialog.findViewById(R.id.message_only).setVisibility(View.GONE);
        Button button = ((Button)dialog.findViewById(R.id.negative_button));
        button.setText(dialog.getContext().getString(R.string.string_hide));
        button.setTypeface(null, Typeface.BOLD);
    }

    /**
     * Only the int overload is disabled; setTitle(String) is inherited and still shows a title.
     */
    @Override
    @Deprecated
    public void setTitle(@StringRes int resid) {
    }

    @Override
    public void setMessage(@StringRes int resid) {
        Assert.assertNotNull(dialog);
        dialog.findViewById(R.id.message).setVisibility(View.VISIBLE);
        ((TextView)dialog.findViewById(R.id.message)).setText(resid);
    }

    @Override
    @Deprecated
    public void setPositiveButton(@Nullable View.OnClickListener onClickListener) {
    }

    @Override
    public void setNegativeButton(@Nullable View.OnClickListener onClickListener) {
        Assert.assertNotNull(dialog);
        // The positive button gets a null listener, so tapping it closes the dialog with no
        // callback.
        super.setPositiveButton(null);
        super.setNegativeButton(onClickListener);
    }
}
