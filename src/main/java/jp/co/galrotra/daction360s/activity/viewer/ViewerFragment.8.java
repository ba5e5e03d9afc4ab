package jp.co.galrotra.daction360s.activity.viewer;

import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Space;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import io.realm.Realm;
import java.util.ArrayList;
import java.util.Locale;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.activity.enums.FormatDate;
import jp.co.galrotra.daction360s.activity.enums.FormatSpeed;
import jp.co.galrotra.daction360s.activity.gallery.DownloadData.DownloadItem;
import jp.co.galrotra.daction360s.activity.gallery.GalleryFragment;
import jp.co.galrotra.daction360s.activity.mediaSaver.DcMediaSaver;
import jp.co.galrotra.daction360s.database.tVideoManagement;
import jp.co.galrotra.daction360s.renderer.GLRenderer.DC5000GLSurfaceView;
import jp.co.galrotra.daction360s.renderer.VideoPlayer.DC5000VideoPlayer;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.CMUtil;
import jp.co.galrotra.daction360s.util.image.CMBitmapFactory;
import jp.co.galrotra.daction360s.view.AngleCutSeekBarLayout;
import jp.co.galrotra.daction360s.view.CMFrameLayout;
import jp.co.galrotra.daction360s.view.CMLinearLayout;

/**
 * Movieの再生リモコン
 * Movie再生時のコントロールを行う
 * イメージビューワーとしても使う
 */
public class ViewerFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {
    /**
     * Log tag used by every CMLog call in this class.
     */
    static final String TAG;

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        CMLog.e(TAG, "onStartTrackingTouch: " + String.valueOf(seekBar.getProgress()));

        // The timer is stopped only while the movie plays, so dragging over a paused movie leaves
        // it alone.
        if (mPlayer != null && mPlayer.isPlaying()) {
            stopTimer();
        }
        // 時間表示を見えるようにする
        timeBaseLayout.setVisibility(View.VISIBLE);
        // 時間表示非表示のHandlerを削除
        seekHandler.removeCallbacks(dismissTimeBaseLayout);
        // トラッキングON
        mIsSeekBarTouching = true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        CMLog.e(TAG, "onProgressChanged: " + String.valueOf(progress) + ", " + String.valueOf(fromUser));

        // Only user drags seek the player. Calls to setProgress from code update the labels and
        // the map without seeking again.
        if (fromUser) {
            if (mPlayer != null) {
                mPlayer.seekTo(progress);
            }
        }

        // 時間表示の位置を移動
        moveTimeBaseLayout();

        // 経過時間をplayTimeに表示
        long _totalSecond = (long) Math.floor(progress / 1000.0);
        long _second = _totalSecond % 60;
        // Minutes wrap at 60 and hours are not shown, so 3725 s also shows "02:05".
        long _minute = (_totalSecond / 60) % 60;
        if (playTime != null) {
            playTime.setText(String.format(Locale.getDefault(), "%02d:%02d", _minute, _second));
        }

        // 位置情報があれば位置情報を取得
        Location location = null;
        // Without a player the duration stays 0, so the offset is recordUtcTime alone.
        long dur = 0;
        if (mPlayer != null) {
            dur = mPlayer.getDuration();
        }
        if (locations != null) {
            // 1秒ずらした時刻で位置情報を探す
            long _diffUtcTime = progress + (recordUtcTime - dur) + 1000;
            for (int i = 0; i < locations.size(); i++) {
                Location _location = locations.get(i);
                long diff = _diffUtcTime - _location.getTime();
                // Both bounds are inclusive, and the first fix in list order that falls in the
                // one-second window wins, so the list order decides between two close fixes.
                if (diff >= 0 && diff <= 1000) {
                    location = _location;
                    break;
                }
            }
        }

