/*
 * RecyclerView adapter in which every row is a List<Object> that mixes a date String header with
 * DownloadItems. onBindViewHolder splits each row into a header and a set of thumbnails. The
 * header label is looked up in Realm by date and can be edited through a dialog that writes the
 * new label back in a transaction. Taps and long presses come from DownloadItemViewHolder, and the
 * adapter forwards them to the outer listener. Editing mode and select-all or deselect-all
 * requests live in the adapter and are pushed to each holder when it is bound.
 */
package jp.co.galrotra.daction360s.activity.gallery.DownloadData;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.dialog.DactionLabelEditDialog;
import jp.co.galrotra.daction360s.activity.gallery.GalleryListHeaderView;
import jp.co.galrotra.daction360s.database.GalleryManageData;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.CMUtil;

/**
 * Implements the holder's listener so that each holder reports its clicks here.
 */
public class DownloadItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DownloadItemViewHolder.OnRecyclerListener {

    private static final String TAG = "DownloadItemAdapter";

    public interface OnRecyclerListener {
        void onDownloadItemClicked(final DownloadItem item, final int position);
        void onDownloadItemLongPressed(final DownloadItem item, final int position);
    }

    /**
     * The only view type; getItemViewType returns it for every position.
     */
    public final static int LIST = 0;

    /**
     * The caller's list, held without copying; each element must be a List<Object>, or the cast in
     * onBindViewHolder fails.
     */
    public List<Object> items;

    private OnRecyclerListener mListener;
    private Context context;
    private boolean editing = false;

    private boolean allSelectRequired = false;  // 表示タイプ毎に作るべきか？
    private boolean allDeselectRequired = false;
    /**
     * Positions that have not yet applied the latest select-all or deselect-all request.
     */
    private final Set<Integer> pendingSelectionPositions = new HashSet<>();

    public DownloadItemAdapter( Context context, List<Object> items, OnRecyclerListener listener ){
        this.context = context;
        this.items = items;
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return LIST;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only DownloadItemViewHolder instances.
        final DownloadItemViewHolder viewHolder = (DownloadItemViewHolder) holder;
        viewHolder.updateEditingState(editing);
        // remove returns true only the first time a position is bound after a request, so
        // scrolling back later does not overwrite the row's selection again. Only one of the two
        // flags is set at a time, and both start false.
        if( allSelectRequired && pendingSelectionPositions.remove(position) ) {
            viewHolder.updateAllSelection(true);
        }
        if( allDeselectRequired && pendingSelectionPositions.remove(position) ) {
            viewHolder.updateAllSelection(false);
        }

        if( items.size() > position ){
            final List<Object> objectList = (List<Object>) items.get(position);
            final ArrayList<DownloadItem> downloadItems = new ArrayList<>();
            // A String element becomes the header and DownloadItems are collected for thumbnails.
            // Other element types are ignored, and if a row holds several Strings, the last one
            // sets the header.
            for (int i = 0; i < objectList.size(); i++) {
                if ( objectList.get(i) instanceof String) {
                    final String targetDate = (String) objectList.get(i);
                    String headerTitle = "";
                    // Opens the default Realm just for this lookup and closes it right after. The
                    // title stays "" when no record exists for the date.
                    Realm realm = Realm.getDefaultInstance();
                    GalleryManageData data = realm.where(GalleryManageData.class).equalTo("date", targetDate).findFirst();
                    if (data != null) {
                        headerTitle = data.realmGet$label();
                    }
                    realm.close();
                    viewHolder.setHeaderText(targetDate);
                    viewHolder.setHeaderTitle(headerTitle);
                    viewHolder.setHeaderMemoButton(new GalleryListHeaderView.GalleryListHeaderListener() {
                        @Override
                        public void onClickMemoButton() {
                            CMLog.e(TAG, "onClickMemoButton: " + targetDate);
                            final DactionLabelEditDialog dialog = new DactionLabelEditDialog(DownloadItemAdapter.this.context);
                            // Japanese locales put the date before the label text; other locales
                            // put the label text, a space, then the date.
                            dialog.setTitle(CMUtil.isJapaneseLocale() ? (targetDate + DownloadItemAdapter.this.context.getString(R.string.string_label_of)) : (DownloadItemAdapter.this.context.getString(R.string.string_label_of) + " " + targetDate));
                            dialog.setLabelText(viewHolder.getHeaderTitle());
                            dialog.setNegativeButton(null);
                            dialog.setPositiveButton(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Realm realm = Realm.getDefaultInstance();
                                    // Inside one transaction, the code finds the record for this
                                    // date or creates one, stores the date and the typed label,
                                    // and saves it with insertOrUpdate. It also updates the header
                                    // title shown in the holder.
                                    realm.executeTransaction(new Realm.Transaction() {
                                        @Override
                                        public void execute(Realm realm) {
                                            GalleryManageData manageData = realm.where(GalleryManageData.class).equalTo("date", targetDate).findFirst();
                                            if (manageData == null) {
                                                manageData = new GalleryManageData();
                                            }
                                            manageData.realmSet$date(targetDate);
                                            manageData.realmSet$label(dialog.getLabelText());
                                            realm.insertOrUpdate(manageData);

                                            viewHolder.setHeaderTitle(dialog.getLabelText());
                                        }
                                    });
                                    realm.close();
                                }
                            });
                            dialog.show();
                        }
                    });
                } else if (objectList.get(i) instanceof DownloadItem) {
                    DownloadItem downloadItem = (DownloadItem)objectList.get(i);
                    downloadItems.add(downloadItem);
                }
            }

            // Thumbnails are passed in the same order the items had in the row.
            viewHolder.setThumbnails(downloadItems);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the row layout without attaching it, then runs font resizing over every child
        // view.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_gallery_list_item, parent, false);
        for (final View view : CMUtil.getAllChildren(v)) {
            CMUtil.resizeFont(App.getContext(), view);
        }

        return new DownloadItemViewHolder(v, this);
    }

    @Override
    public void onDownloadItemClicked(DownloadItem item, int position) {
        // Events are dropped when no outer listener was given.
        if (mListener != null) {
            mListener.onDownloadItemClicked(item, position);
        }
    }

    @Override
    public void onDownloadItemLongPressed(DownloadItem item, int position) {
        if (mListener != null) {
            mListener.onDownloadItemLongPressed(item, position);
        }
    }

    public List<Object> getItems(){
        return items;
    }

    /**
     * Empties the caller's list in place without notifying, so the caller must trigger a refresh
     * afterwards.
     */
    public void removeItems(){
        items.clear();
    }

    /**
     * Rebinds every row so that each holder picks up the new editing state.
     */
    public void updateEditingState(boolean editing) {
        this.editing = editing;

        notifyDataSetChanged();
    }

    /**
     * Sets the request flag, marks every row as pending and rebinds. Each row applies it once when bound.
     */
    public void updateAllSelection(boolean select) {
        this.allSelectRequired = select;
        this.allDeselectRequired = !select;
        pendingSelectionPositions.clear();
        // Marks positions 0 to size−1 as pending; for example, three rows give {0, 1, 2}. Rows
        // added later are not pending.
        for (int i = 0; i < items.size(); i++) {
            pendingSelectionPositions.add(i);
        }
        notifyDataSetChanged();
    }
}
