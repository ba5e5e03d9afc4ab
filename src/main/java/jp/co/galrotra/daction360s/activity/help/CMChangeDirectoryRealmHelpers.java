/*
 * Moves the app's video, GPS log and gallery records between the default Realm and plain Info
 * copies, and copies every video and GPS record from a Realm file in another directory into the
 * default one. Each method opens its own Realm instance, does its work inside one write
 * transaction and closes the instance before returning. The returned Info objects stay usable
 * after the close, while the RealmResults they were built from would not. Lookup methods also keep
 * their result in static fields, which each call first resets to null. The isInternal column tells
 * which save location a video record belongs to, and queries compare it with
 * CMDataSaveUtil.isInternal().
 */
package jp.co.galrotra.daction360s.activity.help;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.database.CMRealm;
import jp.co.galrotra.daction360s.database.GalleryManageData;
import jp.co.galrotra.daction360s.database.GpsLogData;
import jp.co.galrotra.daction360s.database.GpsLogManagementData;
import jp.co.galrotra.daction360s.database.tVideoManagement;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.CMUtil;

/**
 * ****************************************************************************************************
 * File: CMChangeDirectoryRealmHelpers.java
 * Description: 保存場所変更のRealm操作用共有クレス
 * ****************************************************************************************************
 */
public class  CMChangeDirectoryRealmHelpers {
    /**
     * Log tag passed to CMLog.d by the insert methods.
     */
    private static final String TAG = CMChangeDirectoryRealmHelpers.class.getSimpleName();

    /**
     * These static fields hold the last lookup result. When a lookup finds no record, its method
     * returns null.
     */
    static ChangeAppDataDirectoryDataInfo cachedVideoManagementInfo;
    /**
     * Written only by findVideoManagementByName.
     */
    private static ChangeAppDataDirectoryDataInfo videoManagementDataInfo;
    /**
     * Written only by findGpsLogManagementDataByName.
     */
    private static GpsLogManagementDataInfo gpsLogManagementDataInfo;
    /**
     * Written only by findAllGalleryManageData.
     */
    private static GalleryManageDataInfo[] galleryManageDataInfo;
    /**
     * Written only by findGpsLogDataByName.
     */
    private static GpsLogDataInfo[] gpsLogDataInfo;

    /**
     * Extracts all records from external Realm and saves internal Realm. Internal Realm open at
     * thread-local.
     *
     * @param realmDirectoryPath external Realm directory path
     */
    public static void copyRealmVideoDataFromExternal(String realmDirectoryPath) {
        // Both instances must be closed, which the finally block below does even when a query or
        // insert throws.
        Realm realm = Realm.getDefaultInstance();
        // Opens the external file with the default schema version and migration, so an older
        // external file is migrated before it is read.
        Realm externalRealm = getConfigurationRealm(realmDirectoryPath);
        try {
            // Query all records exist in external Realm.
            realm.beginTransaction();
            // The external Realm also needs a write transaction, because setInternal below changes
            // managed objects that belong to it.
            externalRealm.beginTransaction();

            RealmResults<tVideoManagement> results = externalRealm.where(tVideoManagement.class)
                    .findAll();
            for (tVideoManagement tvm : results) {
                // Marks the record as external before it is copied; the same change is also
                // written to the external file when its transaction commits.
                tvm.setInternal(false);
                // insert writes a copy of the external row into the default Realm; the external
                // row stays where it is.
                realm.insert(tvm);
            }

            RealmResults<GpsLogManagementData> gpsLogResults = externalRealm.where(GpsLogManagementData.class)
                    .findAll();
            for (GpsLogManagementData gpsLog : gpsLogResults) {
                realm.insert(gpsLog);
            }

            RealmResults<GpsLogData> gpsLogDataResults = externalRealm.where(GpsLogData.class)
                    .findAll();
            for (GpsLogData gpsLogData : gpsLogDataResults) {
                realm.insert(gpsLogData);
            }

            // The default Realm commits first, so its new rows are kept even if the external
            // commit that follows throws.
            realm.commitTransaction();
            externalRealm.commitTransaction();
        } finally {
            realm.close();
            externalRealm.close();
        }
    }

    /**
     * Copies every GalleryManageData row into an array, in result order. It returns null, not an
     * empty array, when the table has no rows.
     */
    public static GalleryManageDataInfo[] findAllGalleryManageData(){
        Realm realm = getDefaultRealm();
        realm.beginTransaction();

        RealmResults<GalleryManageData> results = realm.where(GalleryManageData.class).findAll();
        // Resetting first means an empty table gives null instead of the array from the previous
        // call.
        galleryManageDataInfo = null;
        if(results.size() != 0){
            galleryManageDataInfo = new GalleryManageDataInfo[results.size()];
            int i = 0;
            for (GalleryManageData data : results){
                galleryManageDataInfo[i] = new GalleryManageDataInfo(data);
                i++;
            }
        }

        realm.commitTransaction();
        realm.close();
        return galleryManageDataInfo;
    }

