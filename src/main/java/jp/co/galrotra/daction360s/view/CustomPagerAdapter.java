/*
 * Feeds a ViewPager one page per layout resource id in the list. instantiateItem inflates the
 * layout at that position, adds it to the container and returns the view itself as the page key.
 * destroyItem removes that view, and isViewFromObject matches keys by equality. The listener
 * interface declares download and streaming choices, and the adapter stores the listener it is
 * given.
 */
package jp.co.galrotra.daction360s.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import jp.co.galrotra.daction360s.R;

/**
 * カスタムページャーアダプター
 */
public class CustomPagerAdapter extends PagerAdapter {
    LayoutInflater inflater = null;
    List<Integer> layoutResIds;
    CustomPagerAdapter.OnClickListener clickListener;

    /**
     * クリックリスナー
     */
    public interface OnClickListener {
        /**
         * 動画ダウンロードを選択
         */
        void onClickJumpDownload();

        /**
         * ストリーミング動画を選択
         */
        void onClickJumpStreaming();
    }

    /**
     * コンストラクタ
     *
     * @param context    コンテキスト
     * @param resIds     layoutファイルIDが格納されたリスト
     * @param clickListener クリックリスナー
     */
    public CustomPagerAdapter(Context context, List<Integer> resIds, CustomPagerAdapter.OnClickListener clickListener) {
        // The inflater comes from the given context, so pages take that context's theme.
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutResIds = resIds;
        this.clickListener = clickListener;

    }

    /**
     * ページを構築して返す
     *
     * @param container 親コンテナ
     * @param position 生成するページの位置
     * @return 生成したビュー自身
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent because the container adds it below. The cast requires each
        // listed layout's root to be a LinearLayout.
        LinearLayout layout = (LinearLayout)inflater.inflate(layoutResIds.get(position), null);

        // setup animation
        AnimationDrawable animationDrawable = new AnimationDrawable();
        animationDrawable.setOneShot(false);
        layoutResIds.get(position).intValue();

        // The animation is attached to the view with id image, and started, only when it holds at
        // least one frame.
        if (animationDrawable.getNumberOfFrames() > 0) {
            ImageView animeImageView = (ImageView) layout.findViewById(R.id.image);
            animeImageView.setImageDrawable(animationDrawable);
            animeImageView.setAdjustViewBounds(false);
            animationDrawable.start();
        }

        // The page must be in the container before the pager can show it.
        container.addView(layout);

        return layout;
    }

    /**
     * ページを破棄する
     *
     * @param container 親コンテナ
     * @param position 破棄するページの位置
     * @param object 破棄するビュー自身
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * @return ページ数
     */
    @Override
    public int getCount() {
        // The count follows the list passed in, which the adapter keeps by reference rather than
        // copying.
        return layoutResIds.size();
    }

    /**
     * @param view    表示ビュー
     * @param object  比較対象
     * @return 表示ビューが比較対象か否か
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This match works because instantiateItem returns the page view itself as its key.
        return view.equals(object);
    }
}
