package jp.co.galrotra.daction360s.activity.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.transition.Slide;
import android.transition.TransitionSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import java.util.List;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.ConnectionPresenterImp;
import jp.co.galrotra.daction360s.activity.DownloadPresenterImp;
import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.activity.ThumbnailDownloadManager;
import jp.co.galrotra.daction360s.activity.gallery.DownloadData.DownloadItem;
import jp.co.galrotra.daction360s.activity.gallery.DownloadData.DownloadItemAdapter;
import jp.co.galrotra.daction360s.activity.gallery.RecordData.RecordItem;
import jp.co.galrotra.daction360s.activity.gallery.RecordData.RecordItemAdapter;

/**
 * Gallery screen with one tab per DownloadPresenterImp.SearchItem, plus a media storage tab backed
 * by downloadItemAdapter. Each SearchItem's presenter and record adapter live on MainActivity, not
 * in this fragment.
 */
public class GalleryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, DownloadItemAdapter.OnRecyclerListener, GalleryMvpView, RecordItemAdapter.OnRecyclerListener {
    /**
     * getPresenter overwrites this on every call and falls back to it when there is no activity or
     * no search item. The fallback can return null if no presenter was ever resolved.
     */
    private DownloadPresenterImp lastPresenter = null;

    private MainActivity mainActivity;

    private DownloadItemAdapter downloadItemAdapter;
    private FrameLayout fileNotFoundLayout;
    private ViewPager contentsViewPager;

    // ヘッダ(確定用)
    private ImageView selectAllFileImage;

    // 画像タブ
    private DownloadPresenterImp.SearchItem selectedSearchItem = DownloadPresenterImp.SearchItem.MANUAL;

    /**
     * One flag per SearchItem. A flag is set only by a thumbnail load that was not aborted, and
     * finishDelete clears it again for the selected tab.
     */
    private boolean finishLoadManualData = false;
    private boolean finishLoadVideoData = false;
    private boolean finishLoadEventData = false;
    private boolean finishLoadParkingVideoData = false;
    private boolean finishLoadParkingEventData = false;
    private boolean finishLoadPhotoData = false;

    /**
     * Set on the first click and cleared by a delayed handler 1000 ms later. Any click in between
     * is dropped.
     */
    private boolean isActionProcessing = false;

    /**
     * After a delete, the selected tab's loaded flag is cleared and its selection marks removed
     * before it reloads from camera storage.
     */
    @Override
    public void finishDelete() {
        switch (this.selectedSearchItem) {
            case MANUAL:
                this.finishLoadManualData = false;
                break;
            case VIDEO:
                this.finishLoadVideoData = false;
                break;
            case EVENT:
                this.finishLoadEventData = false;
                break;
            case PARKING_VIDEO:
                this.finishLoadParkingVideoData = false;
                break;
            case PARKING_EVENT:
                this.finishLoadParkingEventData = false;
                break;
            case PHOTO:
                this.finishLoadPhotoData = false;
                break;
        }
        // 選択マークを外す
        if (this.getPresenter(selectedSearchItem).recordItemAdapter != null) {
            // GroupItem(親)繰り返し
            for (int groupPosition = 0; groupPosition < this.getPresenter(selectedSearchItem).recordItemAdapter.getItemCount(); groupPosition++) {
                // Each group is a raw list that can mix RecordItem with other entries. Only
                // RecordItem children carry a selection mark. This assumes getItems() has at least
                // getItemCount() groups.
                List list = this.getPresenter(selectedSearchItem).recordItemAdapter.getItems().get(groupPosition);

                // ChildItem(子)繰り返し
                for (int childPosition = 0; childPosition < list.size(); childPosition++) {
                    if (list.get(childPosition) instanceof RecordItem) {
                        // RecordItemを処理
                        RecordItem recordItem = (RecordItem) list.get(childPosition);
                        recordItem.selected = false;
                    }
                }
            }
        }

        this.loadCameraStorageData();

        this.finishSelectMode();
    }

