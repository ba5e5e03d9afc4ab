/*
 * Turns a device log text into stored GPS records. The constructor separates optional leading
 * KEY=value comment lines, kept as a VideoManageLog, from the NMEA part, then parses each
 * remaining line into RmcParams and drops lines that fail validation. saveLog and saveValidDataLog
 * write one GpsLogData per kept sentence, plus one GpsLogManagementData, inside a single Realm
 * transaction. Each record gets the distance from the previously written record when their
 * timestamps are under 2 s apart. The AsyncTask wrappers run these saves on a background thread;
 * their parser field has to be set before execute.
 */
package jp.co.galrotra.daction360s.util.gpslog;

import android.location.Location;
import android.os.AsyncTask;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import jp.co.galrotra.daction360s.database.GpsLogData;
import jp.co.galrotra.daction360s.database.GpsLogManagementData;
import jp.co.galrotra.daction360s.util.CMLog;

public class GpsParser {

    private static final String TAG = "GpsParser";
    private List<RmcParams> gpsLogArray;
    private VideoManageLog videoManageLog;
    private String folderName;
    private String fileName;


    /**
     * コンストラクタ
     * GPSログをつくる　コメントログはVideoManageLog型に入れる
     * @param folderName
     * @param fileName
     * @param gpsLog
     */
    public GpsParser(String folderName,String fileName,String gpsLog){
        // Must run before splitLog, since it both fills videoManageLog and returns the text that
        // splitLog parses.
        gpsLog = checkExistsVideoManageLog(gpsLog);
        splitLog(gpsLog);
        this.folderName = folderName;
        this.fileName = fileName;
    }

    /**
     * コメントログのチェック
     * $の出現位置でコメントログの有無を判断し、なければvideoManageLogをnullにする
     * あれば、videoManageLogに格納する
     *
     * @param rawLog RMCログ
     *
     * @return $以降のRMCログ
     */
    private
    String
    checkExistsVideoManageLog
            ( String rawLog)
    {
        //とりまここで\r\nだけ消す
        String logStr=rawLog.replace("\\r\\n","");
        // Stays empty when there is no "$" but there are several lines, so in that case no GPS
        // sentences are parsed and only the comment log is kept.
        String gpsLog = "";
        if(logStr.contains("$")){
            // Comment lines are taken only from before the first "$". They are kept only when they
            // split into at least two pieces; a single line such as "RNO=1\n" splits into one
            // piece and is dropped.
            String temp = logStr.substring(0,logStr.indexOf("$"));
            String[] array = temp.split("\\n");
            if(array.length>1){
                String result="";
                for(int i=0;i<array.length;i++){
                    result += String.format("%s\n" , array[i]);
                }
                videoManageLog=new VideoManageLog(result);
                // From the first "$" on, so the comment lines are not fed to RmcParams.
                gpsLog = logStr.substring(logStr.indexOf("$"),logStr.length());
            } else {
                videoManageLog=null;
                // Uses rawLog, not logStr, so the literal text removed at the top is kept in this
                // case.
                gpsLog = rawLog;
            }
        } else {
            String[] array = logStr.split("\\n");
            if(array.length>1){
                String result="";
                for(int i=0;i<array.length;i++){
                    result += String.format("%s\n" , array[i]);
                }
                videoManageLog=new VideoManageLog(result);
            }else {
                videoManageLog=null;
                gpsLog = rawLog;
            }
        }
        return gpsLog;
    }

    /**
     * Lines that fail RmcParams validation (bad frame, checksum, field count or type) are skipped,
     * so the list can be shorter than the line count or empty.
     */
    private void splitLog(String logStr) {
        String[] array = logStr.split("\n");
        List<RmcParams> list = new ArrayList<>(array.length);
        for(String str: array){
            try {
                RmcParams params = new RmcParams(str);
                list.add(params);
            } catch (RmcParams.RmcParamsError e) {
                //eタイプミスなどで不正ログが発生した時は無視する
            }
        }
        this.gpsLogArray = new ArrayList<>(list);
    }

    /**
     * Android's Location.distanceBetween writes the distance in meters into results[0]; the caller
     * reads only that element.
     */
    public float[] getDistance(double start_latitude, double start_longitude, double end_latitude, double end_longitude){
        float[] results = new float[1];
        Location.distanceBetween(start_latitude,start_longitude,end_latitude,end_longitude,
                results);
        return results;
    }

