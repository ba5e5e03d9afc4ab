package jp.co.galrotra.daction360s.activity.viewer;

class ViewerFragment$38$1$2 implements Runnable {
    final ViewerFragment$38$1 outer;

    ViewerFragment$38$1$2(ViewerFragment$38$1 outer) {
        this.outer = outer;
    }

    /**
     * Posted to the main looper from addMetaData. It shows the save notice, then hides the saving
     * animation.
     */
    @Override
    public void run() {
        // 保存通知ダイアログ表示
        outer.parent.fragment.showPanoramaVideoSaveNotificationDialog();

        // 保存アニメーション非表示
        outer.parent.fragment.dismissSavingAnimation();
    }
}
