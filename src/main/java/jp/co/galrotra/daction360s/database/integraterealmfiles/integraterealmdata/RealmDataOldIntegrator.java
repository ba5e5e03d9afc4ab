/*
 * Integrates the Realm data in place, checking for recordings and deleting the Realm files at the
 * same external path.
 */
package jp.co.galrotra.daction360s.database.integraterealmfiles.integraterealmdata;

/**
 * RealmDataBaseIntegratorの具象クラス
 * Android10（Ver.29）以前向け
 */
public class RealmDataOldIntegrator extends RealmDataBaseIntegrator {

    @Override
    public void execute(String realmDataPath) {
        super.integrateRealmFiles(realmDataPath, new RecordingFileChecker(realmDataPath));
    }

}
