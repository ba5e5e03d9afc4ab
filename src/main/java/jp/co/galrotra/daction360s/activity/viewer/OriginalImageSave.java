/*
 * Shows the saving animation, then after one second hands this object to OriginalImageCopy, which
 * copies the image at imagePath to the pictures directory.
 */
package jp.co.galrotra.daction360s.activity.viewer;

import android.os.Handler;

/**
 * ピクチャディレクトリに画像を保存する
 */
class OriginalImageSave implements Runnable {
    final ViewerFragment fragment;
    final String imagePath;

    OriginalImageSave(ViewerFragment fragment, String imagePath) {
        this.fragment = fragment;
        this.imagePath = imagePath;
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so run must be called on a
     * thread that has one.
     */
    @Override
    public void run() {
        // 保存アニメーション表示
        fragment.showSavingAnimation();

        // 1秒待ってからシェア用画像をピクチャディレクトリにコピーする
        new Handler().postDelayed(
                new OriginalImageCopy(this),
                1000L
        );
    }
}
