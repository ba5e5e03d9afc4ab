/* Stand-in (see Realm): one table of a file during a migration. */
package io.realm;

import java.lang.reflect.Array;
import java.util.HashMap;

public class RealmObjectSchema {

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    private final Store store;
    private final String className;

    RealmObjectSchema(Store store, String className) {
        this.store = store;
        this.className = className;
    }

    /** Adds a column; existing rows get null, or zero or false for a primitive type. */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        store.columns.get(className).add(fieldName);
        Object initial = fieldType.isPrimitive() ? Array.get(Array.newInstance(fieldType, 1), 0) : null;
        for (HashMap<String, Object> row : store.rows.get(className)) {
            row.put(fieldName, initial);
        }
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        for (HashMap<String, Object> row : store.rows.get(className)) {
            function.apply(new DynamicRealmObject(row));
        }
        return this;
    }
}
