package jp.co.galrotra.daction360s.activity.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import io.realm.Realm;
import io.realm.RealmObject;
import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.gallery.DownloadData.DownloadItemAdapter;
import jp.co.galrotra.daction360s.database.VideoManagementTransaction;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.util.CMUtil;
import jp.co.galrotra.daction360s.util.device.FileInfo;
import jp.co.galrotra.daction360s.util.gpslog.GpsParser;

/**
 * Test helper for the tests on downloaded files: puts a camera file where the download saves it
 * (AppDataDirectory/FOLDER/00uuid.MOV|JPG, S0uuid.MOV) with the rows that it writes (through
 * GpsParser and VideoManagementTransaction), and opens the gallery's phone tab from the live view
 * (the gallery helpers of GalleryTestBase then apply).
 */
public abstract class PhoneFilesTestBase extends GalleryTestBase {

    /** Saves the camera file at cameraPath (e.g. "/VIDEO/00000101.MOV") as downloaded; returns its saved name. */
    protected String download(String cameraPath) throws IOException {
        String folder = CMUtil.getFolderName(cameraPath);
        String extension = cameraPath.substring(cameraPath.lastIndexOf('.'));
        String uuid = UUID.randomUUID().toString();
        File appData = new File(CMDataSaveUtil.loadString(App.getContext(), "AppDataDirectory",
                CMDataSaveUtil.getInternalStorageDirectory(App.getContext())), folder);
        appData.mkdirs();
        File source = new File(card, cameraPath);
        String savedName = "00" + uuid + extension;
        Files.copy(source.toPath(), new File(appData, savedName).toPath());
        String frontPath = null;
        FileInfo frontInfo = null;
        File front = new File(source.getParentFile(), "S0" + source.getName().substring(2));
        if (front.isFile()) {
            frontPath = cameraPath.replace("/00", "/S0");
            frontInfo = fileInfo(frontPath);
            Files.copy(front.toPath(), new File(appData, "S0" + uuid + extension).toPath());
        }
        File log = new File(source.getParentFile(), source.getName().replace(".MOV", ".LOG"));
        if (CMUtil.isMovieFile(cameraPath) && log.isFile()) {
            new GpsParser(folder, CMUtil.convertLogFilePath(savedName),
                    new String(Files.readAllBytes(log.toPath()), StandardCharsets.US_ASCII)).saveValidDataLog();
        }
        byte[] jpeg = cameraRequest("data=" + cameraPath + "&arg=Thumbnail");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).compress(Bitmap.CompressFormat.PNG, 100, png);
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new VideoManagementTransaction(savedName, cameraPath, fileInfo(cameraPath), frontPath, frontInfo, png.toByteArray()));
        realm.close();
        Set<String> downloaded = new HashSet<>(CMDataSaveUtil.loadStrings(App.getContext(), "DownloadFiles", new HashSet<>()));
        downloaded.add(savedName);
        CMDataSaveUtil.saveStrings(App.getContext(), "DownloadFiles", downloaded);
        return savedName;
    }

    /** The names of the files under the app's data folder (FOLDER/name), sorted. */
    protected List<String> savedFiles() throws IOException {
        return savedFiles(CMUtil.getFolderStorageDir(App.getContext()));
    }

    protected static List<String> savedFiles(File appData) throws IOException {
        try (Stream<Path> files = Files.walk(appData.toPath())) {
            return files.filter(Files::isRegularFile).map(f -> appData.toPath().relativize(f).toString()).sorted().collect(Collectors.toList());
        }
    }

    /** The number of rows of a Realm table. */
    protected static int rows(Class<? extends RealmObject> table) {
        Realm realm = Realm.getDefaultInstance();
        try {
            return realm.where(table).findAll().size();
        } finally {
            realm.close();
        }
    }

    /** The camera's GetFileInfo values of a file. */
    private FileInfo fileInfo(String cameraPath) throws IOException {
        String xml = new String(cameraRequest("cmd=GetFileInfo&arg=" + cameraPath), StandardCharsets.UTF_8);
        HashMap<String, String> values = new HashMap<>();
        Matcher value = Pattern.compile("<value name=\"([^\"]+)\">([^<]*)</value>").matcher(xml);
        while (value.find()) {
            values.put(value.group(1), value.group(2));
        }
        return new FileInfo(values);
    }

    /**
     * The app started away from the camera (it is silent): Gallery opens on the phone tab; waits
     * until the list is loaded.
     */
    protected GalleryFragment openPhoneTab() {
        camera.stop();
        launch();
        idle(1000);
        click(R.id.layout_button_gallery);
        runUntil("the phone tab lists its days", () -> phoneList() != null && phoneList().getChildCount() > 0);
        return gallery();
    }

    /** The list of days on the phone tab. */
    protected RecyclerView phoneList() {
        for (View view : CMUtil.getAllChildren(activity.getWindow().getDecorView())) {
            if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof DownloadItemAdapter) {
                return (RecyclerView) view;
            }
        }
        return null;
    }
}
