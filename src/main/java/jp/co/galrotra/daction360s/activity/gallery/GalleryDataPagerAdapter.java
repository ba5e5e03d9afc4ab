/*
 * ViewPager adapter whose pages are RecyclerViews supplied by the caller. instantiateItem adds the
 * view already built for that position to the pager and returns it as the page key. destroyItem
 * removes the view again, and isViewFromObject matches a view to its key by equality.
 */
package jp.co.galrotra.daction360s.activity.gallery;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class GalleryDataPagerAdapter extends PagerAdapter {

    public interface OnClickListener {
        void onClickJumpStreaming();
        void onClickJumpDownload();
    }

    LayoutInflater layoutInflater = null;
    /**
     * Held by reference; the page count follows the list's size. A view must have no parent when
     * instantiateItem adds it, or addView throws.
     */
    List<RecyclerView> recyclerViews = null;
    OnClickListener clickListener = null;

    public GalleryDataPagerAdapter(final Context context, final List<RecyclerView> recyclerViews, final OnClickListener listener){
        this.layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.recyclerViews = recyclerViews;
        this.clickListener = listener;
    }

    @Override
    public void destroyItem(@NonNull final ViewGroup container, final int position, @NonNull final Object object) {
        // Assumes the container is the ViewPager itself.
        ViewPager pager = (ViewPager)container;
        pager.removeView((View)object);
    }

    @Override
    public int getCount() {
        return this.recyclerViews.size();
    }

    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
        RecyclerView recyclerView = this.recyclerViews.get(position);

        container.addView(recyclerView);

        return recyclerView;
    }

    @Override
    public boolean isViewFromObject(@NonNull final View view, @NonNull final Object object) {
        return view.equals(object);
    }
}
