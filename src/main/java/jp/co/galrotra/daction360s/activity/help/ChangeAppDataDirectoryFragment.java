/*
 * Lets the user move the app's data folder between internal storage and an external storage
 * directory, and records the chosen path under the "AppDataDirectory" preference. onCreateView
 * marks the current location and attaches onClick to the other storage row only. onClick opens a
 * popup listing target directories with their free space, and picking one opens a confirm dialog.
 * Choosing copy checks free space, shows a loading window and runs changeAppDataDirectory on an
 * AsyncTask, which copies into an empty target or merges files into a populated one; choosing not
 * to copy only rewrites the preference. Either way a notification shows the result and
 * finishFragment removes the fragment, a step that is skipped once instance state has been saved.
 */
package jp.co.galrotra.daction360s.activity.help;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.activity.dialog.DactionSingleDialog;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.CMUtil;
import jp.co.galrotra.daction360s.view.CMFrameLayout;
import jp.co.galrotra.daction360s.view.NotificationDialog;
import jp.co.galrotra.daction360s.view.ProcessingAnimationWindow;

public class ChangeAppDataDirectoryFragment extends Fragment implements View.OnClickListener {
    /**
     * Log tag passed to every CMLog call in this class.
     */
    static final String TAG = HelpFragment.class.getSimpleName();

    /**
     * True between onResume and onPause. showLoadingAnimation does nothing while it is false, so a
     * move started while paused runs without the loading window.
     */
    private boolean isVisible = false;
    /**
     * Set through setListener. onDestroy calls it without a null check, so it must be set before
     * the fragment is destroyed.
     */
    private OnListener onListener = null;
    public interface OnListener {
        void didFinishFragment();
    }

    MainActivity mainActivity;
    /**
     * Set in onSaveInstanceState and cleared in onResume. While it is true, finishFragment returns
     * early, because committing a fragment transaction after state is saved throws.
     */
    boolean isStateSaved = false;
    /**
     * Debounce flag for onClick. It is set on entry and cleared 200 ms after the popup is shown,
     * so rapid taps open only one popup.
     */
    private boolean isActionProcessing = false;
    PopupWindow popupWindow;
    DactionSingleDialog dactionSingleDialog;
    Dialog confirmDialog;
    private ProcessingAnimationWindow loadingAnimation;
    private View rootView;

    /**
     * Merge path used when the target directory already holds files: dataDir is the target and
     * defaultDir the current directory. A "Temp" folder is made in the target first, and nothing
     * happens if creating it yields an empty path. Each non-Realm file is then moved across,
     * gallery records are read and written back, the preference is pointed at the target, the old
     * directory is cleared except for Realm files, and Temp is removed.
     */
    private void addDataDirectory(String dataDir, String defaultDir) throws Exception {
        String newAdditionDir = CMChangeDirectorySysHelpers.createDirectoryWithName(dataDir, "Temp");
        if (newAdditionDir.isEmpty())
            return;
        List<String> fileNamesList = CMChangeDirectoryRealmHelpers.getAllExistFileNamesExceptionRealmFiles();
        try {
            for (String fileName : fileNamesList) {
                CMChangeDirectoryAFile.changeDirectory(fileName, defaultDir, dataDir);
            }
            GalleryManageDataInfo[] galleryManagePicDatas = CMChangeDirectoryRealmHelpers.findAllGalleryManageData();
            if (galleryManagePicDatas != null) {
                CMChangeDirectoryRealmHelpers.insertRealmGalleryManageData(galleryManagePicDatas);
            }

            // The preference is switched only after every file and the gallery records have been
            // handled, so an exception above leaves the old path stored.
            CMDataSaveUtil.saveString(mainActivity, "AppDataDirectory", dataDir);
            // The old directory is cleared only once the preference points at the target; Realm
            // files are kept.
            CMDataSaveUtil.deleteDirectoryExceptionRealmFiles(defaultDir);
            CMChangeDirectorySysHelpers.deleteRecursiveDirectory(newAdditionDir);

        }   catch (Exception e) {
            // Any failure is printed and then rethrown as a new Exception with no message or
            // cause, so callers learn only that the merge failed.
            e.printStackTrace();
            throw new Exception();
        }
    }

