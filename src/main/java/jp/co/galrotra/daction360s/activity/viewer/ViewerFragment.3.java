package jp.co.galrotra.daction360s.activity.viewer;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Space;
import android.widget.TextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.activity.enums.FormatDate;
import jp.co.galrotra.daction360s.activity.enums.ViewMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraOperationMode;
import jp.co.galrotra.daction360s.activity.gallery.DownloadData.DownloadItem;
import jp.co.galrotra.daction360s.database.GpsLogData;
import jp.co.galrotra.daction360s.database.GpsLogManagementData;
import jp.co.galrotra.daction360s.renderer.Common.DC5000Bitmap;
import jp.co.galrotra.daction360s.renderer.Common.DC5000Constants;
import jp.co.galrotra.daction360s.renderer.Common.DC5000GLConstants;
import jp.co.galrotra.daction360s.renderer.GLRenderer.AngleCut.DC5000AngleCutCamera;
import jp.co.galrotra.daction360s.renderer.GLRenderer.DC5000GLRenderer;
import jp.co.galrotra.daction360s.renderer.GLRenderer.DC5000GLSurfaceView;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.CMUtil;
import jp.co.galrotra.daction360s.util.device.CMNetworkUtil;
import jp.co.galrotra.daction360s.view.AngleCutSeekBarLayout;
import jp.co.galrotra.daction360s.view.CMFrameLayout;
import jp.co.galrotra.daction360s.view.CMLinearLayout;

public class ViewerFragment extends Fragment implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, GoogleMap.OnMapLoadedCallback, OnMapReadyCallback {

    static final String TAG;

    View rootView;

    private FrameLayout glSurfaceViewLayout;

    ViewMode selectedViewMode;

    private AngleCutSeekBarLayout mAngleCutSeekBar;

    private CMFrameLayout layoutButtonChangeLiveview;
    private CMFrameLayout nextButtonLayout;
    private CMFrameLayout prevButtonLayout;

    private ImageView layoutLine;
    private ArrayList<DownloadItem> itemList;

    private int gammaProgress;

    DownloadItem data;

    DC5000GLSurfaceView glSurfaceView;

    MainActivity mainActivity;

    private LinearLayout timeBaseLayout;

    private SeekBar videoSeekBar;

    private Handler seekHandler;

    private CMLinearLayout layoutButtonPlay;
    private LinearLayout layoutPlayback;

    private ImageView changeLiveviewButton;
    private CMLinearLayout layoutButtonChangeViewMode;
    private LinearLayout locationLayout;
    private LinearLayout speedLayout;
    private Space speedTopSpace;
    private TextView titleDate;
    private ImageView titleImage;
    private TextView titleTime;
    private TextView totalTime;
    private ArrayList<CMLinearLayout> viewModeButtons = new ArrayList<>();
    private boolean isShowLocationLayout = false;
    private boolean hasPrevData = false;
    private boolean hasNextData = false;
    private boolean finishByUser;
    private boolean hasCenterRec;
    private MarkerOptions mOptionsMyLocation;
    private Marker mMarkerMyLocation;
    private boolean isChangeViewerFile;
    private FormatDate formatDate;
    private Runnable dismissTimeBaseLayout;


