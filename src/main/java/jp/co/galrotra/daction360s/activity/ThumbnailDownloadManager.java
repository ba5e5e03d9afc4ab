/*
 * Downloads thumbnails for gallery items one at a time from the camera's CGI endpoint through
 * Glide, in the order they were requested. Callers add items to a FIFO queue, and the head item is
 * loaded with no disk or memory cache. On success the bitmap is stored on the item, listeners are
 * told, and the head is removed. On failure listeners are told and the same head is tried again.
 * Each callback calls downloadNextThumbnail again, so the queue is worked through by a chain of
 * callbacks rather than a loop.
 */
package jp.co.galrotra.daction360s.activity;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.activity.gallery.RecordData.RecordItem;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.device.XcHttpClient;

public class ThumbnailDownloadManager {

    private static final String TAG = ThumbnailDownloadManager.class.getSimpleName();

    public interface ThumbnailDownloadListener {
        abstract void didDownloadThumbnail(final RecordItem item, final ThumbnailDownloadListener listener);
        abstract void failedDownloadThumbnail(final RecordItem item, final ThumbnailDownloadListener listener);
    }

    private static ThumbnailDownloadManager sInstance = null;

    /**
     * Pending items; index 0 is the item being downloaded and stays in the list until it succeeds,
     * is given up on, or the queue is aborted.
     */
    private ArrayList<RecordItem> arrayList = null;

    /**
     * Keeps addDownloadRequest from starting a second chain of downloads while one is running.
     */
    private boolean isDownloading = false;
    private boolean isAbortDownloading = false;

    private ArrayList<ThumbnailDownloadListener> listeners = new ArrayList<ThumbnailDownloadListener>();

    /**
     * Consecutive failures across all items; reset to 0 by any success.
     */
    private int retryCount = 0;

    private ThumbnailDownloadManager(Context context) {
        arrayList = new ArrayList<RecordItem>();
        isDownloading = false;
        isAbortDownloading = false;
    }

    private void downloadNextThumbnail() {
        // Each failure adds one before retrying, so an item is dropped after its 31st failed
        // attempt. Downloading then stops, and the rest of the queue waits until
        // addDownloadRequest is called again.
        if (retryCount > 30) {
            retryCount = 0;
            if (arrayList != null && arrayList.size() > 0) {
                arrayList.remove(0);
            }
            isDownloading = false;
            return;
        }

        // An abort is applied only here, at the next step of the chain. The whole queue is
        // cleared, but a request already in flight is not cancelled and its callback still runs.
        if (isAbortDownloading && arrayList != null) {
            while (arrayList.size() > 0) {
                arrayList.remove(0);
            }
        }
        isAbortDownloading = false;
        if (arrayList != null && arrayList.size() > 0) {
            isDownloading = true;
            final RecordItem recordItem = arrayList.get(0);

            CMLog.e(TAG, "start download thumbnail [" + recordItem.filePath + "]: ");

            // The request URL is the CGI base URL followed by data=<filePath>&arg=Thumbnail.
            Glide.with(App.getContext())
                    .load(String.format(XcHttpClient.getCgiUrl() + "data=%s&arg=Thumbnail", recordItem.filePath))
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .priority(Priority.IMMEDIATE)
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            if (e != null) {
                                CMLog.e(TAG,  "onException[" + model + "]: " + e.getLocalizedMessage());
                            } else {
                                CMLog.e(TAG,  "onException[" + model + "]: ");
                            }

                            if (listeners != null) {
                                // Listeners are called from a copy so that a listener can add or
                                // remove itself during the callback.
                                ArrayList<ThumbnailDownloadListener> listenerCopys = new ArrayList<ThumbnailDownloadListener>(listeners);
                                for (ThumbnailDownloadListener listener : listenerCopys) {
                                    listener.failedDownloadThumbnail(recordItem, listener);
                                }
                            }

                            retryCount++;

                            // The head item was not removed, so this tries the same item again
                            // until the retry limit is passed.
                            downloadNextThumbnail();

                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            CMLog.e(TAG,  "onResourceReady[" + model + "]: ");

                            retryCount = 0;

                            recordItem.thumbnailBitmap = resource;

                            if (listeners != null) {
                                ArrayList<ThumbnailDownloadListener> listenerCopys = new ArrayList<ThumbnailDownloadListener>(listeners);
                                for (ThumbnailDownloadListener listener : listenerCopys) {
                                    listener.didDownloadThumbnail(recordItem, listener);
                                }
                            }

                            if (arrayList != null && arrayList.size() > 0) {
                                arrayList.remove(0);
                            }

                            downloadNextThumbnail();

                            // Returning false lets Glide deliver the bitmap to the target below as
                            // well.
                            return false;
                        }
                    })
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            CMLog.e(TAG, "onResourceReady2");
                        }
                    });


        } else {
            isDownloading = false;
        }

    }

    /**
     * Lazily creates the single shared instance; a context passed after the first call has no
     * effect.
     */
    public static ThumbnailDownloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ThumbnailDownloadManager(context);
        }

        return sInstance;
    }

    public void abortDownload() {
        isAbortDownloading = true;
    }

    public boolean addDownloadRequest(RecordItem recordItem) {
        // A new request cancels any pending abort, so an abort followed by an add before the next
        // callback does not clear the queue.
        isAbortDownloading = false;

        if (arrayList != null) {
            arrayList.add(recordItem);
            if (!isDownloading) {
                downloadNextThumbnail();
            }
            return true;
        } else {
            return false;
        }
    }

    public void addListener(ThumbnailDownloadListener listener) {
        if (listeners != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ThumbnailDownloadListener listener) {
        if (listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

}
