/*
 * Shows one row of the download gallery: a header view plus a nested three-column grid of
 * thumbnails. setThumbnails builds an anonymous adapter over the given list, and each bind goes
 * through configureThumbnailViewHolder, which fills a DownloadItemThumbnailViewHolder from a
 * DownloadItem and routes its touch callbacks to the OnRecyclerListener passed at construction.
 * The editing flag and the one-shot select-all and deselect-all flags are state read while
 * binding, so updateEditingState and updateAllSelection show only when cells are next bound;
 * updateAllSelection requests that rebind through notifyDataSetChanged, while updateEditingState
 * does not.
 */
package jp.co.galrotra.daction360s.activity.gallery.DownloadData;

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
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraOperationMode;
import jp.co.galrotra.daction360s.activity.gallery.GalleryListHeaderView;
import jp.co.galrotra.daction360s.util.CMUtil;

public class DownloadItemViewHolder extends RecyclerView.ViewHolder {
    private final static String TAG = DownloadItemViewHolder.class.getSimpleName();

    /**
     * Both callbacks receive the item and its position within this row's thumbnail list.
     */
    public interface OnRecyclerListener {
        // クリックされた時の処理
        void onDownloadItemClicked(DownloadItem downloadItem, int position);
        // 長押しされた時の処理
        void onDownloadItemLongPressed(DownloadItem downloadItem, int position);
    }

    private GalleryListHeaderView galleryListHeaderViewHolder;
    private RecyclerView galleryListThumbnailView;
    private View itemView;
    private DownloadItemViewHolder.OnRecyclerListener mListener;

    /**
     * Read at bind time and on each tap; a tap toggles selection only while this is true.
     */
    private boolean editing = false;
    /**
     * One-shot flags set by updateAllSelection. The onBindViewHolder for the last position clears
     * them.
     */
    private boolean allSelectRequired = false;
    private boolean allDeselectRequired = false;