    /**
     * Chooses copy or merge from the contents of its first argument, which the caller passes as
     * the selected target; the second argument is the current data directory. For example, an
     * empty external folder takes moveDirectory, and one that already holds files takes
     * addDataDirectory. If listFiles returns null, as it does for a path that is not a readable
     * directory, the method returns normally with nothing moved, and the background task then
     * reports success.
     */
    final void changeAppDataDirectory(String oldDirectoryPath, String newDirectoryPath) throws Exception{
        try {
            File destDirectory = new File(oldDirectoryPath);
            File[] destDirfiles = destDirectory.listFiles();
            if (destDirfiles == null)
                return;
            if (destDirfiles.length == 0) {
                moveDirectory(oldDirectoryPath, newDirectoryPath);
            } else {
                addDataDirectory(oldDirectoryPath, newDirectoryPath);
            }
        }   catch (Exception e) {
            e.printStackTrace();
            throw new Exception();
        }
    }

    /**
     * Copy path for an empty target: dataDir is the target and defaultDir the current directory.
     * The target is cleared of non-Realm files, the current contents are copied in, the preference
     * is switched, the source is cleared except for Realm files, and update_isInternal runs last.
     * This order keeps the source intact until both the copy and the preference write have
     * succeeded.
     */
    private void moveDirectory(String dataDir, String defaultDir) throws Exception {
        try {
            CMDataSaveUtil.deleteDirectoryExceptionRealmFiles(dataDir);
            CMDataSaveUtil.copyDirectoryExceptionRealmFiles(defaultDir, dataDir);
            CMDataSaveUtil.saveString(mainActivity, "AppDataDirectory", dataDir);
            CMDataSaveUtil.deleteDirectoryExceptionRealmFiles(defaultDir);
            CMChangeDirectoryRealmHelpers.update_isInternal();
        }   catch (Exception e) {
            e.printStackTrace();
            throw new Exception();
        }
    }

    /**
     * Closes the screen through finishFragment, which does nothing while isStateSaved is true.
     */
    final void restart(final Context context, int millis) {
        finishFragment();
    }

    /**
     * Forwards to the listener when one is set; a null listener is ignored.
     */
    public void didFinishFragment() {
        if (onListener != null) {
            onListener.didFinishFragment();
        }
    }

    /**
     * Waits 1000 ms on a Handler bound to the calling thread's looper, then hides the loading
     * window on the UI thread and calls listener with a null Task. The listener runs only if the
     * window is still showing. If the activity is gone, or the window was never shown (for example
     * because showLoadingAnimation ran while paused), the listener is never called.
     */
    public void dismissLoadingAnimation(final OnCompleteListener listener) {
        final ChangeAppDataDirectoryFragment thisObj = this;
        new Handler().postDelayed(() -> {
            if (thisObj.mainActivity == null) return;
            if (thisObj.mainActivity.isDestroyed()) return;
            thisObj.mainActivity.runOnUiThread(() -> {
                if (thisObj.loadingAnimation == null || !thisObj.loadingAnimation.isShowing()) return;
                thisObj.loadingAnimation.dismiss();
                if (listener != null) {
                    listener.onComplete(null);
                }
            });
        }, 1000);
    }

