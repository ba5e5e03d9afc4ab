/*
 * Finds the camera's photos and movies on every external storage volume, shows them grouped by
 * folder in a selectable list, and copies the chosen ones into the app's data directory, adding a
 * database record for each. onResume builds a fresh adapter and selection, then after 2000 ms
 * starts a background scan that walks folders breadth-first and posts section headers and items to
 * the UI thread in the order they are found. Clicks toggle items in importList, and the import
 * button hands that list to a second background task, which drives a progress overlay through
 * publishProgress. That task copies each file, plus the GPS log for movies, and writes a Realm
 * record. The field lastCopySucceeded carries each copy's outcome from saveFile back to the import
 * loop, so it has to be read right after that call.
 */
package jp.co.galrotra.daction360s.activity.importview;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.Slide;
import android.transition.TransitionSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.realm.Realm;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraFolder;
import jp.co.galrotra.daction360s.activity.enums.camera_params.MediaType;
import jp.co.galrotra.daction360s.activity.enums.camera_params.RecordMode;
import jp.co.galrotra.daction360s.activity.gallery.RecordData.RecordItem;
import jp.co.galrotra.daction360s.activity.gallery.RecordData.RecordItemAdapter;
import jp.co.galrotra.daction360s.database.VideoManagementTransaction;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.CMUtil;
import jp.co.galrotra.daction360s.util.device.FileInfo;
import jp.co.galrotra.daction360s.util.gpslog.GpsParser;
import jp.co.galrotra.daction360s.util.image.CMBitmapFactory;
import jp.co.galrotra.daction360s.view.CMFrameLayout;

/**
 * Lists the camera's photos and movies found on every external storage volume, lets the user
 * pick some and runs the import. Every exit path shown removes this fragment through
 * finishFragment().
 */
public class DataImportFragment extends Fragment implements View.OnClickListener  {
    private static final String TAG = DataImportFragment.class.getSimpleName();
    /**
     * Host activity, cast in onCreate. It supplies the Context, runOnUiThread for the scan task's
     * UI updates, and the fragment manager used by finishFragment.
     */
    private MainActivity mainActivity;
    private static final int GRID_SPAN_SIZE = 4;

    private FrameLayout importStorageLayout;
    private TextView importProgressText;
    private RecordItemAdapter importDataAdapter;
    /**
     * Backing list of the adapter. Each entry is itself a list whose first element is a folder
     * path and whose remaining elements are the RecordItems from that folder. It is rebuilt in
     * onResume and after that only changed inside runnables posted to the UI thread.
     */
    private ArrayList<Object> importDataList;
    private RecyclerView importRecyclerView;
    /**
     * The scan task started from onResume. onPause cancels it, and the scan loops poll isCancelled
     * through this field.
     */
    private AsyncTask task;
    /**
     * Holds the delayed scan start, so onPause can drop it if the fragment pauses within the 2000
     * ms delay.
     */
    private Handler scanHandler;
    /**
     * Result of the most recent saveFile call, written and read on the import task's worker
     * thread. The import loop reads it right after copying an item's main file to decide whether
     * to go on with that item.
     */
    private boolean lastCopySucceeded;

    private boolean finishByUser = false;
    /**
     * Items the user has ticked, in click order. onRecordItemClicked toggles entries, and onResume
     * replaces the list with an empty one, so a selection does not survive a pause.
     */
    private ArrayList<Object> importList;
    private Set<String> downloadFiles;

    /**
     * Overlay that covers the list while an import runs. showImportAnimation shows it and
     * dismissImportAnimation hides and resets it.
     */
    private RelativeLayout importLayout;
    private TextView fileNameLabel;
    private ImageView thumbnailImageView;
    private ProgressBar progressBar;
    private TextView progressCurrentLabel;
    private TextView progressTotalLabel;
    int importIndex = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // The cast assumes the host is MainActivity; any other host makes it throw
        // ClassCastException.
        mainActivity = (MainActivity) getActivity();

