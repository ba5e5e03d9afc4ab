/* Stand-in (see Realm): the accessors that Realm generates for the model GpsLogManagementData. */
package io.realm;

public interface jp_co_galrotra_daction360s_database_GpsLogManagementDataRealmProxyInterface {
    String realmGet$primaryKey();
    String realmGet$RNO();
    String realmGet$SEQ_NO();
    String realmGet$TRS();
    String realmGet$FCT();
    String realmGet$UTC();
    String realmGet$PRT();
    String realmGet$EXP();
    String realmGet$PCF();
    String realmGet$gpsLogfolderName();
    String realmGet$gpsLogfileName();
    void realmSet$primaryKey(String primaryKey);
    void realmSet$RNO(String RNO);
    void realmSet$SEQ_NO(String SEQ_NO);
    void realmSet$TRS(String TRS);
    void realmSet$FCT(String FCT);
    void realmSet$UTC(String UTC);
    void realmSet$PRT(String PRT);
    void realmSet$EXP(String EXP);
    void realmSet$PCF(String PCF);
    void realmSet$gpsLogfolderName(String gpsLogfolderName);
    void realmSet$gpsLogfileName(String gpsLogfileName);
}
