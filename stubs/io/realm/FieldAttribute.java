/* Stand-in (see Realm): a column attribute given to RealmObjectSchema.addField. */
package io.realm;

public enum FieldAttribute {
    REQUIRED
}
