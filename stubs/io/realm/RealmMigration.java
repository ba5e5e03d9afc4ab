/* Stand-in (see Realm): run when a file's schema version is below the configured one. */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
