/*
 * Upgrades the stored Realm schema one step at a time. Version 0 gains the GalleryManageData class
 * with date and label strings. Version 1 then adds the required isInternal flag to
 * tVideoManagement and sets it to true on every existing row.
 */
package jp.co.galrotra.daction360s.database;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class DCMigration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();

        if (oldVersion == 0) {
            schema.create("GalleryManageData")
                    .addField("date", String.class)
                    .addField("label", String.class);
            // Incrementing here lets a version-0 file fall through into the version-1 step within
            // the same call, so it reaches version 2.
            oldVersion++;
        }

        if(oldVersion == 1) {
            schema.get("tVideoManagement").addField("isInternal", boolean.class, FieldAttribute.REQUIRED).transform(new RealmObjectSchema.Function() {
                @Override
                public void apply(DynamicRealmObject obj) {
                    obj.setBoolean("isInternal", true);
                }
            });
        }
    }

}
