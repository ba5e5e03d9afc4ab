/* Stand-in (see Realm): the tables of a file during a migration. */
package io.realm;

import java.util.ArrayList;

public class RealmSchema {

    private final Store store;

    RealmSchema(Store store) {
        this.store = store;
    }

    /** Adds an empty table with no columns. */
    public RealmObjectSchema create(String className) {
        store.columns.put(className, new ArrayList<>());
        store.rows.put(className, new ArrayList<>());
        return new RealmObjectSchema(store, className);
    }

    /** The table, or null when the file has none of that name. */
    public RealmObjectSchema get(String className) {
        return store.columns.containsKey(className) ? new RealmObjectSchema(store, className) : null;
    }
}
