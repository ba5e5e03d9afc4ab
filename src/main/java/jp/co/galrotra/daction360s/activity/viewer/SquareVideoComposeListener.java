/*
 * Tracks the square-video conversion started by SquareVideoExport and reads its paths, thumbnail
 * and fragment through parent. On completion it swaps the conversion animation for the saving
 * animation and muxes the input file's audio into the muted video. SquareVideoAudioMuxCallback
 * then calls addMetaData with the merged file or the video-only file. addMetaData adds spherical
 * metadata, moves the file to the output path, registers it with the media saver and posts
 * SquareVideoSavedNotice to the main looper. Cancellation and failure both delete the partial
 * files and show the same cancelled message.
 */
package jp.co.galrotra.daction360s.activity.viewer;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.daasuu.mp4compose.composer.DactionComposer;

import java.io.File;
import java.io.IOException;

import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.dialog.DactionSingleDialog;
import jp.co.galrotra.daction360s.activity.mediaSaver.MediaSaver;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.movedit.CMAMp4MetadataWriter;

/**
 * Listener for the composer started in SquareVideoExport. Unlike PanoramaVideoComposeListener, it reports to
 * no Handler.Callback.
 */
class SquareVideoComposeListener implements DactionComposer.Listener {
    final SquareVideoExport parent;

    SquareVideoComposeListener(SquareVideoExport parent) {
        this.parent = parent;
    }

    @Override
    public void onProgress(double progress) {
        CMLog.d(ViewerFragment.TAG, "onProgress: " + progress);
        // These UI updates run directly on the thread that reports progress, with no runOnUiThread
        // or destroyed-activity check. The name is the text after the last slash of the output
        // path, and progress 0.5 shows as 50 of 100.
        parent.fragment.updateProgressConvertInfo(parent.outputPath.substring(parent.outputPath.lastIndexOf("/") + 1), parent.thumbnail);
        parent.fragment.updateProgressConvertAnimation(progress * 100.0, 100.0);
    }

    @Override
    public void onCompleted() {
        CMLog.d(ViewerFragment.TAG, "onCompleted");

        if (parent.fragment.mainActivity != null && !parent.fragment.mainActivity.isDestroyed()) {
            parent.fragment.mainActivity.runOnUiThread(() -> {
                // アニメーションのプログレス更新
                parent.fragment.dismissConvertAnimation();
                parent.fragment.showSavingAnimation();

                // 音声と映像のマージ
                parent.fragment.addAudio4PanoramaVideo(parent.videoPath, parent.inputPath, parent.mergedPath , new SquareVideoAudioMuxCallback(this, parent.videoPath, parent.mergedPath));
            });
        }
    }

    @Override
    public void onCanceled() {
        CMLog.d(ViewerFragment.TAG, "onCanceled");

        if (parent.fragment.mainActivity != null && !parent.fragment.mainActivity.isDestroyed()) {
            parent.fragment.mainActivity.runOnUiThread(() -> {
                // 変換途中のファイルを削除
                File file = new File(parent.videoPath);
                if (file.exists() && file.delete()) {
                    CMLog.e(ViewerFragment.TAG, "deleteFile: " + parent.videoPath);
                }

                // 変換途中のファイルを削除
                file = new File(parent.mergedPath);
                if (file.exists() && file.delete()) {
                    CMLog.e(ViewerFragment.TAG, "deleteFile: " + parent.mergedPath);
                }

                // アニメーションのプログレス更新
                parent.fragment.dismissConvertAnimation();

                // キャンセルメッセージ表示
                DactionSingleDialog dialog = new DactionSingleDialog(parent.fragment.mainActivity, null, null);
                dialog.setMessage(R.string.string_message_convert_cancelled);
                dialog.setPositiveButton(null);
                dialog.show();
            });
        }
    }

    @Override
    public void onFailed(Exception error) {
        CMLog.d(ViewerFragment.TAG, "onFailed");

        if (parent.fragment.mainActivity != null && !parent.fragment.mainActivity.isDestroyed()) {
            parent.fragment.mainActivity.runOnUiThread(() -> {
                // 変換失敗したため変換途中のファイルを削除
                File file = new File(parent.videoPath);
                if (file.exists() && file.delete()) {
                    CMLog.e(ViewerFragment.TAG, "deleteFile: " + parent.videoPath);
                }

                // 変換失敗したため変換途中のファイルを削除
                file = new File(parent.mergedPath);
                if (file.exists() && file.delete()) {
                    CMLog.e(ViewerFragment.TAG, "deleteFile: " + parent.mergedPath);
                }

                // アニメーションのプログレス更新
                parent.fragment.dismissConvertAnimation();

                // メッセージ表示
                DactionSingleDialog dialog = new DactionSingleDialog(parent.fragment.mainActivity, null, null);
                // Failure reuses the same cancelled-message resource as onCanceled.
                dialog.setMessage(R.string.string_message_convert_cancelled);
                dialog.setPositiveButton(null);
                dialog.show();
            });
        }
    }

    /**
     * Called with either the merged file or, after a mux failure, the video-only file. An
     * IOException from the metadata writer is only printed, and the file is still moved and saved.
     */
    final void addMetaData(String videoPath) {
        CMAMp4MetadataWriter metadataWriter = new CMAMp4MetadataWriter();
        try {
            metadataWriter.addSphericalMetaData(videoPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        File videoFile = new File(videoPath);
        File outputFile = new File(parent.outputPath);
        // After a successful rename the source path is gone, so the delete below acts only when
        // the rename did not happen.
        videoFile.renameTo(outputFile);

        if (videoFile.exists() && videoFile.delete()) {
            CMLog.e(ViewerFragment.TAG, "deleteFile: " + videoPath);
        }

        // メディアアプリへの保存
        String fileName = parent.outputPath.substring(parent.outputPath.lastIndexOf("/") + 1);
        File savedDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        // The movies path and saveDirectoryName are joined by concatenation with no separator
        // added.
        File properties = new File(savedDir.getPath() + parent.fragment.saveDirectoryName, fileName);

        MediaSaver.MediaProperties mediaProperties = new MediaSaver.MediaProperties(MediaSaver.MediaDirectory.DIRECTORY_MOVIES, "video/mp4");
        parent.fragment.mDcMediaSaver.saveToPhotoApp(outputFile, properties, mediaProperties);

        // 一時ファイルを削除
        outputFile.delete();

        // The notice is posted to the main looper because this method runs on whatever thread
        // delivers the mux callback.
        new Handler(Looper.getMainLooper()).post(new SquareVideoSavedNotice(this));
    }
}
