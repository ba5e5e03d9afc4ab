/*
 * Builds a full-screen, dimmed, untitled Dialog that lists PreferenceListItem rows under a title.
 * Picking a row passes its position to the registered OnItemClickListener and then dismisses the
 * dialog, and tapping the root layout also dismisses it. The shown flag is set by show and cleared
 * by dismiss, so dismiss does nothing while the dialog is not marked as shown. Items, title and
 * listener are set before show.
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
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.camera_setting.PreferenceListItem;
import jp.co.galrotra.daction360s.activity.camera_setting.PreferenceListItemAdapter;
import jp.co.galrotra.daction360s.util.CMUtil;

import junit.framework.Assert;

public class DactionSingleSelectionDialog {

    /**
     * Context the adapter is built with in setListItems.
     */
    protected Context context;

    protected Dialog dialog;

    /**
     * Only show and dismiss change this flag.
     */
    protected boolean shown;

    /**
     * May be null; then a row tap only dismisses the dialog.
     */
    protected OnItemClickListener itemClickListener;

    public DactionSingleSelectionDialog(@NonNull Context context) {
        this.context = context;

        android.app.Dialog dialog = new android.app.Dialog(this.context);

        // Android requires requestFeature before setContentView and throws if it comes after.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(getLayoutId());

        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setDimAmount(0.85f);

        // Screen width less 20 pixels; for example, a 1080-pixel-wide screen gives a 1060-pixel
        // dialog.
        int diag_width = this.context.getResources().getDisplayMetrics().widthPixels - 20;

        android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = diag_width;

        dialog.getWindow().setAttributes(params);

        // Routed through this class's dismiss so that the shown flag is cleared as well.
        dialog.findViewById(R.id.layout_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DactionSingleSelectionDialog.this.dismiss();
            }
        });

        // Fonts are resized on every view under the decor view, using the App context.
        for (View pView : CMUtil.getAllChildren(dialog.getWindow().getDecorView())) {
            CMUtil.resizeFont(App.getContext(), pView);
        }
        // The field is assigned before resetViews, which reads this.dialog.
        this.dialog = dialog;
        resetViews();
        shown = false;
    }

    protected void resetViews() {
        // INVISIBLE keeps each view's space in the layout while it is empty; title_description is
        // not reset here.
        dialog.findViewById(R.id.title).setVisibility(View.INVISIBLE);
        dialog.findViewById(R.id.list_view).setVisibility(View.INVISIBLE);
    }

    protected int getLayoutId() {
        return R.layout.camera_setting_select_layout;
    }

    public void dismiss() {
        Assert.assertNotNull(dialog);
        if (shown) {
            dialog.dismiss();
            shown = false;
        }
    }

    public boolean isShow() {
        return shown;
    }

    /**
     * Each call builds a new adapter over the given list and replaces the one already on the
     * ListView.
     */
    public void setListItems(List<PreferenceListItem> items) {
        Assert.assertNotNull(dialog);
        dialog.findViewById(R.id.list_view).setVisibility(View.VISIBLE);
        PreferenceListItemAdapter adapter = new PreferenceListItemAdapter(
                context,
                R.layout.camera_setting_list_view,
                items,
                new PreferenceListItemAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (null != itemClickListener) {
                            itemClickListener.onItemClick(position);
                        }
                        // The caller's listener runs before the dismissal.
                        DactionSingleSelectionDialog.this.dismiss();
                    }
                });
        ((ListView) dialog.findViewById(R.id.list_view)).setAdapter(adapter);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setTitle(String title) {
        Assert.assertNotNull(dialog);
        dialog.findViewById(R.id.title).setVisibility(View.VISIBLE);
        ((TextView)dialog.findViewById(R.id.title)).setText(title);
    }

    public void setTitleDescription(String message) {
        Assert.assertNotNull(dialog);
        dialog.findViewById(R.id.title_description).setVisibility(View.VISIBLE);
        ((TextView)dialog.findViewById(R.id.title_description)).setText(message);
    }

    public void show() {
        Assert.assertNotNull(dialog);
        // The flag is set before the dialog is shown, so isShow already returns true during the
        // show.
        shown = true;
        dialog.show();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