    /**
     * Loads the valid GPS fixes and the recording UTC time for a video from Realm, then loads the
     * map.
     */
    private void readVideoFileInformation(String filePath) {
        Realm realm = Realm.getDefaultInstance();

        String _filepath = CMUtil.getFolderName(filePath);
        String _filename = CMUtil.convertLogFilePath(CMUtil.getFileName(filePath));

        // GPSログの取得
        locations = new ArrayList<>();
        // folderName is a substring match but fileName must match exactly. Ascending reception
        // time makes locations.get(0) the earliest fix, which the map code uses as the start
        // position.
        RealmResults<GpsLogData> gpsLogDatas = realm.where(GpsLogData.class).
                contains("folderName", _filepath).
                equalTo("fileName", _filename).
                findAll().
                sort("gpsReceptionTime", Sort.ASCENDING);
        for (GpsLogData gpsLogData : gpsLogDatas) {
            if (!CMUtil.isEnabledLocation(gpsLogData.realmGet$latitude(), gpsLogData.realmGet$longitude())) {
                continue;
            }
            Location location = new Location("gps");
            // The fix state is carried in the accuracy field: 0 for a valid fix, 1000 otherwise.
            location.setAccuracy(gpsLogData.realmGet$state() ? 0 : 1000);
            location.setLatitude(gpsLogData.realmGet$latitude());
            location.setLongitude(gpsLogData.realmGet$longitude());
            location.setSpeed(gpsLogData.realmGet$speed());
            location.setBearing(gpsLogData.realmGet$course());
            location.setTime(gpsLogData.realmGet$gpsReceptionTime().getTime());
            locations.add(location);
            CMLog.e(TAG, "[" + gpsLogData.realmGet$gpsReceptionTime().getTime() + "] speed: " + gpsLogData.realmGet$speed());
        }

        // 録画UTC時間の取得
        GpsLogManagementData gpsLogManagementData = realm.where(GpsLogManagementData.class).
                contains("gpsLogfolderName", _filepath).
                equalTo("gpsLogfileName", _filename).
                findFirst();
        CMLog.d(TAG, "managementData: " + gpsLogManagementData);

        // Without a management row or a UTC string, recordUtcTime keeps its previous value, which
        // starts at 0.
        if (gpsLogManagementData != null && gpsLogManagementData.realmGet$UTC() != null) {
            recordUtcTime = CMUtil.stringToDateWithUtcTimezone(gpsLogManagementData.realmGet$UTC(), "yyyy.MM.dd HH:mm:ss").getTime();
            CMLog.d(TAG, "Time: " + gpsLogManagementData.realmGet$UTC() + " → " + recordUtcTime);
        }

        // Realm is closed here, so only the plain Location copies and the parsed recordUtcTime
        // outlive this method; no RealmResults or managed object may be kept past this line.
        realm.close();

        loadMap();
    }

