/*
 * Builds and starts a DactionComposer that turns the input clip into a muted square video at
 * videoPath, and stores the composer on the fragment. For the little-planet and rabbit-hole view
 * modes it applies a stitching filter set to the on-screen rotation and scale, and other modes get
 * no filter. Progress and results go to a SquareVideoComposeListener, which reads the remaining
 * fields.
 */
package jp.co.galrotra.daction360s.activity.viewer;

import android.graphics.Bitmap;

import com.daasuu.mp4compose.Resolution;
import com.daasuu.mp4compose.composer.DactionComposer;

import jp.co.galrotra.daction360s.activity.enums.ViewMode;
import jp.co.galrotra.daction360s.renderer.Common.DC5000Constants;
import jp.co.galrotra.daction360s.util.movedit.GlDC5000LittlePlanetStitchingFilter;
import jp.co.galrotra.daction360s.util.movedit.GlDC5000RabbitHoleStitchingFilter;

class SquareVideoExport implements Runnable {
    final ViewerFragment fragment;
    final String inputPath;
    final String videoPath;
    final String outputPath;
    final Bitmap thumbnail;
    final String mergedPath;

    SquareVideoExport(ViewerFragment fragment, String inputPath, String videoPath, String outputPath, Bitmap thumbnail, String mergedPath) {
        this.fragment = fragment;
        this.inputPath = inputPath;
        this.videoPath = videoPath;
        this.outputPath = outputPath;
        this.thumbnail = thumbnail;
        this.mergedPath = mergedPath;
    }

    @Override
    public void run() {
        fragment.dactionComposer = new DactionComposer(inputPath, videoPath);
        // The square side is the shorter of the fragment data's width and height, so 1920 by 1080
        // gives a 1080 by 1080 output.
        int length = Math.min(fragment.data.width, fragment.data.height);
        fragment.dactionComposer.setOutputVideoResolution(new Resolution(length, length));

        if (fragment.selectedViewMode == ViewMode.LITTLE_PLANET) {
            // リトルプラネットの場合はアプリ画面の描画と同じQuaternionを渡す
            fragment.dactionComposer.filter(
                    new GlDC5000LittlePlanetStitchingFilter()
                            .setRendlerQuaternion(fragment.glSurfaceView.getQuaternion(DC5000Constants.DC5000ViewType.LITTLE_PLANET))
                            .setScale(fragment.glSurfaceView.getScale(DC5000Constants.DC5000ViewType.LITTLE_PLANET))
            );
        } else if (fragment.selectedViewMode == ViewMode.RABBIT_HOLE) {
            // ラビットホールの場合はアプリ画面の描画と同じQuaternionを渡す
            fragment.dactionComposer.filter(
                    new GlDC5000RabbitHoleStitchingFilter()
                            .setRendlerQuaternion(fragment.glSurfaceView.getQuaternion(DC5000Constants.DC5000ViewType.RABBIT_HOLE))
                            .setScale(fragment.glSurfaceView.getScale(DC5000Constants.DC5000ViewType.RABBIT_HOLE))
            );
        }
        // 音声をミュートにする
        fragment.dactionComposer.mute(true);
        // The listener keeps this object, which gives it the paths, thumbnail and fragment it
        // needs for the later mux and save.
        fragment.dactionComposer.listener(new SquareVideoComposeListener(this));
        fragment.dactionComposer.start();
    }
}
