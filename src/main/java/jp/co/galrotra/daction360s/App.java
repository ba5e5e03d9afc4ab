/*
 * Application subclass that, at process start, keeps the application context in a static field and
 * records the start time and version name for other code to read.
 */
package jp.co.galrotra.daction360s;

import android.app.Application;
import android.content.Context;

import jp.co.galrotra.daction360s.database.CMRealm;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.CMUtil;
import jp.co.galrotra.daction360s.util.LogManager;

public class App extends Application {

    private final static String TAG = App.class.getSimpleName();

    private static Context context;
    public static String appVersion = "";
    /**
     * Stays -1 until onCreate records the start time.
     */
    public static long dateTime = -1;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must be set before getUserID runs, because UserInformationManager reads
        // App.getContext().
        App.context = this;
        CMLog.d(TAG, "UserID: " + UserInformationManager.getUserID());

        App.dateTime = System.currentTimeMillis();
        App.appVersion = CMUtil.getVersionName(App.context);

        CMRealm.setDefaultRealmWithMigration();

        LogManager.deleteLogFiles(App.context);
    }

}
