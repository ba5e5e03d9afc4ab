/*
 * Copies the Realm files from the external path into an internal directory, then runs the shared
 * integration on that copy. execute needs a resolved destination. startMoveRealmFile creates the
 * destination directory, and moveRealmFile copies the files and then clears the source. Only a
 * successful move leads to integration. The recording check still looks at the external path,
 * while the Realm data is read from the internal copy.
 */
package jp.co.galrotra.daction360s.database.integraterealmfiles.integraterealmdata;

import android.content.Context;

import java.io.File;

import jp.co.galrotra.daction360s.database.integraterealmfiles.FilePathCreator;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.util.CMLog;

/**
 * RealmDataBaseIntegratorの具象クラス
 * Android11（Ver.R）以降向け
 */
class RealmDataVerRIntegrator extends RealmDataBaseIntegrator {
    private final String TAG = getClass().getSimpleName();

    private final String copyDestPath;

    RealmDataVerRIntegrator(Context context) {
        // Null when the files directory path can't be read. execute checks this before touching
        // the file system.
        this.copyDestPath = new FilePathCreator(context).copyDestPath();
    }

    /**
     * SDカードのRealmを端末内部に移動させるためのフォルダを生成
     */
    private boolean createSDCardRealmDirectory() {
        // File.mkdir returns false when the directory already exists or its parent is missing, so
        // a destination left over from an earlier run stops the whole move.
        return new File(copyDestPath).mkdir();
    }

    /**
     * 端末内部にコピーしたRealmファイルはSDカードからは削除
     */
    private void deleteSDCardRealmFile(String realmDataPath) {
        // Failures are only logged. The copy has already happened at this point, so moveRealmFile
        // still reports success.
        try {
            CMDataSaveUtil.deleteDirectoryOnlyRealmFiles(realmDataPath);
        } catch (Exception e) {
            e.printStackTrace();
            CMLog.e(TAG, "SDカードにあるRealmファイルの処理に失敗");
        }
    }

    /**
     * SDカードにあるRealmファイルを端末内部に移動させる
     */
    private boolean moveRealmFile(String realmDataPath) {
        // realmディレクトリ内のRealmファイルのみコピー
        if (CMDataSaveUtil.copyDirectoryOnlyRealmFiles(realmDataPath, copyDestPath)) {
            CMLog.d(TAG, "SDカードにあるRealmファイルを端末内に移動 : 成功");
            deleteSDCardRealmFile(realmDataPath);
            return true;
        } else {
            CMLog.e(TAG, "SDカードにあるRealmファイルを端末内に移動 : 失敗");
            // After a failed copy, the partial destination is cleared the same way and then the
            // directory itself is removed, so the next run's mkdir can succeed. File.delete only
            // removes an empty directory.
            deleteSDCardRealmFile(copyDestPath);
            new File(copyDestPath).delete();
            return false;
        }
    }

    private boolean startMoveRealmFile(String realmDataPath) {
        // 移動用のフォルダを生成できたら、Realmファイルを移動
        if (createSDCardRealmDirectory()) {
            return moveRealmFile(realmDataPath);
        } else {
            CMLog.e(TAG, "移動用ディレクトリ作成に失敗したため、処理を終了");
            return false;
        }
    }

    @Override
    public void execute(String realmDataPath) {
        if (copyDestPath == null) {
            CMLog.e(TAG, "パスの取得に失敗したため、処理を終了");
            return;
        }

        if (startMoveRealmFile(realmDataPath)) {
            // Realm data comes from the internal copy, but recordings are looked for under the
            // original external path.
            super.integrateRealmFiles(copyDestPath, new RecordingFileChecker(realmDataPath));
        }
    }

}
