/*
 * Picks the integrator for the running Android version. API level 29 and below works on the Realm
 * files where they are, while later levels first copy them into internal storage.
 */
package jp.co.galrotra.daction360s.database.integraterealmfiles.integraterealmdata;

import android.content.Context;
import android.os.Build;

import jp.co.galrotra.daction360s.database.integraterealmfiles.RealmDataIntegrator;

/**
 * RealmDataIntegratorのファクトリクラス
 */
public class RealmDataIntegratorFactory {
    private final Context context;

    public RealmDataIntegratorFactory(Context context) {
        this.context = context;
    }

    /**
     * A new instance is returned on each call, and nothing is shared between calls.
     */
    public RealmDataIntegrator create() {
        // Android10（Ver.29）以前はSDカード内のデータを使用
        if ( Build.VERSION.SDK_INT <= 29) {
            // This branch does not need the context, because it never resolves an internal
            // destination.
            return new RealmDataOldIntegrator();
        } else {
            // Android11（Ver.R）以降はSDカードのRealmファイルを端末内部に移動してから使用
            return new RealmDataVerRIntegrator(this.context);
        }
    }

}