    /**
     * The download dialog is closed, the display is allowed to sleep again and the main screen's
     * downloading state is turned off. The view then switches to the media storage tab.
     */
    @Override
    public void finishDownload() {

        this.dismissCancelDownloadDialog();

        // ディスプレイの自動消灯処理
        this.mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.finishSelectMode();

        // メイン画面のダウンロード状態OFF
        ConnectionPresenterImp connectionPresenter = this.mainActivity.getConnectionPresenter();
        // With no connection presenter, the downloading state is left as it is.
        if (connectionPresenter != null) {
            ((ConnectionPresenterImp)connectionPresenter).setDownloading(false);
        }

        // 選択マークを外す
        if (this.getPresenter(selectedSearchItem).recordItemAdapter != null) {
            // GroupItem(親)繰り返し
            for (int groupPosition = 0; groupPosition < this.getPresenter(selectedSearchItem).recordItemAdapter.getItemCount(); groupPosition++) {
                List list = this.getPresenter(selectedSearchItem).recordItemAdapter.getItems().get(groupPosition);

                // ChildItem(子)繰り返し
                for (int childPosition = 0; childPosition < list.size(); childPosition++) {
                    if (list.get(childPosition) instanceof RecordItem) {
                        // RecordItemを処理
                        RecordItem recordItem = (RecordItem) list.get(childPosition);
                        recordItem.selected = false;
                    }
                }
            }
        }

        // メディアストレージのタブへ移動
        this.selectTab(1);
    }

    /**
     * Each presenter that has an adapter is stopped in order: camera storage loading first, then
     * any running download, then its list is emptied. Presenters without an adapter are skipped
     * entirely.
     */
    public void finishFragment() {

        if (this.getPresenter(DownloadPresenterImp.SearchItem.MANUAL).recordItemAdapter != null) {
            this.getPresenter(DownloadPresenterImp.SearchItem.MANUAL).abortLoadCameraStorageData();

            if (this.getPresenter(DownloadPresenterImp.SearchItem.MANUAL).isDownloading()) {
                this.getPresenter(DownloadPresenterImp.SearchItem.MANUAL).abortDownload();
            }

            this.getPresenter(DownloadPresenterImp.SearchItem.MANUAL).recordItemAdapter.removeItems();
        }
        if (this.getPresenter(DownloadPresenterImp.SearchItem.VIDEO).recordItemAdapter != null) {
            this.getPresenter(DownloadPresenterImp.SearchItem.VIDEO).abortLoadCameraStorageData();

            if (this.getPresenter(DownloadPresenterImp.SearchItem.VIDEO).isDownloading()) {
                this.getPresenter(DownloadPresenterImp.SearchItem.VIDEO).abortDownload();
            }

            this.getPresenter(DownloadPresenterImp.SearchItem.VIDEO).recordItemAdapter.removeItems();
        }
        if (this.getPresenter(DownloadPresenterImp.SearchItem.EVENT).recordItemAdapter != null) {
            this.getPresenter(DownloadPresenterImp.SearchItem.EVENT).abortLoadCameraStorageData();

            if (this.getPresenter(DownloadPresenterImp.SearchItem.EVENT).isDownloading()) {
                this.getPresenter(DownloadPresenterImp.SearchItem.EVENT).abortDownload();
            }

            this.getPresenter(DownloadPresenterImp.SearchItem.EVENT).recordItemAdapter.removeItems();
        }
        if (this.getPresenter(DownloadPresenterImp.SearchItem.PARKING_VIDEO).recordItemAdapter != null) {
            this.getPresenter(DownloadPresenterImp.SearchItem.PARKING_VIDEO).abortLoadCameraStorageData();

            if (this.getPresenter(DownloadPresenterImp.SearchItem.PARKING_VIDEO).isDownloading()) {
                this.getPresenter(DownloadPresenterImp.SearchItem.PARKING_VIDEO).abortDownload();
            }

            this.getPresenter(DownloadPresenterImp.SearchItem.PARKING_VIDEO).recordItemAdapter.removeItems();
        }
        if (this.getPresenter(DownloadPresenterImp.SearchItem.PARKING_EVENT).recordItemAdapter != null) {
            this.getPresenter(DownloadPresenterImp.SearchItem.PARKING_EVENT).abortLoadCameraStorageData();

            if (this.getPresenter(DownloadPresenterImp.SearchItem.PARKING_EVENT).isDownloading()) {
                this.getPresenter(DownloadPresenterImp.SearchItem.PARKING_EVENT).abortDownload();
            }

            this.getPresenter(DownloadPresenterImp.SearchItem.PARKING_EVENT).recordItemAdapter.removeItems();
        }
        if (this.getPresenter(DownloadPresenterImp.SearchItem.PHOTO).recordItemAdapter != null) {
            this.getPresenter(DownloadPresenterImp.SearchItem.PHOTO).abortLoadCameraStorageData();

            if (this.getPresenter(DownloadPresenterImp.SearchItem.PHOTO).isDownloading()) {
                this.getPresenter(DownloadPresenterImp.SearchItem.PHOTO).abortDownload();
            }

            this.getPresenter(DownloadPresenterImp.SearchItem.PHOTO).recordItemAdapter.removeItems();
        }

        // クラウド
        if (this.downloadItemAdapter != null) {
            this.downloadItemAdapter.removeItems();
        }

        // サムネイル画像読み込み中止
        ThumbnailDownloadManager tm = ThumbnailDownloadManager.getInstance(getContext());
        // getInstance may return null here, so the abort is skipped in that case.
        if (tm != null) {
            tm.abortDownload();
        }

        // アニメーションでスライドアウト
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Slide slide = new Slide();
            slide.setSlideEdge(Gravity.START);
            slide.setDuration(300);
            TransitionSet transitionSet = new TransitionSet();
            transitionSet.addTransition(slide);
            this.setExitTransition(transitionSet);
        }

