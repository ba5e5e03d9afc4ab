package jp.co.galrotra.daction360s.activity.viewer;

import java.io.File;

class OriginalImageCopy implements Runnable {
    final OriginalImageSave parent;

    OriginalImageCopy(OriginalImageSave parent) {
        this.parent = parent;
    }

    /**
     * Runs on the thread whose looper created the Handler in OriginalImageSave. The UI steps go
     * through runOnUiThread. If the copy returns null or a missing file, the saving animation
     * stays up.
     */
    @Override
    public void run() {
        File shareImageFile = new File(parent.imagePath);
        File file = parent.fragment.copyShareImageFile2PictureDir(shareImageFile);
        if (file != null && file.exists()) {
            if (parent.fragment.mainActivity != null && !parent.fragment.mainActivity.isDestroyed()) {
                parent.fragment.mainActivity.runOnUiThread(() -> {
                    // 保存通知ダイアログ表示
                    parent.fragment.showPictureSaveNotificationDialog();

                    // 保存アニメーション非表示
                    parent.fragment.dismissSavingAnimation();
                });
            }
        }
    }
}
