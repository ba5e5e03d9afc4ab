package jp.co.galrotra.daction360s.activity.gallery;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.DownloadPresenterImp;
import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.activity.ThumbnailDownloadManager;
import jp.co.galrotra.daction360s.activity.dialog.DactionDialog;
import jp.co.galrotra.daction360s.activity.gallery.DownloadData.DownloadItem;
import jp.co.galrotra.daction360s.activity.gallery.DownloadData.DownloadItemAdapter;
import jp.co.galrotra.daction360s.activity.gallery.RecordData.RecordItemAdapter;
import jp.co.galrotra.daction360s.activity.viewer.ViewerFragment;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.view.GetFileList2AnimationWindow;
import jp.co.galrotra.daction360s.view.GetFileListAnimationWindow;
import jp.co.galrotra.daction360s.view.ProcessingAnimationWindow;

/**
 * The gallery screen. It switches record lists per tab, shows progress and overlay windows for
 * camera operations, and opens the viewer for a chosen file.
 */
public class GalleryFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        DownloadItemAdapter.OnRecyclerListener,
        GalleryMvpView,
        RecordItemAdapter.OnRecyclerListener {

    /**
     * 選択タブ種別
     */
    private DownloadPresenterImp.SearchItem selectedSearchItem = DownloadPresenterImp.SearchItem.MANUAL;


    /**
     * This public flag gates most of the show methods in this class.
     */
    public boolean isVisible = false;
    private MainActivity mainActivity;
    private DactionDialog cancelDownloadDialog;
    private boolean isCancelDownloadTapped = false;
    private boolean isOpenViewerFragment = false;

    private ProcessingAnimationWindow connectingAnimation;
    private GetFileListAnimationWindow getFileListAnimation;
    private GetFileList2AnimationWindow getFileList2Animation;
    private ProcessingAnimationWindow downloadAbortingAnimation;
    private ProcessingAnimationWindow loadingAnimation;
    private ProcessingAnimationWindow deletingAnimation;
    private ProcessingAnimationWindow changingDirectoryAnimation;

    //------- UI パーツ ----------//
    private RelativeLayout downloadLayout;
    private ProgressBar progressBar;
    private TextView progressTotalLabel;
    private TextView progressCurrentLabel;
    private TextView fileNameLabel;
    private ImageView thumbnailImageView;
    private FrameLayout fileNotFoundLayout;
    private RecyclerView recyclerViewMedia;
    private RecyclerView recyclerViewManual;
    private RecyclerView recyclerViewVideo;
    private RecyclerView recyclerViewEvent;
    private RecyclerView recyclerViewParkingVideo;
    private RecyclerView recyclerViewParkingEvent;
    private RecyclerView recyclerViewPhoto;

    /**
     * Opens the viewer over the gallery and hands it either the caller's list or, when that is
     * null, every DownloadItem currently held by the download adapter. Repeat calls are ignored
     * until the isOpenViewerFragment flag is cleared again.
     */
    public void openViewerFragment(DownloadItem item, ArrayList<DownloadItem> itemList) {

        // Guards against stacking a second viewer from rapid taps. The flag is cleared when the
        // enter transition ends on API 23 and above, and in the commit callback below that.
        if (isOpenViewerFragment == true) {
            return;
        }
        isOpenViewerFragment = true;

        ArrayList<DownloadItem> currentItemList = new ArrayList<>();
        if (downloadItemAdapter != null) {
            List<Object> groups = downloadItemAdapter.getItems();
            if (groups != null) {
                for (int i = 0; i < groups.size(); i++) {
                    Object obj = groups.get(i);
                    // Each top-level entry of the adapter is treated as a list, and elements of
                    // any other type than DownloadItem are skipped.
                    List<Object> elements = (List<Object>) obj;
                    for (int j = 0; j < elements.size(); j++) {
                        if (elements.get(j) instanceof DownloadItem) {
                            DownloadItem element = (DownloadItem) elements.get(j);
                            // Items are matched by filePath rather than by instance, so the passed
                            // item and the adapter's copy both get the same flags.
                            if (element.filePath.equals(item.filePath) == true) {
                                element.selected = true;
                                element.downloaded = false;
                            } else {
                                element.selected = false;
                            }
                            currentItemList.add(element);
                        }
                    }
                }
            }
            // Redraws the list so the new selection state is shown.
            downloadItemAdapter.notifyDataSetChanged();
        }

        // The passed item may not be the adapter's instance, so its flags are set here as well.
        item.selected = true;
        item.downloaded = false;

        // Thumbnail downloads are stopped before the viewer opens.
        ThumbnailDownloadManager thumbnailDownloadManager = ThumbnailDownloadManager.getInstance(this.getContext());
        if (thumbnailDownloadManager != null) {
            thumbnailDownloadManager.abortDownload();
        }


        Bundle bundle = new Bundle();
        bundle.putParcelable("item", item);
        // A list passed by the caller takes precedence over the one gathered from the adapter.
        if (itemList != null) {
            bundle.putParcelableArrayList("itemList", itemList);
        } else {
            bundle.putParcelableArrayList("itemList", currentItemList);
        }

        ViewerFragment viewerFragment = new ViewerFragment();
        // Request code 101 identifies results coming back from this viewer.
        viewerFragment.setTargetFragment(this, 101);
        viewerFragment.setArguments(bundle);

        /**
         * 右端からスライドして出現するアニメーションを設定
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // エンター時アニメーション設定
            Slide enterSlide = new Slide();
            enterSlide.setSlideEdge(Gravity.END);
            enterSlide.setDuration(300);
            TransitionSet enterTransitionSet = new TransitionSet();
            enterTransitionSet.addTransition(enterSlide);
            enterTransitionSet.addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    // Taps are accepted again only after the slide-in has finished.
                    isOpenViewerFragment = false;
                }

                @Override
                public void onTransitionCancel(Transition transition) {
                }

                @Override
                public void onTransitionPause(Transition transition) {
                }

                @Override
                public void onTransitionResume(Transition transition) {
                }
            });
            viewerFragment.setEnterTransition(enterTransitionSet);
        }


        FragmentTransaction traselation = mainActivity.getSupportFragmentManager().beginTransaction();
        traselation.add(R.id.container, viewerFragment);
        // Runs after the viewer has been added. The file being opened is removed from the saved
        // "DownloadFiles" set, and the set is written back only when the removal changed it.
        traselation.runOnCommit(new Runnable() {
            @Override
            public void run() {


                // 保持ファイルリストを更新
                Set<String> fileNames = CMDataSaveUtil.loadStrings(App.getContext(), "DownloadFiles", null);
                if (fileNames != null) {
                    if (fileNames.contains(item.fileName) == true) {
                        if (fileNames.remove(item.fileName) == true) {
                            CMDataSaveUtil.saveStrings(App.getContext(), "DownloadFiles", fileNames);
                        }
                    }
                }

                // Below API 23 no enter transition is set, so no transition callback will clear
                // the flag. It is released here once the transaction has committed.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    isOpenViewerFragment = false;
                }


            }
        });
        traselation.commit();
    }

    /**
     * ダウンロードファイル表示用 Recycler Adapter
     */
    private DownloadItemAdapter downloadItemAdapter;

    /**
     * ダウンロードアダプタを設定する
     */
    public void setDownloadItemAdapter(DownloadItemAdapter adapter) {
        // The adapter is kept even before the views exist, but it is attached only when the media
        // list has been created.
        this.downloadItemAdapter = adapter;

        if (this.recyclerViewMedia != null) {
            this.recyclerViewMedia.removeAllViews();
            this.recyclerViewMedia.setAdapter(this.downloadItemAdapter);
        }
    }

    @Override
    public void setRecordItemAdapter(final RecordItemAdapter recordItemAdapter) {

        // The adapter goes only to the list of the currently selected tab. An unhandled tab value
        // leaves all lists unchanged.
        switch (selectedSearchItem) {
            case MANUAL: // マニュアル
                if (recyclerViewManual != null) {
                    recyclerViewManual.removeAllViews();
                    recyclerViewManual.setAdapter(recordItemAdapter);
                }
                break;
            case VIDEO: // ビデオ
                if (recyclerViewVideo != null) {
                    recyclerViewVideo.removeAllViews();
                    recyclerViewVideo.setAdapter(recordItemAdapter);
                }
                break;
            case EVENT: // イベント
                if (recyclerViewEvent != null) {
                    recyclerViewEvent.removeAllViews();
                    recyclerViewEvent.setAdapter(recordItemAdapter);
                }
                break;
            case PARKING_VIDEO: // ビデオ
                if (recyclerViewParkingVideo != null) {
                    recyclerViewParkingVideo.removeAllViews();
                    recyclerViewParkingVideo.setAdapter(recordItemAdapter);
                }
                break;
            case PARKING_EVENT: // イベント
                if (recyclerViewParkingEvent != null) {
                    recyclerViewParkingEvent.removeAllViews();
                    recyclerViewParkingEvent.setAdapter(recordItemAdapter);
                }
                break;
            case PHOTO: // フォト
                if (recyclerViewPhoto != null) {
                    recyclerViewPhoto.removeAllViews();
                    recyclerViewPhoto.setAdapter(recordItemAdapter);
                }
                break;
            default:
                break;
        }

        // Selection mode is ended before the empty-state view is updated.
        finishSelectMode();
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fileNotFoundLayout != null) {
                    // The "file not found" layout is shown when the adapter is null or has no
                    // items.
                    if ((recordItemAdapter != null && recordItemAdapter.getItemCount() > 0)) {
                        fileNotFoundLayout.setVisibility(View.GONE);

                    } else {
                        fileNotFoundLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    public void showCancelDownloadDialog() {
        cancelDownloadDialog = new DactionDialog(mainActivity, null, null);
        cancelDownloadDialog.setTitle(R.string.string_title_cancel_download);
        cancelDownloadDialog.setMessage(R.string.string_message_cancel_download);
        cancelDownloadDialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records that the user confirmed the cancel before the abort is requested.
                isCancelDownloadTapped = true;

                // The abort goes to the presenter of the currently selected tab.
                DownloadPresenterImp presenter = getPresenter(selectedSearchItem);
                presenter.abortDownload();
            }
        });

        // A null listener is passed for the negative button.
        cancelDownloadDialog.setNegativeButton(null);
        cancelDownloadDialog.show();

    }

    public void showChangingFileDirectoryAnimation() {
        // Most show methods do nothing while the fragment is not marked visible.
        if (this.isVisible == false) {
            return;
        }

        // The window is built lazily and reused, and it is shown only when not already showing, so
        // repeated calls do not show it twice.
        if (changingDirectoryAnimation == null) {
            changingDirectoryAnimation = new ProcessingAnimationWindow(mainActivity,
                    R.layout.popup_loading_change_app_data_directory);
        }

        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (changingDirectoryAnimation != null) {
                        if (changingDirectoryAnimation.isShowing() == false) {
                            changingDirectoryAnimation.show();
                        }
                    }
                }
            });
        }

    }

    @Override
    public void showCheckFileList2Animation(String progressTitle) {
        if (this.isVisible == false) {
            return;
        }

        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getFileList2Animation == null) {
                        // The window is created and shown only once. Later calls while it exists
                        // neither update the title nor show it again.
                        getFileList2Animation = new GetFileList2AnimationWindow(getActivity(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                abortLoadCameraStorageData();
                            }
                        });

                        if (progressTitle != null) {
                            getFileList2Animation.setProgressTitle(progressTitle);
                        }

                        getFileList2Animation.show();
                    }
                }
            });
        }
    }

    @Override
    public void showCheckFileListAnimation(String progressTitle) {
        if (this.isVisible == false) {
            return;
        }
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getFileListAnimation == null) {
                        // This window shares getFileListAnimation with showGetFileListAnimation,
                        // so whichever call creates it first decides whether a title is set.
                        getFileListAnimation = new GetFileListAnimationWindow(getActivity(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                abortLoadCameraStorageData();
                            }
                        });

                        if (progressTitle != null) {
                            getFileListAnimation.setProgressTitle(progressTitle);
                        }

                        getFileListAnimation.show();
                    }
                }
            });
        }
    }

    @Override
    public void showConnectingAnimation() {
        if (this.isVisible == false) {
            return;
        }
        if (connectingAnimation == null) {
            connectingAnimation = new ProcessingAnimationWindow(mainActivity, R.layout.popup_connecting_animation);
        }

        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (connectingAnimation != null) {
                        if (connectingAnimation.isShowing() == false) {
                            connectingAnimation.show();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void showDeleteAnimation() {
        if (this.isVisible == false) {
            return;
        }

        if (deletingAnimation == null) {
            deletingAnimation = new ProcessingAnimationWindow(mainActivity, R.layout.popup_deleting_animation);
        }

        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (deletingAnimation != null) {
                        if (deletingAnimation.isShowing() == false) {
                            deletingAnimation.show();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void showDownloadAbortingAnimation() {
        if (this.isVisible == false) {
            return;
        }

        if (downloadAbortingAnimation == null) {
            downloadAbortingAnimation = new ProcessingAnimationWindow(mainActivity, R.layout.popup_download_aborting_animation);
        }

        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (downloadAbortingAnimation != null) {
                        if (downloadAbortingAnimation.isShowing() == false) {
                            downloadAbortingAnimation.show();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void showDownloadAnimation() {
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (downloadLayout != null) {
                        downloadLayout.setVisibility(View.VISIBLE);
                        // Clearing the listener leaves the overlay clickable, so taps on it do not
                        // fall through to the list beneath.
                        downloadLayout.setOnClickListener(null);
                        View cancel = downloadLayout.findViewById(R.id.cancel_download_iv);
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showCancelDownloadDialog();
                            }
                        });

                        // Resets the bar for a new download. The max of 100 matches the percentage
                        // computed in updateProgressDownloadAnimation.
                        progressBar.setProgress(0);
                        progressBar.setMax(100);
                    }

                }
            });
        }

    }

    @Override
    public void showGetFileListAnimation() {
        if (this.isVisible == false) {
            return;
        }

        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getFileListAnimation == null) {
                        getFileListAnimation = new GetFileListAnimationWindow(getActivity(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                abortLoadCameraStorageData();
                            }
                        });

                        getFileListAnimation.show();
                    }
                }
            });
        }
    }

    public void showLoadingAnimation() {

        if (this.isVisible == false) {
            return;
        }

        if (loadingAnimation == null) {
            loadingAnimation = new ProcessingAnimationWindow(mainActivity, R.layout.popup_loading_camera_control);
        }

        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (loadingAnimation != null) {
                        if (loadingAnimation.isShowing() == false) {
                            loadingAnimation.show();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void updateProgressCheckFileListAnimation(final int progress, final int total) {
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both list windows are updated, since either one may be the one on screen.
                    if (getFileListAnimation != null) {
                        getFileListAnimation.setProgress(progress, total);
                    }
                    if (getFileList2Animation != null) {
                        getFileList2Animation.setProgress(progress, total);
                    }
                }
            });
        }

    }

    @Override
    public void updateProgressDownloadAnimation(final double currentSize, final double totalSize) {
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Converts sizes into a 0–100 percentage to match the max set in
                    // showDownloadAnimation. For example, 2.5 of 10.0 gives 25, and the int cast
                    // truncates, so 9.99 of 10.0 gives 99.
                    double progressPercentDecpartVal = currentSize * 100 / totalSize;
                    int progressPercentVal = (int) progressPercentDecpartVal;
                    progressBar.setProgress(progressPercentVal);
                    // Sizes are shown with one decimal in the device locale, so some locales use a
                    // comma as the separator.
                    progressCurrentLabel.setText(String.format(Locale.getDefault(), "%.1f", currentSize));
                    progressTotalLabel.setText(String.format(Locale.getDefault(), "%.1f", totalSize));

                }
            });
        }
    }

    @Override
    public void updateProgressDownloadInfo(final String fileName, final Bitmap bitmap) {
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (fileNameLabel != null) {
                        fileNameLabel.setText(fileName);
                    }

                    if (thumbnailImageView != null) {
                        thumbnailImageView.setImageBitmap(bitmap);
                    }


                }
            });
        }
    }

    @Override
    public void updateProgressGetFileListAnimation(final int progress, final int total) {
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Updates whichever of the two file-list windows exists.
                    if (getFileListAnimation != null) {
                        getFileListAnimation.setProgress(progress, total);
                    }

                    if (getFileList2Animation != null) {
                        getFileList2Animation.setProgress(progress, total);
                    }
                }
            });
        }
    }

}