        // フラグメントを削除する。
        FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
        transaction.remove(this);
        // runOnCommit throws if the transaction was added to the back stack. This removal must
        // stay off the back stack.
        transaction.runOnCommit(new Runnable() {
            @Override
            public void run() {
                // Runs only after the removal has been applied. The target fragment's onResume is
                // called directly because removing this fragment does not resume it.
                if (GalleryFragment.this.getTargetFragment() != null) {
                    GalleryFragment.this.getTargetFragment().onResume();
                }
                // Clears MainActivity's reference only once the fragment is actually gone.
                mainActivity.setGalleryFragment(null, null);
            }
        });
        // Commit 実行。
        transaction.commit();
    }

    @Override
    public void finishLoadCameraStorageData() {
        // Nothing is posted once the activity is destroyed. Posting to the UI thread lets this
        // callback come from any thread.
        if (this.mainActivity != null && !this.mainActivity.isDestroyed()) {
            this.mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (fileNotFoundLayout != null) {
                        // The "not found" layout is shown when the selected tab's adapter is null
                        // or has zero groups.
                        if (GalleryFragment.this.getPresenter(GalleryFragment.this.selectedSearchItem).recordItemAdapter != null
                                && GalleryFragment.this.getPresenter(GalleryFragment.this.selectedSearchItem).recordItemAdapter.getItemCount() > 0) {
                            fileNotFoundLayout.setVisibility(View.GONE);
                        } else {
                            fileNotFoundLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void finishLoadCameraStorageThumbnails(boolean isAbort) {
        // An aborted load leaves the flag unchanged. The flag set is the one for the tab selected
        // when this callback arrives.
        if (!isAbort) {
            switch (this.selectedSearchItem) {
                case MANUAL:
                    this.finishLoadManualData = true;
                    break;
                case VIDEO:
                    this.finishLoadVideoData = true;
                    break;
                case EVENT:
                    this.finishLoadEventData = true;
                    break;
                case PARKING_VIDEO:
                    this.finishLoadParkingVideoData = true;
                    break;
                case PARKING_EVENT:
                    this.finishLoadParkingEventData = true;
                    break;
                case PHOTO:
                    this.finishLoadPhotoData = true;
                    break;
            }
        }
    }

    /**
     * Maps a SearchItem to the matching presenter field on MainActivity, and remembers the result
     * in lastPresenter.
     */
    public DownloadPresenterImp getPresenter(DownloadPresenterImp.SearchItem searchItem) {
        DownloadPresenterImp downloadPresenter = null;
        if (this.mainActivity != null && searchItem != null) {
            switch (searchItem) {
                case MANUAL:
                    downloadPresenter = this.mainActivity.manualDownloadPresenter;
                    break;
                case VIDEO:
                    downloadPresenter = this.mainActivity.videoDownloadPresenter;
                    break;
                case EVENT:
                    downloadPresenter = this.mainActivity.eventDownloadPresenter;
                    break;
                case PARKING_VIDEO:
                    downloadPresenter = this.mainActivity.parkingVideoDownloadPresenter;
                    break;
                case PARKING_EVENT:
                    downloadPresenter = this.mainActivity.parkingEventDownloadPresenter;
                    break;
                case PHOTO:
                    downloadPresenter = this.mainActivity.photoDownloadPresenter;
                    break;
            }
        } else {
            // With no activity or no search item, the previous result is returned instead of null.
            downloadPresenter = this.lastPresenter;
        }
        this.lastPresenter = downloadPresenter;
        return downloadPresenter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // 100 is the return from the streaming screen and 101 the return from the viewer
            // screen. Both expect data to be non-null when the result is RESULT_OK.
            case 100:
                // ストリーミング画面からの復帰
                if (resultCode == Activity.RESULT_OK) {

                    // 削除
                    RecordItem deleteDataItem = data.getParcelableExtra("RESULT_STREAMING_DATA_DELETED");
                    if (deleteDataItem != null) {

                        // GroupItem(親)繰り返し
                        for (int groupPosition = 0; groupPosition < this.getPresenter(selectedSearchItem).recordItemAdapter.getItemCount(); groupPosition++) {

                            // 退避されていたGroupItemを取得
                            // NOTE: groupPositionと対応していなくてはならない
                            List list = this.getPresenter(selectedSearchItem).recordItemAdapter.getItems().get(groupPosition);

                            // ChildItem(子)繰り返し
                            for (int childPosition = 0; childPosition < list.size(); childPosition++) {
                                if (list.get(childPosition) instanceof RecordItem) {
                                    // RecordItemを処理
                                    RecordItem recordItem = (RecordItem) list.get(childPosition);

                                    // Items are matched by filePath. Each group stops at its first
                                    // match, but the outer loop still scans the remaining groups.
                                    if (recordItem.filePath.equals(deleteDataItem.filePath)) {
                                        // アイテムをリストから削除
                                        if (list.remove(recordItem)) {

                                            // アイテムがなければ先頭要素も削除する
                                            if (list.size() == 1) {
                                                // A single remaining element is the group's leading
                                                // entry, so the group is emptied. For example,
                                                // [header, item] becomes [header] after the remove,
                                                // then []. The empty group list itself stays in
                                                // getItems().
                                                list.remove(0);
                                            }

                                            // データを更新
                                            this.setRecordItemAdapter(this.getPresenter(selectedSearchItem).recordItemAdapter);
                                        }
                                        // Leaving the inner loop right after list.remove keeps the
                                        // index from stepping past a shifted element.
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // ダウンロード成功
                    RecordItem downloadDataItem = data.getParcelableExtra("RESULT_STREAMING_DATA_DOWNLOADED");
                    if (downloadDataItem != null) {

                        // GroupItem(親)繰り返し
                        for (int groupPosition = 0; groupPosition < this.getPresenter(selectedSearchItem).recordItemAdapter.getItemCount(); groupPosition++) {

                            // 退避されていたGroupItemを取得
                            // NOTE: groupPositionと対応していなくてはならない
                            List list = this.getPresenter(selectedSearchItem).recordItemAdapter.getItems().get(groupPosition);

                            // ChildItem(子)繰り返し
                            for (int childPosition = 0; childPosition < list.size(); childPosition++) {
                                if (list.get(childPosition) instanceof RecordItem) {
                                    // RecordItemを処理
                                    RecordItem recordItem = (RecordItem) list.get(childPosition);

                                    // Only the downloaded mark changes. The item stays in its
                                    // group.
                                    if (recordItem.filePath.equals(downloadDataItem.filePath)) {
                                        // ダウンロード済みにする
                                        recordItem.downloaded = true;

                                        // データを更新
                                        this.setRecordItemAdapter(this.getPresenter(selectedSearchItem).recordItemAdapter);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                }

                break;
            case 101:
                // ビューア画面からの復帰
                if (resultCode == Activity.RESULT_OK) {

                    // 削除
                    DownloadItem dataItem = data.getParcelableExtra("RESULT_VIEWER_DATA_DELETED");
                    if (dataItem != null) {

                        // GroupItem(親)繰り返し
                        for (int groupPosition = 0; groupPosition < this.downloadItemAdapter.getItemCount(); groupPosition++) {

                            // 退避されていたGroupItemを取得
                            // NOTE: groupPositionと対応していなくてはならない
                            List list = this.downloadItemAdapter.getItems().get(groupPosition);

                            // ChildItem(子)繰り返し
                            for (int childPosition = 0; childPosition < list.size(); childPosition++) {
                                if (list.get(childPosition) instanceof DownloadItem) {
                                    // DownloadItemを処理
                                    DownloadItem downloadItem = (DownloadItem) list.get(childPosition);

                                    if (downloadItem.filePath.equals(dataItem.filePath)) {
                                        // アイテムをリストから削除
                                        if (list.remove(downloadItem)) {

                                            // アイテムがなければ先頭要素も削除する
                                            if (list.size() == 1) {
                                                // Same rule as the record list: a group left with
                                                // only its leading entry is emptied. For example,
                                                // [header, item] becomes [].
                                                list.remove(0);
                                            }

                                            // データを更新
                                            this.setDownloadItemAdapter(this.downloadItemAdapter);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }

                }

                break;

            default:
                // Any other request code is passed on to the base Fragment.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {

        // Drops clicks while an earlier click is still inside its 1000 ms window.
        if (this.isActionProcessing) {
            return;
        }

        this.isActionProcessing = true;

        // 選択
        switch (v.getId()) {
            case R.id.select_data_camera:
                // 一覧
                this.selectTab(0);
                break;

            case R.id.select_data_media:
                // メディアストレージ
                this.selectTab(1);
                break;

            case R.id.select_data_manual:
                // マニュアル
                if (this.contentsViewPager != null) {
                    // ViewPager page index equals the SearchItem ordinal. Reordering the enum
                    // changes which page each button opens.
                    this.contentsViewPager.setCurrentItem(DownloadPresenterImp.SearchItem.MANUAL.ordinal(), true);
                }
                break;

            case R.id.select_data_video:
                // 動画
                if (this.contentsViewPager != null) {
                    this.contentsViewPager.setCurrentItem(DownloadPresenterImp.SearchItem.VIDEO.ordinal(), true);
                }
                break;

            case R.id.select_data_event:
                // イベント
                if (this.contentsViewPager != null) {
                    this.contentsViewPager.setCurrentItem(DownloadPresenterImp.SearchItem.EVENT.ordinal(), true);
                }
                break;

            case R.id.select_data_parking_video:
                // 駐車（動画）
                if (this.contentsViewPager != null) {
                    this.contentsViewPager.setCurrentItem(DownloadPresenterImp.SearchItem.PARKING_VIDEO.ordinal(), true);
                }
                break;

            case R.id.select_data_parking:
                // 駐車（イベント）
                if (this.contentsViewPager != null) {
                    this.contentsViewPager.setCurrentItem(DownloadPresenterImp.SearchItem.PARKING_EVENT.ordinal(), true);
                }
                break;

            case R.id.select_data_photo:
                // 静止画
                if (this.contentsViewPager != null) {
                    this.contentsViewPager.setCurrentItem(DownloadPresenterImp.SearchItem.PHOTO.ordinal(), true);
                }
                break;

            // The tag must be non-null. Only an Integer 0 means "select all". Any other tag value,
            // or a 0 of another type, ends select mode instead.
            case R.id.select_all_file_button:
                // 全てを選択・選択解除
                if (this.selectAllFileImage.getTag().equals(0)) {
                    // 全て選択
                    this.selectAllFile();
                } else {
                    // 選択しない
                    this.finishSelectMode();
                }
                break;
        }

        // new Handler() binds to the looper of the calling thread, here the UI thread running
        // onClick. The flag is reset there after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //タッチを可能に
                isActionProcessing = false;
            }
        }, 1000);
    }

}
