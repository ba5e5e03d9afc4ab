/*
 * Stand-in for FFmpegMediaMetadataRetriever (its AAR holds Android-only ffmpeg libraries): grabs
 * a frame of an H.264 movie (MP4 or MOV) with the served jcodec and hands it back as a Bitmap.
 */
package wseemann.media;

import android.graphics.Bitmap;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

public class FFmpegMediaMetadataRetriever {
    /** The sync frame nearest to the time; any other option gives the frame at the time. */
    public static final int OPTION_CLOSEST_SYNC = 2;

    private String path;

    public void setDataSource(String path) {
        this.path = path;
    }

    /**
     * The frame at timeUs (microseconds) as an ARGB_8888 Bitmap, or null when the movie can't be
     * read.
     */
    public Bitmap getFrameAtTime(long timeUs, int option) {
        try (SeekableByteChannel channel = NIOUtils.readableFileChannel(path)) {
            FrameGrab grab = FrameGrab.createFrameGrab(channel);
            DemuxerTrackMeta meta = grab.getVideoTrack().getMeta();
            int frame = (int) Math.round(timeUs / 1e6 * meta.getTotalFrames() / meta.getTotalDuration());
            int target = Math.max(0, Math.min(frame, meta.getTotalFrames() - 1));
            int[] syncFrames = meta.getSeekFrames();
            if (option == OPTION_CLOSEST_SYNC && syncFrames != null && syncFrames.length > 0) {
                target = syncFrames[0];
                for (int sync : syncFrames) {
                    if (Math.abs(sync - frame) < Math.abs(target - frame)) {
                        target = sync;
                    }
                }
            }
            Picture yuv = grab.seekToFramePrecise(target).getNativeFrame();
            Picture rgb = Picture.create(yuv.getWidth(), yuv.getHeight(), ColorSpace.RGB);
            ColorUtil.getTransform(yuv.getColor(), ColorSpace.RGB).transform(yuv, rgb);
            int width = yuv.getCroppedWidth();
            int height = yuv.getCroppedHeight();
            byte[] data = rgb.getPlaneData(0);
            int[] argb = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int i = 3 * (y * yuv.getWidth() + x);
                    argb[y * width + x] = 0xff000000 | (data[i] + 128) << 16 | (data[i + 1] + 128) << 8 | (data[i + 2] + 128);
                }
            }
            return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            return null;
        }
    }

    public void release() {
        path = null;
    }
}
