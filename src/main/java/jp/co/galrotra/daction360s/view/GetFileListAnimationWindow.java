/*
 * Full-screen popup with a title, a progress bar, current and total count labels, and a cancel
 * button. The constructor inflates the layout, caches those views, wires the cancel button to the
 * caller's listener and resizes fonts of all descendants. Callers set the title and call
 * setProgress with counts, which drives both the bar and the labels, then open it centered with
 * show().
 */
package jp.co.galrotra.daction360s.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.util.CMUtil;

public class GetFileListAnimationWindow extends PopupWindow {
    private static final String TAG = "GetFileListAnimationWindow";

    private View layout;
    private Context context;

    private ProgressBar progressBar;
    private TextView progressTitle;
    private TextView progressCurrentLabel;
    private TextView progressTotalLabel;

    public GetFileListAnimationWindow(Context context, View.OnClickListener onClickListener) {
        super(context);
        this.context = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layout = layoutInflater.inflate(R.layout.popup_get_file_list_animation, null);
		setContentView(layout);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(null);

        // UIコンポーネント参照をメンバ変数に保管する。
        progressTitle = (TextView) layout.findViewById(R.id.text_title);
        progressBar = (ProgressBar)layout.findViewById(R.id.progress_bar);
        progressBar.setProgress(0);
        // The bar starts at 0 on a 0–100 scale, the range setProgress's percentage fills. After
        // setMaxProgress changes the max, a percentage no longer maps to the same fill.
        progressBar.setMax(100);
        // These labels show the raw counts passed to setProgress.
        progressCurrentLabel = (TextView)layout.findViewById(R.id.label_progress_current);
        progressTotalLabel = (TextView)layout.findViewById(R.id.label_progress_total);

        // リスナを登録する
        layout.findViewById(R.id.cancel_button).setOnClickListener(onClickListener);

        final List<View> allChildren = CMUtil.getAllChildren(layout);
        for (View view : allChildren) {
            CMUtil.resizeFont(App.getContext(), view);
        }
    }

    public void setMaxProgress(int max){
        progressBar.setMax(max);
    }

    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener){
        // Registering a dismiss listener also resets the view through setProgress(0, 0), leaving
        // the bar at 0 and both labels at 0.
        super.setOnDismissListener(onDismissListener);

        // 初期化
        setProgress(0, 0);
    }

    public void setProgress(int currentSize, int totalSize){
        // Animates over 50 ms to the truncated percentage: 7 of 20 gives 35, 1 of 3 gives 33, and
        // 0 of 0 gives NaN, which casts to 0.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(progressBar, "progress", (int)(100.0 * currentSize / totalSize));
        objectAnimator.setDuration(50);// in milliseconds
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.start();

        // Counts are shown as whole numbers, formatted with the device locale.
        progressCurrentLabel.setText(String.format(Locale.getDefault(), "%d",currentSize));
        progressTotalLabel.setText(String.format(Locale.getDefault(), "%d",totalSize));
    }

    public void setProgressTitle(String title){
        progressTitle.setText(title);
    }

    public void show(){
        // Shows the popup centered with zero offset, passing its own content view as the
        // showAtLocation anchor.
        if (layout != null && layout.getRootView() != null){
            showAtLocation(layout, Gravity.CENTER, 0, 0);
        }
    }
}