    /**
     * 全GPSログを配列で返す
     *
     * @return ログ配列 / empty配列配列（ログが無い時のみ）
     */
    public List<RmcParams> getLogs() {
        // Returns the parser's own list, not a copy, so changes by the caller affect later saves.
        return gpsLogArray;
    }

    /**
     * 有効ログだけを返す（valid = A）
     *
     * @return ログ配列 / empty配列配列（ログが無い時のみ）
     */
    public List<RmcParams> getValidLogs() {

        List<RmcParams> list = new ArrayList<>(gpsLogArray.size());
        for(RmcParams params: gpsLogArray){
            if (params.isValidData()){
                list.add(params);
            }
        }
        return list;
    }

    /**
     * 指定されたログを記録するか否かを返す
     * 1. 最初と最後のデータは保存する
     * 2. 有効ログは保存する
     *
     * @param saveLog       指定ログ
     * @param index         現在のインデックス
     * @param entryCount    入っているエントリ数
     */
    public boolean isSaveDrivingLog(RmcParams saveLog, long index, long entryCount) {

        //有効ログの場合は保存する
        if(index == 0){
            return true;
        } else if(index == entryCount - 1){
            return true;
        } else if(saveLog.isValidData()){
            return true;
        }

        return false;
    }

    /**
     * GPSログデータベースをまとめて扱うためのDB登録
     */
    public void saveGpsLogManagementData(Realm realmDefaultInstance){

        GpsLogManagementData data = new GpsLogManagementData();
        data.setPrimaryKey(UUID.randomUUID().toString());
        data.setGpsLogfileName(fileName);
        data.setGpsLogfolderName(folderName);

        //撮影時コメントログを登録する
        if (videoManageLog != null) {
            data.setRNO(videoManageLog.RNO);
            data.setSEQ_NO(videoManageLog.SEQ_NO);
            data.setUTC(videoManageLog.UTC);
            data.setTRS(videoManageLog.TRS);
            data.setPRT(videoManageLog.PRT);
            data.setPCF(videoManageLog.PCF);
            data.setEXP(videoManageLog.EXP);
            data.setFCT(videoManageLog.FCT);
        }



        realmDefaultInstance.insert(data);
    }

    /**
     * 現在のRMCログの内容をrealmデータベースへ保存する
     * 前データと現在データのtimeの差が2秒未満（2000ms未満）の場合のみ距離を計算し、それ以外は距離0とする
     *
     * @return 保存したログ件数
     */
    public long saveLog() {

        // Opens its own default Realm on the calling thread and closes it in the finally block, so
        // it can run on a background thread.
        Realm realm = Realm.getDefaultInstance();
        AtomicLong index = new AtomicLong(0);
        try {
        CMLog.d(TAG, "saveLog: beginTransaction");
        realm.beginTransaction();
        List<RmcParams> gpsLogArray = getLogs();
        GpsLogData gpsLogData;
        GpsLogData beforeGpsLogData = null;
        for(RmcParams log: gpsLogArray){
            gpsLogData = new GpsLogData();
            gpsLogData.setPrimaryKey(UUID.randomUUID().toString());
            gpsLogData.setLatitude(log.getLatitude());
            gpsLogData.setLongitude(log.getLongitude());
            gpsLogData.setGpsReceptionTime(log.getCurrentTime());
            gpsLogData.setSpeed(log.getSpeedKph());
            gpsLogData.setCourse(log.getHeading());
            gpsLogData.setState(log.isValidData());
            gpsLogData.setTalkerId(log.getSentenceType());
            gpsLogData.setFileName(fileName);
            gpsLogData.setFolderName(folderName);
            // Example: previous record at 12:00:00.000 and current at 12:00:01.500 differ by 1500
            // ms, so the distance is computed; a gap of 2000 ms or more, or the first record,
            // stores 0. The previous record here is the last one written, whether valid or not.
            if(beforeGpsLogData != null &&
                    Math.abs(beforeGpsLogData.getGpsReceptionTime().getTime() - gpsLogData.getGpsReceptionTime().getTime()) < 2000){
                double distance = getDistance(beforeGpsLogData.getLatitude(),beforeGpsLogData.getLongitude(),
                        gpsLogData.getLatitude(),gpsLogData.getLongitude())[0];
                gpsLogData.setDistance(distance);
            } else {
                gpsLogData.setDistance(0.0);
            }
            realm.insert(gpsLogData);
            index.incrementAndGet();
            beforeGpsLogData = gpsLogData;
        }

        // Runs inside the same transaction, so GPS rows and the management row are committed
        // together or not at all.
        saveGpsLogManagementData(realm);
        realm.commitTransaction();
        } finally {
            // Reached still in a transaction only if an exception skipped commit, e.g. a
            // NumberFormatException from getSpeedKph on an empty speed field; cancelling discards
            // every insert made so far.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            realm.close();
        }
        CMLog.d(TAG, "saveLog: close");
        return index.longValue();
    }

