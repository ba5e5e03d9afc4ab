/* Stand-in (see Realm): the accessors that Realm generates for the model GpsLogData. */
package io.realm;

import java.util.Date;

public interface jp_co_galrotra_daction360s_database_GpsLogDataRealmProxyInterface {
    String realmGet$primaryKey();
    Date realmGet$gpsReceptionTime();
    Double realmGet$distance();
    Double realmGet$course();
    Double realmGet$latitude();
    Double realmGet$longitude();
    Double realmGet$speed();
    Boolean realmGet$state();
    String realmGet$talkerId();
    String realmGet$folderName();
    String realmGet$fileName();
    void realmSet$primaryKey(String primaryKey);
    void realmSet$gpsReceptionTime(Date gpsReceptionTime);
    void realmSet$distance(Double distance);
    void realmSet$course(Double course);
    void realmSet$latitude(Double latitude);
    void realmSet$longitude(Double longitude);
    void realmSet$speed(Double speed);
    void realmSet$state(Boolean state);
    void realmSet$talkerId(String talkerId);
    void realmSet$folderName(String folderName);
    void realmSet$fileName(String fileName);
}
