/*
 * Keeps app settings in one private SharedPreferences file named AppName, and does the app's file
 * work: copying and deleting directory trees, saving Bitmaps as JPEG files and summing file sizes.
 * The copy and delete methods have variants that keep or skip any path containing ".realm".
 * Directory copies gather files through getFileList and searchFile, then write each one through
 * copyFile. The save4SdRoot overloads chain from a Context down to a target folder, taken from the
 * saved KeyAppDataDirectory value or else the app's Documents folder. With a null context, load
 * methods return a fixed or caller default and save methods do nothing.
 */
package jp.co.galrotra.daction360s.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nonnull;

import jp.co.galrotra.daction360s.App;

/**
 * 永続化データの読み書きを担うユーティリティクラス
 */
public class CMDataSaveUtil {
    private static final String TAG = CMDataSaveUtil.class.getSimpleName();
    /**
     * Key for the chosen data root path. isInternal and save4SdRoot read it, and fall back to
     * getInternalStorageDirectory when it is unset.
     */
    public static final String KeyAppDataDirectory = "AppDataDirectory";

    /**
     * Also the SharedPreferences file name in every load and save method, so renaming it makes
     * earlier saved values unreachable.
     */
    public static final String AppName = "d'Action 360 S";
    public static final String KeyShowLocation = "ShowLocation";
    public static final String KeyShowSpeed = "ShowSpeed";

    public static final String KeyStartMessage = "StartMessage";

    public static final String KeyShowFailedMoveFileDialog = "ShowFailedMoveFileDialog";

    public static final String KeyConfirmChangeVoiceLanguage = "ConfirmChangeVoiceLanguage";
    public static final String KeyConfirmBluetoothOn = "ConfirmBluetoothOn";
    public static final String KeyConnectedFirmwareVersion = "ConnectedFirmwareVersion";

    // ファームのバージョンを保存
    public static final String KeyFirmwareVersion = "FirmwareVersion";


    // チェック済みのフォームバージョン
    public static final String KeyCheckedFirmwareVersion = "CheckedFirmwareVersion";

    // 速度単位を保存
    public static final String KeySelectedFormatSpeed = "SelectedFormatSpeed";

    // 日付表記を保存
    public static final String KeySelectedFormatDate = "SelectedFormatDate";

    // 国選択を保存
    public static final String KeySelectedCountry = "SelectedCountry";

    public static final String KeyNewFirmwareVersion = "NewFirmwareVersion";

    public static final String KeyNewFirmwareVersionString = "NewFirmwareVersionString";

    public static final String KeyNewFirmwareDetailString = "NewFirmwareDetailString";

    public static final String KeyNewFirmwareUrlString = "NewFirmwareUrlString";

    // ダウンロード済みのファイル一覧に使用
    public static final String KeyDownloadFiles = "DownloadFiles";

    // The camera's address and HTTP port (XcHttpClient.getAddress, getPort)
    public static final String KeyCameraAddress = "CameraAddress";

    public static final String KeyCameraPort = "CameraPort";