    /**
     * Removes this fragment through MainActivity's fragment manager. On API 23 and above it slides
     * out toward the start edge over 300 ms. After the commit, the target fragment, if one is set,
     * has onResume called on it directly.
     */
    public void finishFragment() {
        // Because a commit after onSaveInstanceState would throw IllegalStateException, the call
        // is dropped until onResume clears the flag.
        if (isStateSaved) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Transition slideTransition = new Slide();
            ((Slide)slideTransition).setSlideEdge(Gravity.START);
            slideTransition.setDuration(300);

            TransitionSet transitionSet = new TransitionSet();
            transitionSet.addTransition(slideTransition);

            setExitTransition(transitionSet);
        }
        final FragmentTransaction trans = mainActivity.getSupportFragmentManager().beginTransaction();
        trans.remove(this);
        final Fragment thisObj = this;
        trans.runOnCommit(() -> {
            if (thisObj.getTargetFragment() != null) {
                thisObj.getTargetFragment().onResume();
            }
        });
        trans.commit();
    }

    /**
     * Click handler for the storage row that is not currently in use. It reads the current data
     * path, which defaults to internal storage when the preference is unset, measures that path's
     * used and free bytes, and builds a popup of destination directories. Sizes are shown in GiB:
     * 1610612736 bytes divided by 1024*1024*1024 reads as 1.50 GB.
     */
    @Override
    public void onClick(View v) {
        if (isActionProcessing) return;
        isActionProcessing = true;
        final String internalStgPath;
        final String appDataDirPath;
        final long dirSize;
        internalStgPath = CMDataSaveUtil.getInternalStorageDirectory( mainActivity );
        appDataDirPath = CMDataSaveUtil.loadString( mainActivity, "AppDataDirectory", internalStgPath);
        // Even when no path resolves, the debounce flag is released after 200 ms so later taps
        // still work.
        if (appDataDirPath == null) {
            final ChangeAppDataDirectoryFragment thisObj = this;
            new Handler().postDelayed(() -> thisObj.isActionProcessing = false, 200);
            return;
        }

        // dirSize is measured once here and compared later with the target's free space when copy
        // is confirmed.
        dirSize = CMDataSaveUtil.getDirectorySize( new File(appDataDirPath) );
        final long currentDirFreeSpace = new File( appDataDirPath ).getFreeSpace();

        //選択用のポップアップを表示する
        popupWindow = new PopupWindow(mainActivity);
        int layoutIdentifier = R.layout.popup_selector_directory;
        LayoutInflater inflater = mainActivity.getLayoutInflater();
        View popupView = inflater.inflate(layoutIdentifier, null);
        popupWindow.setContentView(popupView);
        popupWindow.setHeight( CMUtil.getPopupHeight( mainActivity ) );
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ((TextView)popupView.findViewById(R.id.directory)).setText( appDataDirPath );
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(mainActivity, R.layout.simple_list_item);
        // Kept parallel to arrayAdapter, so list row i maps to directoryPathList.get(i).
        final List<String> directoryPathList = new ArrayList<>();

        // Current data is on internal storage, so external directories are offered. With exactly
        // one, its row uses the generic external storage label; with several, each row shows its
        // raw path; a null list adds no rows.
        if (appDataDirPath.equals( internalStgPath )) {
            ((TextView)popupView.findViewById(R.id.directory)).setText( mainActivity.getString( R.string.string_internal_storage ));

            ((TextView)popupView.findViewById(R.id.directory_used)).setText( String.format( Locale.getDefault(), "%.2f GB", ((double)dirSize / (1024*1024*1024)) ));
            ((TextView)popupView.findViewById(R.id.directory_free)).setText( String.format( Locale.getDefault(), "%.2f GB", ((double)currentDirFreeSpace / (1024*1024*1024)) ));

            List<String> extStrageList = CMDataSaveUtil.getExternalStorageDirectories( mainActivity );
            if (extStrageList == null) {
            } else if (extStrageList.size() == 1) {
                long freeSpace = new File( extStrageList.get(0) ).getFreeSpace();
                String str = mainActivity.getString( R.string.string_external_storage ) + "\n" + String.format(Locale.getDefault(), mainActivity.getString(R.string.string_free_capacity_storage), ((double) freeSpace / (1024 * 1024 * 1024)));
                arrayAdapter.add(str);
                directoryPathList.add(extStrageList.get(0));
            } else {
                for (String str : extStrageList) {
                    long freeSpace = new File( str ).getFreeSpace();
                    String ext = str + "\n" + String.format(Locale.getDefault(), mainActivity.getString(R.string.string_free_capacity_storage), ((double) freeSpace / (1024 * 1024 * 1024)));
                    arrayAdapter.add(ext);
                    directoryPathList.add(str);
                }
            }
        }
        else {
            ((TextView)popupView.findViewById(R.id.directory)).setText( mainActivity.getString( R.string.string_external_storage ));

            ((TextView)popupView.findViewById(R.id.directory_used)).setText( String.format( Locale.getDefault(), "%.2f GB", ((double)dirSize / (1024*1024*1024)) ));
            ((TextView)popupView.findViewById(R.id.directory_free)).setText( String.format( Locale.getDefault(), "%.2f GB", ((double)currentDirFreeSpace / (1024*1024*1024)) ));

            assert internalStgPath != null;
            // Current data is external, so the only choice offered is the internal storage path,
            // labelled with its free space.
            long freeSpace = new File(internalStgPath).getFreeSpace();
            String str = mainActivity.getString(R.string.string_internal_storage) + "\n" + String.format(Locale.getDefault(), mainActivity.getString(R.string.string_free_capacity_storage), ((double) freeSpace / (1024 * 1024 * 1024)));
            arrayAdapter.add(str);
            directoryPathList.add(internalStgPath);
        }

        ListView listView = popupView.findViewById(R.id.list_view);
        listView.setAdapter(arrayAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Ignores a row that has no matching entry in directoryPathList.
                if (directoryPathList.size() <= i) {
                    return;
                }

                final String selectedPathString = directoryPathList.get(i);

                // Builds the confirm dialog: no title, fullscreen, transparent background, 0.85
                // dim, and a width 20 px narrower than the display. On a 1080 px wide screen it is
                // 1060 px wide.
                confirmDialog = new Dialog(mainActivity);
                confirmDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                confirmDialog.setContentView(R.layout.custom_alert_dialog);
                confirmDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                confirmDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                confirmDialog.getWindow().setDimAmount(0.85f);

                int displayWidth = getResources().getDisplayMetrics().widthPixels;
                int width = displayWidth - 20;

                WindowManager.LayoutParams lp = confirmDialog.getWindow().getAttributes();
                lp.width = width;
                confirmDialog.getWindow().setAttributes(lp);

                ((TextView)confirmDialog.findViewById(R.id.title)).setText( R.string.string_title_app_data_copy_storage );
                ((TextView)confirmDialog.findViewById(R.id.message)).setText( R.string.string_message_app_data_copy_storage );
                ((TextView)confirmDialog.findViewById(R.id.negative_button)).setText( R.string.string_app_data_not_copy );
                ((TextView)confirmDialog.findViewById(R.id.positive_button)).setText( R.string.string_app_data_copy );

                confirmDialog.findViewById(R.id.positive_button).setOnClickListener(
                        new View.OnClickListener() {
                            @SuppressLint("StaticFieldLeak")
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();

                                long freeSpace = new File( selectedPathString ).getFreeSpace();
                                CMLog.d( TAG, "selected: " + selectedPathString + " (Free: " + String.valueOf(freeSpace) + ")" );

                                // The copy is refused when the target's current free space is
                                // below the size measured when the popup opened. For example, 1.5
                                // GB free against 2 GB of data shows the error dialog and leaves
                                // the popup open for another choice.
                                if (freeSpace < dirSize) {
                                    dactionSingleDialog = new DactionSingleDialog(mainActivity, null, null);
                                    dactionSingleDialog.setMessage(R.string.string_error_free_size);
                                    dactionSingleDialog.setPositiveButton(null);
                                    dactionSingleDialog.show();
                                    return;
                                }

                                popupWindow.dismiss();

                                showLoadingAnimation();

                                // Stored before the background work starts and set back to null
                                // once a result notification is shown. The failure message
                                // therefore stays stored only if the run never reaches those
                                // steps.
                                CMDataSaveUtil.saveString(mainActivity, "StartMessage", getString( R.string.string_result_app_data_moving_failed ));

                                final ChangeAppDataDirectoryFragment thisObj = ChangeAppDataDirectoryFragment.this;
                                // Runs the move off the UI thread. onPostExecute then runs on the
                                // UI thread with true or false from doInBackground.
                                AsyncTask<String, String, Boolean> task = new AsyncTask<String, String, Boolean>() {
                                    @Override
                                    protected Boolean doInBackground(String... params) {
                                        // Passed as (target, current), matching
                                        // changeAppDataDirectory, which takes the target first.
                                        String from = appDataDirPath, to = selectedPathString;
                                        try {
                                            thisObj.changeAppDataDirectory(to, from);
                                            return true;
                                        } catch (Exception e) {
                                            // On failure, a notification is posted here and
                                            // StartMessage is cleared; onPostExecute then also
                                            // shows the moving-failed alert text.
                                            e.printStackTrace();
                                            if (mainActivity != null) {
                                                mainActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        new NotificationDialog(mainActivity, getString(R.string.string_result_app_data_moving_failed), 3000).show();
                                                        CMDataSaveUtil.saveString(mainActivity, "StartMessage", null);
                                                    }
                                                });
                                            }
                                            return false;
                                        }
                                    }

                                    @Override
                                    protected void onProgressUpdate(String... values) {
                                        super.onProgressUpdate(values);
                                    }

                                    @Override
                                    protected void onPostExecute(final Boolean result) {
                                        super.onPostExecute(result);

                                        // The result notification and the fragment's removal both
                                        // wait for the loading window to close.
                                        // dismissLoadingAnimation decides whether this callback
                                        // runs at all.
                                        thisObj.dismissLoadingAnimation(new OnCompleteListener() {
                                            @Override
                                            public void onComplete(@NonNull Task task) {
                                                int id;
                                                if (result) {
                                                    id = R.string.string_result_app_data_copy;
                                                } else {
                                                    id = R.string.string_title_movingStorage_failed_alert;
                                                }
                                                final String message = getString(id);

                                                if (mainActivity != null) {
                                                    mainActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            new NotificationDialog(mainActivity, message, 3000).show();
                                                            CMDataSaveUtil.saveString(mainActivity, "StartMessage", null);
                                                        }
                                                    });
                                                }
                                                thisObj.restart(mainActivity, 1000);
                                            }
                                        });
                                    }
                                };

                                task.execute("ChangeAppDataDirectory");
                            }
                        }
                );

                // Not copying only points the preference at the chosen path, without moving any
                // files. The fragment closes right after the notification is queued.
                confirmDialog.findViewById( R.id.negative_button ).setOnClickListener( v -> {
                    confirmDialog.dismiss();
                    CMDataSaveUtil.saveString(mainActivity, "AppDataDirectory", selectedPathString);
                    if (mainActivity != null) {
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new NotificationDialog(mainActivity, getString(R.string.string_result_app_data_not_copy), 3000).show();
                            }
                        });
                    }
                    restart(mainActivity, 1);
                });

                // Font scaling is applied to every view in the dialog before it is shown.
                List<View> viewList = CMUtil.getAllChildren(confirmDialog.getWindow().getDecorView());
                for (View view1 : viewList) {
                    CMUtil.resizeFont( App.getContext(), view1 );
                }

                confirmDialog.show();
            }
        });

        Button button = popupView.findViewById(R.id.button);
        button.setVisibility(View.VISIBLE);
        // The popup's close button only dismisses the popup; no preference changes.
        button.setOnClickListener(view -> popupWindow.dismiss());

        List<View> viewList = CMUtil.getAllChildren(popupWindow.getContentView());
        for (View view : viewList) {
            CMUtil.resizeFont( App.getContext(), view );
        }

        // Anchored to the top and shifted down by the status bar height so the popup starts below
        // the status bar.
        popupWindow.showAtLocation(popupView, Gravity.TOP, 0, CMUtil.getStatusBarHeight(mainActivity));

        final ChangeAppDataDirectoryFragment thisObj = this;
        // Releases the debounce flag 200 ms after the popup appears.
        new Handler().postDelayed(() -> thisObj.isActionProcessing = false, 200);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CMLog.d(TAG, "[FragmentLifecycle] onCreate");
        setHasOptionsMenu(true);
        // The host must be MainActivity; any other activity makes this cast throw
        // ClassCastException.
        mainActivity = ((MainActivity) getActivity());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_app_data_directory, container, false);
        // The root view takes focus so that its key listener receives the back key; onResume
        // requests focus again.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener((view, keyCode, event) -> {
            // Acts only on the key-up of back and consumes it, so finishFragment runs once per
            // press.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                finishFragment();
                return true;
            }
            return false;
        });

        CMFrameLayout cancelButton = rootView.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(v -> finishFragment());

        String internalStgPath;
        String appDataDirPath;
        internalStgPath = CMDataSaveUtil.getInternalStorageDirectory( mainActivity );
        appDataDirPath = CMDataSaveUtil.loadString( mainActivity, "AppDataDirectory", internalStgPath);
        List<String> extStorageDirList = CMDataSaveUtil.getExternalStorageDirectories(mainActivity);
        TextView memoryCardText = rootView.findViewById(R.id.memory_card_text_view);
        ImageView memoryCardImage = rootView.findViewById(R.id.memory_card_image_view);

        // With no external storage, the preference is forced back to internal, neither row
        // responds to taps, and the memory-card icon and text are greyed.
        if (extStorageDirList != null && extStorageDirList.isEmpty()) {
            CMDataSaveUtil.saveString( mainActivity, "AppDataDirectory", internalStgPath );

            rootView.findViewById(R.id.list_arrow_internal_storage).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.list_arrow_external_storage).setVisibility(View.INVISIBLE);

            rootView.findViewById(R.id.linear_layout_internal_storage).setOnClickListener(null);
            rootView.findViewById(R.id.linear_layout_external_storage).setOnClickListener(null);

            memoryCardImage.setImageResource(R.drawable.help_memory_off);
            memoryCardText.setTextColor(Color.LTGRAY);
        } else if (extStorageDirList != null && !extStorageDirList.isEmpty()){
            if (appDataDirPath != null && appDataDirPath.equals(internalStgPath)) {
                rootView.findViewById(R.id.list_arrow_internal_storage).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.list_arrow_external_storage).setVisibility(View.INVISIBLE);

                rootView.findViewById(R.id.linear_layout_internal_storage).setOnClickListener(null);
                rootView.findViewById(R.id.linear_layout_external_storage).setOnClickListener(this);
            } else if (appDataDirPath != null && !appDataDirPath.equals(internalStgPath)) {
                rootView.findViewById(R.id.list_arrow_internal_storage).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.list_arrow_external_storage).setVisibility(View.VISIBLE);

                rootView.findViewById(R.id.linear_layout_internal_storage).setOnClickListener(this);
                rootView.findViewById(R.id.linear_layout_external_storage).setOnClickListener(null);
            }

            memoryCardImage.setImageResource(R.drawable.help_memory_on);
            memoryCardText.setTextColor(Color.DKGRAY);
        }

        this.rootView = rootView;
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CMLog.d(TAG, "[FragmentLifecycle] onDestroy");
        // onListener is dereferenced without a check, so setListener must have been called before
        // this runs.
        onListener.didFinishFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
        CMLog.d(TAG, "[FragmentLifecycle] onPause");
        // Every open dialog and the popup are dismissed here, so none survives a pause; clearing
        // isVisible also stops new loading windows.
        isVisible = false;
        if (dactionSingleDialog != null && dactionSingleDialog.isShow()) {
            dactionSingleDialog.dismiss();
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CMLog.d(TAG, "[FragmentLifecycle] onResume");
        // Clearing isStateSaved re-enables finishFragment.
        isStateSaved = false;
        isVisible = true;

        if (rootView != null) rootView.requestFocus();
        // Locks the activity to portrait while this screen is resumed.
        mainActivity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // From here until onResume, finishFragment returns without committing.
        isStateSaved = true;
    }

    public void setListener(OnListener onListener) {
        this.onListener = onListener;
    }

    /**
     * Creates the loading window once and reuses it. It is shown on the UI thread only if the
     * fragment is resumed, the activity exists and is not destroyed, and the window is not already
     * showing.
     */
    public void showLoadingAnimation() {
        if (!isVisible) return;
        if (loadingAnimation == null) {
            loadingAnimation = new ProcessingAnimationWindow(mainActivity, R.layout.popup_loading_change_app_data_directory);
        }
        final ChangeAppDataDirectoryFragment thisObj = this;
        if (mainActivity == null) return;
        if (mainActivity.isDestroyed()) return;
        mainActivity.runOnUiThread(() -> {
            if (thisObj.loadingAnimation == null || thisObj.loadingAnimation.isShowing()) return;
            thisObj.loadingAnimation.show();
        });
    }
}
