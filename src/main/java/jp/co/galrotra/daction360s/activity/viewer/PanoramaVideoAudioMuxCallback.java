/*
 * Receives the result of muxing audio into the converted panorama video and hands the file to keep
 * to the compose listener's addMetaData.
 */
package jp.co.galrotra.daction360s.activity.viewer;

import java.io.File;

import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.movedit.CMAVideoMuxerCallback;

class PanoramaVideoAudioMuxCallback implements CMAVideoMuxerCallback {
    final PanoramaVideoComposeListener outer;
    final String videoPath;
    final String mergedPath;

    PanoramaVideoAudioMuxCallback(PanoramaVideoComposeListener outer, String videoPath, String mergedPath) {
        this.outer = outer;
        this.videoPath = videoPath;
        this.mergedPath = mergedPath;
    }

    @Override
    public void failure(Exception error) {
        // On failure the video-only file is saved instead, without audio.
        outer.addMetaData(videoPath);
    }

    /**
     * The parameter shadows the field; this.videoPath is the video-only file, deleted before the
     * merged file goes on.
     */
    @Override
    public void success(String videoPath) {
        File file = new File(this.videoPath);
        if (file.exists() && file.delete()) {
            CMLog.e(ViewerFragment.TAG, "deleteFile: " + this.videoPath);
        }
        outer.addMetaData(mergedPath);
    }
}
