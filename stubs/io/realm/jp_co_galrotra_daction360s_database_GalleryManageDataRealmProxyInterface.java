/* Stand-in (see Realm): the accessors that Realm generates for the model GalleryManageData. */
package io.realm;

public interface jp_co_galrotra_daction360s_database_GalleryManageDataRealmProxyInterface {
    String realmGet$date();
    String realmGet$label();
    void realmSet$date(String date);
    void realmSet$label(String label);
}
