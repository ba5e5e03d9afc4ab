/*
 * Sizes its height from its measured width times heightRatio. heightRatio comes from a
 * layout_heightRatio XML attribute read with no namespace and defaults to 1.0, which gives a
 * square.
 */
package jp.co.galrotra.daction360s.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {
    final float heightRatio;

    public SquareRelativeLayout(Context context) {
        this(context, null);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        //Xmlからlayout_heightRatioの値を取得する。設定されていなければ1.0とする。
        heightRatio = attrs != null ? attrs.getAttributeFloatValue(null, "layout_heightRatio", 1.0f) : 1.0f;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int fixedWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int fixedWidthSpec = MeasureSpec.getMode(widthMeasureSpec);
        // The height spec copies the width's mode. For example, an exact width of 300 px with a
        // ratio of 0.5 gives an exact height of 150 px, and the int cast drops any fraction.
        final int heightSpec = MeasureSpec.makeMeasureSpec((int)(fixedWidth * heightRatio), fixedWidthSpec);
        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