    private String saveImageToTemp(Bitmap bitmap) {
        // Every call overwrites the same cache file; null is returned when writing fails.
        File tempFile = new File(mainActivity.getExternalCacheDir(), "temp.JPG");

        try {
            FileOutputStream fos = new FileOutputStream(tempFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return tempFile.getAbsolutePath();
    }

    private void setImageLocation(GoogleMap googleMap) {

        // Needs at least one location. The first fix is both the fixed marker and the start of the
        // movable marker.
        LatLng neMarker = new LatLng(locations.get(0).getLatitude(), locations.get(0).getLongitude());

        googleMap.addMarker(new MarkerOptions().position(neMarker));

        mOptionsMyLocation = new MarkerOptions();
        mOptionsMyLocation.position(new LatLng(locations.get(0).getLatitude(), locations.get(0).getLongitude()));

        mMarkerMyLocation = googleMap.addMarker(mOptionsMyLocation);
        // Z-index 1 keeps the moving position marker above other markers, which default to 0.
        mMarkerMyLocation.setZIndex(1);

        // set Zoom
        int zoom = 14;
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(neMarker, zoom));
    }

    ArrayList<DC5000Constants.DC5000Orientation> dc5000Orientations;

    private void setUpAnglecutListner(){
        glSurfaceView.setListener(new DC5000AngleCutCamera.OnListener() {
            @Override
            public void updateAngle(float cutAngle) {
                // Angle changes made in the renderer are mirrored onto the slider.
                mAngleCutSeekBar.setValue(cutAngle);
            }
        });
    }

    private boolean isCenterRecPlaying;

    /**
     * Restores state if present, checks that the base file exists, sets up the title, navigation,
     * seek bar and orientation order, then loads the video or image.
     */
    private void setUpViewerFile(Bundle savedInstanceState) {
        isChangeViewerFile = true;
        boolean centerRecOn = false;
        if (savedInstanceState != null) {
            data = savedInstanceState.getParcelable("item");
            itemList = savedInstanceState.getParcelableArrayList("itemList");
            gammaProgress = savedInstanceState.getInt("gammaProgress", 0);
            // selectedViewMode must be non-null before this runs, because its current value is the
            // default when the bundle has no "viewMode".
            selectedViewMode = ViewMode.getValue(savedInstanceState.getInt("viewMode", selectedViewMode.getInt()));
            centerRecOn = savedInstanceState.getBoolean("centerRecPlaying", false);
        }

        // Without a bundle, data must already have been set before this call; without it or its
        // path the screen closes.
        if (data == null || data.filePath == null) {
            // ベースファイルが存在しない場合、この画面は閉じる
            finishByUser = true;
            finishFragment();
            return;
        }

        String directoryPath = CMUtil.getFolderStorageDir(mainActivity);
        String baseFilePath = directoryPath + data.filePath;
        File baseFile = new File(baseFilePath);

        if (!baseFile.exists()) {
            // ベースファイルが存在しない場合、ファイルが存在しないエラーダイアログを表示
            showFileNotFoundErrorDialog();
            return;
        }

        if (itemList != null) {
            for (int i = 0; i < itemList.size(); i++) {
                CMLog.e(TAG, "itemList: " + itemList.get(i).fileName);
            }
        }

        hasCenterRec = false;
        if (data != null && data.centerRecFileName != null) {
            String centerRecDirectoryPath = CMDataSaveUtil.loadString(App.getContext(), "AppDataDirectory",
                    CMDataSaveUtil.getInternalStorageDirectory(App.getContext()));
            String convertedCenterRecFilePath = CMUtil.convertCenterRecFilePath(data.filePath);
            String centerRecFilePath = convertedCenterRecFilePath;
            File centerRecFile = new File(centerRecDirectoryPath, centerRecFilePath
            );
            if (centerRecFile.exists()) {
                hasCenterRec = true;
            }
        }

        if (data != null) {
            String saveKey = "DownloadFiles";
            Set<String> savedData = CMDataSaveUtil.loadStrings(App.getContext(), saveKey, null);
            if (savedData != null) {
                if (savedData.contains(data.fileName)) {
                    // Opening a file drops its name from the saved "DownloadFiles" set, which is
                    // written back only when a removal happened.
                    boolean isRemoved = savedData.remove(data.fileName);
                    if (isRemoved) {
                        CMDataSaveUtil.saveStrings(App.getContext(), saveKey, savedData);
                    }
                }
            }
            switch (data.recordMode) {
                case VIDEO:
                    if (data.operationMode == CameraOperationMode.ParkingRecMode) {
                        titleImage.setImageResource(R.drawable.btn_top_parking_1);
                    } else {
                        titleImage.setImageResource(R.drawable.btn_top_normal);
                    }
                    break;
                case EVENT:
                    if (data.operationMode == CameraOperationMode.ParkingRecMode) {
                        titleImage.setImageResource(R.drawable.btn_top_parking_2);
                    } else {
                        titleImage.setImageResource(R.drawable.btn_top_impact);
                    }
                    break;
                case MANUAL:
                    titleImage.setImageResource(R.drawable.btn_top_manual);
                    break;
                case PHOTO:
                    titleImage.setImageResource(R.drawable.btn_top_still);
                    break;
                default:
                    break;
            }

            // dc5000Orientations must already exist. Each case is the same clockwise cycle NORMAL,
            // 90, 180, 270, starting at the capture orientation (Down starts at 180, Right at 90,
            // Left at 270). An unknown or null orientation leaves the list empty.
            dc5000Orientations.clear();
            if (data.orientation != null) {
                switch (data.orientation) {
                    case Up:
                        dc5000Orientations.add(DC5000Constants.DC5000Orientation.ORIENTATION_NORMAL);
                        dc5000Orientations.add(DC5000Constants.DC5000Orientation.ORIENTATION_ROTATE_90);
                        dc5000Orientations.add(DC5000Constants.DC5000Orientation.ORIENTATION_ROTATE_180);
                        dc5000Orientations.add(DC5000Constants.DC5000Orientation.ORIENTATION_ROTATE_270);
                        break;
                    case Down:
                        dc5000Orientations.add(DC5000Constants.DC5000Orientation.ORIENTATION_ROTATE_180);
                        dc5000Orientations.add(DC5000Constants.DC5000Orientation.ORIENTATION_ROTATE_270);
                        dc5000Orientations.add(DC5000Constants.DC5000Orientation.ORIENTATION_NORMAL);
                        dc5000Orientations.add(DC5000Constants.DC5000Orientation.ORIENTATION_ROTATE_90);
                        break;
                    case Right:
                        dc5000Orientations.add(DC5000Constants.DC5000Orientation.ORIENTATION_ROTATE_90);
                        dc5000Orientations.add(DC5000Constants.DC5000Orientation.ORIENTATION_ROTATE_180);
                        dc5000Orientations.add(DC5000Constants.DC5000Orientation.ORIENTATION_ROTATE_270);
                        dc5000Orientations.add(DC5000Constants.DC5000Orientation.ORIENTATION_NORMAL);
                        break;
                    case Left:
                        dc5000Orientations.add(DC5000Constants.DC5000Orientation.ORIENTATION_ROTATE_270);
                        dc5000Orientations.add(DC5000Constants.DC5000Orientation.ORIENTATION_NORMAL);
                        dc5000Orientations.add(DC5000Constants.DC5000Orientation.ORIENTATION_ROTATE_90);
                        dc5000Orientations.add(DC5000Constants.DC5000Orientation.ORIENTATION_ROTATE_180);
                        break;
                }
            }

            // 日付表示
            String dateFormat = "MM/dd";
            if (formatDate != null) {
                // DDMMYYYY shows day first; every other format, or none, shows month first. The
                // year is never shown.
                dateFormat = formatDate == FormatDate.DDMMYYYY ? "dd/MM" : "MM/dd";
            }
            titleDate.setText(CMUtil.dateToStringWithLocalTimezone(new Date(data.captureDateTime), dateFormat));

            // 時間表示
            titleTime.setText(CMUtil.dateToStringWithLocalTimezone(new Date(data.captureDateTime), "HH:mm"));

            // Without a center-rec file the toggle is hidden and the state returns to the front
            // view with view-mode switching enabled.
            if (!hasCenterRec) {
                layoutButtonChangeLiveview.setVisibility(View.GONE);

                if (changeLiveviewButton != null) {
                    changeLiveviewButton.setImageResource(R.drawable.btn_front);
                }
                if (layoutButtonChangeViewMode != null) {
                    layoutButtonChangeViewMode.enabled();
                }
                isCenterRecPlaying = false;
            } else {
                layoutButtonChangeLiveview.setVisibility(View.VISIBLE);
            }

            if (itemList != null && itemList.size() > 0) {
                for (int i = 0; i < itemList.size(); i++) {
                    DownloadItem item = itemList.get(i);
                    CMLog.e(TAG, "itemList: " + item.filePath);
                    if (item.filePath != null && item.filePath.equals(data.filePath)) {
                        // "next" moves toward index 0 and "prev" toward the end of itemList. The
                        // first entry has no next and the last has no prev, and a one-item list
                        // shows neither button.
                        if (i == 0) {
                            hasNextData = false;
                            nextButtonLayout.setVisibility(View.INVISIBLE);
                        } else {
                            hasNextData = true;
                            nextButtonLayout.setVisibility(View.VISIBLE);
                        }

                        if (i == itemList.size() - 1) {
                            hasPrevData = false;
                            prevButtonLayout.setVisibility(View.INVISIBLE);
                        } else {
                            hasPrevData = true;
                            prevButtonLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                }

            } else {
                hasNextData = false;
                hasPrevData = false;
                nextButtonLayout.setVisibility(View.INVISIBLE);
                prevButtonLayout.setVisibility(View.INVISIBLE);
            }

            // 総再生時間設定
            // 再生時間(second)
            long second = data.recordTime % 60;
            // 再生時間(minute)
            long minute = (data.recordTime / 60) % 60;
            // 動画再生時間
            totalTime.setText(String.format(Locale.getDefault(), "%02d:%02d", minute, second));

            // 3秒後に非表示
            seekHandler.postDelayed(dismissTimeBaseLayout, 3000);

            // 終端時間設定
            videoSeekBar.setMax((int) data.recordTime * 1000);

            // 初期表示
            videoSeekBar.setProgress(videoSeekBar.getMax());
            // Setting the max first and then 0 makes this a real change even when the bar already
            // sat at 0, so a SeekBar listener sees the reset. The max is in milliseconds: a
            // recordTime of 90 seconds gives 90000.
            videoSeekBar.setProgress(0);

            mAngleCutSeekBar.setValue(140);

            if (CMUtil.isMovieFile(data.filePath)) {
                // 動画ファイルのセットアップ
                readVideoFileInformation(data.filePath);
                // The center-rec file is played only when the restored state said it was playing
                // and the file exists on disk now; otherwise the base file is played.
                setupVideo(centerRecOn && hasCenterRec ?
                        CMUtil.convertCenterRecFilePath(data.filePath) : data.filePath);
            } else if (CMUtil.isImageFile(data.filePath)) {
                // 画像ファイルのセットアップ
                readImageFileInformation(data.filePath);
                setupImage(data.filePath);
            }

            if (isShowLocationLayout) {
                locationLayout.setVisibility(View.VISIBLE);
                // スピード表示分下にずらす
                speedTopSpace.setVisibility(View.GONE);
                // No connection takes priority over missing locations. Only when both checks pass
                // are the two notices hidden and the map loaded. locations must have been set by
                // the read step above.
                if (!CMNetworkUtil.isInternetConnection(getContext())) {
                    rootView.findViewById(R.id.no_internet_connection).setVisibility(View.VISIBLE);
                } else if (locations.size() == 0) {
                    rootView.findViewById(R.id.location_not_found).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.no_internet_connection).setVisibility(View.INVISIBLE);
                    rootView.findViewById(R.id.location_not_found).setVisibility(View.INVISIBLE);
                    loadMap();
                }
            }
        }
    }

    private ArrayList<Location> locations = null;
    private long recordUtcTime = 0;

    /**
     * Draws the recorded track as a blue line and fits the camera to it.
     */
    private void setVideoLocation(GoogleMap googleMap) {
        PolylineOptions rectOptions = new PolylineOptions();
        rectOptions.color(Color.BLUE);
        rectOptions.width(5);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Location location : locations) {
            // Invalid coordinates are skipped, so they add no points to the line and do not widen
            // the bounds.
            if (!CMUtil.isEnabledLocation(location.getLatitude(), location.getLongitude())) {
                continue;
            }
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            rectOptions.add(latLng);
            builder.include(latLng);
        }

        googleMap.addPolyline(rectOptions);
        // builder.build() throws when no point was included, so this needs at least one valid
        // location. locations.get(0) below likewise needs a non-empty list.
        LatLngBounds bounds = builder.build();

        mOptionsMyLocation = new MarkerOptions();
        mOptionsMyLocation.position(new LatLng(locations.get(0).getLatitude(), locations.get(0).getLongitude()));

        mMarkerMyLocation = googleMap.addMarker(mOptionsMyLocation);
        mMarkerMyLocation.setZIndex(1);

        // newLatLngBounds without a view size needs the map to have been laid out already; a
        // padding of 0 lets the track touch the map edges.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
    }

    /**
     * Shows a still image: hides the playback controls and rebuilds the GL surface view with an
     * image renderer.
     */
    private void setupImage(final String imagePath) {
        layoutPlayback.setVisibility(View.GONE);
        layoutLine.setVisibility(View.VISIBLE);
        layoutButtonPlay.setVisibility(View.GONE);
        timeBaseLayout.setVisibility(View.INVISIBLE);

        if (speedLayout != null) {
            speedLayout.setVisibility(View.GONE);
        }
        // Drops the previous surface view so the layout holds only the one created below.
        if (glSurfaceViewLayout != null && glSurfaceView != null) {
            glSurfaceViewLayout.removeView(glSurfaceView);
        }

        TextView fpsView = new TextView(mainActivity);

        glSurfaceView = new DC5000GLSurfaceView(mainActivity);
        glSurfaceView.setOnTouchListener(new DC5000GLSurfaceView.TouchGestureListener() {
            @Override
            public void onSingleTapConfirmed(MotionEvent e) {
                updateBarLayout();
            }

            @Override
            public void onDoubleTap(MotionEvent e) {
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }
        });

        if (glSurfaceViewLayout != null) {
            glSurfaceViewLayout.addView(glSurfaceView);
        }

        if (glSurfaceView != null) {
            // 画像設定
            glSurfaceView.setImageRenderer(new DC5000GLRenderer.DC5000GLRendererImageListener() {
                @Override
                public void rendererSetupComplete() {
                    // Posts to the UI thread and skips the work once the activity is destroyed. An
                    // empty imagePath loads nothing, and the prev/next buttons then stay as they
                    // were.
                    if (imagePath.length() > 0 && mainActivity != null && !mainActivity.isDestroyed()) {
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (glSurfaceView != null) {
                                    glSurfaceView.setStabilizationMode(DC5000GLConstants.StabilizationMode.ORIENTATION);
                                    glSurfaceView.setDisplayRecType(DC5000Constants.DC5000RecType.DUAL_FISHEYE);
                                    final DC5000Bitmap bitmap = DC5000Bitmap.Create(CMUtil.getFolderStorageDir(mainActivity) + imagePath);
                                    // prev/next are enabled only after the renderer has finished
                                    // setup for the new image.
                                    prevButtonLayout.enabled();
                                    nextButtonLayout.enabled();
                                    // The view mode, bitmap, gamma and orientation are applied 100
                                    // ms later, in this order, on the handler of the thread
                                    // running this code.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Indexes viewModeButtons by the enum's int, so the
                                            // button list order must match ViewMode's int values.
                                            viewModeButtons.get(selectedViewMode.getInt()).performClick();
                                            glSurfaceView.setDualFisheyeBitmap(bitmap);
                                            // Maps gammaProgress onto a gamma factor: 0 gives 1.0,
                                            // 5 gives 1.5, 10 gives 2.0.
                                            glSurfaceView.setGamma((gammaProgress + 10) / 10f);
                                            updateOrientation();
                                        }
                                    }, 100);
                                }
                            }
                        });
                    }
                }

                @Override
                public void update(float fps) {
                    // FPS updates are posted to the UI thread before touching the view.
                    mainActivity.runOnUiThread(() -> {
                        if (fpsView != null) {
                            fpsView.setText(String.format("%d FPS", (int) fps));
                        }
                    });
                }
            }, DC5000Constants.DC5000ImageType.PHOTO);
        }
        // This is cleared as soon as the view is rebuilt, while the bitmap still loads
        // asynchronously through the callback above.
        isChangeViewerFile = false;

        // Must follow creation of the new glSurfaceView, because the listener is attached to
        // whichever instance the field holds now.
        setUpAnglecutListner();
    }

}
