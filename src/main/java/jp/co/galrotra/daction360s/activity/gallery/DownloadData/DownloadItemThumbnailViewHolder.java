/*
 * Binds one gallery thumbnail cell: the constructor looks up the child views once, and the parent
 * holder's adapter then calls the setters to show or hide each overlay from item data.
 * setOnHolderTouchListener turns raw touch events on the cell into down, up, cancel and long-press
 * callbacks that carry the bound position. A GestureDetector detects long presses, and the
 * isLongPressed flag, shared between the detector callback and the touch listener, decides whether
 * the closing ACTION_UP is reported as an up or a cancel. Hidden overlays use INVISIBLE, so they
 * keep their space in the layout.
 */
package jp.co.galrotra.daction360s.activity.gallery.DownloadData;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;
import java.util.Locale;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.CMUtil;

public class DownloadItemThumbnailViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = DownloadItemThumbnailViewHolder.class.getSimpleName();

    /**
     * Every callback reports the position captured when setOnHolderTouchListener was called, not a
     * position looked up at event time.
     */
    public interface OnHolderTouchListener {
        void onHolderTouchDown(int position);
        void onHolderTouchUp(int position);
        void onHolderTouchCancel(int position);
        void onHolderLongPress(int position);
    }

    /**
     * Holds the same view that was passed to the superclass; the parent holder dims and restores
     * it through this reference during touches.
     */
    public View itemView;
    public DownloadItemThumbnailViewHolder.OnHolderTouchListener listener;
    /**
     * Set by the detector's onLongPress and reset on every ACTION_DOWN, so it describes only the
     * current gesture.
     */
    private boolean isLongPressed;
    private ImageView thumbnail;
    private ImageView checkbox;
    /**
     * Public because the parent holder sets its visibility directly.
     */
    public ImageView downloadBadge;
    private FrameLayout timeBase;
    private TextView time;
    private FrameLayout recordTimeBase;
    private TextView recordTime;
    private FrameLayout recordModeBase;
    private TextView recordMode;

    private ImageView selectedBackground;
    private ImageView selectedCircle;
    private ImageView unopenedCircle;

    /**
     * Each view is found by id once here; the setters below assume every lookup succeeded.
     */
    public DownloadItemThumbnailViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        this.thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail_image);
        this.checkbox = (ImageView) itemView.findViewById(R.id.thumbnail_checkbox);
        this.downloadBadge = (ImageView) itemView.findViewById(R.id.thumbnail_download_badge);
        this.timeBase = (FrameLayout) itemView.findViewById(R.id.thumbnail_time_base);
        this.time = (TextView) itemView.findViewById(R.id.thumbnail_time);
        this.recordTimeBase = (FrameLayout) itemView.findViewById(R.id.record_time_base);
        this.recordTime = (TextView) itemView.findViewById(R.id.record_time);
        this.recordModeBase = (FrameLayout) itemView.findViewById(R.id.record_mode_base);
        this.recordMode = (TextView) itemView.findViewById(R.id.record_mode);
        this.selectedBackground = (ImageView) itemView.findViewById(R.id.selected_background);
        this.selectedCircle = (ImageView) itemView.findViewById(R.id.selected_circle);
        this.unopenedCircle = (ImageView) itemView.findViewById(R.id.unopened_circle);
    }

    public void setCaptureDateTime(long captureDateTime) {
        // Zero or a negative value means no capture time; the value is treated as epoch
        // milliseconds and shown as hours and minutes in the device's local time zone.
        if (captureDateTime > 0) {
            timeBase.setVisibility(View.VISIBLE);
            time.setText(CMUtil.dateToStringWithLocalTimezone(new Date(captureDateTime), "HH:mm"));
        } else {
            timeBase.setVisibility(View.INVISIBLE);
        }
    }

    public void setFileOpen(boolean isOpened) {
        // The unopened marker is visible only when isOpened is false.
        unopenedCircle.setVisibility(isOpened ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Each call replaces the listener and builds a new detector and touch listener, and the
     * position is captured in these closures, so it must be called on every bind for callbacks to
     * report the cell's current position.
     */
    public void setOnHolderTouchListener(final DownloadItemThumbnailViewHolder.OnHolderTouchListener listener, final int position) {
        this.listener = listener;
        final GestureDetector gestureDetector = new GestureDetector(App.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true makes onTouch return true for ACTION_DOWN, which claims the
                // gesture so the later UP and CANCEL events reach this touch listener.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return super.onSingleTapUp(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return super.onSingleTapConfirmed(e);
            }

            // A long press is reported by the detector while the finger is still down. The later
            // ACTION_UP then counts as a cancel, not a touch up.
            @Override
            public void onLongPress(MotionEvent e) {
                isLongPressed = true;
                if (listener != null) {
                    listener.onHolderLongPress(position);
                }
            }
        });

        itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CMLog.e(TAG, "onTouch[" + event.getAction() + "]: " + position);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    CMLog.e(TAG, "onDown: " + position);
                    // The holder is reused across gestures, so the flag from an earlier long press
                    // must not leak into this one.
                    isLongPressed = false;
                    if (listener != null) {
                        listener.onHolderTouchDown(position);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    CMLog.e(TAG, "onSingleTapUp: " + position);
                    if (listener != null) {
                        if (isLongPressed) {
                            listener.onHolderTouchCancel(position);
                        } else {
                            listener.onHolderTouchUp(position);
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    CMLog.e(TAG, "onTapCancel: " + position);
                    if (listener != null) {
                        listener.onHolderTouchCancel(position);
                    }
                }
                // Every event also goes to the detector after the callbacks above run, and the
                // detector's answer is what onTouch returns.
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    public void setRecordMode(String recordModeString) {
        // A null or empty string hides the label box.
        if (recordModeString != null && recordModeString.length() > 0) {
            recordModeBase.setVisibility(View.VISIBLE);
            recordMode.setText(recordModeString);
        } else {
            recordModeBase.setVisibility(View.INVISIBLE);
        }
    }

    public void setRecordTime(long secondTime) {
        if (secondTime > 0) {
            recordTimeBase.setVisibility(View.VISIBLE);
            // Seconds are split into minutes and seconds, with minutes taken modulo 60: 125 gives
            // "02:05", and 3725 gives minute 2 and second 5, also "02:05".
            long second = (secondTime % 60);
            long minute = ((secondTime / 60) % 60);
            recordTime.setText(String.format(Locale.getDefault(), "%02d:%02d", minute, second));
        } else {
            recordTimeBase.setVisibility(View.INVISIBLE);
        }
    }

    // 選択時/非選択時の表示を切り替える
    public void setState(boolean selected, boolean editing) {
        // In editing mode only the checkbox marks selection; outside it the background and circle
        // do, and the other indicator is always hidden.
        if (editing) {
            if (selected) {
                checkbox.setVisibility(View.VISIBLE);
            } else {
                checkbox.setVisibility(View.INVISIBLE);
            }

            selectedBackground.setVisibility(View.INVISIBLE);
            selectedCircle.setVisibility(View.INVISIBLE);
        } else {
            checkbox.setVisibility(View.INVISIBLE);
            if (selected) {
                selectedBackground.setVisibility(View.VISIBLE);
                selectedCircle.setVisibility(View.VISIBLE);
            } else {
                selectedBackground.setVisibility(View.INVISIBLE);
                selectedCircle.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setThumbnail(@Nullable Bitmap bitmap) {
        // A null bitmap only hides the image view; the bitmap set earlier stays on it, unseen,
        // until a non-null one replaces it.
        if (bitmap == null) {
            thumbnail.setVisibility(View.INVISIBLE);
        } else {
            thumbnail.setVisibility(View.VISIBLE);
            thumbnail.setImageBitmap(bitmap);
        }
    }
}
