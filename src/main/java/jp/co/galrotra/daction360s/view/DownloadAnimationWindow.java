/*
 * Full-screen popup that shows a file download. The constructor inflates the layout, caches its
 * file name, thumbnail, progress bar and size labels, wires the cancel icon to the caller's click
 * listener and resizes fonts of every descendant. Callers fill it with setProgressInfo and
 * setProgress, then open it centered with show().
 */
package jp.co.galrotra.daction360s.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.util.CMUtil;

public class DownloadAnimationWindow extends PopupWindow {
    private static final String TAG = "DownloadAnimationWindow";

    private View layout;
    private TextView fileNameLabel;
    private ImageView thumbnailImageView;
    private ProgressBar progressBar;
    private TextView progressCurrentLabel;
    private TextView progressTotalLabel;

    private DownloadAnimationWindow() {
    }

    public DownloadAnimationWindow(Context context, View.OnClickListener onClickListener) {
        super(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated without a parent, so layout attributes on the root that need a parent are
        // ignored. The window is sized to match parent below.
        layout = layoutInflater.inflate(R.layout.popup_downloading_animation, null);
		setContentView(layout);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(null);

        // UIコンポーネント参照をメンバ変数に保管する。
        fileNameLabel = (TextView)layout.findViewById(R.id.filename);
        thumbnailImageView = (ImageView)layout.findViewById(R.id.thumbnail);
        progressBar = (ProgressBar)layout.findViewById(R.id.progress_bar);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressCurrentLabel = (TextView)layout.findViewById(R.id.label_progress_current);
        progressTotalLabel = (TextView)layout.findViewById(R.id.label_progress_total);

        // リスナを登録する
        layout.findViewById(R.id.cancel_download_iv).setOnClickListener(onClickListener);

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
        // Registering a dismiss listener also resets the view through setProgress(0, 0). That
        // animates the bar to 1 and sets both labels to 0.0, with the decimal mark of the locale.
        super.setOnDismissListener(onDismissListener);

        // 初期化
        setProgress(0, 0);
    }

    /**
     * プログレス表示をアップデートします。
     * @param currentSize
     * @param totalSize
     */
    public void setProgress(double currentSize, double totalSize){
        // The target is a truncated percentage plus one: 25.0 of 100.0 gives 26, and 0 of 0 gives
        // NaN, which casts to 0 and ends as 1. This matches the bar's fill only while its max
        // stays 100.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(progressBar, "progress", (int)(100.0 * currentSize / totalSize) + 1);
        objectAnimator.setDuration(50);// in milliseconds
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.start();

        // Sizes are shown with one decimal, formatted for the device locale.
        progressCurrentLabel.setText(String.format(Locale.getDefault(), "%.1f",currentSize));
        progressTotalLabel.setText(String.format(Locale.getDefault(), "%.1f",totalSize));
    }

    public void setProgressInfo(String fileName, Bitmap thumbnail){
        fileNameLabel.setText(fileName);
        thumbnailImageView.setImageBitmap(thumbnail);
    }

    public void show(){
        // Shows the popup centered with zero offset, passing its own content view as the anchor
        // for showAtLocation.
        if (layout != null && layout.getRootView() != null){
            showAtLocation(layout, Gravity.CENTER, 0, 0);
        }
    }
}
