/* Stand-in (see Realm): the file as a migration sees it, by table and column names. */
package io.realm;

public class DynamicRealm {

    private final RealmSchema schema;

    DynamicRealm(Store store) {
        this.schema = new RealmSchema(store);
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
