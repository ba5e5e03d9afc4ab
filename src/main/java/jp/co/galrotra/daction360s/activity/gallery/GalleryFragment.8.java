package jp.co.galrotra.daction360s.activity.gallery;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.ConnectionPresenter;
import jp.co.galrotra.daction360s.activity.ConnectionPresenterImp;
import jp.co.galrotra.daction360s.activity.DownloadPresenterImp;
import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.activity.dialog.DactionSingleDialog;
import jp.co.galrotra.daction360s.activity.enums.FormatDate;
import jp.co.galrotra.daction360s.activity.gallery.DownloadData.DownloadItemAdapter;
import jp.co.galrotra.daction360s.activity.gallery.RecordData.RecordItemAdapter;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.CMUtil;
import jp.co.galrotra.daction360s.util.device.XCCamStatusMsg;
import jp.co.galrotra.daction360s.view.CMFrameLayout;
import jp.co.galrotra.daction360s.view.CMTabBarFrameLayout;
import jp.co.galrotra.daction360s.view.DactionCameraStatus;
import jp.co.galrotra.daction360s.view.NotificationDialog;

/**
 * Gallery screen listing files stored on the camera, in six groups, and on media storage, in one
 * list. It follows the camera connection and UDP status, and closes on the back key, the close
 * button, or the empty-card dialog.
 */
