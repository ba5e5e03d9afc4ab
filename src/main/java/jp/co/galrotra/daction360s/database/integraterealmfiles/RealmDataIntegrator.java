/*
 * Contract for carrying the Realm data found under the given directory path into the app.
 */
package jp.co.galrotra.daction360s.database.integraterealmfiles;

/**
 * RealmDataIntegratorのインターフェース
 */
public interface RealmDataIntegrator {
    void execute(String realmDataPath);
}
