/*
 * Displays a count of seconds as zero-padded hours, minutes and seconds.
 */
package jp.co.galrotra.daction360s.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

public class TimelengthLabel extends AppCompatTextView {
	public TimelengthLabel(Context context) {
		super(context);
	}

	public TimelengthLabel(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public TimelengthLabel(Context context, AttributeSet attributeSet, int style) {
		super(context, attributeSet, style);
	}

	public void setSecond(long second) {
		final long sec = second % 60;
		final long min = second / 60 % 60;
		final long hour = second / 3600;
		// For example, 3725 becomes 01:02:05, and hours do not wrap, so 90000 shows 25:00:00. The
		// update is posted to the view's queue and also makes the label visible.
		post(new Runnable() {
			@Override
			public void run() {
				setVisibility(View.VISIBLE);
				setText(String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, min, sec));
			}
		});
	}
}
