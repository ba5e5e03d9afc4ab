/*
 * Main screen of the app. It runs start-up checks, owns the presenters for connection, downloads
 * and TCP streaming, and hosts a live-view fragment in its container. onCreate checks storage
 * permission below Android Q, settles the saved data directory, starts the Realm file integrator
 * and warns about unsupported video sizes. It then opens the start-up guide and, when no country
 * is stored, the country dialog. onResume builds any missing download and stream presenters,
 * registers fragment logging and adds a fresh LiveviewFragment; onPause undoes the fragment parts,
 * and onDestroy finishes and clears every presenter. Settings such as the data directory, country
 * and unit formats are read and written through CMDataSaveUtil under string keys.
 */
package jp.co.galrotra.daction360s.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Size;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.List;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.dialog.DactionAttentionDialog;
import jp.co.galrotra.daction360s.activity.dialog.DactionSingleDialog;
import jp.co.galrotra.daction360s.activity.enums.Country;
import jp.co.galrotra.daction360s.activity.enums.FormatDate;
import jp.co.galrotra.daction360s.activity.enums.FormatSpeed;
import jp.co.galrotra.daction360s.activity.gallery.GalleryFragment;
import jp.co.galrotra.daction360s.activity.gallery.RecordData.RecordItemAdapter;
import jp.co.galrotra.daction360s.activity.liveview.LiveviewFragment;
import jp.co.galrotra.daction360s.database.integraterealmfiles.RealmFilesIntegrator;
import jp.co.galrotra.daction360s.renderer.Common.DevicePerformanceChecker;
import jp.co.galrotra.daction360s.renderer.VideoPlayer.DC5000CustomExoPlayer;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.CMUtil;
import jp.co.galrotra.daction360s.view.NotificationDialog;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";
    /**
     * Request code for the storage permission; onRequestPermissionsResult compares against it, and
     * the request in checkAccessExternalStoragePermission passes the literal 0, which equals this
     * value.
     */
    private static final int ACCESS_EXTERNAL_STORAGE_PERMISSION_RESULT = 0;

    // Presenter
    private ConnectionPresenterImp connectionPresenter = null;
    /**
     * Six download presenters share one life cycle: onResume creates each one that is null,
     * setGalleryFragment gives all of them the same gallery fragment, and onDestroy calls finish
     * on each and sets it back to null.
     */
    public DownloadPresenterImp manualDownloadPresenter = null;
    public DownloadPresenterImp videoDownloadPresenter = null;
    public DownloadPresenterImp eventDownloadPresenter = null;
    public DownloadPresenterImp parkingVideoDownloadPresenter = null;
    public DownloadPresenterImp parkingEventDownloadPresenter = null;
    public DownloadPresenterImp photoDownloadPresenter = null;
    /**
     * The stream presenter is created in onResume when null and, unlike the download presenters,
     * gets both finish and destroy in onDestroy.
     */
    public TcpStreamPresenterImp tcpStreamPresenter = null;

    /**
     * Non-null only while a LiveviewFragment added by onResume is in the container; onPause
     * removes it and sets this back to null, so each resume adds a new instance.
     */
    private LiveviewFragment liveviewFragment;

    // ============ System Life Cycle Callback ============

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this runs ahead of
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        super.onCreate(savedInstanceState);

        CMLog.d(TAG, "onCreate");
        setContentView(R.layout.activity_main);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.turquoiseBlue));

        // Check file save path
        checkAccessExternalStoragePermission();
        // Runs straight after the permission check without waiting for its answer, because the
        // permission result arrives later in onRequestPermissionsResult.
        checkSavingFilePath();

        new RealmFilesIntegrator(this).execute();

        // May leave a warning dialog in dactionSingleDialog, which onDestroy dismisses.
        checkSupportedVideoSize();

        // The start-up guide runs until it has once reached its last page, which stores the flag.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("DidDisplayStartupGuide", false)) {
            startActivity(new Intent(this, StartUpGuideActivity.class));
        }

        // The country dialog opens only when the stored value is below zero; once the dialog saves
        // a country this branch is skipped on later launches.
        int selectedCountry = CMDataSaveUtil.loadInteger(this, "SelectedCountry");
        if (selectedCountry < 0) {
            showSelectCountryDialog();
        }
    }

    /**
     * Tears down in a fixed order: the warning dialog first, then the stream presenter, each
     * download presenter, and the connection presenter last. Each field is set to null after use,
     * so a later getConnectionPresenter call would build a new connection presenter.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        CMLog.d(TAG, "onDestroy");

        if (dactionSingleDialog != null) {
            dactionSingleDialog.dismiss();
            dactionSingleDialog = null;
        }

        if (tcpStreamPresenter != null) {
            tcpStreamPresenter.finish();
            tcpStreamPresenter.destroy();
            tcpStreamPresenter = null;
        }

        if (manualDownloadPresenter != null) {
            manualDownloadPresenter.finish();
            manualDownloadPresenter = null;
        }

        if (videoDownloadPresenter != null) {
            videoDownloadPresenter.finish();
            videoDownloadPresenter = null;
        }

        if (eventDownloadPresenter != null) {
            eventDownloadPresenter.finish();
            eventDownloadPresenter = null;
        }

        if (parkingVideoDownloadPresenter != null) {
            parkingVideoDownloadPresenter.finish();
            parkingVideoDownloadPresenter = null;
        }

        if (parkingEventDownloadPresenter != null) {
            parkingEventDownloadPresenter.finish();
            parkingEventDownloadPresenter = null;
        }

        if (photoDownloadPresenter != null) {
            photoDownloadPresenter.finish();
            photoDownloadPresenter = null;
        }

        if (connectionPresenter != null) {
            // The connection presenter gets onDestroy and then finish, pairing the onCreate call
            // made when getConnectionPresenter built it.
            connectionPresenter.onDestroy();
            connectionPresenter.finish();
            connectionPresenter = null;
        }
    }

    /**
     * Undoes what onResume did for fragments: the logging callbacks are unregistered first, so the
     * removal below is not logged, and then the live-view fragment is taken out.
     */
    @Override
    protected void onPause() {
        super.onPause();

        CMLog.d(TAG, "onPause");

        getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallbacks);

        if (liveviewFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Every fragment the manager holds is removed in one transaction, so the container is
            // empty when the next onResume adds a fresh LiveviewFragment.
            for (Fragment f : getSupportFragmentManager().getFragments()) { transaction.remove(f); }
            transaction.remove(liveviewFragment);
            transaction.commit();
            liveviewFragment = null;
        }
    }

    /**
     * Only the storage request is handled; an empty result array falls into the first branch and
     * nothing is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        CMLog.d(TAG, "onRequestPermissionsResult");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length <= 0) {
            // If user interaction was interrupted, the permission request
            // is cancelled and you receive empty arrays.
        }

        // External storage access
        else if (requestCode == ACCESS_EXTERNAL_STORAGE_PERMISSION_RESULT) {
            // Only the first result is read, because the request asks for a single permission. A
            // denial shows the same dialog as the rationale case, which ends the task from either
            // button.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showPermissionNotificationDialog();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        CMLog.d(TAG, "onRestart");
    }

    /**
     * Runs on every return to the foreground. Presenters are created only when null, so they
     * survive pause and resume within one activity lifetime, while the live-view fragment is
     * always re-created because onPause cleared it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        CMLog.d(TAG, "onResume");

        // The second argument true also reports events for child fragments, so nested fragments
        // are logged too.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, true);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Show notification message.
        String message = CMDataSaveUtil.loadString(this, "StartMessage", null);
        if (message != null) {
            NotificationDialog notificationDialog = new NotificationDialog(this, message, 3000);
            notificationDialog.show();
            CMDataSaveUtil.saveString(this, "StartMessage", null);
        }

        // Data transmission presenter.
        if (manualDownloadPresenter == null) {
            manualDownloadPresenter = new DownloadPresenterImp(this);
        }

        if (videoDownloadPresenter == null) {
            videoDownloadPresenter = new DownloadPresenterImp(this);
        }

        if (eventDownloadPresenter == null) {
            eventDownloadPresenter = new DownloadPresenterImp(this);
        }

        if (parkingVideoDownloadPresenter == null) {
            parkingVideoDownloadPresenter = new DownloadPresenterImp(this);
        }

        if (parkingEventDownloadPresenter == null) {
            parkingEventDownloadPresenter = new DownloadPresenterImp(this);
        }

        if (photoDownloadPresenter == null) {
            photoDownloadPresenter = new DownloadPresenterImp(this);
        }

        if (tcpStreamPresenter == null) {
            tcpStreamPresenter = new TcpStreamPresenterImp(this);
        }

        // liveviewFragment is null on the first resume and after every onPause, so each resume
        // adds a new fragment to R.id.container.
        if (liveviewFragment == null) {
            CMLog.e(TAG, "new LiveviewFragment");

            liveviewFragment = new LiveviewFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, liveviewFragment);
            transaction.commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        CMLog.d(TAG, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        CMLog.d(TAG, "onStop");
    }

    // ============ Initialization Method ============

    private void checkAccessExternalStoragePermission() {

        // From Android Q on the method returns without checking. Below Q, a missing permission
        // leads either to the explanation dialog, when the system says a rationale should be
        // shown, or to a direct request whose answer comes back in onRequestPermissionsResult.
        CMLog.d(TAG, "checkAccessExternalStoragePermission");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return;
        }

        int rc = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (rc != PackageManager.PERMISSION_GRANTED) {
            boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (showRationale) {
                showPermissionNotificationDialog();
            } else {
                // Request code 0 is the value of ACCESS_EXTERNAL_STORAGE_PERMISSION_RESULT, which
                // is how the result handler recognises this request.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            }
        }
    }

    /**
     * Shown both for the rationale case and after a denial. The first listener opens the app's
     * settings page and then ends the task, but only on Android M or later; below M that listener
     * does nothing. The second listener always ends the task.
     */
    private void showPermissionNotificationDialog() {
        DactionAttentionDialog dactionAttentionDialog = new DactionAttentionDialog(this, null, null);
        dactionAttentionDialog.setMessage(R.string.string_error_storage_access);
        dactionAttentionDialog.setButton(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        startInstalledAppDetailsActivity();
                        finishAndRemoveTask();
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishAndRemoveTask();
                }
            }
        );
        dactionAttentionDialog.show();
    }

    /**
     * Opens the system settings page for this package, given as a package URI. The flags start it
     * in a new task and keep it out of history and the recent-apps list.
     */
    private void startInstalledAppDetailsActivity() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    /**
     * Keeps the saved data directory valid. With no saved path, for example on first launch, it
     * stores the internal directory and sets ShowSpeed to true and ShowLocation to false. A saved
     * path that is neither the internal directory nor one of the listed external directories is
     * reset to the internal one; for example, a saved external path that is no longer listed falls
     * back to internal storage.
     */
    public void checkSavingFilePath() {

        String savingPath = CMDataSaveUtil.loadString(this, "AppDataDirectory", null);
        String internalPath = CMDataSaveUtil.getInternalStorageDirectory(this);
        List<String> externalPathArray = CMDataSaveUtil.getExternalStorageDirectories(this);

        if (savingPath == null) {
            CMDataSaveUtil.saveString(this, "AppDataDirectory", CMDataSaveUtil.getInternalStorageDirectory(this));
            CMDataSaveUtil.saveBoolean(this, "ShowSpeed", true);
            CMDataSaveUtil.saveBoolean(this, "ShowLocation", false);
        } else if (!savingPath.equals(internalPath) && (externalPathArray == null || !externalPathArray.contains(savingPath))) {
            CMDataSaveUtil.saveString(this, "AppDataDirectory", internalPath);
        }

    }

    /**
     * Holds the most recent warning from checkSupportedVideoSize; only one warning can be made per
     * call, and onDestroy dismisses it.
     */
    private DactionSingleDialog dactionSingleDialog = null;
    /**
     * Shows at most one warning. Without player support for this video it shows the unsupported
     * message; otherwise it checks the reported size against two thresholds, lower first. Sizes of
     * at least 3840x1920 show nothing.
     */
    public void checkSupportedVideoSize() {
        if (!DevicePerformanceChecker.isDC5000VideoSupported()) {
            CMLog.e(TAG, "DevicePerformanceChecker DC5000VideoUnsupported");

            dactionSingleDialog = new DactionSingleDialog(this, null, null);
            dactionSingleDialog.setTitle(R.string.string_title_error);
            dactionSingleDialog.setMessage(R.string.string_error_unsupported_video);
            dactionSingleDialog.setPositiveButton(null);
            dactionSingleDialog.show();
        } else {
            CMLog.e(TAG, "DevicePerformanceChecker DC5000VideoSupported");

            // Reached only after the support check passes; the size comes from the player class
            // and is only compared here, not stored.
            Size size = DC5000CustomExoPlayer.getSupportedVideoSize();

            CMLog.e(TAG, "supportedWidth: " + size.getWidth() + ", supportedHeight: " + size.getHeight());
            // Either dimension below a limit gives a warning. For example, 2560x1600 warns on the
            // first check (2560 is below 2880), and so does 3840x1080 (1080 is below 1440).
            if (size.getWidth() < 2880 || size.getHeight() < 1440) {
                dactionSingleDialog = new DactionSingleDialog(this, null, null);
                dactionSingleDialog.setTitle(R.string.string_title_error);
                dactionSingleDialog.setMessage(R.string.string_error_unsupported_2880_1440_video);
                dactionSingleDialog.setPositiveButton(null);
                dactionSingleDialog.show();
            } else if (size.getWidth() < 3840 || size.getHeight() < 1920){
                dactionSingleDialog = new DactionSingleDialog(this, null, null);
                dactionSingleDialog.setTitle(R.string.string_title_error);
                dactionSingleDialog.setMessage(R.string.string_error_unsupported_3840_1920_video);
                dactionSingleDialog.setPositiveButton(null);
                dactionSingleDialog.show();
            }
        }
    }

    // ================= public Method - Presenters =================

    public ConnectionPresenterImp getConnectionPresenter() {
        // The connection presenter is built on first request, not in onResume, and onCreate is
        // called on it once at creation; later calls return the same object until onDestroy clears
        // it.
        if (connectionPresenter == null) {
            connectionPresenter = new ConnectionPresenterImp(this, this);
            connectionPresenter.onCreate();
        }
        return connectionPresenter;
    }

    /**
     * Gives one gallery fragment and listener to every download presenter that exists. Before the
     * first onResume or after onDestroy the presenters are null and are skipped.
     */
    public void setGalleryFragment(GalleryFragment galleryFragment, RecordItemAdapter.OnRecyclerListener listener) {
        if (manualDownloadPresenter != null) {
            manualDownloadPresenter.setGalleryFragment(galleryFragment, listener);
        }
        if (videoDownloadPresenter != null) {
            videoDownloadPresenter.setGalleryFragment(galleryFragment, listener);
        }
        if (eventDownloadPresenter != null) {
            eventDownloadPresenter.setGalleryFragment(galleryFragment, listener);
        }
        if (parkingVideoDownloadPresenter != null) {
            parkingVideoDownloadPresenter.setGalleryFragment(galleryFragment, listener);
        }
        if (parkingEventDownloadPresenter != null) {
            parkingEventDownloadPresenter.setGalleryFragment(galleryFragment, listener);
        }
        if (photoDownloadPresenter != null) {
            photoDownloadPresenter.setGalleryFragment(galleryFragment, listener);
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so it logs only while the activity is
     * resumed. Each callback logs the fragment's class name and, when the manager holds any
     * fragments, the class of the last one in its list as the top fragment.
     */
    final FragmentManager.FragmentLifecycleCallbacks fragmentLifecycleCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentActivityCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
            super.onFragmentActivityCreated(fm, f, savedInstanceState);

            Fragment topFragment = null;
            // The last entry of getFragments is taken as the top; with a null or empty list only
            // the event and fragment name are logged.
            if (fm.getFragments() != null && fm.getFragments().size() > 0) topFragment = fm.getFragments().get(fm.getFragments().size() - 1);
            if (topFragment != null) CMLog.d(TAG, "[FragmentLifecycle] onFragmentActivityCreated ⇒ " + f.getClass().getSimpleName() + ", topFragment ⇒ " + topFragment.getClass().getSimpleName());
            else CMLog.d(TAG, "[FragmentLifecycle] onFragmentActivityCreated ⇒ " + f.getClass().getSimpleName());
        }

        @Override
        public void onFragmentAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {
            super.onFragmentAttached(fm, f, context);

            Fragment topFragment = null;
            if (fm.getFragments() != null && fm.getFragments().size() > 0) topFragment = fm.getFragments().get(fm.getFragments().size() - 1);
            if (topFragment != null) CMLog.d(TAG, "[FragmentLifecycle] onFragmentAttached ⇒ " + f.getClass().getSimpleName() + ", topFragment ⇒ " + topFragment.getClass().getSimpleName());
            else CMLog.d(TAG, "[FragmentLifecycle] onFragmentAttached ⇒ " + f.getClass().getSimpleName());
        }

        @Override
        public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
            super.onFragmentCreated(fm, f, savedInstanceState);

            Fragment topFragment = null;
            if (fm.getFragments() != null && fm.getFragments().size() > 0) topFragment = fm.getFragments().get(fm.getFragments().size() - 1);
            if (topFragment != null) CMLog.d(TAG, "[FragmentLifecycle] onFragmentCreated ⇒ " + f.getClass().getSimpleName() + ", topFragment ⇒ " + topFragment.getClass().getSimpleName());
            else CMLog.d(TAG, "[FragmentLifecycle] onFragmentCreated ⇒ " + f.getClass().getSimpleName());
        }

        @Override
        public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
            super.onFragmentDestroyed(fm, f);

            Fragment topFragment = null;
            if (fm.getFragments() != null && fm.getFragments().size() > 0) topFragment = fm.getFragments().get(fm.getFragments().size() - 1);
            if (topFragment != null) CMLog.d(TAG, "[FragmentLifecycle] onFragmentDestroyed ⇒ " + f.getClass().getSimpleName() + ", topFragment ⇒ " + topFragment.getClass().getSimpleName());
            else CMLog.d(TAG, "[FragmentLifecycle] onFragmentDestroyed ⇒ " + f.getClass().getSimpleName());
        }

        @Override
        public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment f) {
            super.onFragmentDetached(fm, f);

            Fragment topFragment = null;
            if (fm.getFragments() != null && fm.getFragments().size() > 0) topFragment = fm.getFragments().get(fm.getFragments().size() - 1);
            if (topFragment != null) CMLog.d(TAG, "[FragmentLifecycle] onFragmentDetached ⇒ " + f.getClass().getSimpleName() + ", topFragment ⇒ " + topFragment.getClass().getSimpleName());
            else CMLog.d(TAG, "[FragmentLifecycle] onFragmentDetached ⇒ " + f.getClass().getSimpleName());
        }

        @Override
        public void onFragmentPaused(@NonNull FragmentManager fm, @NonNull Fragment f) {
            super.onFragmentPaused(fm, f);

            Fragment topFragment = null;
            if (fm.getFragments() != null && fm.getFragments().size() > 0) topFragment = fm.getFragments().get(fm.getFragments().size() - 1);
            if (topFragment != null) CMLog.d(TAG, "[FragmentLifecycle] onFragmentPaused ⇒ " + f.getClass().getSimpleName() + ", topFragment ⇒ " + topFragment.getClass().getSimpleName());
            else CMLog.d(TAG, "[FragmentLifecycle] onFragmentPaused ⇒ " + f.getClass().getSimpleName());
        }

        @Override
        public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
            super.onFragmentResumed(fm, f);

            Fragment topFragment = null;
            if (fm.getFragments() != null && fm.getFragments().size() > 0) topFragment = fm.getFragments().get(fm.getFragments().size() - 1);
            if (topFragment != null) CMLog.d(TAG, "[FragmentLifecycle] onFragmentResumed ⇒ " + f.getClass().getSimpleName() + ", topFragment ⇒ " + topFragment.getClass().getSimpleName());
            else CMLog.d(TAG, "[FragmentLifecycle] onFragmentResumed ⇒ " + f.getClass().getSimpleName());
        }

        @Override
        public void onFragmentStarted(@NonNull FragmentManager fm, @NonNull Fragment f) {
            super.onFragmentStarted(fm, f);

            Fragment topFragment = null;
            if (fm.getFragments() != null && fm.getFragments().size() > 0) topFragment = fm.getFragments().get(fm.getFragments().size() - 1);
            if (topFragment != null) CMLog.d(TAG, "[FragmentLifecycle] onFragmentStarted ⇒ " + f.getClass().getSimpleName() + ", topFragment ⇒ " + topFragment.getClass().getSimpleName());
            else CMLog.d(TAG, "[FragmentLifecycle] onFragmentStarted ⇒ " + f.getClass().getSimpleName());
        }

        @Override
        public void onFragmentStopped(@NonNull FragmentManager fm, @NonNull Fragment f) {
            super.onFragmentStopped(fm, f);

            Fragment topFragment = null;
            if (fm.getFragments() != null && fm.getFragments().size() > 0) topFragment = fm.getFragments().get(fm.getFragments().size() - 1);
            if (topFragment != null) CMLog.d(TAG, "[FragmentLifecycle] onFragmentStopped ⇒ " + f.getClass().getSimpleName() + ", topFragment ⇒ " + topFragment.getClass().getSimpleName());
            else CMLog.d(TAG, "[FragmentLifecycle] onFragmentStopped ⇒ " + f.getClass().getSimpleName());
        }
    };

    // ============ Select My Country ============

    public void showSelectCountryDialog() {

        // Builds a fullscreen, untitled dialog with a transparent background and the content
        // behind it dimmed. It cannot be cancelled, so it closes only through the confirm button
        // and a country is always saved. The three country buttons keep exactly one marked as
        // selected through their tags, and the confirm button reads those tags.
        Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_select_country_dialog);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setDimAmount(0.5f);
        // The dialog spans the screen width less 20 pixels; for example, a 1080-pixel-wide screen
        // gives a 1060-pixel dialog.
        int width = getResources().getDisplayMetrics().widthPixels - 20;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = width;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(false);


        // Each country listener restyles all three buttons, giving the pressed one the first
        // background, white bold text and the tag "selected", and the other two the second
        // background, dark gray normal text and "unselected".
        dialog.findViewById(R.id.layout_button_jpn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.findViewById(R.id.layout_button_jpn).setBackgroundResource(R.drawable.btn_background_1);
                dialog.findViewById(R.id.layout_button_jpn).setTag("selected");
                ((TextView)dialog.findViewById(R.id.text_jpn)).setTextColor(getResources().getColor(R.color.white, null));
                ((TextView)dialog.findViewById(R.id.text_jpn)).setTypeface(Typeface.DEFAULT, Typeface.BOLD);

                dialog.findViewById(R.id.layout_button_usa).setBackgroundResource(R.drawable.btn_background_2);
                dialog.findViewById(R.id.layout_button_usa).setTag("unselected");
                ((TextView)dialog.findViewById(R.id.text_usa)).setTextColor(getResources().getColor(R.color.darkGray, null));
                ((TextView)dialog.findViewById(R.id.text_usa)).setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

                dialog.findViewById(R.id.layout_button_hkg).setBackgroundResource(R.drawable.btn_background_2);
                dialog.findViewById(R.id.layout_button_hkg).setTag("unselected");
                ((TextView)dialog.findViewById(R.id.text_hkg)).setTextColor(getResources().getColor(R.color.darkGray, null));
                ((TextView)dialog.findViewById(R.id.text_hkg)).setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            }
        });

        dialog.findViewById(R.id.layout_button_usa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.findViewById(R.id.layout_button_jpn).setBackgroundResource(R.drawable.btn_background_2);
                dialog.findViewById(R.id.layout_button_jpn).setTag("unselected");
                ((TextView)dialog.findViewById(R.id.text_jpn)).setTextColor(getResources().getColor(R.color.darkGray, null));
                ((TextView)dialog.findViewById(R.id.text_jpn)).setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

                dialog.findViewById(R.id.layout_button_usa).setBackgroundResource(R.drawable.btn_background_1);
                dialog.findViewById(R.id.layout_button_usa).setTag("selected");
                ((TextView)dialog.findViewById(R.id.text_usa)).setTextColor(getResources().getColor(R.color.white, null));
                ((TextView)dialog.findViewById(R.id.text_usa)).setTypeface(Typeface.DEFAULT, Typeface.BOLD);

                dialog.findViewById(R.id.layout_button_hkg).setBackgroundResource(R.drawable.btn_background_2);
                dialog.findViewById(R.id.layout_button_hkg).setTag("unselected");
                ((TextView)dialog.findViewById(R.id.text_hkg)).setTextColor(getResources().getColor(R.color.darkGray, null));
                ((TextView)dialog.findViewById(R.id.text_hkg)).setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            }
        });

        dialog.findViewById(R.id.layout_button_hkg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.findViewById(R.id.layout_button_jpn).setBackgroundResource(R.drawable.btn_background_2);
                dialog.findViewById(R.id.layout_button_jpn).setTag("unselected");
                ((TextView)dialog.findViewById(R.id.text_jpn)).setTextColor(getResources().getColor(R.color.darkGray, null));
                ((TextView)dialog.findViewById(R.id.text_jpn)).setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

                dialog.findViewById(R.id.layout_button_usa).setBackgroundResource(R.drawable.btn_background_2);
                dialog.findViewById(R.id.layout_button_usa).setTag("unselected");
                ((TextView)dialog.findViewById(R.id.text_usa)).setTextColor(getResources().getColor(R.color.darkGray, null));
                ((TextView)dialog.findViewById(R.id.text_usa)).setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

                dialog.findViewById(R.id.layout_button_hkg).setBackgroundResource(R.drawable.btn_background_1);
                dialog.findViewById(R.id.layout_button_hkg).setTag("selected");
                ((TextView)dialog.findViewById(R.id.text_hkg)).setTextColor(getResources().getColor(R.color.white, null));
                ((TextView)dialog.findViewById(R.id.text_hkg)).setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            }
        });

        dialog.findViewById(R.id.layout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Tags are checked in the order USA, then HKG, with JPN as the fallback. USA saves
                // MPH and MMDDYYYY, HKG saves KMH and DDMMYYYY, and JPN saves KMH and YYYYMMDD,
                // each with the matching country value.
                if (dialog.findViewById(R.id.layout_button_usa).getTag().equals("selected")) {
                    CMDataSaveUtil.saveInteger(MainActivity.this, "SelectedFormatSpeed", FormatSpeed.MPH.getInt());
                    CMDataSaveUtil.saveInteger(MainActivity.this, "SelectedFormatDate", FormatDate.MMDDYYYY.getInt());
                    CMDataSaveUtil.saveInteger(MainActivity.this, "SelectedCountry", Country.USA.getInt());
                } else if (dialog.findViewById(R.id.layout_button_hkg).getTag().equals("selected")) {
                    CMDataSaveUtil.saveInteger(MainActivity.this, "SelectedFormatSpeed", FormatSpeed.KMH.getInt());
                    CMDataSaveUtil.saveInteger(MainActivity.this, "SelectedFormatDate", FormatDate.DDMMYYYY.getInt());
                    CMDataSaveUtil.saveInteger(MainActivity.this, "SelectedCountry", Country.HKG.getInt());
                } else {
                    CMDataSaveUtil.saveInteger(MainActivity.this, "SelectedFormatSpeed", FormatSpeed.KMH.getInt());
                    CMDataSaveUtil.saveInteger(MainActivity.this, "SelectedFormatDate", FormatDate.YYYYMMDD.getInt());
                    CMDataSaveUtil.saveInteger(MainActivity.this, "SelectedCountry", Country.JPN.getInt());
                }
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Clicking the Japan button on show selects JPN by default and sets all three tags
                // before the confirm button can be pressed.
                dialog.findViewById(R.id.layout_button_jpn).performClick();
            }
        });

        View view = dialog.getWindow().getDecorView();
        // Every child view of the dialog goes through CMUtil.resizeFont before the dialog is
        // shown, so the fonts are adjusted before first display.
        for (View view1 : CMUtil.getAllChildren(view)) {
            CMUtil.resizeFont(App.getContext(), view1);
        }

        dialog.show();
    }
}
