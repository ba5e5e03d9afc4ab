/*
 * Shared final step of both integrators. It copies video data out of the Realm at a path when the
 * recording directories there hold anything, then deletes the Realm files at that path.
 */
package jp.co.galrotra.daction360s.database.integraterealmfiles.integraterealmdata;

import jp.co.galrotra.daction360s.activity.help.CMChangeDirectoryRealmHelpers;
import jp.co.galrotra.daction360s.database.integraterealmfiles.RealmDataIntegrator;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.util.CMLog;

/**
 * RealmDataIntegratorの抽象クラス
 */
abstract class RealmDataBaseIntegrator implements RealmDataIntegrator {
    private final String TAG = getClass().getSimpleName();

    /**
     * Any exception from either step is caught and logged, so callers never see a failure. If the
     * copy throws, the delete is skipped and the Realm files stay in place for a later attempt.
     * The Realm files are deleted even when no recordings are found.
     */
    protected void integrateRealmFiles(String realmDataPath, RecordingFileChecker recordingFileChecker) {
        try {
            // Realm内録画ファイルの存在確認
            if (recordingFileChecker.hasRecordingFiles()) {
                // 指定パスのRealmから録画データ情報を移行
                CMChangeDirectoryRealmHelpers.copyRealmVideoDataFromExternal(realmDataPath);
            }

            // realmファイルのみ削除
            CMDataSaveUtil.deleteDirectoryOnlyRealmFiles(realmDataPath);

            CMLog.d(TAG, "Realmファイル情報移動処理 : 終了");
        } catch (Exception e) {
            e.printStackTrace();
            CMLog.e(TAG, "Realmファイル情報移動処理 : 失敗");
        }
    }

}
