/*
 * Realm model that links a GPS log folder and file name to the string values RNO, SEQ_NO, TRS,
 * FCT, UTC, PRT, EXP and PCF, keyed by a required string primary key. Each value is kept as text
 * exactly as set, with no parsing or checks. Only setX forms are offered to callers; reads go
 * through the realmGet$ accessors, which the Realm proxy overrides when the object is managed.
 */
package jp.co.galrotra.daction360s.database;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.internal.RealmObjectProxy;
import io.realm.jp_co_galrotra_daction360s_database_GpsLogManagementDataRealmProxyInterface;

/**
 * The primary key must be non-null and unique, and nothing here generates it. Set it before
 * insertion, because Realm rejects changing it on a managed object.
 */
public class GpsLogManagementData extends RealmObject
        implements jp_co_galrotra_daction360s_database_GpsLogManagementDataRealmProxyInterface {

    //プライマリーキー
    @PrimaryKey
    @Required
    public String primaryKey;

    //フォルダ名
    public String gpsLogfolderName;

    //ファイル名
    public String gpsLogfileName;

    /**
     * Stored as a String, as are the fields down to PCF, so Realm sorts and compares them as text.
     * For example, "10" sorts before "9".
     */
    public String RNO;

    public String SEQ_NO;

    public String TRS;

    public String FCT;

    /**
     * A plain String like its neighbours: no format is parsed or validated when it is stored.
     */
    public String UTC;

    public String PRT;

    public String EXP;

    public String PCF;

    /**
     * Attaches a managed proxy to its Realm context; objects created with new stay unmanaged and
     * hold their values in the fields.
     */
    public GpsLogManagementData() {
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
    public String realmGet$RNO() {
        return RNO;
    }

    @Override
    public String realmGet$SEQ_NO() {
        return SEQ_NO;
    }

    @Override
    public String realmGet$TRS() {
        return TRS;
    }

    @Override
    public String realmGet$FCT() {
        return FCT;
    }

    @Override
    public String realmGet$UTC() {
        return UTC;
    }

    @Override
    public String realmGet$PRT() {
        return PRT;
    }

    @Override
    public String realmGet$EXP() {
        return EXP;
    }

    @Override
    public String realmGet$PCF() {
        return PCF;
    }

    @Override
    public String realmGet$gpsLogfolderName() {
        // The lower-case f in gpsLogfolderName and gpsLogfileName is part of the stored field
        // names, and each accessor name must match its field exactly.
        return gpsLogfolderName;
    }

    @Override
    public String realmGet$gpsLogfileName() {
        return gpsLogfileName;
    }

    /**
     * Setter
     */

    @Override
    public void realmSet$primaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    @Override
    public void realmSet$RNO(String RNO) {
        this.RNO = RNO;
    }

    @Override
    public void realmSet$SEQ_NO(String SEQ_NO) {
        this.SEQ_NO = SEQ_NO;
    }

    @Override
    public void realmSet$TRS(String TRS) {
        this.TRS = TRS;
    }

    @Override
    public void realmSet$FCT(String FCT) {
        this.FCT = FCT;
    }

    @Override
    public void realmSet$UTC(String UTC) {
        this.UTC = UTC;
    }

    @Override
    public void realmSet$PRT(String PRT) {
        this.PRT = PRT;
    }

    @Override
    public void realmSet$EXP(String EXP) {
        this.EXP = EXP;
    }

    @Override
    public void realmSet$PCF(String PCF) {
        this.PCF = PCF;
    }

    @Override
    public void realmSet$gpsLogfolderName(String gpsLogfolderName) {
        this.gpsLogfolderName = gpsLogfolderName;
    }

    @Override
    public void realmSet$gpsLogfileName(String gpsLogfileName) {
        this.gpsLogfileName = gpsLogfileName;
    }

    /**
     * The getX/setX forms that the callers use, handed on to the accessors above
     */
    public void setEXP(String EXP) { realmSet$EXP(EXP); }
    public void setFCT(String FCT) { realmSet$FCT(FCT); }
    public void setGpsLogfileName(String gpsLogfileName) { realmSet$gpsLogfileName(gpsLogfileName); }
    public void setGpsLogfolderName(String gpsLogfolderName) { realmSet$gpsLogfolderName(gpsLogfolderName); }
    public void setPCF(String PCF) { realmSet$PCF(PCF); }
    public void setPRT(String PRT) { realmSet$PRT(PRT); }
    public void setPrimaryKey(String primaryKey) { realmSet$primaryKey(primaryKey); }
    public void setRNO(String RNO) { realmSet$RNO(RNO); }
    public void setSEQ_NO(String SEQ_NO) { realmSet$SEQ_NO(SEQ_NO); }
    public void setTRS(String TRS) { realmSet$TRS(TRS); }
    public void setUTC(String UTC) { realmSet$UTC(UTC); }
}