    /**
     * Builds a stem from originFileName and matches GpsLogData rows whose fileName contains that
     * stem anywhere. For example "A001(1).MP4" gives the stem "A001", which also matches "A0010".
     * It returns null when nothing matches.
     */
    public static GpsLogDataInfo[] findGpsLogDataByName(String originFileName, String targetFolderName) {
        Realm realm = getDefaultRealm();
        realm.beginTransaction();

        String fileName = CMChangeDirectorySysHelpers.getFileNameWithoutExtension(originFileName);
        RealmResults<GpsLogData> results = realm.where(GpsLogData.class)
                .contains("fileName", fileName)
                .findAll();

        // The results stay readable after the commit until the realm is closed, so the copy loop
        // must finish before the close below.
        realm.commitTransaction();
        gpsLogDataInfo = null;
        if(results.size() != 0){
            gpsLogDataInfo = new GpsLogDataInfo[results.size()];
            int i = 0;
            for (GpsLogData data : results){
                gpsLogDataInfo[i] = new GpsLogDataInfo(data);
                gpsLogDataInfo[i].fileName = targetFolderName;
                i++;
            }
        }
        realm.close();
        return gpsLogDataInfo;
    }

    /**
     * Uses the same stem rule as findGpsLogDataByName, but on gpsLogfileName, and copies only the
     * first match. It returns null when nothing matches.
     */
    public static GpsLogManagementDataInfo findGpsLogManagementDataByName(String originFileName) {
        Realm realm = getDefaultRealm();
        realm.beginTransaction();

        String gpsFileName = CMChangeDirectorySysHelpers.getFileNameWithoutExtension(originFileName);
        RealmResults<GpsLogManagementData> results = realm.where(GpsLogManagementData.class)
                .contains("gpsLogfileName", gpsFileName)
                .findAll();
        realm.commitTransaction();

        gpsLogManagementDataInfo = null;
        if(results.size() != 0){
            gpsLogManagementDataInfo = new GpsLogManagementDataInfo(results.get(0));
        }
        realm.close();

        return gpsLogManagementDataInfo;
    }

    /**
     * Unlike the stem lookups above, this needs an exact, full fileName match, extension included.
     * Only the first match is copied; with no match, the result is null.
     */
    public static ChangeAppDataDirectoryDataInfo findVideoManagementByName(String originFileName) {
        Realm realm = getDefaultRealm();
        realm.beginTransaction();

        RealmResults<tVideoManagement> results = realm.where(tVideoManagement.class)
                .equalTo("fileName", originFileName)
                .findAll();
        realm.commitTransaction();
        videoManagementDataInfo = null;
        if(results.size() != 0){
            videoManagementDataInfo = new ChangeAppDataDirectoryDataInfo(results.get(0));
        }
        realm.close();
        return videoManagementDataInfo;
    }

    /**
     * Lists the fileName of every video record, whichever location it belongs to. A duplicate name
     * appears once per record, and no records give an empty list.
     */
    public static List<String> getAllExistFileNames() {
        ArrayList<String> fileNameList = new ArrayList<>();
        Realm currentRealm = Realm.getDefaultInstance();
        currentRealm.beginTransaction();
        RealmResults<tVideoManagement> originResults = currentRealm.where(tVideoManagement.class).findAll();
        for (tVideoManagement vm : originResults) {
            fileNameList.add(vm.getFileName());
        }
        currentRealm.commitTransaction();
        currentRealm.close();
        return fileNameList;
    }

    /**
    * Returns the file names of the videos stored in the current save location.
    * */
    public static List<String> getAllExistFileNamesExceptionRealmFiles() {
        ArrayList<String> fileNameList = new ArrayList<>();
        Realm currentRealm = Realm.getDefaultInstance();
        currentRealm.beginTransaction();
        // For example, when isInternal() is true, only records marked internal are listed.
        RealmResults<tVideoManagement> originResults = currentRealm.where(tVideoManagement.class).equalTo("isInternal", CMDataSaveUtil.isInternal()).findAll();
        for (tVideoManagement vm : originResults) {
            fileNameList.add(vm.getFileName());
        }
        currentRealm.commitTransaction();
        currentRealm.close();
        return fileNameList;
    }

