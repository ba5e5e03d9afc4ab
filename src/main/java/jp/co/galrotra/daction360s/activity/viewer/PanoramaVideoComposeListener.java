/*
 * Follows a panorama video conversion through progress, completion, cancellation and failure,
 * updating the fragment's animations on the UI thread. On completion it starts muxing the audio
 * file into the converted video. PanoramaVideoAudioMuxCallback then calls addMetaData with the
 * merged file, or with the video-only file if muxing fails. addMetaData adds spherical metadata,
 * renames the file to the output path, registers it with the media saver and shows the save dialog
 * via the main looper. Cancellation and failure delete the partial video and merged files, and
 * each of the three end events reports to the optional Handler.Callback.
 */
package jp.co.galrotra.daction360s.activity.viewer;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.daasuu.mp4compose.composer.DactionComposer;

import java.io.File;
import java.io.IOException;

import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.dialog.DactionSingleDialog;
import jp.co.galrotra.daction360s.activity.mediaSaver.MediaSaver;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.movedit.CMAMp4MetadataWriter;

/**
 * パノラマ動画変換用のコールバック
 */
class PanoramaVideoComposeListener implements DactionComposer.Listener {
    final ViewerFragment fragment;
    final String outputPath;
    final Bitmap thumbnail;
    final String videoPath;
    final String audioPath;
    final String mergedPath;
    /**
     * Optional; it gets a message with arg1 1 on completion, arg1 0 on failure, and null on
     * cancellation.
     */
    final Handler.Callback callback;

    PanoramaVideoComposeListener(ViewerFragment fragment, String outputPath, Bitmap thumbnail, String videoPath, String audioPath, String mergedPath, Handler.Callback callback) {
        this.fragment = fragment;
        this.outputPath = outputPath;
        this.thumbnail = thumbnail;
        this.videoPath = videoPath;
        this.audioPath = audioPath;
        this.mergedPath = mergedPath;
        this.callback = callback;
    }

    @Override
    public void onProgress(double progress) {
        CMLog.d(ViewerFragment.TAG, "onProgress: " + progress);

        if (fragment.mainActivity != null && !fragment.mainActivity.isDestroyed()) {
            fragment.mainActivity.runOnUiThread(() -> {
                // アニメーションのプログレス更新
                fragment.updateProgressConvertInfo(outputPath.substring(outputPath.lastIndexOf("/") + 1), thumbnail);
                // Scaling by 100 against a maximum of 100 treats progress as a fraction from 0 to
                // 1, so 0.42 shows as 42.0.
                fragment.updateProgressConvertAnimation(progress * 100.0, 100.0);
            });
        }
    }

    @Override
    public void onCompleted() {
        CMLog.d(ViewerFragment.TAG, "onCompleted");

        if (fragment.mainActivity != null && !fragment.mainActivity.isDestroyed()) {
            fragment.mainActivity.runOnUiThread(() -> {
                // アニメーションのプログレス更新
                fragment.dismissConvertAnimation();
                // The saving animation replaces the conversion one and stays until addMetaData
                // posts its dismissal.
                fragment.showSavingAnimation();

                // 音声と映像のマージ
                fragment.addAudio4PanoramaVideo(videoPath, audioPath, mergedPath , new PanoramaVideoAudioMuxCallback(this, videoPath, mergedPath));
            });
        }

        // The callback is invoked here on the calling thread, not after the mux and save that the
        // UI block starts.
        if (callback != null) {
            Message message = new Message();
            message.arg1 = 1;

            callback.handleMessage(message);
        }
    }

    @Override
    public void onCanceled() {
        CMLog.d(ViewerFragment.TAG, "onCanceled");

        if (fragment.mainActivity != null && !fragment.mainActivity.isDestroyed()) {
            fragment.mainActivity.runOnUiThread(() -> {
                // 変換途中のファイルを削除
                File file = new File(videoPath);
                if (file.exists() && file.delete()) {
                    CMLog.e(ViewerFragment.TAG, "deleteFile: " + videoPath);
                }

                // 変換途中のファイルを削除
                file = new File(mergedPath);
                if (file.exists() && file.delete()) {
                    CMLog.e(ViewerFragment.TAG, "deleteFile: " + mergedPath);
                }

                // アニメーションのプログレス更新
                fragment.dismissConvertAnimation();

                // キャンセルメッセージ表示
                DactionSingleDialog dialog = new DactionSingleDialog(fragment.mainActivity, null, null);
                dialog.setMessage(R.string.string_message_convert_cancelled);
                dialog.setPositiveButton(null);
                dialog.show();
            });
        }

        if (callback != null) {
            // Cancellation is signalled with a null message, so the callback has to handle null.
            callback.handleMessage(null);
        }
    }

    @Override
    public void onFailed(Exception error) {
        CMLog.d(ViewerFragment.TAG, "onFailed: " + error.getLocalizedMessage());

        if (fragment.mainActivity != null && !fragment.mainActivity.isDestroyed()) {
            fragment.mainActivity.runOnUiThread(() -> {
                // 変換失敗したため変換途中のファイルを削除
                File file = new File(videoPath);
                if (file.exists() && file.delete()) {
                    CMLog.e(ViewerFragment.TAG, "deleteFile: " + videoPath);
                }

                // 変換失敗したため変換途中のファイルを削除
                file = new File(mergedPath);
                if (file.exists() && file.delete()) {
                    CMLog.e(ViewerFragment.TAG, "deleteFile: " + mergedPath);
                }
            });

        }

        if (callback != null) {
            Message message = new Message();
            message.arg1 = 0;

            callback.handleMessage(message);
        }
    }

    /**
     * If the metadata writer throws IOException, only the stack trace is printed, and the file is
     * still renamed and saved without the spherical metadata.
     */
    final void addMetaData(String videoPath) {
        CMAMp4MetadataWriter metadataWriter = new CMAMp4MetadataWriter();
        try {
            metadataWriter.addSphericalMetaData(videoPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        File videoFile = new File(videoPath);
        File outputFile = new File(outputPath);
        // After a successful rename the source path no longer exists, so the delete below acts
        // only when the rename did not happen.
        videoFile.renameTo(outputFile);

        if (videoFile.exists() && videoFile.delete()) {
            CMLog.e(ViewerFragment.TAG, "deleteFile: " + videoPath);
        }

        // メディアアプリへの保存
        String fileName = outputPath.substring(outputPath.lastIndexOf("/") + 1);
        File savedDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        // String concatenation joins the movies path and saveDirectoryName with no separator, so
        // any slash has to come from saveDirectoryName.
        File properties = new File(savedDir.getPath() + fragment.saveDirectoryName, fileName);

        MediaSaver.MediaProperties mediaProperties = new MediaSaver.MediaProperties(MediaSaver.MediaDirectory.DIRECTORY_MOVIES, "video/mp4");
        fragment.mDcMediaSaver.saveToPhotoApp(outputFile, properties, mediaProperties);

        // 一時ファイルを削除
        outputFile.delete();

        // The dialog and animation steps are posted to the main looper because this method runs on
        // whatever thread delivers the mux callback.
        new Handler(Looper.getMainLooper()).post(() -> {
            fragment.showPanoramaVideoSaveNotificationDialog();

            // 保存アニメーション非表示
            fragment.dismissSavingAnimation();
        });
    }
}
