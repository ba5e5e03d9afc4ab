/*
 * Displays one thumbnail cell: the image, a checkbox or a selected highlight, the clip length, the
 * capture time and a download badge. It also turns raw touches into down, up, long-press and
 * cancel callbacks for the position it was set up with. The setters toggle views between VISIBLE
 * and INVISIBLE, so the cell layout does not change size. An OnTouchListener reports down, up and
 * cancel, while a GestureDetector receives the same events to detect long presses. The shared
 * isLongPressed flag makes an up after a long press report cancel instead of a tap.
 */
package jp.co.galrotra.daction360s.activity.gallery.RecordData;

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

public class RecordItemThumbnailViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "RecordItemThumbnailViewHolder";

    private ImageView thumbnail;
    private ImageView checkbox;
    private FrameLayout recordTimeBase;
    private TextView recordTime;
    private FrameLayout timeBase;
    private TextView time;
    private TextView numberText;
    private ImageView selectedBackground;
    private ImageView selectedCircle;

    public ImageView downloadBadge;

    public interface OnHolderTouchListener {
        void onHolderLongPress(int position);
        void onHolderTouchDown(int position);
        void onHolderTouchUp(int position);
        void onHolderTouchCancel(int position);
    }
    public OnHolderTouchListener listener;

    /**
     * Set by the detector's onLongPress, reset on each ACTION_DOWN, and read on ACTION_UP.
     */
    private boolean isLongPressed;

    /**
     * This field hides the inherited itemView, but the constructor assigns it the same View, so
     * both refer to one view.
     */
    public View itemView;

    public RecordItemThumbnailViewHolder(View viewHolder) {
        super(viewHolder);
        itemView = viewHolder;
        thumbnail = viewHolder.findViewById(R.id.thumbnail_image);
        checkbox = viewHolder.findViewById(R.id.thumbnail_checkbox);
        downloadBadge = viewHolder.findViewById(R.id.thumbnail_download_badge);
        timeBase = viewHolder.findViewById(R.id.thumbnail_time_base);
        time = viewHolder.findViewById(R.id.thumbnail_time);
        recordTimeBase = viewHolder.findViewById(R.id.record_time_base);
        recordTime = viewHolder.findViewById(R.id.record_time);
        selectedBackground = viewHolder.findViewById(R.id.selected_background);
        selectedCircle = viewHolder.findViewById(R.id.selected_circle);
    }

    /**
     * A null bitmap only hides the ImageView. It keeps its space and any bitmap it showed before.
     */
    public void setThumbnail(@Nullable Bitmap bitmap) {
        if (bitmap == null) {
            thumbnail.setVisibility(View.INVISIBLE);
        } else {
            thumbnail.setVisibility(View.VISIBLE);
            thumbnail.setImageBitmap(bitmap);
        }
    }

    /**
     * The four cases work out as follows. Editing and selected shows only the checkbox. Editing
     * and unselected shows nothing. Not editing and selected shows the background and circle, and
     * the early return skips the hiding below. Not editing and unselected shows nothing.
     */
    public void setState(boolean isSelected, boolean isEditing) {
        if (isEditing) {
            if (isSelected) {
                checkbox.setVisibility(View.VISIBLE);
            } else {
                checkbox.setVisibility(View.INVISIBLE);
            }

        } else {
            checkbox.setVisibility(View.INVISIBLE);
            if (isSelected) {
                selectedBackground.setVisibility(View.VISIBLE);
                selectedCircle.setVisibility(View.VISIBLE);
                return;
            }
        }
        selectedBackground.setVisibility(View.INVISIBLE);
        selectedCircle.setVisibility(View.INVISIBLE);
    }

    /**
     * Takes a duration in seconds and formats it as minutes and seconds, dropping whole hours. For
     * example, 185 gives "03:05", and 3725 gives 62 minutes, then 62 % 60 = 2, so "02:05". Zero or
     * a negative value hides the overlay.
     */
    public void setRecordTime(long time) {

        if (time > 0) {
            recordTimeBase.setVisibility(View.VISIBLE);

            long sec = time % 60;
            long min = time / 60 % 60;

            recordTime.setText(String.format(Locale.getDefault(),"%02d:%02d", min, sec));
        } else {
            recordTimeBase.setVisibility(View.INVISIBLE);
        }
    }

    public void setDownloadState(boolean isDownloaded) {

        if (isDownloaded) {
            downloadBadge.setVisibility(View.VISIBLE);
        } else {
            downloadBadge.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Takes milliseconds since the epoch and formats them with the pattern "HH:mm". A value of
     * zero or less hides the time overlay.
     */
    public void setCaptureDateTime(long dateTime) {
        if (dateTime > 0) {
            timeBase.setVisibility(View.VISIBLE);
            time.setText(CMUtil.dateToStringWithLocalTimezone(new Date(dateTime), "HH:mm"));
        } else {
            timeBase.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs on every bind and replaces the listener, the detector and the touch handler. position
     * is captured at this call, so callbacks report the position from the most recent bind.
     */
    public void setOnHolderTouchListener(final OnHolderTouchListener listener, final int position) {
        this.listener = listener;
        final GestureDetector gestureDetector = new GestureDetector(App.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Marks the gesture so that the ACTION_UP ending this press reports cancel, not a
                // tap.
                isLongPressed = true;
                if (listener != null) {
                    listener.onHolderLongPress(position);
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return super.onSingleTapUp(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return super.onSingleTapConfirmed(e);
            }
        });

        itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                CMLog.e(TAG, "onTouch[" + event.getAction() + "]: " + position);

                // getAction is compared without masking. Secondary-pointer actions carry
                // pointer-index bits, so they match none of these branches.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    CMLog.e(TAG, "onDown: " + position);
                    isLongPressed = false;
                    if (listener != null) {
                        listener.onHolderTouchDown(position);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    CMLog.e(TAG, "onSingleTapUp: " + position);
                    if (listener != null) {
                        // A press that already fired a long press ends as cancel, so it never
                        // counts as a tap as well.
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

                // Every event goes to the detector, including the ones handled above, so it sees
                // the whole sequence. Its result decides whether the view consumes the event.
                return gestureDetector.onTouchEvent(event);
            }
        });
    }
}
