/* Stand-in (see Realm): one row of a table during a migration. */
package io.realm;

import java.util.Map;

public class DynamicRealmObject {

    private final Map<String, Object> row;

    DynamicRealmObject(Map<String, Object> row) {
        this.row = row;
    }

    public void setBoolean(String fieldName, boolean value) {
        row.put(fieldName, value);
    }
}
