/*
 * Sets up the app's default Realm database. setDefaultRealmWithMigration moves the Realm files
 * from the older internal-storage directory into a "Realm" folder under the app files directory
 * when needed. It then initializes Realm and installs the configuration from
 * createRealmConfiguration, which names the file after the app label, uses getSchemaVersion and
 * hands upgrades to DCMigration. updateAppDataDirectory later points the current default
 * configuration at the internal-storage directory.
 */
package jp.co.galrotra.daction360s.database;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;

import java.io.File;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.util.CMLog;

/**
 * RealmのDB管理クラス
 * DB、バージョン指定、初期化
 */
public class CMRealm {

    private static final String TAG = "CMRealm";

    /**
     * Builds a configuration for "<app label>.realm" inside baseDir. The wrapping migration calls
     * DCMigration only when the stored version is lower. For example, a file at version 1 opened
     * with version 2 runs DCMigration from 1 to 2.
     */
    private static RealmConfiguration createRealmConfiguration(File baseDir) {

        final RealmMigration dcMigration = new DCMigration();

        final String realmName = App.getContext().getApplicationInfo()
                .loadLabel(App.getContext().getPackageManager())
                .toString();

        return new RealmConfiguration.Builder()
                .directory(baseDir)
                .name(realmName + ".realm")
                .schemaVersion(getSchemaVersion())
                .migration(new RealmMigration() {
                    @Override
                    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
                        if (oldVersion < newVersion) {
                            if (dcMigration != null) {
                                dcMigration.migrate(realm, oldVersion, newVersion);
                            }
                        }
                    }
                })
                .build();
    }

    /**
     * Realm compares this number with the version stored in the file. Raise it only together with
     * a new step in DCMigration, which now covers 0 to 1 and 1 to 2.
     */
    public static long getSchemaVersion() {
        return 2;
    }

    public static void setDefaultRealmWithMigration() {
        try {
            File baseDir = new File(App.getContext().getFilesDir(), "Realm");
            String previousDirectory = CMDataSaveUtil.getInternalStorageDirectory(App.getContext());
            // This must match the label used in createRealmConfiguration, because the old file is
            // found by the same "<label>.realm" name.
            final String realmName = App.getContext().getApplicationInfo()
                    .loadLabel(App.getContext().getPackageManager())
                    .toString();

            // 旧ディレクトリにDBがあり、新ディレクトリが未作成ならRealmファイルを移す
            File previousFile = new File(previousDirectory + "/" + realmName + ".realm");
            File realmDir = baseDir;
            // The new directory's existence is the only marker that the move is done. Once it
            // exists no copy runs again, and without an old file nothing is copied.
            // Files are copied into a temporary directory that becomes the new one only when the
            // copy completes; otherwise the old directory stays in use until the next launch.
            if(previousFile.exists()) {
                if(!baseDir.exists()) {
                    File tempDir = new File(App.getContext().getFilesDir(), "Realm.tmp");
                    try {
                        // Clears what an interrupted earlier attempt left behind, so the copy
                        // starts from an empty directory.
                        CMDataSaveUtil.deleteDirectory(tempDir.getAbsolutePath());
                        tempDir.mkdirs();
                        if (!CMDataSaveUtil.copyDirectoryOnlyRealmFiles(previousDirectory, tempDir.getAbsolutePath())
                                || !tempDir.renameTo(baseDir)) {
                            realmDir = new File(previousDirectory);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        realmDir = new File(previousDirectory);
                    }
                }
            }

            // Realm.init has to run before setDefaultConfiguration and before any Realm is opened.
            Realm.init(App.getContext());
            Realm.setDefaultConfiguration(createRealmConfiguration(realmDir));
            CMLog.d(TAG, "setDefaultRealmForUser: " + realmDir.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateAppDataDirectory() {
        try {
            File baseDir = new File(CMDataSaveUtil.getInternalStorageDirectory(App.getContext()));
            if (!baseDir.exists()) {
                baseDir.mkdirs();
            }

            RealmConfiguration config = Realm.getDefaultConfiguration();
            // When a migration is present, only the directory changes and the file name, version
            // and migration are carried over. Otherwise createRealmConfiguration rebuilds all of
            // them from scratch.
            Realm.setDefaultConfiguration(config.getMigration() != null
            ? new RealmConfiguration.Builder().directory(baseDir).name(config.getRealmFileName()).schemaVersion(config.getSchemaVersion()).migration(config.getMigration()).build()
            : createRealmConfiguration(baseDir));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
