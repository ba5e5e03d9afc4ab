/*
 * Realm model for one GPS reading: its reception time, position, motion and receiver fields, plus
 * the folder and file names it belongs to, keyed by a required string primary key. The numeric and
 * flag fields are boxed types, so each of them may be stored as null. Every value is read and
 * written through the realmGet$/realmSet$ accessors, which the Realm proxy subclass overrides when
 * the object is managed.
 */
package jp.co.galrotra.daction360s.database;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.internal.RealmObjectProxy;
import io.realm.jp_co_galrotra_daction360s_database_GpsLogDataRealmProxyInterface;

import java.util.Date;

/**
 * The primary key must be non-null and unique per row. Nothing in this class generates it, so it
 * has to be set, for example with setPrimaryKey, before the object is inserted.
 */
public class GpsLogData extends RealmObject implements jp_co_galrotra_daction360s_database_GpsLogDataRealmProxyInterface {
    //プライマリーキー
    @PrimaryKey
    @Required
    public String primaryKey;

    //GPS受信時刻
    public Date gpsReceptionTime;

    //進行距離
    public Double distance;

    //進行方向
    public Double course;

    //緯度
    public Double latitude;

    //経度
    public Double longitude;

    //速度
    public Double speed;

    //状態
    public Boolean state;

    //トーカーID
    public String talkerId;

    //フォルダ名
    public String folderName;

    //ファイル名
    public String fileName;

    /**
     * Managed proxies are wired to their Realm context here; objects created with new stay
     * unmanaged until they are inserted or copied into a Realm.
     */
    public GpsLogData() {
        // プロキシの場合はオブジェクトコンテキストを注入する
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Getter
     */

    @Override
    public String realmGet$primaryKey() {
        return primaryKey;
    }

    @Override
    public Date realmGet$gpsReceptionTime() {
        // On an unmanaged object this returns the same Date instance that was stored, so changing
        // it afterwards also changes the value held by this object.
        return gpsReceptionTime;
    }

    @Override
    public Double realmGet$distance() {
        return distance;
    }

    @Override
    public Double realmGet$course() {
        return course;
    }

    @Override
    public Double realmGet$latitude() {
        return latitude;
    }

    @Override
    public Double realmGet$longitude() {
        return longitude;
    }

    @Override
    public Double realmGet$speed() {
        return speed;
    }

    @Override
    public Boolean realmGet$state() {
        // A Boolean rather than a boolean, so three values are possible: true, false, or null when
        // it was never set.
        return state;
    }

    @Override
    public String realmGet$talkerId() {
        return talkerId;
    }

    @Override
    public String realmGet$folderName() {
        return folderName;
    }

    @Override
    public String realmGet$fileName() {
        return fileName;
    }


    /**
     * Setter
     */

    @Override
    public void realmSet$primaryKey(String primaryKey) {
        // Realm does not allow the primary key of a managed object to change, so set this before
        // insertion.
        this.primaryKey = primaryKey;
    }

    @Override
    public void realmSet$gpsReceptionTime(Date gpsReceptionTime) {
        this.gpsReceptionTime = gpsReceptionTime;
    }

    @Override
    public void realmSet$distance(Double distance) {
        this.distance = distance;
    }

    @Override
    public void realmSet$course(Double course) {
        this.course = course;
    }

    @Override
    public void realmSet$latitude(Double latitude) {
        this.latitude = latitude;
    }

    @Override
    public void realmSet$longitude(Double longitude) {
        this.longitude = longitude;
    }

    @Override
    public void realmSet$speed(Double speed) {
        this.speed = speed;
    }

    @Override
    public void realmSet$state(Boolean state) {
        this.state = state;
    }

    @Override
    public void realmSet$talkerId(String talkerId) {
        this.talkerId = talkerId;
    }

    @Override
    public void realmSet$folderName(String folderName) {
        this.folderName = folderName;
    }

    @Override
    public void realmSet$fileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * The getX/setX forms that the callers use, handed on to the accessors above
     */
    public Date getGpsReceptionTime() { return realmGet$gpsReceptionTime(); }
    /**
     * Only these three getX forms exist; the other fields are read through their realmGet$
     * accessors.
     */
    public Double getLatitude() { return realmGet$latitude(); }
    public Double getLongitude() { return realmGet$longitude(); }
    public void setCourse(Double course) { realmSet$course(course); }
    public void setDistance(Double distance) { realmSet$distance(distance); }
    public void setFileName(String fileName) { realmSet$fileName(fileName); }
    public void setFolderName(String folderName) { realmSet$folderName(folderName); }
    public void setGpsReceptionTime(Date gpsReceptionTime) { realmSet$gpsReceptionTime(gpsReceptionTime); }
    public void setLatitude(Double latitude) { realmSet$latitude(latitude); }
    public void setLongitude(Double longitude) { realmSet$longitude(longitude); }
    public void setPrimaryKey(String primaryKey) { realmSet$primaryKey(primaryKey); }
    public void setSpeed(Double speed) { realmSet$speed(speed); }
    public void setState(Boolean state) { realmSet$state(state); }
    public void setTalkerId(String talkerId) { realmSet$talkerId(talkerId); }
}
