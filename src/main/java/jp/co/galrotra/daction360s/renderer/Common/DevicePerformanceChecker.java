/*
 * Decides whether this device can play DC5000 video by checking the GL maximum texture size and
 * the capabilities of the platform's AVC decoders. Every codec query starts from
 * getMediaCodecInfoList, which lists non-encoder codecs that declare the AVC type. Profile and
 * level queries scan the levels those decoders report, and size and rate queries go through
 * ExoPlayer's MediaCodecInfo wrapper. isDC5000VideoSupported combines the texture check with two
 * size and rate checks.
 */
package jp.co.galrotra.daction360s.renderer.Common;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import java.util.ArrayList;
import java.util.List;

import jp.co.galrotra.daction360s.renderer.opengl.GLTexture;

public class DevicePerformanceChecker {

    private DevicePerformanceChecker() {

    }

    public static int getGLMaxTextureSize() {
        // MAXテクスチャサイズ
        return GLTexture.getMaximumTextureSize();
    }

    public static boolean isGLSupported4KTexture() {
        // A device reporting exactly 4096 passes; one reporting 2048 fails.
        return getGLMaxTextureSize() >= 4096;
    }

    /**
     * 常にfalseを返す
     */
    public static boolean isGLSupportedHighPrecision() {
        return false;
    }

    /**
     * 1 and 4096 equal CodecProfileLevel.AVCProfileBaseline and AVCLevel41. The High 5.1 check
     * uses 8 and 32768 (AVCProfileHigh, AVCLevel51), and Baseline 5.0 uses 16384 (AVCLevel5).
     */
    public static boolean isBaseLine41Supported() {
        // Baseline level 4.1
        return isProfileSupported(1, 4096);
    }

    public static boolean isHighProfile51Supported() {
        // High Profile level 5.1
        return isProfileSupported(8, 32768);
    }

    public static boolean isBaseLine50Supported() {
        // Baseline level 5.0
        return isProfileSupported(1, 16384);
    }

    public static List<MediaCodecInfo> getMediaCodecInfoList() {
        MediaCodecList codecs = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        MediaCodecInfo[] codecInfos = codecs.getCodecInfos();

        List<MediaCodecInfo> result = new ArrayList<>();

        for (MediaCodecInfo info : codecInfos) {
            // Encoders are skipped. The inner loop has no break, so a decoder listing the AVC type
            // under more than one spelling is added once for each match.
            if (!info.isEncoder()) {
                String[] types = info.getSupportedTypes();
                for (String t : types) {
                    if (t.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                        result.add(info);
                    }
                }
            }
        }
        return result;
    }

    public static boolean isProfileSupported(final int profile, final int level) {
        List<MediaCodecInfo> infos = getMediaCodecInfoList();
        if (infos.isEmpty()) {
            return false;
        }
        for (MediaCodecInfo info : infos) {
            MediaCodecInfo.CodecProfileLevel[] profileLevels =
                    info.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC).profileLevels;
            for (MediaCodecInfo.CodecProfileLevel l : profileLevels) {
                // Exact match on profile; the reported level is a maximum, so a decoder reporting
                // a higher level, such as 5.1, also satisfies a 4.1 query.
                if (l.profile == profile && l.level >= level) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The result is true if at least one AVC decoder accepts the width, height and frame rate
     * together; the loop keeps going after a match, which does not change the answer.
     */
    public static boolean isVideoSizeAndRateSupported(DC5000Constants.DC5000VideoSize size, DC5000Constants.DC5000FrameRate frameRate) {
        List<MediaCodecInfo> infos = getMediaCodecInfoList();
        if (infos.isEmpty()) {
            return false;
        }
        boolean supported = false;
        for (MediaCodecInfo info : infos) {
            com.google.android.exoplayer2.mediacodec.MediaCodecInfo mediaCodecInfo = com.google.android.exoplayer2.mediacodec.MediaCodecInfo.newInstance(
                    info.getName(),
                    MediaFormat.MIMETYPE_VIDEO_AVC,
                    info.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC));
            if (mediaCodecInfo.isVideoSizeAndRateSupportedV21(size.getSize().getWidth(),
                    size.getSize().getHeight(),
                    frameRate.getFps())) {
                supported = true;
            }
        }
        return supported;
    }

    /**
     * The checks run cheapest first and stop at the first failure: the GL texture limit, then
     * Dual-4K at VERY_HIGH, then Dual-FHD at HIGH. All three must pass.
     */
    public static boolean isDC5000VideoSupported() {
        // 4K対応できるかどうか
        if (!isGLSupported4KTexture()) {
            return false;
        }

        // Dual-4K
        if (!isVideoSizeAndRateSupported(DC5000Constants.DC5000VideoSize.DUAL_4K, DC5000Constants.DC5000FrameRate.VERY_HIGH)) {
            return false;
        }

        // Dual-FHD
        if (!isVideoSizeAndRateSupported(DC5000Constants.DC5000VideoSize.DUAL_FHD, DC5000Constants.DC5000FrameRate.HIGH)) {
            return false;
        }

        return true;
    }

}