        // 地図にピンを立てる
        if (googleMap != null) {
            // The old pin is removed on every progress change, so the map shows no pin while no
            // fix matches the current time.
            if (mMarkerMyLocation != null) {
                mMarkerMyLocation.remove();
            }

            if (location != null && mOptionsMyLocation != null) {
                mOptionsMyLocation.position(new LatLng(location.getLatitude(), location.getLongitude()));
                mMarkerMyLocation = googleMap.addMarker(mOptionsMyLocation);
                // Raised to z-index 1 so the current-position pin draws above markers left at the
                // default 0.
                mMarkerMyLocation.setZIndex(1);
            }
        }

        // 速度をspeedTextに表示
        if (speedText != null) {
            // Speed is shown only when the fix's accuracy is 0 or less. Any other fix, or no fix,
            // shows "---".
            if (location != null && location.getAccuracy() <= 0) {
                float speed = location.getSpeed();
                if (formatSpeed != null) {
                    switch (formatSpeed) {
                        case MPH: {
                            // Example: 80 becomes 50.
                            speed = location.getSpeed() / 1.6f;
                            break;
                        }
                        case KMH: {
                            speed = location.getSpeed();
                            break;
                        }
                    }
                }
                int speedTextInt = Math.round(speed);
                // Pads the value to three characters: 7 becomes "  7", 42 becomes " 42" and 123
                // becomes "123". A negative value falls to the last branch without padding.
                if (speedTextInt >= 0 && speedTextInt < 10) {
                    speedText.setText(String.format(Locale.getDefault(), "  %d", speedTextInt));
                } else if (speedTextInt >= 10 && speedTextInt < 100) {
                    speedText.setText(String.format(Locale.getDefault(), " %d", speedTextInt));
                } else {
                    speedText.setText(String.format(Locale.getDefault(), "%d", speedTextInt));
                }
            } else {
                speedText.setText("---");
            }
        }
    }

    /**
     * View設定
     */
    private FormatSpeed formatSpeed;
    private FormatDate formatDate;

    private CMFrameLayout prevButtonLayout, nextButtonLayout;
    private CMLinearLayout layoutButtonPlay, layoutButtonShare, layoutButtonDirectory, layoutButtonChangeViewMode, layoutButtonChangeGamma, layoutButtonRotation;
    private SeekBar videoSeekBar;
    private ImageView changeLiveviewButton;
    private RelativeLayout convertLayout;
    private FrameLayout topBar, layoutMenuGamma, layoutMenuViewMode, bottomBar, glSurfaceViewLayout;
    private ImageView titleImage, layoutLine, playButton;
    private ImageView thumbnailImageView, thumbnailSquareImageView;
    private LinearLayout layoutPlayback, locationLayout, speedLayout;
    private TextView titleDate, titleTime, speedText;
    private TextView playTime, totalTime, fileNameLabel, progressCurrentLabel, progressTotalLabel;
    private ProgressBar progressBar;
    private CMFrameLayout gammaPlusButtonLayout, gammaMinusButtonLayout;
    private SeekBar gammaSeekBar;
    private FrameLayout fileControlBackgroundLayout;
    private CMFrameLayout layoutButtonDactionVr, layoutButtonChangeLiveview;

    /**
     * Viewer設定
     */
    private Space speedTopSpace;
    private ArrayList<CMLinearLayout> viewModeButtons = new ArrayList<>();
    private ArrayList<DownloadItem> itemList;
    private ArrayList<Location> locations = null;
    /**
     * True from the start of a user drag on the video bar.
     */
    private boolean mIsSeekBarTouching = false;
    private Marker mMarkerMyLocation;
    /**
     * Millisecond time base that onProgressChanged compares with Location.getTime.
     */
    private long recordUtcTime = 0;
    private MarkerOptions mOptionsMyLocation;
    private boolean isShowLocationLayout = false;
    private boolean isShowSpeedLayout = true;
    private int gammaProgress;

    /**
     * 親Activity
     */
    MainActivity mainActivity;

    /**
     * 描画用のGLSurfaceViewとVideo再生機
     */
    DC5000GLSurfaceView glSurfaceView;
    private DC5000VideoPlayer mPlayer;

    private boolean finishByUser;
    private boolean isCenterRecPlaying;

    private Handler seekHandler;

    // 地図表示用
    private GoogleMap googleMap;

    DcMediaSaver mDcMediaSaver;

    /**
     * AngleCutのシークバーのレイアウト
     */
    private AngleCutSeekBarLayout mAngleCutSeekBar;

    /**
     * 時間表示を非表示にするためのRunnable
     */
    private Runnable dismissTimeBaseLayout;

    private LinearLayout timeBaseLayout;
    /**
     * Set true in onResume.
     */
    public boolean isVisible = false;

    private GalleryFragment galleryFragment;
    boolean isFinishing = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // life cycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CMLog.d(TAG, "onCreate");

        setHasOptionsMenu(true);

        mainActivity = (MainActivity) getActivity();

        // 親Fragmentのインスタンスを取得
        galleryFragment = (GalleryFragment) this.getTargetFragment();

        // 初期設定
        formatSpeed = FormatSpeed.getValue(CMDataSaveUtil.loadInteger(mainActivity, "SelectedFormatSpeed"));
        formatDate = FormatDate.getValue(CMDataSaveUtil.loadInteger(mainActivity, "SelectedFormatDate"));
        isShowSpeedLayout = CMDataSaveUtil.loadBoolean(mainActivity, "ShowSpeed");
        isShowLocationLayout = CMDataSaveUtil.loadBoolean(mainActivity, "ShowLocation");

        finishByUser = false;

        mDcMediaSaver = new DcMediaSaver(mainActivity);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // このviewとLayoutを設定
        View view = inflater.inflate(R.layout.fragment_viewer, container, false);
        // Focusable in touch mode so this view can take focus and receive the BACK key in its key
        // listener.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {

                // Reacts only on ACTION_UP, so one press closes once. ACTION_DOWN returns false
                // and is passed on.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // Set before finishing so onPause keeps the item thumbnails.
                    finishByUser = true;
                    finishFragment();
                    return true;
                }

                return false;
            }
        });

        // キャンセルボタン生成
        CMFrameLayout cancelButtonLayout = (CMFrameLayout) view.findViewById(R.id.cancel_button);
        cancelButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishByUser = true;
                finishFragment(); // Fragment終了
            }
        });

        // MenuButton生成
        View menuButtonLayout = view.findViewById(R.id.menu_button);
        menuButtonLayout.setOnClickListener(this);

        // top_bar取得
        topBar = (FrameLayout) view.findViewById(R.id.top_bar);
        // bottom_bar取得
        bottomBar = (FrameLayout) view.findViewById(R.id.bottom_bar);

        // タイトルを設定
        titleImage = (ImageView) view.findViewById(R.id.title_image);
        titleDate = (TextView) view.findViewById(R.id.title_date);
        titleTime = (TextView) view.findViewById(R.id.title_time);

        // 再生エリア取得
        layoutPlayback = (LinearLayout) view.findViewById(R.id.layout_playback);
        layoutLine = (ImageView) view.findViewById(R.id.layout_line);

        // 再生時間バー
        videoSeekBar = (SeekBar) view.findViewById(R.id.seekbar_video);
        videoSeekBar.setOnSeekBarChangeListener(this);
        // Starts with a maximum of 0, so the bar has no range until a file is set up.
        videoSeekBar.setMax(0);
        videoSeekBar.setProgress(0);
        // The bar is made 30 dp wider than the screen.
        videoSeekBar.getLayoutParams().width = CMUtil.getDisplaySize(mainActivity).x + (int) CMUtil.convertDp2Px(30, mainActivity);

        // 時間表示レイアウト取得
        timeBaseLayout = (LinearLayout) view.findViewById(R.id.time_base_layout);
        playTime = (TextView) view.findViewById(R.id.play_time);
        totalTime = (TextView) view.findViewById(R.id.total_time);

        // コントロールボタン生成
        layoutButtonPlay = (CMLinearLayout) view.findViewById(R.id.layout_button_play);
        layoutButtonPlay.setOnClickListener(this);
        playButton = (ImageView) view.findViewById(R.id.button_play);

        // 位置情報と速度の表示レイアウト
        locationLayout = (LinearLayout) view.findViewById(R.id.layout_location);
        speedTopSpace = (Space) view.findViewById(R.id.layout_speed_top_space);
        speedLayout = (LinearLayout) view.findViewById(R.id.speed_layout);
        speedLayout.setVisibility(View.VISIBLE);
        speedText = (TextView) view.findViewById(R.id.speed_text);
        if (formatSpeed == null) {
        } else {
            switch (formatSpeed) {
                case MPH: {
                    TextView speedUnit = (TextView) view.findViewById(R.id.speed_unit);
                    speedUnit.setText(getString(R.string.string_speed_unit_mph));
                    break;
                }
                case KMH: {
                    TextView speedUnit = (TextView) view.findViewById(R.id.speed_unit);
                    speedUnit.setText(getString(R.string.string_speed_unit_km_h));
                    break;
                }
            }
        }

        prevButtonLayout = (CMFrameLayout) view.findViewById(R.id.prev_button);
        prevButtonLayout.setOnClickListener(this);
        nextButtonLayout = (CMFrameLayout) view.findViewById(R.id.next_button);
        nextButtonLayout.setOnClickListener(this);

        // 動画共有ボタン
        layoutButtonShare = (CMLinearLayout) view.findViewById(R.id.layout_button_share);
        layoutButtonShare.setOnClickListener(this);

        // 保存先ディレクトリボタン
        layoutButtonDirectory = (CMLinearLayout) view.findViewById(R.id.layout_button_directory);
        ImageView layoutButtonDirectoryImage = (ImageView) layoutButtonDirectory.findViewById(R.id.btn_directory);
        layoutButtonDirectory.setOnClickListener(this);
        boolean isNoneExternalStorage = CMDataSaveUtil.isNoneExternalStorage(getContext());
        // The button is disabled and its icon dimmed when no external storage exists.
        layoutButtonDirectory.setEnabled(!isNoneExternalStorage);
        layoutButtonDirectoryImage.setAlpha(isNoneExternalStorage ? 0.5f : 1.0f);
        String internalStorageDirectory = CMDataSaveUtil.getInternalStorageDirectory(mainActivity);
        // Shows the external-storage icon while the saved directory equals the internal default,
        // and the internal one otherwise.
        layoutButtonDirectoryImage.setImageResource(CMDataSaveUtil.loadString(mainActivity, "AppDataDirectory", internalStorageDirectory).equals(internalStorageDirectory) ?
                R.drawable.btn_bottom_external_storage_on : R.drawable.btn_bottom_internal_storage_on);

        // ガンマ補正ボタン
        layoutButtonChangeGamma = (CMLinearLayout) view.findViewById(R.id.layout_button_change_gamma);
        layoutButtonChangeGamma.setOnClickListener(this);

        // ViewMode変更ボタン
        layoutButtonChangeViewMode = (CMLinearLayout) view.findViewById(R.id.layout_button_change_view_mode);
        layoutButtonChangeViewMode.setOnClickListener(this);


        // ViewMode変更ボタンセット
        viewModeButtons.add((CMLinearLayout) view.findViewById(R.id.layout_button_view_mode_twin_cut));
        viewModeButtons.add((CMLinearLayout) view.findViewById(R.id.layout_button_view_mode_circle_in));
        viewModeButtons.add((CMLinearLayout) view.findViewById(R.id.layout_button_view_mode_panorama_cut));
        viewModeButtons.add((CMLinearLayout) view.findViewById(R.id.layout_button_view_mode_angle_cut));
        viewModeButtons.add((CMLinearLayout) view.findViewById(R.id.layout_button_view_mode_little_planet));
        viewModeButtons.add((CMLinearLayout) view.findViewById(R.id.layout_button_view_mode_rabbit_hole));

        for (CMLinearLayout btn : viewModeButtons) {
            btn.setOnClickListener(this);
        }

        // スクリーン回転ボタン
        layoutButtonRotation = (CMLinearLayout) view.findViewById(R.id.layout_button_rotation);
        layoutButtonRotation.setOnClickListener(this);

        // ガンマ補正メニュー設定
        layoutMenuGamma = (FrameLayout) view.findViewById(R.id.layout_change_gamma);

        // ViewMode変更メニュー設定
        layoutMenuViewMode = (FrameLayout) view.findViewById(R.id.layout_change_view_mode);

        // DactionVRボタン設定
        layoutButtonDactionVr = (CMFrameLayout) view.findViewById(R.id.layout_button_daction_vr);
        layoutButtonDactionVr.setOnClickListener(this);

        // Liveview切替ボタン設定
        layoutButtonChangeLiveview = (CMFrameLayout) view.findViewById(R.id.layout_button_change_liveview);
        layoutButtonChangeLiveview.setOnClickListener(this);

        changeLiveviewButton = (ImageView) view.findViewById(R.id.button_change_liveview);

        // ガンマ調整シークバー設定
        gammaSeekBar = (SeekBar) view.findViewById(R.id.gamma_seekbar);
        SeekBar.OnSeekBarChangeListener seekBarChangeListener =  new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 表示をアップデート
                if(glSurfaceView != null) {
                    // Maps progress to gamma as (progress + 10) / 10: progress 0 gives 1.0 and
                    // progress 10 gives 2.0.
                    glSurfaceView.setGamma((float)(progress + 10) / 10.0f);
                }
                gammaProgress = progress;
                updateGammaButton();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        gammaSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        // onProgressChangedを強制的に呼ぶ
        int progress = gammaProgress;
        // Setting the maximum first changes the value, so the second call still fires the listener
        // when the stored value equals the bar's current one. That applies the gamma to the
        // surface and refreshes the gamma buttons.
        gammaSeekBar.setProgress(gammaSeekBar.getMax());
        gammaSeekBar.setProgress(progress);

        // ガンマ補正ボタン生成
        gammaMinusButtonLayout = (CMFrameLayout) view.findViewById(R.id.layout_button_gamma_minus);
        gammaMinusButtonLayout.setOnClickListener(this);
        gammaPlusButtonLayout = (CMFrameLayout) view.findViewById(R.id.layout_button_gamma_plus);
        gammaPlusButtonLayout.setOnClickListener(this);


        // ExportProgress
        convertLayout = (RelativeLayout) view.findViewById(R.id.convert_layout);

        fileNameLabel = (TextView) view.findViewById(R.id.filename);
        thumbnailImageView = (ImageView) view.findViewById(R.id.thumbnail);
        thumbnailSquareImageView = (ImageView) view.findViewById(R.id.thumbnail_square);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressCurrentLabel = (TextView) view.findViewById(R.id.label_progress_current);
        progressTotalLabel = (TextView) view.findViewById(R.id.label_progress_total);

        // file control background layout
        fileControlBackgroundLayout = (FrameLayout) view.findViewById(R.id.file_control_background_layout);
        fileControlBackgroundLayout.setOnClickListener(this);


        glSurfaceViewLayout = (FrameLayout) view.findViewById(R.id.glSurfaceViewLayout);

        //シークバーのレイアウトを指定する
        mAngleCutSeekBar = (AngleCutSeekBarLayout) view.findViewById(R.id.anglecut_seekbar);

        //シークバーのリスナーを設定する
        mAngleCutSeekBar.setOnSeekBarChangeListener(getAngleCutSeekBarListner());

        // フォントサイズ補正
        for (View v : CMUtil.getAllChildren(view)) {
            // Font resizing walks every child of the inflated view, so it must run after all views
            // are found.
            CMUtil.resizeFont(App.getContext(), v);
        }

        view.requestFocus();

        // Kept so onResume can give focus back to the root for the key listener.
        rootView = view;
        return view;
    }

    View rootView;

    @Override
    public void onDestroy() {
        super.onDestroy();
        CMLog.d(TAG, "onDestroy");

        // Runs in onDestroy, after the views may already be gone. The seek bar fields stay set
        // until then.
        CMUtil.cleanupView(videoSeekBar);
        CMUtil.cleanupView(gammaSeekBar);
    }

    @Override
    public void onMapLoaded() {
        CMLog.d(TAG, "onMapLoaded");

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        CMLog.d(TAG, "onMapReady: " + googleMap);
        try {
            googleMap.clear();
            googleMap.setPadding(20, 150, 20, 20);
            googleMap.getUiSettings().setZoomGesturesEnabled(true); // ズーム操作
            googleMap.getUiSettings().setTiltGesturesEnabled(false); // チルト操作
            googleMap.getUiSettings().setRotateGesturesEnabled(false); // 回転
            googleMap.getUiSettings().setMapToolbarEnabled(false);

            // A null list throws here and is caught, so the googleMap field stays unset. With 0
            // fixes no pin is placed, with 1 the image location is used, and with more the video
            // route is used.
            switch (locations.size()) {
                case 0:
                    break;
                case 1:
                    setImageLocation(googleMap);
                    break;
                default:
                    setVideoLocation(googleMap);
                    break;
            }

            // Assigned only after setup succeeds. Until then onProgressChanged skips all map work.
            this.googleMap = googleMap;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        CMLog.d(TAG, "onPause");

        // Playback and the map are stopped before the surface is detached and the player released.
        // Nulling mPlayer afterwards makes later progress callbacks skip seeking.
        stopMovie();
        removeMap();

        if (glSurfaceViewLayout != null && glSurfaceView != null) {
            glSurfaceViewLayout.removeView(glSurfaceView);
        }
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.setDataSource(null);
            mPlayer = null;
        }

        // Thumbnails are dropped only when the screen leaves for a reason other than the user
        // closing it. onResume reloads any that are null from Realm.
        if (!finishByUser) {
            if (itemList != null) {
                for (DownloadItem item : itemList) {
                    item.thumbnailBitmap = null;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        CMLog.d(TAG, "onResume");

        // Resets the flags that onSaveInstanceState and onPause paths rely on, before the
        // arguments are read.
        isFinishing = false;
        isVisible = true;
        if (rootView != null) {
            rootView.requestFocus();
        }
        Bundle bundle = getArguments(); // 起動時と復帰時の分岐
        if (bundle != null) {
            // Writes the current flag into the arguments before setup, so every resume rebuilds
            // the viewer with it.
            bundle.putBoolean("centerRecPlaying", isCenterRecPlaying);
            setUpViewerFile(bundle);
        } else {
            // With no arguments there is nothing to show, so the fragment closes as if the user
            // had closed it.
            finishByUser = true;
            finishFragment();
        }

        if (itemList != null) {
            Realm realm = Realm.getDefaultInstance();
            for (DownloadItem item : itemList) {
                // Only thumbnails that are missing are decoded again. Items without a matching
                // record keep a null thumbnail.
                if (item.thumbnailBitmap == null) {
                    tVideoManagement video = realm.where(tVideoManagement.class)
                            .equalTo("folderName", item.folderName.getString())
                            .equalTo("fileName", item.fileName)
                            .findFirst();
                    if (video != null) {
                        item.thumbnailBitmap = CMBitmapFactory.decodeByteArray(
                                video.realmGet$thumbnailData(),
                                0, video.realmGet$thumbnailData().length);
                    }
                }
            }
            realm.close();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Set once state has been saved. onResume clears it again.
        isFinishing = true;
    }

}
