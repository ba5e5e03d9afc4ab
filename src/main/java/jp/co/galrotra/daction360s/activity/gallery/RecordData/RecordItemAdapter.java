/*
 * Drives the outer gallery list: each entry of items is a List that mixes a String header with
 * RecordItems, and each one binds to a RecordItemViewHolder showing the header above a grid of
 * thumbnails. Clicks, long presses and thumbnail-loaded events from the rows are forwarded to the
 * listener. Editing mode and select-all or deselect-all are kept here and pushed into each row
 * when it binds. notifyDataSetChanged forces those binds.
 */
package jp.co.galrotra.daction360s.activity.gallery.RecordData;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.util.CMUtil;

public class RecordItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecordItemViewHolder.OnRecyclerListener {

    private static final String TAG = "RecordItemAdapter";

    public static final int LIST = 0;

    private boolean editing = false;
    private boolean allSelectRequired = false;
    private boolean allDeselectRequired = false;
    /**
     * Holds the row positions that have not yet received the pending select-all or deselect-all.
     * Entries are removed as rows bind.
     */
    private final Set<Integer> pendingSelection = new HashSet<>();

    /**
     * Shared with the caller: the constructor stores the given list, and getItems returns that
     * same list.
     */
    private List<Object> items;
    private Context context;
    private OnRecyclerListener mListener;

    public interface OnRecyclerListener {
        void onRecordItemClicked(RecordItem item, int position);
        void onRecordItemLongPressed(RecordItem item, int position);
        void onRecordItemThumbnailLoaded(RecordItem item, int position);
    }

    public List<Object> getItems() {
        return items;
    }

    public RecordItemAdapter(Context context, ArrayList<Object> items, OnRecyclerListener listener) {
        this.context = context;
        this.items = items;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View viewHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_gallery_list_item, parent, false);
        for (View view : CMUtil.getAllChildren(viewHolder)) {
            CMUtil.resizeFont(App.getContext(), view);
        }

        return new RecordItemViewHolder(viewHolder, this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        RecordItemViewHolder viewHolder = (RecordItemViewHolder) holder;

        // Editing state is applied on every bind, so a recycled row never keeps the previous mode.
        viewHolder.updateEditingState(editing);

        // remove returns true only on a row's first bind after updateAllSelection, so each row
        // receives the request once. For example, with rows {0,1,2} pending, binding rows 0 and 1
        // keeps the flag set, and binding row 2 empties the set and clears it. Rows that have not
        // been scrolled into view stay pending.
        if (allSelectRequired && pendingSelection.remove(position)) {
            allSelectRequired = !pendingSelection.isEmpty();

            viewHolder.updateAllSelection(true);
        }
        if (allDeselectRequired && pendingSelection.remove(position)) {
            allDeselectRequired = !pendingSelection.isEmpty();

            viewHolder.updateAllSelection(false);
        }

        // Only List entries are bound. A String sets the header, with a later String overwriting
        // an earlier one, and RecordItems are collected in list order for the grid.
        if (items.size() > position && items.get(position) instanceof List) {
            List<Object> list = (List<Object>) items.get(position);

            ArrayList<RecordItem> temp = new ArrayList<>();

            for (int i = 0; i < list.size(); i++) {

                if (list.get(i) instanceof String) {
                    viewHolder.setHeaderText((String) list.get(i));
                } else if (list.get(i) instanceof RecordItem) {
                    RecordItem recordItem = (RecordItem) list.get(i);
                    temp.add(recordItem);
                }
            }
            viewHolder.setThumbnails(temp);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so there is only one view type.
        return LIST;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onRecordItemClicked(RecordItem item, int position) {
        if (mListener != null) {
            mListener.onRecordItemClicked(item, position);
        }
    }

    @Override
    public void onRecordItemLongPressed(RecordItem item, int position) {
        if (mListener != null) {
            mListener.onRecordItemLongPressed(item, position);
        }
    }

    @Override
    public void onRecordItemThumbnailLoaded(RecordItem item, int position) {
        if (mListener != null) {
            mListener.onRecordItemThumbnailLoaded(item, position);
        }
    }

    /**
     * Empties the shared list without sending any change notification.
     */
    public void removeItems() {
        items.clear();
    }

    /**
     * The flag is cleared once every row has bound and passed it on to its thumbnail grid.
     * notifyDataSetChanged forces that rebind.
     */
    public void updateAllSelection(boolean isSelectAll) {
        // Rebuilding the set from the current row count replaces any rows still pending from an
        // earlier call. The two flags are set so they exclude each other, so the most recent call
        // wins.
        pendingSelection.clear();
        for (int i = 0; i < items.size(); i++) {
            pendingSelection.add(i);
        }
        if (isSelectAll) {
            allSelectRequired = true;
            allDeselectRequired = false;
        } else {
            allDeselectRequired = true;
            allSelectRequired = false;
        }
        notifyDataSetChanged();
    }

    public void updateEditingState(boolean isEditing) {
        // The full rebind passes the new mode to every visible row through its updateEditingState.
        this.editing = isEditing;
        notifyDataSetChanged();
    }
}
