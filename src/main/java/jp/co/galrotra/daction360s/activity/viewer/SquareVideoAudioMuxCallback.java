/*
 * Receives the result of muxing the original clip's audio into the square video and passes the
 * file to keep to SquareVideoComposeListener.addMetaData.
 */
package jp.co.galrotra.daction360s.activity.viewer;

import java.io.File;

import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.movedit.CMAVideoMuxerCallback;

class SquareVideoAudioMuxCallback implements CMAVideoMuxerCallback {
    final SquareVideoComposeListener outer;
    final String videoPath;
    final String mergedPath;

    SquareVideoAudioMuxCallback(SquareVideoComposeListener outer, String videoPath, String mergedPath) {
        this.outer = outer;
        this.videoPath = videoPath;
        this.mergedPath = mergedPath;
    }

    @Override
    public void failure(Exception error) {
        // If muxing fails, the muted video-only file is saved instead.
        outer.addMetaData(videoPath);
    }

    /**
     * The parameter is not used; the merged file named by the field is the one passed on, once the
     * video-only file is removed.
     */
    @Override
    public void success(String audioPath) {
        // 映像のみのファイルを削除
        File file = new File(videoPath);
        if (file.exists() && file.delete()) {
            CMLog.e(ViewerFragment.TAG, "deleteFile: " + videoPath);
        }

        outer.addMetaData(mergedPath);
    }
}