    /**
     * Tests the whole absolute path, not just the name, so a file inside a folder whose name
     * contains ".realm" also counts as a realm file.
     */
    private static boolean checkRealmFile(File file) {
        if (file.getAbsolutePath().contains(".realm")) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * ディレクトリ複製をおこなう。
     *
     * @param srcPath  ファイルコピー元ディレクトリ
     * @param destPath ファイルコピー先ディレクトリ
     * @return 結果（true:成功 false:失敗）
     */
    public static boolean copyDirectory(String srcPath, String destPath) {
        // Starts true and turns false only when copyFile fails. Files whose parent folder cannot
        // be made are skipped without changing it.
        boolean result = true;

        File destDir = new File(destPath);
        // mkdir makes only the last level; the per-file mkdirs below still creates any missing
        // parents.
        if (!destDir.exists()) {

            if (destDir.mkdir()) {
                CMLog.d(TAG, "mkdirs: " + destDir.getAbsolutePath());
            }
        }

        // ディレクトリ内のファイル一覧を取得
        List<File> files = getFileList(new File(srcPath));
        // srcPath must be an existing directory, because getFileList returns null otherwise and
        // size() then throws NullPointerException. Each file keeps its path under srcPath: with
        // srcPath "/a", destPath "/d" and file "/a/b/c.jpg", replace gives "/b/c.jpg" and the
        // target "/d//b/c.jpg", which File treats as "/d/b/c.jpg".
        for (int intLoop = 0; intLoop < files.size(); intLoop++) {
            // コピー元ファイルをセット
            File srcFile = files.get(intLoop);

            // コピー先ファイルをセット
            File destFile = new File(destDir + "/" + files.get(intLoop).toString().replace(srcPath, ""));

            // ディレクトリが存在しない場合は、作成
            File destFileParent = destFile.getParentFile();
            if (destFileParent.exists() || destFileParent.mkdirs()) {
                if (copyFile(srcFile, destFile)) {
                    CMLog.d(TAG, "file copy: " + srcFile.getAbsolutePath() + " >>> " + destFile.getAbsolutePath());
                } else {
                    CMLog.d(TAG, "failed file copy: " + srcFile.getAbsolutePath() + " >>> " + destFile.getAbsolutePath());
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * ディレクトリ複製をおこなう。//realmファイル以外
     *
     * @param srcPath  ファイルコピー元ディレクトリ
     * @param destPath ファイルコピー先ディレクトリ
     * @return 結果（true:成功 false:失敗）
     */
    public static boolean copyDirectoryExceptionRealmFiles(String srcPath, String destPath) {
        // Same walk as copyDirectory, but source files with ".realm" in their path are left out
        // and do not affect the result.
        boolean result = true;

        File destDir = new File(destPath);
        if (!destDir.exists()) {

            if (destDir.mkdir()) {
                CMLog.d(TAG, "mkdirs: " + destDir.getAbsolutePath());
            }
        }

        // ディレクトリ内のファイル一覧を取得
        List<File> files = getFileList(new File(srcPath));
        for (int intLoop = 0; intLoop < files.size(); intLoop++) {
            // コピー元ファイルをセット
            File srcFile = files.get(intLoop);

            // コピー先ファイルをセット
            File destFile = new File(destDir + "/" + files.get(intLoop).toString().replace(srcPath, ""));

            // ディレクトリが存在しない場合は、作成
            File destFileParent = destFile.getParentFile();
            if (destFileParent.exists() || destFileParent.mkdirs()) {

                // Parent folders are made before this check, so a skipped realm file can still
                // leave an empty folder in the destination.
                if (!srcFile.toString().contains(".realm")) {

                    if (copyFile(srcFile, destFile)) {
                        CMLog.d(TAG, "file copy: " + srcFile.getAbsolutePath() + " >>> " + destFile.getAbsolutePath());
                    } else {
                        CMLog.d(TAG, "failed file copy: " + srcFile.getAbsolutePath() + " >>> " + destFile.getAbsolutePath());
                        result = false;
                    }

                }
            }
        }
        return result;
    }

    /**
     * ディレクトリ複製(realmファイルのみコピーする)
     */
    public static boolean copyDirectoryOnlyRealmFiles(String srcDirectory, String desDirecory) {
        File srcDirectoryFile = new File(srcDirectory);
        // listFiles returns null when srcDirectory is not a readable directory, and the loop would
        // then throw NullPointerException.
        File[] backupFiles = srcDirectoryFile.listFiles();
        for (File backupFile : backupFiles) {

            // The first child whose name contains "BACKUP" decides the result. Its files are
            // gathered recursively and copied flat into desDirecory by bare name, and the
            // remaining children are not looked at.
            if (backupFile.getName().contains("BACKUP")) {

                List<File> files = getFileList(backupFile);
                if (!copyFileInDirectory(files, desDirecory)) {
                    CMLog.d("debug170", "copyRealm failed");
                    return false;
                }

                CMLog.d("debug170", "copyRealm success");
                return true;
            }
        }

        // Without a BACKUP child, the direct children whose path contains ".realm" are copied
        // instead; these may be files or folders.
        List<File> files = new ArrayList<>();

        for (File file : backupFiles) {

            if (file.getAbsolutePath().contains(".realm")) {
                files.add(file);

            }
        }

        // Finding nothing to copy counts as failure.
        if (files.isEmpty()) {
            CMLog.d("debug170", "copyRealm failed");
            return false;
        }

        if (!copyFileInDirectory(files, desDirecory)) {
            CMLog.d("debug170", "copyRealm failed");
            return false;
        }
        CMLog.d("debug170", "copyRealm success");
        return true;


    }

    /**
     * Copies each entry into desDirectory under its bare name: files via copyFile, folders via
     * copyDirectory. It stops at the first failure, keeping whatever was already copied. Entries
     * that are neither file nor folder are skipped, and an empty list returns true. desDirectory
     * is not created here, so copyFile fails when it is missing.
     */
    public static boolean copyFileInDirectory(List<File> srcfiles, String desDirectory) {


        for (File srcFile : srcfiles) {

            if (srcFile.isFile()) {

                if (copyFile(srcFile, new File(desDirectory + "/" + srcFile.getName()))) {
                    CMLog.d("debug170", "copyFile success: " + srcFile.getName());
                } else {
                    CMLog.d("debug170", "copyFile failed : " + srcFile.getName());
                    return false;
                }


            } else if (srcFile.isDirectory()) {

                if (copyDirectory(srcFile.getAbsolutePath(), desDirectory + "/" + srcFile.getName())) {
                    CMLog.d("debug170", "copyDirectory success: " + srcFile.getName());
                } else {
                    CMLog.d("debug170", "copyDirectory failed : " + srcFile.getName());
                    return false;
                }
            }

        }

        return true;
    }


    /**
     * ディレクトリ削除をおこなう。
     *
     * @param deletePath 削除するディレクトリのパス
     */
    public static void deleteDirectory(String deletePath) {
        // Removes the folder itself along with everything under it; a missing path does nothing.
        File file = new File(deletePath);
        recursiveDeleteFile(file);
    }

    /**
     * ディレクトリ削除をおこなう(realmファイルじゃない場合削除する)
     */
    public static void deleteDirectoryExceptionRealmFiles(String deletePath) {

        File file = new File(deletePath);
        // Only direct children are filtered by path, and the top folder itself stays. A non-realm
        // child folder is deleted whole, including any realm files nested in it. listFiles gives
        // null for a missing folder, so deletePath must exist.
        File[] files = file.listFiles();

        for (int i = 0; i < files.length; i++) {


            File file1 = new File(files[i].getAbsolutePath());

            if (!file1.getAbsolutePath().contains(".realm")) {

                recursiveDeleteFile(file1);
            }

        }
    }

    /**
     * realmファイルのみ削除する
     * (パス自体がrealmならそれを削除し、そうでなければ直下のrealmファイルを削除する)
     */
    public static void deleteDirectoryOnlyRealmFiles(String deletePath) {
        File file = new File(deletePath);
        // Because the check is on the full path, a deletePath lying inside a ".realm" folder is
        // deleted outright, whatever its own name.
        if (checkRealmFile(file)) {
            CMLog.d(TAG, "realmディレクトリ削除");
            deleteRealmFile(file);
        } else {
            CMLog.d(TAG, "ディレクトリをチェックして、中にあるrealmファイル削除");
            deleteOnlyRealmFiles(file);
        }
    }

    private static void deleteOnlyRealmFiles(File directory) {
        // Looks one level down only, so realm files inside non-realm subfolders stay.
        for (File child : directory.listFiles()) {
            deleteRealmFile(new File(child.getAbsolutePath()));
        }
    }

    /**
     * Guards recursiveDeleteFile so a non-matching path is left alone; a matching folder goes with
     * all its contents.
     */
    private static void deleteRealmFile(File file) {
        if (checkRealmFile(file)) {
            recursiveDeleteFile(file);
        }
    }


    /**
     * ファイル・ディレクトリの再帰削除をおこなう
     *
     * @param file 対象ファイル・ディレクトリ
     */
    private static void recursiveDeleteFile(File file) {

        // 存在しないファイルを指定された場合、何もしない
        if (!file.exists()) {
            return;
        }

        // Children go first because File.delete fails on a folder that is not empty. A failed
        // delete is only logged, and the method gives callers no result.
        if (file.isDirectory()) {
            // ディレクトリの場合、配下のファイル・ディレクトリも再帰削除する
            for (File child : file.listFiles()) {
                recursiveDeleteFile(child);
            }
        }
        if (file.delete()) {
            CMLog.d(TAG, "Delete: " + file.getAbsolutePath());
        } else {
            CMLog.d(TAG, "Could not delete: " + file.getAbsolutePath());
        }
    }

    /**
     * Passes no subfolder name, so the image is written straight into the data root. Returns null
     * for a null context.
     */
    public static File save4SdRoot(final Context context, Bitmap image) throws IOException {
        if (null == context) {
            return null;
        }

        return save4SdRoot(context, image, "");
    }

    /**
     * ストレージディレクトリのパスを取得する
     *
     * @param context アプリケーションコンテキスト
     * @return ストレージディレクトリパス
     */
    public static String getInternalStorageDirectory(Context context) {
        if (context == null) {
            return null;
        }

        // getExternalFilesDir can return null when shared storage is unavailable, and that null is
        // passed on to the caller.
        File rootPath = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        return rootPath != null ? rootPath.getAbsolutePath() : null;
    }

    /**
     * True when the saved data root equals the Documents folder, including when nothing was saved
     * and the default is used. When that folder's path is null, the result is false.
     */
    public static boolean isInternal() {
        String internal = getInternalStorageDirectory(App.getContext());
        String s = loadString(App.getContext(), KeyAppDataDirectory, internal);
        return s != null && s.equals(internal);
    }

    /**
     * Returns defValue both for a null context and for a missing key.
     */
    public static String loadString(Context context, String key, String defValue) {
        if (context == null) {
            return defValue;
        }

        SharedPreferences preferences = context.getSharedPreferences(AppName, Context.MODE_PRIVATE);
        return preferences.getString(key, defValue);
    }

    /**
     * bitmapイメージを画像ファイルとしてストレージに保存する
     */
    public static File save4SdRoot(final Context context, Bitmap image, final String directoryName) throws IOException {
        if (null == context) {
            return null;
        }

        // directoryName is appended with no separator, so it needs a leading slash: root
        // "/x/Documents" with "/Shots" gives "/x/Documents/Shots".
        final String externalDocumentRoot =
                loadString(
                        context,
                        KeyAppDataDirectory,
                        getInternalStorageDirectory(context));
        File directory = new File(externalDocumentRoot + directoryName);
        return save4SdRoot(context, image, directory);
    }

    /**
     * bitmapイメージを画像ファイルとしてストレージに保存する
     */
    public static File save4SdRoot(final Context context, Bitmap image, File directory)
            throws IOException {
        // The mkdirs result is ignored. If the folder cannot be made, the FileOutputStream below
        // throws and the IOException reaches the caller.
        if (!directory.exists()) {
            directory.mkdirs();
        }

        Date mDate = new Date();
        // Names have one-second resolution, so two saves into the same folder within one second
        // share a name and the later one overwrites the earlier.
        SimpleDateFormat fileNameDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String fileNameStr = fileNameDate.format(mDate) + ".JPG";

        File file = new File(directory, fileNameStr);

        FileOutputStream astream = new FileOutputStream(file);
        // Quality 100 is the top JPEG setting.
        image.compress(Bitmap.CompressFormat.JPEG, 100, astream);

        astream.close();

        return file;
    }

    /**
     * Same as the timestamp version but with a caller-chosen name, used as given with no extension
     * added. An existing file of that name is overwritten.
     */
    public static File save4SdRoot(final Context context, Bitmap image, File directory, String fileName) throws IOException {
        if (!directory.exists()) {
            directory.mkdirs();
        }


        File file = new File(directory, fileName);

        FileOutputStream astream = new FileOutputStream(file);
        image.compress(Bitmap.CompressFormat.JPEG, 100, astream);

        astream.close();

        return file;
    }

    @TargetApi(21)
    @Nonnull
    public static List<String> getExternalStorageDirectories(Context context) {
        // Never null: an empty list means no removable volume with an app folder is available.
        List<String> results = new ArrayList<>();
        // getExternalFilesDirs gives one entry per volume and may hold null for a volume that is
        // not available, hence the skip below.
        File[] externalDirs = context.getExternalFilesDirs(null);
        for (File file : externalDirs) {
            if (file == null) {
                continue;
            }
            String path = file.getAbsolutePath();
            // Only removable volumes count; each entry is the app's folder on that volume with
            // "/Documents" appended, made like getExternalFilesDir makes the internal one.
            if (Environment.isExternalStorageRemovable(file) && !results.contains(path)) {
                results.add(path + "/" + Environment.DIRECTORY_DOCUMENTS);
                // Creates the Documents folder so the returned path can be used at once; the
                // mkdirs result is not checked.
                new File(file, Environment.DIRECTORY_DOCUMENTS).mkdirs();
            }
        }
        return results;
    }

    /**
     * Also creates the Documents folders as a side effect of the lookup.
     */
    public static boolean isNoneExternalStorage(Context context) {
        List<String> directories = getExternalStorageDirectories(context);
        return directories.isEmpty();
    }

    /**
     * -1 stands for both a null context and a missing key, so a stored -1 cannot be told apart
     * from no value.
     */
    public static int loadInteger(Context context, String key) {
        if (context == null) {
            return -1;
        }

        SharedPreferences preferences = context.getSharedPreferences(AppName, Context.MODE_PRIVATE);
        return preferences.getInt(key, -1);
    }

    /**
     * Hands back the caller's set for a null context or a missing key.
     */
    public static Set<String> loadStrings(Context context, String key, Set<String> set) {
        if (context == null) {
            return set;
        }

        SharedPreferences preferences = context.getSharedPreferences(AppName, Context.MODE_PRIVATE);
        return preferences.getStringSet(key, set);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * following loadString already sees the value.
     */
    public static void saveString(Context context, String key, String value) {
        if (context == null) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(AppName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void saveInteger(Context context, String key, int value) {
        if (context == null) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(AppName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void saveStrings(Context context, String key, Set<String> value) {
        if (context == null) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(AppName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(key, value);
        editor.apply();
    }

    public static void saveLong(Context context, String key, long value) {
        if (context == null) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(AppName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        if (context == null) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(AppName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Same -1 convention as loadInteger.
     */
    public static long loadLong(Context context, String key) {
        if (context == null) {
            return -1;
        }

        SharedPreferences preferences = context.getSharedPreferences(AppName, Context.MODE_PRIVATE);
        return preferences.getLong(key, -1);
    }

    /**
     * Returns false for a null context or a missing key, so a stored false looks the same as no
     * value.
     */
    public static boolean loadBoolean(Context context, String key) {
        if (context == null) {
            return false;
        }

        SharedPreferences preferences = context.getSharedPreferences(AppName, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }

    /**
     * Depth-first, and only files are added, never folder entries, so empty folders are not
     * reproduced by the copy methods.
     */
    private static void searchFile(File[] list, List<File> arrayList) {
        for (File f : list) {
            if (f.isDirectory()) {
                // フォルダなら再帰的に再び探す。
                searchFile(f.listFiles(), arrayList);
            } else {
                // ファイルの場合。
                arrayList.add(f);
            }
        }
    }

    /**
     * ディレクトリ内のファイル一覧を取得
     */
    private static List<File> getFileList(File pathName) {

        // Returns null for a null path or a non-folder, and an empty list for an empty folder.
        List<File> files = new ArrayList<>();

        if (pathName != null && pathName.isDirectory()) {
            searchFile(pathName.listFiles(), files);
        } else {
            return null;
        }

        return files;
    }

    /**
     * ファイル複製をおこなう。
     *
     * @param srcFile  ファイルコピー元
     * @param destFile ファイルコピー先
     * @return 結果（true:成功 false:失敗）
     */
    public static boolean copyFile(File srcFile, File destFile) {
        // FileOutputStream creates or truncates destFile, and its parent folder must already
        // exist.
        FileChannel src = null;
        FileChannel dest = null;

        try {
            src = new FileInputStream(srcFile).getChannel();
            dest = new FileOutputStream(destFile).getChannel();

            //転送
            long total = src.size();
            long position = 0;
            // transferTo may move fewer bytes than asked, so the loop resumes at the new position.
            // For a 10000-byte file, a first call moving 6000 bytes leads to a second call asking
            // for the remaining 4000 from position 6000.
            while (position < total) {
                long transferred = src.transferTo(position, total - position, dest);
                if (transferred <= 0) {
                    // The source ended early, so the copy is incomplete.
                    return false;
                }
                position += transferred;
            }

        } catch (IOException e) {
            e.printStackTrace();
            return false;

        } finally {
            // Each close has its own try, so a failure closing src still lets dest be closed. On
            // the early return false the finally block still runs, and destFile stays partly
            // written.
            try {
                if (src != null) {
                    src.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (dest != null) {
                    dest.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;

    }

    /**
     * ディレクトリ容量を取得する
     *
     * @param dir ディレクトリ
     * @return 容量（Byte）
     */
    public static long getDirectorySize(File dir) {
        // Adds the lengths of all files below dir recursively. A plain file gives its own size,
        // and a folder that cannot be listed adds 0.
        long size = 0;

        if (dir.isDirectory()) {

            File[] files = dir.listFiles();
            if (files == null) return 0;
            for (File file : files) {
                if (file.isDirectory()) {
                    size += getDirectorySize(file);
                } else {
                    size += getFileSize(file);
                }
            }
        } else {
            size += getFileSize(dir);
        }

        return size;
    }

    /**
     * ファイル容量を取得する
     *
     * @param file ファイル
     * @return 容量（Byte）
     */
    public static long getFileSize(File file) {
        // Returns 0 for anything that is not a regular file. The stream is opened only as a check,
        // so a file that cannot be opened also yields 0 instead of its length.
        long size = 0;

        if (!file.isFile()) {
            return 0;
        }

        FileInputStream fi = null;

        try {
            fi = new FileInputStream(file);
            size = file.length();

        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return size;
    }

    /**
     * 画像を外部ストレージに保存
     */
    public void saveBitmapToAlbum(final Context context, Bitmap image) throws IOException {

        // SDカードフォルダを取得
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/d'Action 360 S/");
        // Unlike the rest of the class, this method needs an instance. It writes to a fixed folder
        // at the top of shared external storage, and mkdir makes only that last level. A
        // SecurityException is printed and rethrown.
        try {
            // フォルダ作成
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            throw e;
        }

        // 画像保存パス
        Date mDate = new Date();
        // Same one-second naming as save4SdRoot but with an underscore between date and time, so
        // two saves in one second collide the same way.
        SimpleDateFormat fileNameDate = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String fileName = fileNameDate.format(mDate) + ".JPG";
        String AttachName = file.getAbsolutePath() + "/" + fileName;

        // ファイル保存
        try {
            FileOutputStream outputStream = new FileOutputStream(AttachName);
            // finally closes the stream even when compress throws, and the IOException is printed
            // and rethrown to the caller.
            try {
                image.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

                outputStream.flush();
            } finally {
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        // Registers the saved file with MediaStore by its absolute path in the DATA column, so
        // gallery apps can list it. The returned Uri is not used.
        ContentValues values = new ContentValues();
        ContentResolver contentResolver = context.getContentResolver();

        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.TITLE, fileName);
        values.put(MediaStore.Images.Media.DATA, AttachName);
        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
