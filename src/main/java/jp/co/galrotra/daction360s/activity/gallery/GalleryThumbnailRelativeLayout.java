/*
 * RelativeLayout whose height comes from its width: the measured width times a ratio, plus 40dp.
 * The ratio is read from the "layout_heightRatio" attribute with no namespace and defaults to 1.0.
 * All constructors lead to the four-argument one.
 */
package jp.co.galrotra.daction360s.activity.gallery;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import jp.co.galrotra.daction360s.util.CMUtil;

public class GalleryThumbnailRelativeLayout extends RelativeLayout {

    final float heightRatio;

    public GalleryThumbnailRelativeLayout(final Context context) {
        this( context, null );
    }

    public GalleryThumbnailRelativeLayout(final Context context, @Nullable final AttributeSet attrs) {
        this( context, attrs, 0 );
    }

    public GalleryThumbnailRelativeLayout(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        this( context, attrs, defStyleAttr, 0 );
    }

    /**
     * The four-argument super constructor requires API 21, and the other constructors reach it by
     * chaining.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public GalleryThumbnailRelativeLayout(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // A missing attribute set or attribute gives a ratio of 1.0, which makes the height the
        // width plus 40dp.
        this.heightRatio = attrs == null ? 1.0f : attrs.getAttributeFloatValue(null, "layout_heightRatio", 1.0f);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // For example, a width of 300px, a ratio of 0.5 and a density of 2 give 150 + 80 = 230px.
        // The height spec reuses the width spec's mode.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // Height follows the width by the ratio, plus 40dp
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                (int)(widthSize * heightRatio ) + (int)CMUtil.convertDp2Px(40,getContext()), MeasureSpec.getMode(widthMeasureSpec)
        ));
    }
}
