/*
 * Holds one GpsLogData record's values in plain fields, so they survive the Realm close in
 * findGpsLogDataByName and can be written back as new rows by insertRealmGpsLogData.
 */
package jp.co.galrotra.daction360s.activity.help;

import java.util.Date;
import java.util.UUID;

import jp.co.galrotra.daction360s.database.GpsLogData;

public class GpsLogDataInfo{
    /**
     * A fresh random value for each instance; insertRealmGpsLogData ignores it and generates a new
     * key for the stored row.
     */
    public String primaryKey = UUID.randomUUID().toString();
    public Double latitude;           // 緯度
    public Double longitude;          // 経度
    public Date gpsReceptionTime;    // GPS受信時刻
    public Double speed;              // 速度
    public Double course;             // 進行方向
    public Boolean state;             // 測位状況
    public String talkerId;          // トーカーID
    public String fileName;          // 動画ファイルの名前
    public String folderName;        // 動画ファイルのフォルダ名
    public Double distance;           // 移動距離

    /**
     * Must run while the source Realm is still open, because it reads through the generated
     * accessors.
     */
    GpsLogDataInfo(GpsLogData data){
        this.latitude = data.realmGet$latitude();
        this.longitude = data.realmGet$longitude();
        this.gpsReceptionTime = data.realmGet$gpsReceptionTime();
        this.speed = data.realmGet$speed();
        this.course = data.realmGet$course();
        this.state = data.realmGet$state();
        this.talkerId = data.realmGet$talkerId();
        this.fileName = data.realmGet$fileName();
        this.folderName = data.realmGet$folderName();
        this.distance = data.realmGet$distance();
    }
}
