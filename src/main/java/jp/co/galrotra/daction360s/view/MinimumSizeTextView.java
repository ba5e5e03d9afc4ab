/*
 * A text view whose text size is fixed at 9 density-independent pixels once construction finishes.
 */
package jp.co.galrotra.daction360s.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

class MinimumSizeTextView extends AppCompatTextView {

	public MinimumSizeTextView(Context context) {
		this(context, null);
	}

	public MinimumSizeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MinimumSizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// This runs after the super constructor has applied any XML text size, so a size given in
		// layout XML is replaced by 9 dip.
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9.0f);
		super.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9.0f);
	}
}