    /**
     * An AsyncTask instance can be executed only once, so each save needs a new task object.
     */
    public void saveLogWithThread(AsyncSaveLog asyncSaveLog){
        asyncSaveLog.execute();
    }

    class AsyncSaveLog extends AsyncTask<Void, Integer, Long> {

        /**
         * Not set by this class; it has to be assigned before execute or doInBackground fails with
         * a NullPointerException.
         */
        GpsParser parser;

        @Override
        protected Long doInBackground(Void... params) {
            return saveLogInBackground(params);
        }

        protected Long saveLogInBackground(Void... params){
            return parser.saveLog();
        }

        @Override
        protected void onPostExecute(Long result){
            // Runs on the main thread with the saved count; deliverSaveResult is where that count
            // can be picked up by overriding it.
            deliverSaveResult(result);
        }

        protected void deliverSaveResult(Long result) {
            super.onPostExecute(result);
        }
    }

    /**
     * 有効ログ（valid = A）のみrealmデータベースへ保存する
     * 前データと現在データのtimeの差が2秒未満（2000ms未満）の場合のみ距離を計算し、それ以外は距離0とする
     *
     * @return 保存したログ件数
     */
    public long saveValidDataLog() {

        Realm realm = Realm.getDefaultInstance();
        AtomicLong index = new AtomicLong(0);
        try {
        CMLog.d(TAG, "saveValidDataLog: beginTransaction");
        realm.beginTransaction();
        List<RmcParams> gpsLogArray = getLogs();
        GpsLogData gpsLogData;
        GpsLogData beforeGpsLogData = null;
        for(RmcParams log: gpsLogArray){
            if(log.isValidData()){
                gpsLogData = new GpsLogData();
                gpsLogData.setPrimaryKey(UUID.randomUUID().toString());
                gpsLogData.setLatitude(log.getLatitude());
                gpsLogData.setLongitude(log.getLongitude());
                gpsLogData.setGpsReceptionTime(log.getCurrentTime());
                gpsLogData.setSpeed(log.getSpeedKph());
                gpsLogData.setCourse(log.getHeading());
                gpsLogData.setState(log.isValidData());
                gpsLogData.setTalkerId(log.getSentenceType());
                gpsLogData.setFileName(fileName);
                gpsLogData.setFolderName(folderName);
                if(beforeGpsLogData != null &&
                        Math.abs(beforeGpsLogData.getGpsReceptionTime().getTime() - gpsLogData.getGpsReceptionTime().getTime()) < 2000){
                    double distance = getDistance(beforeGpsLogData.getLatitude(),beforeGpsLogData.getLongitude(),
                            gpsLogData.getLatitude(),gpsLogData.getLongitude())[0];
                    gpsLogData.setDistance(distance);
                } else {
                    gpsLogData.setDistance(0.0);
                }
                realm.insert(gpsLogData);
                index.incrementAndGet();
                beforeGpsLogData = gpsLogData;
            }
        }

        saveGpsLogManagementData(realm);
        realm.commitTransaction();
        } finally {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            realm.close();
        }
        CMLog.d(TAG, "saveValidDataLog: close");



        return index.longValue();
    }


    /**
     * As with saveLogWithThread, the task's parser must be set and the task can be executed only
     * once.
     */
    public void saveValidDataLogWithThread(AsyncSaveValidDataLog asyncSaveValidDataLog){
        asyncSaveValidDataLog.execute();
    }

    class AsyncSaveValidDataLog extends AsyncTask<Void, Integer, Long> {

        GpsParser parser;

        @Override
        protected Long doInBackground(Void... params) {
            return saveValidDataLogInBackground(params);
        }

        protected Long saveValidDataLogInBackground(Void... params){
            return parser.saveValidDataLog();
        }

        @Override
        protected void onPostExecute(Long result){
            deliverSaveResult(result);
        }

        protected void deliverSaveResult(Long result) {
            super.onPostExecute(result);
        }
    }


}
