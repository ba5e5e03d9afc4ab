/*
 * Stand-in (see Realm): the base class of the models. An object that a Realm hands out is managed
 * by that Realm's file; one that the code creates stays unmanaged until a copy is inserted.
 */
package io.realm;

public abstract class RealmObject {

    /** The file whose rows hold this object, or null while it is unmanaged or once deleted. */
    transient Store store;

    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("Only objects that a Realm holds can be deleted");
        }
        store.delete(this);
    }
}
