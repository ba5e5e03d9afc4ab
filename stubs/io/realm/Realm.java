/*
 * Stand-in: a small working replacement of Realm's Java API for this app (Realm's runtime needs a
 * native library that has no build for this host). Each configuration's file holds its own rows;
 * see Store for the file format and the transaction rules.
 */
package io.realm;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Realm {

    private static RealmConfiguration defaultConfiguration;
    private static Context applicationContext;
    /** The open stores, one per file, shared by the instances of that file. */
    private static final Map<String, Store> stores = new HashMap<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    final Store store;
    private boolean closed;

    private Realm(Store store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (applicationContext == null) {
            throw new IllegalStateException("Call Realm.init(Context) before setting a configuration");
        }
        defaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = getDefaultConfiguration();
        if (configuration == null) {
            throw new IllegalStateException("No default configuration: call Realm.setDefaultConfiguration");
        }
        return getInstance(configuration);
    }

    /** Opens the configuration's file, creating it or migrating it to the configured version. */
    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        File file = configuration.getFile();
        String key = file.getAbsolutePath();
        Store store = stores.get(key);
        if (store == null) {
            store = new Store(file);
            store.open(configuration);
            stores.put(key, store);
        }
        store.instances++;
        return new Realm(store);
    }

    public void close() {
        synchronized (Realm.class) {
            if (closed) {
                return;
            }
            closed = true;
            if (store.isInTransaction()) {
                store.cancel();
            }
            if (--store.instances == 0) {
                stores.remove(store.file.getAbsolutePath());
            }
        }
    }

    /** Waits while another thread writes to the same file. */
    public void beginTransaction() {
        store.begin();
    }

    public void commitTransaction() {
        store.commit();
    }

    /** Ends the write transaction and drops its changes. */
    public void cancelTransaction() {
        store.cancel();
    }

    public boolean isInTransaction() {
        return store.isInTransaction();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            store.cancel();
            throw e;
        }
        commitTransaction();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    /** Stores a copy of the object; the object itself stays as it is. */
    public void insert(RealmObject object) {
        store.checkInTransaction();
        store.insert(object);
    }

    /** Replaces the stored row that has the object's primary key, or inserts a copy. */
    public void insertOrUpdate(RealmObject object) {
        store.checkInTransaction();
        synchronized (store) {
            if (object.store == store) {
                return;
            }
            RealmObject existing = store.findByPrimaryKey(object);
            if (existing != null) {
                Store.copyFields(object, existing);
            } else {
                store.insert(object);
            }
        }
    }
}