public class GalleryFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        DownloadItemAdapter.OnRecyclerListener,
        GalleryMvpView,
        RecordItemAdapter.OnRecyclerListener {

    View rootView;

    private MainActivity mainActivity;

    private CMFrameLayout selectAllFileButton;
    private ImageView selectAllFileImage;

    private RecyclerView recyclerViewManual, recyclerViewVideo, recyclerViewEvent, recyclerViewParkingVideo, recyclerViewParkingEvent, recyclerViewPhoto;
    private RecyclerView recyclerViewMedia;
    private GalleryDataPagerAdapter cameraStorageAdapter, mediaStorageAdapter;

    private DactionCameraStatus mDactionCameraStatus;
    private FormatDate formatDate;

    private FrameLayout topGroupBar;

    private ArrayList<FrameLayout> selectDataButtons = new ArrayList<FrameLayout>();
    private ImageView selectDataImage;

    private ArrayList<CMTabBarFrameLayout> selectGroupButtons = new ArrayList<>();
    private ImageView groupTitleIndicator;
    private FrameLayout fileNotFoundLayout;
    private FrameLayout cameraNotFoundLayout;

    private FrameLayout itemsInfoLayout;
    private RelativeLayout downloadLayout;
    private TextView fileNameLabel;
    private ImageView thumbnailImageView;
    private ProgressBar progressBar;
    private TextView progressCurrentLabel;
    private TextView progressTotalLabel;

    /**
     * MANUAL matches page 0, the page the camera adapter shows first.
     */
    private DownloadPresenterImp.SearchItem selectedSearchItem = DownloadPresenterImp.SearchItem.MANUAL;

    /**
     * Set from outside. While false, every connection and status callback is ignored.
     */
    public boolean isVisible = false;

    /**
     * Public and changed only by the connection callbacks while visible. It decides the starting
     * storage tab in onCreate.
     */
    public boolean isConnectedToCamera = true;

    /**
     * 0 selects camera storage, 1 selects media storage.
     */
    private int selectedStorageTab = 0;

    /**
     * Set to true just before finishFragment on every user-driven close.
     */
    private boolean finishByUser = false;

    /**
     * Latch so the empty-card dialog appears only once until the card is reported present again.
     */
    private boolean notifyMemoryCardEmptyError = false;

    private ViewPager contentsViewPager;

    private static final String TAG = GalleryFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CMLog.d(TAG, "[FragmentLifecycle] onCreate");

        setHasOptionsMenu(true);

        // If the host activity is not a MainActivity this cast throws. If there is no activity, no
        // listeners are registered.
        mainActivity = (MainActivity) getActivity();
        if(mainActivity != null){
            mainActivity.setGalleryFragment(this, this);

            ConnectionPresenter connection = mainActivity.getConnectionPresenter();
            if(connection != null) {
                connection.addConnectionListener(new ConnectionPresenterImp.ConnectionPresenterListener() {
                    @Override
                    public void onCheckConnection() {
                        // Every connection callback does nothing unless the fragment is visible.
                        // Events that arrive while it is hidden are dropped, so
                        // isConnectedToCamera and the not-found layout are not updated then.
                        if (isVisible) {
                            showConnectingAnimation();
                        }
                    }

                    @Override
                    public void onStartOpenSession() {
                        if (isVisible) {
                        }
                    }

                    @Override
                    public void onFinishOpenSession(boolean success) {
                        if (isVisible) {
                        }
                    }

                    @Override
                    public void onReadySession(boolean success, String downloadCtrl, String downloadInfo) {
                        if (isVisible) {
                            dismissConnectingAnimation();

                            isConnectedToCamera = true;

                            // プルダウンで選択されタブの場合
                            if (selectedStorageTab == 0) {

                                // Callbacks may arrive off the UI thread, so view changes are
                                // posted to the activity. The isDestroyed check keeps them from
                                // being posted to a destroyed activity.
                                if(mainActivity != null && !mainActivity.isDestroyed()) {
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (cameraNotFoundLayout != null) {
                                                cameraNotFoundLayout.setVisibility(View.GONE);
                                            }

                                            // Reloads the current group now that a session is
                                            // ready, after the not-found overlay is hidden.
                                            selectSearchItem(selectedSearchItem);
                                        }
                                    });
                                }
                            }
                        }
                    }

                    @Override
                    public void onCameraNotFound() {
                        if (isVisible) {
                            isConnectedToCamera = false;

                            dismissConnectingAnimation();

                            // プルダウンで選択されタブの場合
                            if (selectedStorageTab == 0) {
                                if(mainActivity != null && !mainActivity.isDestroyed()) {
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            if (cameraNotFoundLayout != null) {
                                                cameraNotFoundLayout.setVisibility(View.VISIBLE);
                                            }

                                            // Without a camera the list is not reloaded; only the
                                            // group buttons are refreshed to match the current
                                            // SearchItem.
                                            updateSelectSearchItemButton(selectedSearchItem);
                                        }
                                    });
                                }
                            }
                        }
                    }

                    @Override
                    public void onCameraDisconnected() {
                        if (isVisible) {
                            // Disconnection also dismisses the loading animation, unlike
                            // onCameraNotFound, since a load may have been in progress.
                            isConnectedToCamera = false;

                            dismissConnectingAnimation();
                            dismissLoadingAnimation();

                            // プルダウンで選択されタブの場合
                            if (selectedStorageTab == 0) {

                                if(mainActivity != null && !mainActivity.isDestroyed()) {
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (cameraNotFoundLayout != null) {
                                                cameraNotFoundLayout.setVisibility(View.VISIBLE);
                                            }

                                            updateSelectSearchItemButton(selectedSearchItem);
                                        }
                                    });


                                }
                            }
                        }
                    }

                    @Override
                    public void onCameraIncompatible(){
                        if(isVisible) {
                            dismissConnectingAnimation();
                            dismissLoadingAnimation();

                            if (mainActivity != null && !mainActivity.isDestroyed()) {
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 通信できなかった旨の通知
                                        NotificationDialog notificationDialog = new NotificationDialog(mainActivity, mainActivity.getString(R.string.string_attention_camera_incompatible), 3 * 1000);
                                        notificationDialog.show();
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onErrorOccur(Exception e) {
                        if (isVisible) {
                            dismissConnectingAnimation();
                            dismissLoadingAnimation();
                        }
                    }
                });


                connection.addUdpStatusListener(new ConnectionPresenterImp.UdpStatusListener() {
                    @Override
                    public void onUpdateStatus(XCCamStatusMsg xcCamStatusMsg) {
                        if(isVisible) {
                            // When MAIN_STATUS is available, update UI (camera status, ...)
                            if (mDactionCameraStatus!=null) {
                                // Each status message refreshes the camera status view when it
                                // exists.
                                mDactionCameraStatus.checkCameraStatus(xcCamStatusMsg.getCameraStatus());
                            }
                            // An empty card is reported through the UDP status stream rather than
                            // through a connection callback.
                            if (xcCamStatusMsg.isSDCardEmpty()) {
                                // SDCARD error occurred
                                if (!notifyMemoryCardEmptyError) {
                                    // The flag is set before the dialog is posted. Later status
                                    // messages that still report an empty card then skip the
                                    // dialog, so it appears once per empty-card episode rather
                                    // than on every UDP status update.
                                    notifyMemoryCardEmptyError = true;

                                    // notify user to check memory card, and close GalleryFragment
                                    if(mainActivity != null && !mainActivity.isDestroyed()) {
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                //エラーを表示する
                                                DactionSingleDialog mSingleNotifyDialog = new DactionSingleDialog(mainActivity, null, null);
                                                mSingleNotifyDialog.setMessage(R.string.string_attention_sdcard_empty);
                                                mSingleNotifyDialog.setPositiveButton(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Close Gallery Fragment
                                                        finishByUser = true;
                                                        finishFragment();
                                                    }
                                                });
                                                //単一ダイアログの表示
                                                mSingleNotifyDialog.show();
                                            }
                                        });
                                    }
                                }
                            } else {
                                // Clearing the flag once the card is reported present means a
                                // later empty report shows the dialog again.
                                notifyMemoryCardEmptyError = false;
                            }
                        }
                    }

                    @Override
                    public void onErrorOccur(Exception e) {
                        if (isVisible) {
                            if (mainActivity != null && !mainActivity.isDestroyed()) {
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 通信できなかった旨の通知
                                        NotificationDialog notificationDialog = new NotificationDialog(mainActivity, mainActivity.getString(R.string.string_info_failed_command), 3 * 1000);
                                        notificationDialog.show();
                                    }
                                });
                            }

                        }
                    }

                });

            }
        }

        // The date format comes from the integer saved under "SelectedFormatDate", mapped through
        // FormatDate.getValue.
        formatDate = FormatDate.getValue(CMDataSaveUtil.loadInteger(mainActivity, "SelectedFormatDate"));

        // isConnectedToCamera starts true, and the listener callbacks only change it while
        // isVisible is true, which is still false here. So this picks tab 0 (camera storage)
        // unless the public field was set false before onCreate.
        selectedStorageTab = isConnectedToCamera ? 0 : 1;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);

        // The root view must be focusable in touch mode and hold focus, or its OnKeyListener never
        // receives the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    // Only ACTION_UP closes the fragment, so one press closes it once. The DOWN
                    // event is returned unconsumed.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        finishByUser = true;
                        finishFragment();
                        return true;
                    }
                }
                return false;
            }
        });

        // ヘッダーバー
        CMFrameLayout closeButton = (CMFrameLayout)view.findViewById(R.id.cancel_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishByUser = true;
                finishFragment();
            }
        });

        // Storage buttons are added camera first, then media. This matches selectedStorageTab
        // values 0 and 1.
        selectDataButtons.add((FrameLayout)view.findViewById(R.id.select_data_camera));
        selectDataButtons.add((FrameLayout)view.findViewById(R.id.select_data_media));

        for (FrameLayout button: selectDataButtons) {
            button.setOnClickListener(this);
        }
        selectDataImage = (ImageView)view.findViewById(R.id.select_data_image);


        // The button order must match the page order in pagerOrigins: manual, video, event,
        // parking video, parking, photo.
        selectGroupButtons.add((CMTabBarFrameLayout)view.findViewById(R.id.select_data_manual));
        selectGroupButtons.add((CMTabBarFrameLayout)view.findViewById(R.id.select_data_video));
        selectGroupButtons.add((CMTabBarFrameLayout)view.findViewById(R.id.select_data_event));
        selectGroupButtons.add((CMTabBarFrameLayout)view.findViewById(R.id.select_data_parking_video));
        selectGroupButtons.add((CMTabBarFrameLayout)view.findViewById(R.id.select_data_parking));
        selectGroupButtons.add((CMTabBarFrameLayout)view.findViewById(R.id.select_data_photo));

        for (CMTabBarFrameLayout tabButton: selectGroupButtons) {
            tabButton.setOnClickListener(this);
        }
        groupTitleIndicator = (ImageView)view.findViewById(R.id.group_title_indicator);

        // ページャー
        topGroupBar = (FrameLayout)view.findViewById(R.id.top_group_bar);


        ArrayList<RecyclerView> pagerOrigins = new ArrayList<RecyclerView>();

        recyclerViewManual = new RecyclerView(mainActivity);
        recyclerViewManual.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));

        // With a span count of 1 and every item spanning 1, the grid lays out as a single-column
        // list. Changing the span count alone leaves each item one column wide.
        final GridLayoutManager manualLayoutManager = new GridLayoutManager(mainActivity, 1);
        manualLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerViewManual.setLayoutManager(manualLayoutManager);
        // Tells RecyclerView that adapter content changes do not resize the view itself, so it can
        // skip a relayout of the whole list.
        recyclerViewManual.setHasFixedSize(true);

        recyclerViewVideo = new RecyclerView(mainActivity);
        recyclerViewVideo.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));

        final GridLayoutManager videoLayoutManager = new GridLayoutManager(mainActivity, 1);
        videoLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerViewVideo.setLayoutManager(videoLayoutManager);
        recyclerViewVideo.setHasFixedSize(true);

        recyclerViewEvent = new RecyclerView(mainActivity);
        recyclerViewEvent.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));

        final GridLayoutManager eventLayoutManager = new GridLayoutManager(mainActivity, 1);
        eventLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerViewEvent.setLayoutManager(eventLayoutManager);
        recyclerViewEvent.setHasFixedSize(true);

        recyclerViewParkingVideo = new RecyclerView(mainActivity);
        recyclerViewParkingVideo.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));

        final GridLayoutManager parkingVideoLayoutManager = new GridLayoutManager(mainActivity, 1);
        parkingVideoLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerViewParkingVideo.setLayoutManager(parkingVideoLayoutManager);
        recyclerViewParkingVideo.setHasFixedSize(true);

        recyclerViewParkingEvent = new RecyclerView(mainActivity);
        recyclerViewParkingEvent.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));

        final GridLayoutManager parkingEventLayoutManager = new GridLayoutManager(mainActivity, 1);
        parkingEventLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerViewParkingEvent.setLayoutManager(parkingEventLayoutManager);
        recyclerViewParkingEvent.setHasFixedSize(true);

        recyclerViewPhoto = new RecyclerView(mainActivity);
        recyclerViewPhoto.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));

        final GridLayoutManager photoLayoutManager = new GridLayoutManager(mainActivity, 1);
        photoLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerViewPhoto.setLayoutManager(photoLayoutManager);
        recyclerViewPhoto.setHasFixedSize(true);

        // This order defines the pager positions 0 to 5 that onPageSelected maps to SearchItem
        // values.
        pagerOrigins.add(recyclerViewManual);
        pagerOrigins.add(recyclerViewVideo);
        pagerOrigins.add(recyclerViewEvent);
        pagerOrigins.add(recyclerViewParkingVideo);
        pagerOrigins.add(recyclerViewParkingEvent);
        pagerOrigins.add(recyclerViewPhoto);

        cameraStorageAdapter = new GalleryDataPagerAdapter(mainActivity, pagerOrigins, null);

        ArrayList<RecyclerView> pagerUsbs = new ArrayList<RecyclerView>();

        recyclerViewMedia = new RecyclerView(mainActivity);
        recyclerViewMedia.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));

        final GridLayoutManager mediaLayoutManager = new GridLayoutManager(mainActivity, 1);
        mediaLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerViewMedia.setLayoutManager(mediaLayoutManager);
        recyclerViewMedia.setHasFixedSize(true);

        pagerUsbs.add(recyclerViewMedia);

        mediaStorageAdapter = new GalleryDataPagerAdapter(mainActivity, pagerUsbs, null);

        contentsViewPager = (ViewPager)view.findViewById(R.id.view_pager);
        // The pager always starts on the camera storage adapter, with its six pages.
        // mediaStorageAdapter has a single page.
        contentsViewPager.setAdapter(cameraStorageAdapter);
        contentsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                CMLog.d("ViewPager","onPageSelected: "+position);
                // Leaving a page ends selection mode, so a selection is never carried over to
                // another group.
                finishSelectMode();

                // Page positions map to SearchItem in the same order the RecyclerViews were added
                // to pagerOrigins and the group buttons to selectGroupButtons. Reordering one
                // without the others mismatches tabs and content. Unknown positions leave the
                // current item unchanged.
                switch (position) {
                    case 0:
                        selectedSearchItem = DownloadPresenterImp.SearchItem.MANUAL;
                        break;
                    case 1:
                        selectedSearchItem = DownloadPresenterImp.SearchItem.VIDEO;
                        break;
                    case 2:
                        selectedSearchItem = DownloadPresenterImp.SearchItem.EVENT;
                        break;
                    case 3:
                        selectedSearchItem = DownloadPresenterImp.SearchItem.PARKING_VIDEO;
                        break;
                    case 4:
                        selectedSearchItem = DownloadPresenterImp.SearchItem.PARKING_EVENT;
                        break;
                    case 5:
                        selectedSearchItem = DownloadPresenterImp.SearchItem.PHOTO;
                        break;
                    default:
                        break;
                }

                // restart the connection listeners on tab change
                ConnectionPresenter connection = mainActivity.getConnectionPresenter();
                if(connection != null){
                    connection.onResume();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        fileNotFoundLayout = (FrameLayout)view.findViewById(R.id.file_not_found);
        cameraNotFoundLayout = (FrameLayout)view.findViewById(R.id.camera_not_found);

        // ファイル選択
        selectAllFileButton = (CMFrameLayout)view.findViewById(R.id.select_all_file_button);
        selectAllFileButton.setOnClickListener(this);
        selectAllFileImage = (ImageView)view.findViewById(R.id.select_all_file_image);
        // The tag starts as Integer 0 so any code reading it finds a value before the first click.
        selectAllFileImage.setTag(0);

        //プログレスバー
        itemsInfoLayout = (FrameLayout)view.findViewById(R.id.items_info_layout);

        downloadLayout = (RelativeLayout)view.findViewById(R.id.download_layout);

        fileNameLabel = (TextView)view.findViewById(R.id.filename);
        thumbnailImageView = (ImageView)view.findViewById(R.id.thumbnail);
        progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
        progressBar.setProgress(0);
        // With a maximum of 100, progress values are percentages: setProgress(50) fills half the
        // bar.
        progressBar.setMax(100);
        progressCurrentLabel = (TextView)view.findViewById(R.id.label_progress_current);
        progressTotalLabel = (TextView)view.findViewById(R.id.label_progress_total);

        // The fragment opens with the selected-items info and download area dismissed.
        dismissSelectedItemsInfo();

        // フォントの変更対応
        ArrayList<View> target = CMUtil.getAllChildren(view);
        for(View element : target){
            CMUtil.resizeFont(App.getContext(),element);
        }

        // Focus is requested again after all children are built, so the root, not a child, holds
        // focus for the back key.
        view.requestFocus();

        // The inflated view is kept so other methods can reach it after onCreateView returns.
        rootView = view;

        return view;
    }
}
