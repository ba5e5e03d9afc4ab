/*
 * Stand-in (see io.realm.Realm): the interface of generated proxies, which the models' constructors
 * test for. The stand-in makes no proxies; its managed objects are the model instances themselves.
 */
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
