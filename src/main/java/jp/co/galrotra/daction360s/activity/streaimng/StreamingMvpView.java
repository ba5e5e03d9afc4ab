/*
 * Declares what a playback screen must offer its presenter: an Android Context, a readiness call
 * with the camera's IP address and an autoplay flag, animations for setting, deleting, downloading
 * and aborting, movie start, pause and stop, incoming JPEG frames, and notices when seeking,
 * deleting or downloading finishes.
 */
package jp.co.galrotra.daction360s.activity.streaimng;

import android.content.Context;
import android.graphics.Bitmap;

public interface StreamingMvpView {

    Context context();

    void readyForStreaming(String cameraIPAddress, boolean autoPlay);

    void finishPlayMode();

    void startPlayMode();

    void showSettingAnimation();

    void dismissSettingAnimation();

    void showDeleteAnimation();

    void dismissDeleteAnimation();

    void showDownloadAnimation();

    void updateProgressDownloadInfo(String fileName, Bitmap bitmap);

    void updateProgressDownloadAnimation(double progress, double fileSize);

    void showDownloadAbortingAnimation();

    void dismissDownloadAbortingAnimation();

    /**
     * The flag tells the view whether the aborted download involved a duplicate.
     */
    void abortDownload(boolean hasDuplicate);

    void dismissDownloadAnimation();

    void startMovieStreaming();

    void pauseMovieStreaming();

    void stopMovieStreaming();

    void failedStreaming(String streamingPath);

    void updateStreamingImage(final byte[] jpegPixels);

    void finishSeekMovie();

    void finishDelete();

    void finishDownload();

    void updateMovieState(boolean isPlaying);

    void updateDisplayMovieTime(long currentTime);

}
