/*
 * A one-button dialog with a check row that the user can tap on and off, built on the
 * custom_single_check_dialog layout. hideTextViews hides the title and message, clears the checked
 * state and wires the check row to toggle a check-mark view. setTitle and setMessage show those
 * views again when they fill them. When the button is pressed, a checked state is stored through
 * CMDataSaveUtil under the key given to setCheckKey, then the caller's listener runs and the
 * dialog is dismissed.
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
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;

import junit.framework.Assert;

public class DactionSingleCheckDialog extends DactionDialog {

    /**
     * Key under which a checked state is saved; while it stays null, pressing the button saves
     * nothing.
     */
    private String checkKey = null;

    /**
     * Kept in step with the check mark: true exactly while the mark is VISIBLE.
     */
    private boolean isChecked = false;

    public DactionSingleCheckDialog(@NonNull Context context,
                                    DialogInterface.OnShowListener onShowListener,
                                    DialogInterface.OnDismissListener onDismissListener) {
        super(context, onShowListener, onDismissListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.custom_single_check_dialog;
    }

    @Override
    protected void hideTextViews() {
        dialog.findViewById(R.id.title).setVisibility(View.GONE);
        dialog.findViewById(R.id.message).setVisibility(View.GONE);
        // Clearing the flag here, together with hiding the mark below, makes each reset start
        // unchecked.
        isChecked = false;
        dialog.findViewById(R.id.check_mark).setVisibility(View.INVISIBLE);
        dialog.findViewById(R.id.check_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag and the mark together, so two taps return to unchecked.
                if (isChecked) {
                    isChecked = false;
                    dialog.findViewById(R.id.check_mark).setVisibility(View.INVISIBLE);
                } else {
                    isChecked = true;
                    dialog.findViewById(R.id.check_mark).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void setCheckKey(String checkKey) {
        this.checkKey = checkKey;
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
                // Only a true value is ever written, so leaving the box unchecked keeps whatever
                // was stored before.
                if (null != checkKey && isChecked) {
                    CMDataSaveUtil.saveBoolean(dialog.getContext(), checkKey, isChecked);
                }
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
