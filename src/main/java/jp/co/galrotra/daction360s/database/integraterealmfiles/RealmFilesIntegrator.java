/*
 * Entry point for carrying Realm data from external storage into the app. execute stops with an
 * error log when no source path was resolved. Otherwise it checks the source directory for Realm
 * files, and only if some exist does it hand the path to the integrator that the factory picks for
 * the running Android version. The source path is resolved once, in the constructor, so storage
 * that appears after construction is not seen by this instance.
 */
package jp.co.galrotra.daction360s.database.integraterealmfiles;

import android.content.Context;

import jp.co.galrotra.daction360s.database.integraterealmfiles.integraterealmdata.RealmDataIntegratorFactory;
import jp.co.galrotra.daction360s.database.integraterealmfiles.realmfilecheck.SDCardRealmFileChecker;
import jp.co.galrotra.daction360s.util.CMLog;

/**
 * Realmのデータベース情報を統合するクラス
 */
public class RealmFilesIntegrator {
    private final String TAG = getClass().getSimpleName();

    private final Context context;
    private final String copySrcPath;

    public RealmFilesIntegrator(Context context) {
        this.context = context;
        // Null when no external storage directory is listed. execute tests for this before any
        // file access, so the checker and integrators never receive a null path from here.
        this.copySrcPath = new FilePathCreator(context).copySrcPath();
    }

    /**
     * SDカードにrealmファイルがあるか確認
     */
    private void checkRealmFileInSDCard() {
        RealmFileChecker realmFileChecker = new SDCardRealmFileChecker(copySrcPath);

        // SDカードのrealmファイル確認
        if (realmFileChecker.exist()) {
            CMLog.d(TAG, "SDカードにRealmファイルがあるため、Realmファイル情報移動処理を開始");
            startIntegrate();
        } else {
            CMLog.d(TAG, "SDカードにRealmファイルがないため、Realmファイル情報移動処理を終了");
        }
    }

    /**
     * RealmDataIntegratorの具象クラスを生成
     */
    private void startIntegrate() {
        RealmDataIntegrator dataIntegrator = new RealmDataIntegratorFactory(this.context).create();
        // The same source path that was checked for Realm files is the one integrated, so the
        // check and the move always agree on the directory.
        dataIntegrator.execute(copySrcPath);
    }

    /**
     * realmファイルの統合処理
     */
    public void execute() {
        // 移動元パスが取得できていればrealmファイルの有無をチェック
        if (copySrcPath != null) {
            checkRealmFileInSDCard();
        } else {
            CMLog.e(TAG, "Realmファイルの移動元パスが使用できないため、処理を終了");
        }
    }

}
