/*
 * Builds the two paths used when moving Realm files: an internal destination named sdcard.realm
 * under the app's files directory, and a source taken from the external storage directory list.
 * Each method returns null when its path can't be formed, and callers check for that null before
 * going on.
 */
package jp.co.galrotra.daction360s.database.integraterealmfiles;

import android.content.Context;

import java.util.List;

import javax.annotation.Nullable;

import jp.co.galrotra.daction360s.util.CMDataSaveUtil;

/**
 * パス生成用クラス
 */
public class FilePathCreator {
    private final Context context;

    public FilePathCreator(Context context) {
        this.context = context;
    }

    @Nullable
    public String copyDestPath() {
        // 取得できなければnullを返す
        if (context.getFilesDir().getAbsolutePath() == null) {
            return null;
        }

        // 端末内部に保存する場合はAndroid標準フォルダ配下なのでスラッシュから始める
        return context.getFilesDir().getAbsolutePath() + "/sdcard.realm";
    }

    @Nullable
    public String copySrcPath() {
        List<String > dirPathList = CMDataSaveUtil.getExternalStorageDirectories(this.context);

        // 外部ストレージがなければnullを返す
        if (dirPathList.isEmpty()) {
            return null;
        }

        // 最初の外部ストレージを返す(固定)
        return dirPathList.get(0);
    }
}
