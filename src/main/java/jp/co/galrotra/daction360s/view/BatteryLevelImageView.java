/*
 * Image view that shows one of four battery drawables, chosen from the level passed to update.
 */
package jp.co.galrotra.daction360s.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import jp.co.galrotra.daction360s.R;

public class BatteryLevelImageView extends AppCompatImageView {

/*
======================================================================================================================*
    Constructors
======================================================================================================================*
*/
    public BatteryLevelImageView(Context context) {
        super(context);
    }

    public BatteryLevelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BatteryLevelImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

/*
======================================================================================================================*
    Public methods
======================================================================================================================*
*/
    public void update(final short level) {
        int res;

        // Bounds are tested from the lowest upward and the first match wins: 5 or less, including
        // any negative value, gives btn_battery_5; 6 to 20 gives btn_battery_19; 21 to 50 gives
        // btn_battery_49; and anything above 50 gives btn_battery_100. For example, 20 picks
        // btn_battery_19 and 21 picks btn_battery_49.
        if (level <= 5) {
            res = R.drawable.btn_battery_5;
        } else if (level <= 20) {
            res = R.drawable.btn_battery_19;
        } else if (level <= 50) {
            res = R.drawable.btn_battery_49;
        } else {
            res = R.drawable.btn_battery_100;
        }

        setImageResource(res);
    }
}