    public DownloadItemViewHolder(View itemView, DownloadItemViewHolder.OnRecyclerListener listener) {
        super(itemView);
        this.itemView = itemView;
        this.mListener = listener;
        galleryListHeaderViewHolder = (GalleryListHeaderView) itemView.findViewById(R.id.list_header);
        galleryListThumbnailView = (RecyclerView) itemView.findViewById(R.id.list_thumbnails);

        // Three columns with every cell spanning one, so 7 items fill rows of 3, 3 and 1.
        GridLayoutManager layoutManager = new GridLayoutManager(itemView.getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        galleryListThumbnailView.setLayoutManager(layoutManager);
        galleryListThumbnailView.setHasFixedSize(true);
    }

    /**
     * A position past the end of the list or a null item returns early and leaves the holder
     * showing whatever it was last bound to.
     */
    private void configureThumbnailViewHolder(
            final DownloadItemThumbnailViewHolder thumbnailHolder, final List<DownloadItem> downloadItems,
            final int position) {

        if (downloadItems.size() <= position) {
            return;
        }

        final DownloadItem downloadItem = downloadItems.get(position);
        if (downloadItem == null) {
            return;
        }

        // The cropping step takes the item's operation mode and orientation, and the result is
        // then scaled to 240 by 240 before it is shown.
        Bitmap thumbnailBitmap = CMUtil.getCircleCroppedBitmap(downloadItem.thumbnailBitmap, downloadItem.operationMode, downloadItem.orientation);
        thumbnailBitmap = CMUtil.getResizeBitmap(thumbnailBitmap, 240, 240);
        thumbnailHolder.setThumbnail(thumbnailBitmap);
        thumbnailHolder.setState(downloadItem.selected, editing);
        thumbnailHolder.setCaptureDateTime(downloadItem.captureDateTime);
        thumbnailHolder.setRecordTime(downloadItem.recordTime);
        // VIDEO and EVENT labels depend on the operation mode; for modes other than drive and
        // parking recording no label is set, so a reused holder keeps the label from its earlier
        // bind.
        switch (downloadItem.recordMode) {
            case VIDEO:
                if (downloadItem.operationMode == CameraOperationMode.DriveRecMode) {
                    thumbnailHolder.setRecordMode(itemView.getResources().getString(R.string.string_short_title_video));
                } else if (downloadItem.operationMode == CameraOperationMode.ParkingRecMode) {
                    thumbnailHolder.setRecordMode(itemView.getResources().getString(R.string.string_short_title_parking_video));
                }
                break;
            case EVENT:
                if (downloadItem.operationMode == CameraOperationMode.DriveRecMode) {
                    thumbnailHolder.setRecordMode(itemView.getResources().getString(R.string.string_short_title_event));
                } else if (downloadItem.operationMode == CameraOperationMode.ParkingRecMode) {
                    thumbnailHolder.setRecordMode(itemView.getResources().getString(R.string.string_short_title_parking));
                }
                break;
            case MANUAL:
                thumbnailHolder.setRecordMode(itemView.getResources().getString(R.string.string_short_title_manual));
                break;
            case PHOTO:
                thumbnailHolder.setRecordMode(itemView.getResources().getString(R.string.string_short_title_photo));
                break;
        }

        thumbnailHolder.downloadBadge.setVisibility(View.INVISIBLE);
        // A downloaded item calls setFileOpen(false), which makes the unopened marker visible; an
        // item not yet downloaded hides it.
        if (downloadItem.downloaded) {
            thumbnailHolder.setFileOpen(false);
        } else {
            thumbnailHolder.setFileOpen(true);
        }

        // Pressing dims the cell to half opacity, and up, cancel and long press each restore full
        // opacity.
        thumbnailHolder.setOnHolderTouchListener(new DownloadItemThumbnailViewHolder.OnHolderTouchListener() {
            @Override
            public void onHolderTouchDown(int p) {
                thumbnailHolder.itemView.setAlpha(0.5f);
            }

            @Override
            public void onHolderTouchUp(int p) {
                thumbnailHolder.itemView.setAlpha(1.0f);

                // The item's selected field is toggled in place in the shared list and redrawn
                // before the click is reported, so the listener sees the new value.
                if (editing) {
                    downloadItem.selected = !downloadItem.selected;
                    thumbnailHolder.setState(downloadItem.selected, editing);
                }

                if (mListener != null) {
                    mListener.onDownloadItemClicked(downloadItem, p);
                }
            }

            @Override
            public void onHolderTouchCancel(int p) {
                thumbnailHolder.itemView.setAlpha(1.0f);
            }

            @Override
            public void onHolderLongPress(int p) {
                // After a long press the following ACTION_UP arrives as a cancel, so no click is
                // reported for the same gesture.
                thumbnailHolder.itemView.setAlpha(1.0f);

                if (mListener != null) {
                    mListener.onDownloadItemLongPressed(downloadItem, p);
                }
            }

        }, position);
    }

    public void setHeaderMemoButton(GalleryListHeaderView.GalleryListHeaderListener listener) {
        galleryListHeaderViewHolder.setMemoButton(listener);
    }
    public void setHeaderText(String text) {
        galleryListHeaderViewHolder.setText(text);
    }
    public void setHeaderTitle(String title) {
        galleryListHeaderViewHolder.setTitle(title);
    }
    public String getHeaderTitle() {
        return galleryListHeaderViewHolder.getTitle();
    }
    /**
     * Each call installs a fresh adapter that holds the list by reference, so later changes to
     * that list appear as cells are rebound.
     */
    public void setThumbnails(final List<DownloadItem> downloadItems) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View itemView = inflater.inflate(R.layout.view_gallery_thumbnail, parent, false);
                // Fonts of every child view are resized once, when a cell is created, not on each
                // bind.
                List<View> views = CMUtil.getAllChildren(itemView);
                for (View view: views) {
                    CMUtil.resizeFont(App.getContext(), view);
                }
                return new DownloadItemThumbnailViewHolder(itemView);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                DownloadItemThumbnailViewHolder thumbnailHolder = (DownloadItemThumbnailViewHolder) holder;
                configureThumbnailViewHolder(thumbnailHolder, downloadItems, position);
                // The forced state changes only the display; DownloadItem.selected is untouched,
                // so a later rebind shows the item's own value. With 5 items the flag clears when
                // position 4 binds.
                if (allSelectRequired) {
                    if (position >= getItemCount() - 1) {
                        allSelectRequired = false;
                    }
                    thumbnailHolder.setState(true, editing);
                }
                // Checked after the select-all block, so if both flags are set the cells end up
                // shown as deselected.
                if (allDeselectRequired) {
                    if (position >= getItemCount() - 1) {
                        allDeselectRequired = false;
                    }
                    thumbnailHolder.setState(false, editing);
                }
            }

            @Override
            public int getItemCount() {
                return downloadItems.size();
            }
        };
        galleryListThumbnailView.setAdapter(adapter);
        // Asks the grid to bind every cell against the list just supplied.
        adapter.notifyDataSetChanged();
    }

    /**
     * Before setThumbnails, getAdapter() returns null and the flags wait for setThumbnails.
     */
    public void updateAllSelection(boolean isAllSelected) {
        // Only one flag is set per call; the opposite flag keeps any pending value.
        if (isAllSelected) {
            allSelectRequired = true;
        } else {
            allDeselectRequired = true;
        }
        if (galleryListThumbnailView.getAdapter() != null) {
            galleryListThumbnailView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * No rebind is triggered; cells show the new mode when next bound.
     */
    public void updateEditingState(boolean editMode) {
        editing = editMode;
    }
}
