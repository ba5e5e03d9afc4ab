/*
 * Reports whether any of five recording subdirectories under a base path holds at least one entry.
 * Missing directories count as empty.
 */
package jp.co.galrotra.daction360s.database.integraterealmfiles.integraterealmdata;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Realm内で録画ファイルが存在しているかを確認するクラス
 */
class RecordingFileChecker {
    // VIDEO,EVENT,PARKING,MANUAL,PHOTOディレクトリ内にファイルが存在しているかチェック
    private final String[] dirNames = {
            "/VIDEO",
            "/EVENT",
            "/PARKING",
            "/MANUAL",
            "/PHOTO",
    };
    private final String dirPath;

    public RecordingFileChecker(String dirPath) {
        this.dirPath = dirPath;
    }

    /**
     * Any entry counts as content, including an empty subfolder. A missing path or a plain file
     * gives false, because listFiles returns null for it.
     */
    private boolean checkFiles(File dir) {
        File[] list = dir.listFiles();
        if (list == null) {
            // ディレクトリではないファイルが指定される場合は、list == nullとなる
            return false;
        } else if (list.length != 0) {
            // ファイルが一つ以上存在するフォルダが指定された場合は、 list.length != 0 となる
            return true;
        } else {
            return false;
        }
    }

    Boolean hasRecordingFiles() {
        List<File > dirList = new ArrayList<>();

        for (String dirName : dirNames) {
            // Each name carries its own leading slash, so a base path of /x yields /x/VIDEO,
            // /x/EVENT and so on.
            dirList.add(new File(this.dirPath + dirName));
        }

        // The loop stops at the first directory with content, so the order of dirNames only
        // changes how many directories are listed.
        for (File dir : dirList) {
            if (checkFiles(dir)) {
                return true;
            }
        }

        return false;
    }

}
