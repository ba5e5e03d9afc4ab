/*
 * Reports whether a directory directly contains an entry whose name includes "realm". A null path
 * or a directory that can't be listed gives false instead of an error. Subdirectories are not
 * searched.
 */
package jp.co.galrotra.daction360s.database.integraterealmfiles.realmfilecheck;

import java.io.File;

import javax.annotation.Nullable;

import jp.co.galrotra.daction360s.database.integraterealmfiles.RealmFileChecker;

/**
 * RealmFileCheckerの具象クラス
 * SDカードにrealmファイルが存在しているかを確認するクラス
 */
public class SDCardRealmFileChecker implements RealmFileChecker {
    private final String sdCardPath;

    public SDCardRealmFileChecker(String path) {
        this.sdCardPath = path;
    }

    /**
     * A missing or unreadable directory yields false. Matching is a case-sensitive substring test, so
     * "x.realm", "x.realm.lock" and "realm_note" all match.
     */
    private boolean checkFiles(File dir) {
        File[] list = dir.listFiles();
        if (list == null) {
            return false;
        }
        for (File file : list) {
            // Only the name is tested, so a subdirectory named realm also counts.
            if (file.getName().contains("realm")) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    private File createSDCardDirectory() {
        // A null path turns into a null directory here, and startCheckFiles turns that into false,
        // so exist never throws on a null path.
        if (this.sdCardPath == null) {
            return null;
        } else {
            return new File(this.sdCardPath);
        }
    }

    private boolean startCheckFiles(File directory) {
        if (directory == null) {
            return false;
        } else {
            return checkFiles(directory);
        }
    }

    @Override
    public boolean exist() {
        return startCheckFiles(createSDCardDirectory());
    }

}
