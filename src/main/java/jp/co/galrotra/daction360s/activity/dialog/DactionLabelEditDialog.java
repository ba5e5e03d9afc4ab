/*
 * Presents a popup with an editable label field, a title and two buttons, and manages the soft
 * keyboard around it. The constructor builds the styled window, wires a root-view tap to dismiss,
 * hides the title and registers a dismiss listener that clears the shown flag. show places the
 * cursor at the end of the text and raises the keyboard; dismiss hides the keyboard before
 * closing. Button handlers run the caller's listener first, so it can read getLabelText while the
 * dialog is still open.
 */
package jp.co.galrotra.daction360s.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.util.CMUtil;

import junit.framework.Assert;

public class DactionLabelEditDialog  {

    protected android.app.Dialog dialog;
    protected boolean shown;

    /**
     * Kept for the InputMethodManager lookups in show and dismiss.
     */
    protected Context context;

    public DactionLabelEditDialog(@NonNull Context context) {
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
        // Root taps go through dismiss() so the keyboard is hidden too; setCancelable is not
        // called, so the window keeps the Android default and the back key can cancel it.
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
        // Keeps shown in step with the window when it closes by a path other than dismiss(), such
        // as cancellation with back.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                shown = false;
            }
        });
    }

    /**
     * INVISIBLE keeps the title's space in the layout, so setTitle does not shift the field.
     */
    protected void hideTitle() {
        dialog.findViewById(R.id.title).setVisibility(View.INVISIBLE);
    }

    protected int getLayoutId() {
        return R.layout.label_edit_layout;
    }

    public void dismiss() {
        Assert.assertNotNull(dialog);
        // The keyboard is hidden on every call, even when the dialog is not shown, using the label
        // field's window token.
        InputMethodManager imm = (InputMethodManager)this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(dialog.findViewById(R.id.label_text).getWindowToken(), 0);
        }
        if (shown) {
            dialog.dismiss();
            shown = false;
        }
    }

    public String getLabelText() {
        // Reads the field's current text as a String, whether or not the dialog is showing.
        return ((EditText) dialog.findViewById(R.id.label_text)).getText().toString();
    }

    public boolean isShow() {
        return shown;
    }

    public void setTitle(String title) {
        Assert.assertNotNull(dialog);
        dialog.findViewById(R.id.title).setVisibility(View.VISIBLE);
        ((TextView)dialog.findViewById(R.id.title)).setText(title);
    }

    public void setLabelText(String text) {
        Assert.assertNotNull(dialog);
        ((EditText) dialog.findViewById(R.id.label_text)).setText(text);
    }

    public void setPositiveButton(final View.OnClickListener onClickListener) {
        Assert.assertNotNull(dialog);
        dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener is allowed; the button then only closes the dialog and hides the
                // keyboard.
                if (onClickListener != null) onClickListener.onClick(view);
                dismiss();
            }
        });
    }

    public void setNegativeButton(@Nullable final View.OnClickListener onClickListener) {
        Assert.assertNotNull(dialog);
        dialog.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) onClickListener.onClick(view);
                dismiss();
            }
        });
    }

    public void show() {
        Assert.assertNotNull(dialog);
        this.shown = true;
        dialog.show();

        ((EditText)dialog.findViewById(R.id.label_text)).setSelection(((EditText)dialog.findViewById(R.id.label_text)).getText().length());
        // SHOW_FORCED raises the keyboard without the field being tapped; the line before moved
        // the cursor past the last character, e.g. text "Cam01" leaves it at 5.
        InputMethodManager imm = (InputMethodManager)this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }
}