    /**
     * Returns the file names of the videos stored in the other save location.
     */
    public static List<String> getAllExistFileNamesInDestinationRealm(String destinationRealmPath) {
        ArrayList<String> fileNameList = new ArrayList<>();
        Realm currentRealm = Realm.getDefaultInstance();
        currentRealm.beginTransaction();
        // Reads the default Realm and keeps the records whose flag is the opposite of the current
        // setting.
        RealmResults<tVideoManagement> originResults = currentRealm.where(tVideoManagement.class)
            .equalTo("isInternal", !CMDataSaveUtil.isInternal())
            .findAll();
        for (tVideoManagement vm : originResults) {
            fileNameList.add(vm.getFileName());
        }
        currentRealm.commitTransaction();
        currentRealm.close();
        return fileNameList;
    }

    /**
     * Builds a configuration for a Realm file in folderName whose name is the app label plus
     * ".realm"; for example, the label "App" gives "App.realm". The caller owns the returned
     * instance and must close it.
     */
    private static Realm getConfigurationRealm(String folderName) {
        RealmConfiguration config = Realm.getDefaultConfiguration();
        RealmConfiguration externalConfig = new RealmConfiguration.Builder()
                .directory(new File(folderName))
                .schemaVersion(CMRealm.getSchemaVersion())
                .name(App.getContext().getApplicationInfo().loadLabel(
                        App.getContext().getPackageManager()).toString() + ".realm")
                .migration(config.getMigration())
                .build();
        return Realm.getInstance(externalConfig);
    }

    /**
     * Returns a thread-local instance that the caller must close.
     */
    private static Realm getDefaultRealm(){
        return Realm.getDefaultInstance();
    }

    /**
     * Copies the first video record whose folderName equals startFolderName into
     * cachedVideoManagementInfo. Of the cache fields, only that one is package-visible.
     */
    public static ChangeAppDataDirectoryDataInfo getVideoManagementDataByFolderName(String traceId, String startFolderName) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        // Takes the first record stored for this folder name. If there is none, null is returned.
        tVideoManagement videoManagement = realm.where(tVideoManagement.class)
                .equalTo("folderName", startFolderName)
                .findFirst();
        realm.commitTransaction();

        // Reset so a miss returns null rather than the previous call's record.
        cachedVideoManagementInfo = null;
        if(videoManagement != null) {
            cachedVideoManagementInfo = new ChangeAppDataDirectoryDataInfo(videoManagement);
            CMLog.d(TAG, "ChangeAppDataDirectoryDataInfo: close");
        }
        realm.close();

