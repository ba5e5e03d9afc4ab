/*
 * ArrayAdapter that renders PreferenceListItem rows and reports taps by position. getView inflates
 * or reuses a row, fills in the value and the optional description, and styles the row by its
 * selected flag. The selected row shows its arrow, takes the selected color and is made
 * non-clickable; the others stay clickable. A touch listener recolors the value on press, cancel
 * and release, and on release of a clickable row calls OnItemClickListener. getItem(String)
 * searches the same list by key.
 */
package jp.co.galrotra.daction360s.activity.camera_setting;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.galrotra.daction360s.R;

public class PreferenceListItemAdapter extends ArrayAdapter<PreferenceListItem> {

    /**
     * Same list handed to the superclass, so lookups here see the rows the adapter displays.
     */
    private List<PreferenceListItem> mItems;
    private int mResource;
    private LayoutInflater mInflater;

    protected OnItemClickListener itemClickListener;

    // コンストラクタ
    public PreferenceListItemAdapter(Context context, int resourceId, List<PreferenceListItem> items, OnItemClickListener itemClickListener) {
        super(context, resourceId, items);
        mResource = resourceId;
        mItems = items;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemClickListener = itemClickListener;
    }

    /**
     * Linear scan that returns the first matching row, or null when no key equals settingKey.
     */
    public PreferenceListItem getItem(String settingKey) {
        PreferenceListItem item = null;
        for (int i = 0; i < mItems.size(); i++) {
            // Exact class match, so rows that are subclasses of PreferenceListItem are skipped.
            if (mItems.get(i).getClass().equals(PreferenceListItem.class)) {
                item = mItems.get(i);
                if (item.getKey().equals(settingKey)) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps the previous row's state, which is why every branch below sets both
        // visibility and color.
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, null);
        }

        PreferenceListItem preferenceItem = mItems.get(position);

        final TextView valueView = (TextView) convertView.findViewById(R.id.list_value);
        valueView.setText(preferenceItem.getValue());

        // Null and empty descriptions are treated alike and hidden with GONE, so the view takes no
        // space.
        if (preferenceItem.getDescription() != null && preferenceItem.getDescription().length() > 0) {
            TextView descView = (TextView) convertView.findViewById(R.id.list_description);
            descView.setVisibility(View.VISIBLE);
            descView.setText(preferenceItem.getDescription());
        } else {
            TextView descView = (TextView) convertView.findViewById(R.id.list_description);
            descView.setVisibility(View.GONE);
        }

        if (preferenceItem.getSelected()) {
            convertView.findViewById(R.id.list_arrow).setVisibility(View.VISIBLE);
            // The touch listener reads this flag, so tapping the current choice does nothing.
            convertView.setClickable(false);

            valueView.setTextColor(getContext().getResources().getColor(R.color.buttonSelectedColor, null));
        } else {
            // INVISIBLE rather than GONE keeps the arrow's space, so values line up across rows.
            convertView.findViewById(R.id.list_arrow).setVisibility(View.INVISIBLE);
            convertView.setClickable(true);

            valueView.setTextColor(getContext().getResources().getColor(R.color.buttonEnabledColor, null));
        }

        // convertView is reassigned above, so the anonymous listener needs this final copy.
        final View finalConvertView = convertView;
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!finalConvertView.isClickable()) {
                    // Returning false leaves the event to the view's default handling.
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        valueView.setTextColor(getContext().getResources().getColor(R.color.buttonPressedColor, null));
                        // Consuming DOWN is what makes the view receive the rest of the gesture;
                        // without it, UP and CANCEL would never arrive.
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        valueView.setTextColor(getContext().getResources().getColor(R.color.buttonEnabledColor, null));
                        break;
                    case MotionEvent.ACTION_UP:
                        valueView.setTextColor(getContext().getResources().getColor(R.color.buttonSelectedColor, null));
                        if (null != itemClickListener) {
                            // position is the one captured by this getView call; the listener is
                            // replaced on every bind, so a recycled row reports its current
                            // position.
                            itemClickListener.onItemClick(position);
                        }
                        break;
                    default:
                        break;
                }
                // CANCEL, UP and any other action all end here without consuming the event.
                return false;
            }
        });

        return convertView;
    }

    public interface OnItemClickListener {
        public void onItemClick(int pos);
    }

}
