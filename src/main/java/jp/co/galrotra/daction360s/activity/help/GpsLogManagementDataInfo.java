/*
 * Holds one GpsLogManagementData record's values in plain fields, filled by
 * findGpsLogManagementDataByName from the first match, so they stay readable after that Realm is
 * closed.
 */
package jp.co.galrotra.daction360s.activity.help;

import java.util.UUID;

import jp.co.galrotra.daction360s.database.GpsLogManagementData;

public class GpsLogManagementDataInfo{
    /**
     * A new random value for each instance, not read from the record.
     */
    public String primaryKey = UUID.randomUUID().toString();
    public String gpsLogfileName;   // GPSログファイル名
    public String gpsLogfolderName; // GPSログフォルダ名
    public String RNO;              // REC No.
    public String SEQ_NO;           // SEQ No.
    public String UTC;              // Universal Time Coordinated
    public String TRS;
    public String PRT;
    public String PCF;
    public String EXP;
    public String FCT;

    /**
     * Must run before the source Realm is closed, because it reads through the generated
     * accessors.
     */
    GpsLogManagementDataInfo(GpsLogManagementData gpsLogDataInfo){
        this.gpsLogfileName = gpsLogDataInfo.realmGet$gpsLogfileName();
        this.gpsLogfolderName = gpsLogDataInfo.realmGet$gpsLogfolderName();
        this.RNO = gpsLogDataInfo.realmGet$RNO();
        this.SEQ_NO = gpsLogDataInfo.realmGet$SEQ_NO();
        this.UTC = gpsLogDataInfo.realmGet$UTC();
        this.TRS = gpsLogDataInfo.realmGet$TRS();
        this.PRT = gpsLogDataInfo.realmGet$PRT();
        this.PCF = gpsLogDataInfo.realmGet$PCF();
        this.EXP = gpsLogDataInfo.realmGet$EXP();
        this.FCT = gpsLogDataInfo.realmGet$FCT();
    }
}