        return cachedVideoManagementInfo;
    }

    /**
     * Adds the given GalleryManageData records.
     */
    public static void insertRealmGalleryManageData(GalleryManageDataInfo[] galleryDataInfos) throws DC5000RealmException {
        Realm realm = Realm.getDefaultInstance();
        CMLog.d(TAG, "insertRealmGpsLogManagementData: executeTransaction");

        // Each info becomes a new row holding only date and label. If an insert throws
        // IllegalStateException, the whole transaction is cancelled and the realm closed before
        // rethrowing, so no row from this call is kept.
        realm.beginTransaction();
        try{
            for(GalleryManageDataInfo info : galleryDataInfos){
                GalleryManageData data = new GalleryManageData();
                data.setDate(info.date);
                data.setLabel(info.label);
                realm.insert(data);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            realm.cancelTransaction();
            realm.close();
            throw new DC5000RealmException();
        }
        realm.commitTransaction();
        realm.close();

        CMLog.d(TAG, "saveValidGpsLogData: close");
    }

    /**
     * Each row gets a new random primary key; the primaryKey of the info is not read. A failed
     * insert cancels the whole transaction, which drops the rows already inserted by this call.
     */
    public static void insertRealmGpsLogData(GpsLogDataInfo[] dataList) throws DC5000RealmException {
        Realm realm = Realm.getDefaultInstance();
        CMLog.d(TAG, "insertRealmGpsLogManagementData: executeTransaction");

        realm.beginTransaction();
        for(GpsLogDataInfo info : dataList){
            GpsLogData data = new GpsLogData();
            data.setPrimaryKey(UUID.randomUUID().toString());
            data.setLatitude(info.latitude);
            data.setLongitude(info.longitude);
            data.setGpsReceptionTime(info.gpsReceptionTime);
            data.setSpeed(info.speed);
            data.setCourse(info.course);
            data.setState(info.state);
            data.setTalkerId(info.talkerId);
            data.setFileName(info.fileName);
            data.setFolderName(info.folderName);
            data.setDistance(info.distance);
            try{
                realm.insert(data);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                realm.cancelTransaction();
                realm.close();
                throw new DC5000RealmException();
            }
        }

        realm.commitTransaction();
        realm.close();

        CMLog.d(TAG, "saveValidGpsLogData: close");
    }

    /**
     * Adds one information line of video with a new primary key and the opposite save location.
     */
    public static void insertRealmVideoManagement(ChangeAppDataDirectoryDataInfo data) throws DC5000RealmException {
        // The finally block below always closes this instance, and it cancels the transaction on
        // any failure path.
        Realm realm = Realm.getDefaultInstance();
        CMLog.d(TAG, "insertVideoManagement: executeTransaction");

        realm.beginTransaction();
        try {
            tVideoManagement vm = new tVideoManagement();
            vm.setPrimaryKey(UUID.randomUUID().toString());
            vm.setOriginalFilePath(data.originalFilePath);
            vm.setFolderName(data.folderName);
            vm.setFileName(data.fileName);
            vm.setWidth(data.width);
            vm.setHeight(data.height);
            vm.setType(data.type);
            vm.setFileSize(data.fileSize);
            vm.setThumbnailData(data.thumbnailData);
            vm.setThumbnailWidth(data.thumbnailWidth);
            vm.setThumbnailHeight(data.thumbnailHeight);
            vm.setCenterRecFileName(data.centerRecFileName);
            vm.setCenterRecFileSize(data.centerRecFileSize);
            vm.setCaptureDateTime(data.captureDateTime);
            vm.setRecordTime(data.recordTime);
            vm.setRecordMode(data.recordMode);
            vm.setOperationMode(data.operationMode);
            vm.setTriggerAcceleration(data.triggerAcceleration);
            vm.setTriggerList(data.triggerList);
            vm.setLatitude(data.latitude);
            vm.setLongitude(data.longitude);
            vm.setScene(data.scene);
            vm.setRecNo(data.recNo);
            vm.setDriveNo(data.driveNo);
            vm.setOrientation(data.orientation);
            vm.setWdr(data.wdr);
            vm.setIso(data.iso);
            vm.setShutter(data.shutter);
            vm.setFavorite(data.favorite);
            // Stores the inverse of the source record's flag, so a copy of an internal record is
            // marked external. A null isInternal in data throws NullPointerException on unboxing.
            vm.setInternal(!data.isInternal);

            try {
                realm.insert(vm);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                // The transaction is still open here; the finally block cancels it before the
                // exception leaves.
                throw new DC5000RealmException();
            }

            realm.commitTransaction();
        } finally {
            // After a successful commit, isInTransaction is false, so only a failed path reaches
            // the cancel.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            realm.close();
        }
        CMLog.d(TAG, "saveValidDataLog: close");
    }

    /**
     * Removes the video records in the current save location whose file name matches.
     *
     * @param duplicationMediaPath file name of the records to remove
     */
    public static void removeDataFromRealm(String destinationFolderName, String duplicationMediaPath) {
        // Only records in the current save location with exactly this fileName are removed. With
        // no match, an empty transaction is committed.
        Realm realm = getDefaultRealm();
        CMLog.d("", "removeDuplicate: beginTransaction");
        realm.beginTransaction();

        // Records in the current save location
        RealmResults<tVideoManagement> resultsDestination = realm.where(tVideoManagement.class)
                .equalTo("isInternal", CMDataSaveUtil.isInternal())
                .equalTo("fileName", duplicationMediaPath)
                .findAll();

        // Each matching record is deleted from the default Realm inside the open transaction.
        for (tVideoManagement tvm : resultsDestination) {
            String destinationPath = CMUtil.createFilePath(tvm.getFolderName(), tvm.getFileName());
            String currentMovie = tvm.getFolderName();
            String currentLog = CMUtil.convertLogFilePath(tvm.getFileName());

            tvm.deleteFromRealm();
        }

        realm.commitTransaction();
        realm.close();
        CMLog.d("", "removeDataFromRealm: close");
    }

    /**
    * @brief Applies the current save location (internal or external) to all video records
    */
    public static void update_isInternal() {
        // Every video record, whatever its previous flag, is set to the current location. The
        // finally block closes the instance even if the loop throws.
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();

            RealmResults<tVideoManagement> results = realm.where(tVideoManagement.class).findAll();
            for (tVideoManagement tvm : results) {
                tvm.setInternal(CMDataSaveUtil.isInternal());
            }
            realm.commitTransaction();
        } finally {
            realm.close();
        }
    }
}
