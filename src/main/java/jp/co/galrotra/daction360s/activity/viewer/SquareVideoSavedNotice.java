/*
 * Shows the video save dialog and hides the saving animation when
 * SquareVideoComposeListener.addMetaData posts it to the main looper.
 */
package jp.co.galrotra.daction360s.activity.viewer;

class SquareVideoSavedNotice implements Runnable {
    final SquareVideoComposeListener outer;

    SquareVideoSavedNotice(SquareVideoComposeListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // 保存通知ダイアログ表示
        outer.parent.fragment.showPanoramaVideoSaveNotificationDialog();

        // 保存アニメーション非表示
        outer.parent.fragment.dismissSavingAnimation();
    }
}
