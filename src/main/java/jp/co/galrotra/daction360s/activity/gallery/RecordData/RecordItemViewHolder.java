/*
 * Binds one gallery section: header text above a nested three-column RecyclerView of thumbnails.
 * setThumbnails installs a new inner adapter over the section's RecordItems, and each cell bind
 * runs configureThumbnailViewHolder. That method shows a cached thumbnail or requests one from
 * ThumbnailDownloadManager, then wires touch callbacks that toggle selection in editing mode and
 * report to mListener, which is the outer adapter. Flags set by updateAllSelection are consumed by
 * the next inner bind, which marks every item in the section.
 */
package jp.co.galrotra.daction360s.activity.gallery.RecordData;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.ThumbnailDownloadManager;
import jp.co.galrotra.daction360s.activity.gallery.GalleryListHeaderView;
import jp.co.galrotra.daction360s.util.CMUtil;

public class RecordItemViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "RecordItemViewHolder";
    private GalleryListHeaderView galleryListHeaderViewHolder;
    private RecyclerView galleryListThumbnailView;

    /**
     * Copied from the outer adapter through updateEditingState before setThumbnails rebinds the
     * cells. It is read during cell binds and at tap time.
     */
    private boolean editing = false;
    private boolean allSelectRequired = false;
    private boolean allDeselectRequired = false;

    private OnRecyclerListener mListener;

    public interface OnRecyclerListener {
        void onRecordItemClicked(RecordItem item, int position);
        void onRecordItemLongPressed(RecordItem item, int position);
        void onRecordItemThumbnailLoaded(RecordItem item, int position);
    }

    public RecordItemViewHolder(View viewHolder, OnRecyclerListener listener) {
        super(viewHolder);

        mListener = listener;

        galleryListHeaderViewHolder = viewHolder.findViewById(R.id.list_header);

        galleryListThumbnailView = viewHolder.findViewById(R.id.list_thumbnails);

        // Three columns, and the span lookup gives each thumbnail one span, so cells fill rows of
        // three.
        GridLayoutManager layoutManager = new GridLayoutManager(viewHolder.getContext(), 3);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return 1;
            }
        });

        galleryListThumbnailView.setLayoutManager(layoutManager);
        galleryListThumbnailView.setHasFixedSize(true);
    }

    public void setHeaderText(String header) {
        galleryListHeaderViewHolder.setText(header);
    }

    /**
     * Returns early when position is out of range or the item is null. In that case the recycled
     * holder keeps its previous views and touch handler.
     */
    private void configureThumbnailViewHolder(final RecordItemThumbnailViewHolder holder, final List<RecordItem> items, final int position) {

        if (items.size() <= position) {
            return;
        }

        final RecordItem item = items.get(position);

        if (item == null) {
            return;
        }

        // 既にThumbnailが取得済みの場合
        if (item.thumbnailBitmap != null) {
            // 円形で切り抜いたサムネイル画像を再生成。
            Bitmap croppedBitmap = CMUtil.getCircleCroppedBitmap(item.thumbnailBitmap, item.operationMode, item.orientation);
            // The circular crop is rebuilt from the stored bitmap on every bind, then scaled to
            // 240 by 240.
            holder.setThumbnail(CMUtil.getResizeBitmap(croppedBitmap, 240, 240));
        } else {
            // Clearing first stops a recycled cell from showing another item's image while the
            // download runs.
            holder.setThumbnail(null);

            final ThumbnailDownloadManager downloadManager = ThumbnailDownloadManager.getInstance(itemView.getContext());
            // Each bind of an item without a bitmap registers a new listener. Every listener
            // checks filePath, so it only handles its own file, and it removes itself once that
            // file arrives. item.filePath must be non-null for the equals call.
            downloadManager.addListener(new ThumbnailDownloadManager.ThumbnailDownloadListener() {
                @Override
                public void didDownloadThumbnail(RecordItem responseItem, ThumbnailDownloadManager.ThumbnailDownloadListener listener) {
                    String requestFile = item.filePath;
                    String responseFile = responseItem.filePath;
                    if (requestFile.equals(responseFile)) {
                        item.thumbnailBitmap = responseItem.thumbnailBitmap;
                        // Writes the same RecordItem object back at its index.
                        items.set(position, item);
                        // 円形で切り抜いたサムネイル画像を再生成。
                        if (holder.getAdapterPosition() == position) {
                            Bitmap croppedBitmap = CMUtil.getCircleCroppedBitmap(item.thumbnailBitmap, item.operationMode, item.orientation);
                            holder.setThumbnail(CMUtil.getResizeBitmap(croppedBitmap, 240, 240));
                        }
                        downloadManager.removeListener(listener);

                        if (mListener != null) {
                            // position is the index within this section's list, not the outer row.
                            mListener.onRecordItemThumbnailLoaded(item, position);
                        }
                    }
                }

                @Override
                public void failedDownloadThumbnail(RecordItem responseItem, ThumbnailDownloadManager.ThumbnailDownloadListener listener) {
                    String requestFile = item.filePath;
                    String responseFile = responseItem.filePath;
                    requestFile.equals(responseFile);
                }
            });
            downloadManager.addDownloadRequest(item);
        }
        // Selection, time, duration and badge are applied on every bind, whether or not the
        // thumbnail was cached.
        holder.setState(item.selected, editing);
        holder.setCaptureDateTime(item.captureDateTime);
        holder.setRecordTime(item.recordTime);
        holder.setDownloadState(item.downloaded);

        holder.setOnHolderTouchListener(new RecordItemThumbnailViewHolder.OnHolderTouchListener() {
            @Override
            public void onHolderLongPress(int position) {
                // Long press restores alpha here because the ACTION_UP that follows it is reported
                // as cancel.
                holder.itemView.setAlpha(1f);
                if (mListener != null) {
                    mListener.onRecordItemLongPressed(item, position);
                }
            }

            @Override
            public void onHolderTouchDown(int position) {
                // Dimming to 0.5 is press feedback. Up, cancel and long press each restore 1.
                holder.itemView.setAlpha(0.5f);
            }

            @Override
            public void onHolderTouchUp(int position) {
                holder.itemView.setAlpha(1f);
                // In editing mode the tap flips selected on the shared RecordItem and redraws the
                // cell. The listener receives the click in both modes.
                if (editing) {
                    item.selected = !item.selected;
                    holder.setState(item.selected, true);
                }
                if (mListener != null) {
                    mListener.onRecordItemClicked(item, position);
                }
            }

            @Override
            public void onHolderTouchCancel(int position) {
                holder.itemView.setAlpha(1f);
            }
        }, position);
    }

    public void setThumbnails(final List<RecordItem> items) {

        // A new inner adapter is built on each call, capturing this section's items list.
        RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View viewHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_gallery_thumbnail, parent, false);
                for (View view : CMUtil.getAllChildren(viewHolder)) {
                    CMUtil.resizeFont(App.getContext(), view);
                }
                return new RecordItemThumbnailViewHolder(viewHolder);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                RecordItemThumbnailViewHolder thumbnailHolder = (RecordItemThumbnailViewHolder) holder;
                configureThumbnailViewHolder(thumbnailHolder, items, position);
                // The first cell bound after the flag is set consumes it and marks every non-null
                // item in the section. Cells bound after it read the new value in
                // configureThumbnailViewHolder. This cell was configured before the marking, so
                // setState corrects it.
                if (allSelectRequired) {
                    allSelectRequired = false;
                    for (RecordItem selectItem : items) {
                        if (selectItem != null) {
                            selectItem.selected = true;
                        }
                    }
                    thumbnailHolder.setState(true, editing);
                }
                if (allDeselectRequired) {
                    allDeselectRequired = false;
                    for (RecordItem selectItem : items) {
                        if (selectItem != null) {
                            selectItem.selected = false;
                        }
                    }
                    thumbnailHolder.setState(false, editing);
                }
            }

            @Override
            public int getItemCount() {
                // The count includes null entries, which configureThumbnailViewHolder skips.
                return items.size();
            }
        };

        galleryListThumbnailView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * getAdapter is non-null only after setThumbnails has run on this holder; before that the
     * flags wait for setThumbnails.
     */
    public void updateAllSelection(boolean isSelectAll) {
        // These flags are not cleared against each other here. If both get set before the next
        // cell bind, select runs first and deselect second, so deselect wins.
        if (isSelectAll) {
            allSelectRequired = true;
        } else {
            allDeselectRequired = true;
        }
        if (galleryListThumbnailView.getAdapter() != null) {
            galleryListThumbnailView.getAdapter().notifyDataSetChanged();
        }
    }

    public void updateEditingState(boolean isEditing) {
        // Only stores the mode. The outer adapter calls this during its bind, just before
        // setThumbnails rebinds the cells.
        this.editing = isEditing;
    }

}