        downloadFiles = new HashSet<String>();
        finishByUser = false;
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_data_import, container, false);

        // The root view has to be focusable and focused to get key events through the
        // OnKeyListener below; without this the listener never sees the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP keeps one press from running finishFragment twice.
                // Returning true consumes the event.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    finishByUser = true;
                    finishFragment();

                    return true;
                }

                return false;
            }
        });

        CMFrameLayout cancelButton = (CMFrameLayout) view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishByUser = true;
                finishFragment();
            }
        });

        view.findViewById(R.id.import_button).setOnClickListener(this);

        importStorageLayout = (FrameLayout) view.findViewById(R.id.import_storage_layout);
        importProgressText = (TextView) view.findViewById(R.id.import_progress_text);

        importRecyclerView = (RecyclerView) view.findViewById(R.id.import_recycler_view);
        // One span, with every position given span 1, lays the grid out as a single column, so
        // each section list in importDataList takes the full width.
        GridLayoutManager manager = new GridLayoutManager(mainActivity, 1);

        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        importRecyclerView.setLayoutManager(manager);

        // import animation
        importLayout = (RelativeLayout) view.findViewById(R.id.import_layout);
        fileNameLabel = (TextView) view.findViewById(R.id.filename);
        thumbnailImageView = (ImageView) view.findViewById(R.id.thumbnail);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // The 0 to 100 range matches the percentage that updateProgressImportAnimation computes.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressCurrentLabel = (TextView) view.findViewById(R.id.label_progress_current);
        progressTotalLabel = (TextView) view.findViewById(R.id.label_progress_total);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removes the pending delayed start if the scan has not begun yet. Passing null removes
        // every callback and message posted to this handler.
        if (scanHandler != null) {
            scanHandler.removeCallbacksAndMessages(null);
        }

        // cancel(true) interrupts the worker and sets isCancelled, which the scan loops check. The
        // task's onPostExecute then does not run.
        if (task != null) {
            task.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new empty selection on every resume. The adapter and its data are also rebuilt below,
        // so a fresh scan fills the list again.
        importList = new ArrayList<Object>();

        importStorageLayout.setVisibility(View.VISIBLE);
        importProgressText.setText("");

        String appDataDir = CMDataSaveUtil.getInternalStorageDirectory(mainActivity);
        appDataDir = CMDataSaveUtil.loadString(mainActivity, "AppDataDirectory", appDataDir);

        importDataList = new ArrayList<Object>();

        importDataAdapter = new RecordItemAdapter(mainActivity, importDataList, new RecordItemAdapter.OnRecyclerListener() {
            @Override
            public void onRecordItemThumbnailLoaded(RecordItem item, int adapterPosition) {

            }

            @Override
            public void onRecordItemClicked(RecordItem item, int adapterPosition) {
                // Clicking toggles membership: an item already in importList, compared by equals,
                // is removed, and otherwise it is appended. For example, clicking A, B, then A
                // leaves [B].
                if (importList != null) {
                    boolean find = false;
                    for (int i = 0; i < importList.size(); i++) {
                        if (importList.get(i).equals(item)) {
                            find = true;
                            break;
                        }
                    }

                    if (find) {
                        importList.remove(item);
                    } else {
                        importList.add(item);
                    }
                }
            }

            @Override
            public void onRecordItemLongPressed(RecordItem item, int adapterPosition) {

            }
        });
        importDataAdapter.updateEditingState(true);
        importRecyclerView.setAdapter(importDataAdapter);

        importProgressText.setText("インポート可能なデータをチェック中....");
        final List<String> importPaths = new ArrayList<String>();
        // getExternalFilesDirs returns one app-specific directory per storage volume and null for
        // volumes that are not available; those null entries are skipped.
        File[] paths = mainActivity.getExternalFilesDirs(null);
        for (int i = 0; i < paths.length; i++) {
            if (paths[i] == null) {
                continue;
            }
            String sdpath = paths[i].getAbsolutePath();
            // Cutting the path at "/Android" turns the app-specific path into the volume root. For
            // example, /storage/emulated/0/Android/data/<package>/files becomes
            // /storage/emulated/0, and the scan starts from there.
            sdpath = sdpath.substring(0, paths[i].getAbsolutePath().indexOf("/Android"));
            importPaths.add(sdpath);
            CMLog.d(TAG, "add directory: " + sdpath);
        }

        // new Handler() binds to the looper of the current main thread, so the delayed runnable
        // creates and executes the AsyncTask on the UI thread, as AsyncTask requires.
        scanHandler = new Handler();
        scanHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                task = new AsyncTask() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected void onProgressUpdate(Object[] values) {
                        onScanProgress((String[])values);
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        onScanFinished((String)o);
                    }

                    @Override
                    protected Object doInBackground(Object[] params) {
                        // params is the one-element array passed to execute. findImportFiles does
                        // not read it and walks importPaths instead.
                        return findImportFiles((String[])params);
                    }

                    protected String findImportFiles(String... values) {
                        // Folder of the last section header posted. A new header is posted only
                        // when a matching file's folder differs from it.
                        String preTitle = null;

                        // importPaths grows while this loop runs, because each subfolder found is
                        // appended to it. The size is read again on every pass, so folders are
                        // visited breadth-first until none are left.
                        for (int j = 0; importPaths.size() > j; j++) {
                            // Cancellation is checked before each folder and before each entry, so
                            // a cancel from onPause stops the walk after the current file's work.
                            if (task != null && task.isCancelled()) {
                                break;
                            }

                            File imDir = new File(importPaths.get(j));
                            // File.list gives names in no guaranteed order, so section and item
                            // order follow whatever the file system returns.
                            String[] imList = imDir.list();
                            if (imList == null) {
                                // directory could not be listed
                                continue;
                            }
                            for (int k = 0; imList.length > k; k++) {
                                if (task != null && task.isCancelled()) {
                                    break;
                                }

                                final File imChildFile = new File(imDir.getPath() + "/" + imList[k]);
                                final String message = "Checking.... " + imChildFile.getAbsolutePath();
                                CMLog.d(TAG, message);
                                // Every UI change is posted with runOnUiThread and guarded against
                                // a destroyed activity. The views are checked again inside the
                                // runnable because it runs later.
                                if (mainActivity != null && !mainActivity.isDestroyed()) {
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (importProgressText != null) {
                                                importProgressText.setText(message);
                                            }
                                        }
                                    });
                                }

                                if (imChildFile.isDirectory()) {
                                    if (imChildFile.getAbsolutePath().contains(mainActivity.getPackageName())) {
                                        // ignore application data directory
                                        break;
                                    }

                                    // Subfolders are queued for the outer loop instead of being
                                    // scanned recursively.
                                    importPaths.add(imChildFile.getAbsolutePath());

                                    continue;
                                }


                                if (CMUtil.isMovieFile(imChildFile.getName())) {
                                    CMLog.w(TAG, "Checking.... " + imChildFile.getAbsolutePath());

                                    // A movie counts only if a sibling log exists with the same
                                    // path and .LOG in place of .MOV. For example, /DCIM/A.MOV
                                    // needs /DCIM/A.LOG.
                                    File logFile = new File(imChildFile.getAbsolutePath().replace(".MOV", ".LOG"));
                                    if (!logFile.exists()) {
                                        continue;
                                    }

                                    String fullPath = imChildFile.getAbsolutePath();
                                    String fileDir = fullPath.substring(0, fullPath.lastIndexOf("/"));

                                    // The retriever reads the frame size from the container. It is
                                    // released before the checks, so it is not left open when the
                                    // file is skipped.
                                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                    retriever.setDataSource(imChildFile.getAbsolutePath());

                                    String widthText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                                    String heightText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                                    try {
                                        retriever.release();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    if (widthText == null || heightText == null) {
                                        continue;
                                    }
                                    int width = Integer.parseInt(widthText);
                                    int height = Integer.parseInt(heightText);
                                    // Only two frame sizes pass: 2880x1440 and 3840x1920. A
                                    // 1920x1080 movie fails both pairs and is skipped. For
                                    // 3840x1920 the second bracketed test is false, so the whole
                                    // condition is false and the movie is kept.
                                    if ((width != 2880 || height != 1440) && (width != 3840 || height != 1920)) {
                                        continue;
                                    }

                                    // Each directory's accepted files form one section, a list that
                                    // starts with the directory path as its header, as
                                    // RecordItemAdapter shows them. preTitle carries over between
                                    // directories.
                                    if (preTitle == null || !preTitle.equals(fileDir)) {
                                        preTitle = fileDir;

                                        // importDataList is appended on the UI thread, where the
                                        // adapter is notified.
                                        final String sectionTitle = preTitle;
                                        if (mainActivity != null && !mainActivity.isDestroyed()) {
                                            mainActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (importDataAdapter != null && importDataList != null) {
                                                        // The section starts as a new mutable list holding
                                                        // only the folder path, so later items can be
                                                        // appended to it.
                                                        importDataList.add(new ArrayList<Object>(Collections.singletonList(sectionTitle)));
                                                        importDataAdapter.notifyItemInserted(importDataList.size() - 1);
                                                    }
                                                }
                                            });

                                        }
                                    }

                                    // The movie's item, dated by its file like the photo by its EXIF date
                                    long date = imChildFile.lastModified();
                                    // onlydate is midnight of the same local day: the modification
                                    // time is formatted as yyyyMMdd and parsed back, which drops
                                    // hours, minutes and seconds. date keeps the full time.
                                    long onlydate = CMUtil.convertToLocalTimezoneDate(CMUtil.dateToStringWithLocalTimezone(new Date(date), "yyyyMMdd"), "yyyyMMdd").getTime();
                                    // getThumbnail decodes a small frame here on the worker
                                    // thread. Width and height are the checked frame size, and
                                    // where the photo item below passes EXIF latitude and
                                    // longitude, the movie passes 0 and 0.
                                    final RecordItem movieItem = new RecordItem(
                                            fullPath,
                                            CameraFolder.VIDEO,
                                            imChildFile.getName(),
                                            MediaType.MOV,
                                            imChildFile.length(),
                                            null,
                                            getThumbnail(fullPath), 0, null, 0,
                                            onlydate, date, 0,
                                            RecordMode.VIDEO, null, width, height, 0,
                                            null, 0, 0,
                                            null, 0, 0,
                                            null, 0, 0,
                                            null, false, false, true);
                                    // Posted after any header runnable for this folder. Runnables
                                    // queued from a worker run in call order, so on the UI thread
                                    // the item lands in the last section, the one for this folder.
                                    if (mainActivity != null && !mainActivity.isDestroyed()) {
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (importDataAdapter != null && importDataList != null) {
                                                    ((List<Object>) importDataList.get(importDataList.size() - 1)).add(movieItem);
                                                    // The section list grew in place, so its row is
                                                    // reported as changed rather than inserted.
                                                    importDataAdapter.notifyItemChanged(importDataList.size() - 1);
                                                }
                                            }
                                        });
                                    }
                                } else if (CMUtil.isImageFile(imChildFile.getName())) {
                                    CMLog.w(TAG, "Checking.... " + imChildFile.getAbsolutePath());

                                    String fullPath = imChildFile.getAbsolutePath();
                                    String fileDir = fullPath.substring(0, fullPath.lastIndexOf("/"));
                                    RecordItem item;
                                    long fileSize;
                                    final long bufferSize;
                                    Bitmap thumbnail;
                                    String fileName = imChildFile.getName();

                                    ExifInterface exifInterface;
                                    try {
                                        // The constructor throws IOException for a file it cannot
                                        // read. The catch below logs the exception, and the file
                                        // is left out of the list.
                                        exifInterface = new ExifInterface(imChildFile.getAbsolutePath());
                                        int width = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                                        int height = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);

                                        String dateTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                                        String exifModel = exifInterface.getAttribute(ExifInterface.TAG_MODEL);

                                        // A photo is kept only when the EXIF model contains the
                                        // expected model text, the size is exactly 7808x3904 and a
                                        // date is present. Any miss skips the file with no list
                                        // entry and no section header.
                                        if (exifModel == null || !exifModel.contains("d'Action 360 S") || width != 7808 || height != 3904 || dateTime == null) {
                                            continue;
                                        }

                                        // getFileSize returns an int, which is widened to the long
                                        // fileSize.
                                        fileSize = getFileSize(fullPath);
                                        // The embedded EXIF thumbnail is decoded for the grid, and
                                        // bufferSize keeps its byte length, or 0 when there is
                                        // none.
                                        if (exifInterface.hasThumbnail()) {
                                            bufferSize = exifInterface.getThumbnail().length;
                                            thumbnail = CMBitmapFactory.decodeByteArray(exifInterface.getThumbnail(), 0, exifInterface.getThumbnail().length);
                                        } else {
                                            bufferSize = 0;
                                            thumbnail = null;
                                        }

                                        // EXIF dates have the form yyyy:MM:dd HH:mm:ss. Removing
                                        // the colons and the space leaves the 14 digits of
                                        // yyyyMMddHHmmss, which are parsed in the local time zone.
                                        Date d = CMUtil.convertToLocalTimezoneDate(dateTime.replace(":", "").replace(" ", ""), "yyyyMMddHHmmss");
                                        long date = d.getTime();
                                        // Formatting as yyyyMMdd and parsing back cuts the capture
                                        // time to local midnight, which gives onlydate.
                                        d = CMUtil.convertToLocalTimezoneDate(CMUtil.dateToStringWithLocalTimezone(d, "yyyyMMdd"), "yyyyMMdd");
                                        long onlydate = d.getTime();

                                        float[] latLong = new float[2];
                                        // getLatLong fills the array only when GPS tags are
                                        // present. Otherwise both values stay 0.
                                        exifInterface.getLatLong(latLong);
                                        double latitude = latLong[0];
                                        double longitude = latLong[1];

                                        // Same section logic as for movies. Photos and movies from
                                        // one folder share a section as long as no other folder's
                                        // file comes between them in the scan.
                                        if (preTitle == null || !preTitle.equals(fileDir)) {
                                            preTitle = fileDir;

                                            final String sectionTitle = preTitle;
                                            if (mainActivity != null && !mainActivity.isDestroyed()) {
                                                mainActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (importDataAdapter != null && importDataList != null) {
                                                            importDataList.add(new ArrayList<Object>(Collections.singletonList(sectionTitle)));
                                                            importDataAdapter.notifyItemInserted(importDataList.size() - 1);
                                                        }
                                                    }
                                                });
                                            }
                                        }

                                        item = new RecordItem(
                                                fullPath,
                                                CameraFolder.PHOTO,
                                                fileName,
                                                MediaType.JPG,
                                                fileSize,
                                                null,
                                                thumbnail, bufferSize, null, 0,
                                                onlydate, date, 0,
                                                RecordMode.PHOTO, null, width, height, 0,
                                                null, latitude, longitude,
                                                null, 0, 0,
                                                null, 0, 0,
                                                null, false, false, true);

                                        final RecordItem addedItem = item;
                                        if (mainActivity != null && !mainActivity.isDestroyed()) {
                                            mainActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (importDataAdapter != null && importDataList != null) {
                                                        ((List<Object>) importDataList.get(importDataList.size() - 1)).add(addedItem);
                                                        importDataAdapter.notifyItemChanged(importDataList.size() - 1);
                                                    }
                                                }
                                            });
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        // Always null. Results reach the UI through the posted runnables, and
                        // onScanFinished only updates the status text.
                        return null;
                    }

                    protected void onScanProgress(String... values) {
                        super.onProgressUpdate(values);
                    }

                    protected void onScanFinished(String o) {
                        super.onPostExecute(o);

                        // AsyncTask runs onCancelled instead of onPostExecute after a cancel, so
                        // the completion message appears only after a full scan.
                        if (mainActivity != null && !mainActivity.isDestroyed()) {
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (importProgressText != null) {
                                        importProgressText.setText("チェックが完了しました。\nインポートしたいファイルを選択してください。");
                                    }
                                }
                            });
                        }
                    }
                }.execute(new String[]{"LoadImportData"});
            }
        }, 2000);
    }

    /**
     * Returns FileInputStream.available on a freshly opened stream as the size, or 0 when the file
     * cannot be opened.
     */
    private int getFileSize(final String filePath) {
        int fileSize = 0;
        try {
            FileInputStream fileInputStream = new FileInputStream(filePath);
            fileSize = fileInputStream.available();
            fileInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileSize;
    }
    /**
     * MICRO_KIND asks the platform for a small square frame. The result is null when no frame can
     * be decoded.
     */
    private Bitmap getThumbnail(final String videoPath) {
        return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND);
    }

    /**
     * Fills a 6144-byte buffer from the stream and stops at end of stream or when the buffer is
     * full, whichever comes first. The array is always returned at full length, so a 100-byte
     * stream gives 100 data bytes followed by zeros.
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        byte[] data = new byte[1024*6];
        int offset = 0;

        while(true) {
            // Each read asks only for the space still free after offset, so the buffer is never
            // overrun.
            int read = inputStream.read(data, offset, data.length - offset);
            if(read == -1) { break; }
            offset += read;
            if (offset < data.length) { continue; }
            break;
        }

        return data;
    }

    private void saveLog(RecordItem recordItem, String filepath, String logpath) {
        File file = new File(logpath);

        try {
            FileInputStream fileInputStream = new FileInputStream(file);

            BufferedReader bf = new BufferedReader(new InputStreamReader(fileInputStream));
            StringBuilder stringBuilder = new StringBuilder();
            String data;
            // readLine strips line ends, so each line is joined back with \n. The text handed to
            // GpsParser ends with a newline unless the file is empty.
            while ((data = bf.readLine()) != null) {
                stringBuilder.append(data).append("\n");
            }
            bf.close();

            // The GPS log goes to the database under the folder and name that saveFile gives it
            new GpsParser(String.valueOf(recordItem.recordMode), new File(logpath).getName(), stringBuilder.toString()).saveValidDataLog();
        } catch (IOException e) {
            // A read failure ends the method quietly. The caller still writes the movie's database
            // record afterwards.
            return;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.import_button) {
            // An empty selection does nothing.
            if (importList.size() == 0) {
                return;
            }

            importIndex = 0;
            // The task keeps this reference, so an onResume that replaces importList does not
            // change the set of items being imported.
            final ArrayList<Object> selectedList = importList;


            new AsyncTask() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    CMLog.d(TAG, "onPreExecute");

                    // onPreExecute runs on the UI thread before the worker starts, so the overlay
                    // is visible before the first progress update.
                    showImportAnimation();
                }

                @Override
                protected void onProgressUpdate(Object[] values) {
                    onImportProgress((String[])values);
                }

                @Override
                protected void onPostExecute(Object result) {
                    onImportFinished((String)result);
                }

                @Override
                protected Object doInBackground(Object[] params) {
                    return checkImportData((String[])params);
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();

                    CMLog.d(TAG, "onCancelled");

                    // cancel import animation
                    dismissImportAnimation();

                    finishByUser = true;
                    finishFragment();
                }

                protected String checkImportData(String... values) {
                    CMLog.d(TAG, "doInBackground: " + values);

                    for (int i = 0; i < selectedList.size(); i++) {
                        // The cast holds because onRecordItemClicked only ever adds RecordItems to
                        // importList.
                        RecordItem recordItem = (RecordItem) selectedList.get(i);
                        // Progress is sent as [position from 1, total, file name]. For example,
                        // the second of three items publishes {"2", "3", name}.
                        publishProgress((Object[]) new String[]{String.valueOf(i + 1), String.valueOf(selectedList.size()), recordItem.fileName});

                        // saveFile sets lastCopySucceeded, which has to be read before the next
                        // saveFile call overwrites it. A failed copy skips the log, the GPS data
                        // and the database record for that item.
                        saveFile(recordItem, recordItem.fileName, recordItem.filePath);
                        if (!lastCopySucceeded) {
                            continue;
                        }
                        // A movie also brings its .LOG file: it is copied next to the movie under
                        // its own name and then parsed for GPS data.
                        if (recordItem.mediaType == MediaType.MOV) {
                            String logPath = recordItem.filePath.replace(".MOV", ".LOG");
                            saveFile(recordItem, new File(logPath).getName(), logPath);
                            saveLog(recordItem, recordItem.filePath, logPath);
                        }

                        // The item's row, as a download of the same file gets it
                        HashMap<String, String> fileInfo = new HashMap<>();
                        // The capture time is stored in UTC with a literal T between the date and
                        // time digits, as in yyyyMMddTHHmmss.
                        fileInfo.put(FileInfo.CAPTURE_DATE, CMUtil.dateToStringWithUtcTimezone(new Date(recordItem.captureDateTime), "yyyyMMdd'T'HHmmss"));
                        fileInfo.put(FileInfo.TYPE, recordItem.mediaType.getString());
                        fileInfo.put(FileInfo.SIZE, String.valueOf(recordItem.fileSize));
                        fileInfo.put(FileInfo.WIDTH, String.valueOf(recordItem.width));
                        fileInfo.put(FileInfo.HEIGHT, String.valueOf(recordItem.height));
                        fileInfo.put(FileInfo.RECORD_MODE, recordItem.recordMode.getString());
                        fileInfo.put(FileInfo.OPERATION_MODE, "");
                        fileInfo.put(FileInfo.SHOOTING_SCENE, "");
                        // The thumbnail is stored as JPEG bytes at quality 100. With no bitmap the
                        // stored array is empty.
                        ByteArrayOutputStream thumbnail = new ByteArrayOutputStream();
                        if (recordItem.thumbnailBitmap != null) {
                            recordItem.thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 100, thumbnail);
                        }
                        // Each item opens and closes its own Realm instance on this worker thread,
                        // because Realm instances are bound to the thread that opened them.
                        Realm realm = Realm.getDefaultInstance();
                        realm.executeTransaction(new VideoManagementTransaction(recordItem.fileName,
                                CMUtil.createFilePath(recordItem.recordMode.getString(), recordItem.fileName),
                                new FileInfo(fileInfo), null, null, thumbnail.toByteArray()));
                        realm.close();
                    }

                    return null;
                }

                protected void onImportProgress(String... values) {
                    // Runs on the UI thread for each publishProgress, so it can update the
                    // overlay's views directly.
                    super.onProgressUpdate(values);

                    CMLog.d(TAG, "onProgressUpdate: " + values[0] + ", " + values[1]);

                    // Progress values are expected as [current, total, file name], all strings.
                    // The thumbnail comes from the selected item at the current position.
                    updateProgressImportInfo(values[2], ((RecordItem) selectedList.get(Integer.parseInt(values[0]) - 1)).thumbnailBitmap);
                    updateProgressImportAnimation(Double.parseDouble(values[0]), Double.parseDouble(values[1]));
                }

                protected void onImportFinished(String o) {
                    super.onPostExecute(o);

                    CMLog.d(TAG, "onPostExecute: " + o);

                    // A finished import always hides the overlay and removes the fragment, whether
                    // or not each copy succeeded.
                    dismissImportAnimation();

                    finishByUser = true;
                    finishFragment();
                }
            }.execute(new String[]{"DataImport"});
        }
    }

    /**
     * Copies the file at path to "<app data dir>/<recordMode>/<filename>" and creates the
     * directory if needed. The data dir is the saved "AppDataDirectory" setting, falling back to
     * internal storage. Failures are logged, and the outcome is kept in lastCopySucceeded.
     */
    public void saveFile(RecordItem recordItem, String filename, String path) {
        // The directory is looked up on every call, so a changed AppDataDirectory setting applies
        // from the next file onwards.
        String appDataDir = CMDataSaveUtil.getInternalStorageDirectory(App.getContext());
        appDataDir = CMDataSaveUtil.loadString(App.getContext(), "AppDataDirectory", appDataDir);
        // String.format with %s uses recordMode's toString for the folder name.
        String thumbnailDir = String.format("%s/%s", appDataDir, recordItem.recordMode);

        File file = new File(thumbnailDir, filename);

        CMLog.d(TAG, "saveFile: " + file.getAbsolutePath());

        // mkdirs also creates missing parent folders. If it fails, the failure is only logged and
        // copyFile is still called.
        if (!file.getParentFile().exists()) {
            if (file.getParentFile().mkdirs()) {
                CMLog.e(TAG, "Create new directory " + file.getParentFile());
            } else {
                CMLog.e(TAG, "Could not create new directory " + file.getParentFile());
            }
        }

        File inputFile = new File(path);
        lastCopySucceeded = CMDataSaveUtil.copyFile(inputFile, file);
        if (lastCopySucceeded) {
            CMLog.e(TAG, "Copy " + inputFile.getAbsolutePath() + " to " + file.getAbsolutePath());
        } else {
            CMLog.e(TAG, "Could not copy " + inputFile.getAbsolutePath() + " to " + file.getAbsolutePath());
        }
    }

    public void finishFragment() {
        // The slide-out exit transition is set only on API 23 and above; on older versions the
        // fragment is removed without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Slide slideout = new Slide();
            slideout.setSlideEdge(Gravity.START);
            slideout.setDuration(300);
            TransitionSet transitionSet = new TransitionSet();
            transitionSet.addTransition(slideout);
            setExitTransition(transitionSet);
        }

        FragmentManager fm = mainActivity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(DataImportFragment.this);

        // runOnCommit runs after the removal has been committed, so the target fragment's onResume
        // is called once this fragment is gone.
        ft.runOnCommit(new Runnable() {
            @Override
            public void run() {
                if (getTargetFragment() != null) {
                    getTargetFragment().onResume();
                }
            }
        });
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state, for example when a task finishes while the app is in the background.
        ft.commitAllowingStateLoss();
    }

    public void showImportAnimation() {
        // setOnClickListener marks the overlay clickable even when given a null listener, so taps
        // on it are consumed and do not reach the list underneath.
        importLayout.setVisibility(View.VISIBLE);
        importLayout.setOnClickListener(null);
    }
    public void dismissImportAnimation() {
        // The Handler binds to the calling thread, which is the UI thread when called from
        // onPostExecute or onCancelled. The 100 ms delay is longer than the 50 ms progress
        // animation, and the reset puts the bar, labels, file name and thumbnail back to their
        // starting values.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                importLayout.setVisibility(View.INVISIBLE);
                progressBar.setProgress(0);
                progressBar.setMax(100);
                progressCurrentLabel.setText("0");
                progressTotalLabel.setText("0");

                fileNameLabel.setText("");
                thumbnailImageView.setImageBitmap(null);
            }
        }, 100);
    }
    public void updateProgressImportAnimation(double current, double total) {
        // The bar is animated to the truncated value of 100*current/total, plus 1. For example, 1
        // of 4 gives 26, and 4 of 4 gives 101, which ProgressBar limits to its max of 100. total
        // is at least 1 because onClick returns on an empty selection.
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress",(int)((100 * current) / total) + 1);
        animation.setDuration(50);
        animation.setInterpolator(new LinearInterpolator());
        animation.start();

        // %.0f prints the counts with no decimals, so 3.0 shows as 3.
        progressCurrentLabel.setText(String.format(Locale.getDefault(), "%.0f", current));
        progressTotalLabel.setText(String.format(Locale.getDefault(), "%.0f", total));
    }
    public void updateProgressImportInfo(String fileName, Bitmap thumbnail) {
        fileNameLabel.setText(fileName);
        // A null thumbnail clears the image view.
        thumbnailImageView.setImageBitmap(thumbnail);
    }
}
