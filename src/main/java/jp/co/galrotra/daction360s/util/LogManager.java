package jp.co.galrotra.daction360s.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The app's own command log: CmHttpClient appends each camera reply to a file per app start
 * (named by its start time) under the app's files, in LOG_DIRECTORY.
 */
public class LogManager {
    public static final String LOG_DIRECTORY = "commandlog";
    /** How many start logs deleteLogFiles keeps. */
    private static final int KEEP_FILES = 5;

    public static File getLogDirectory(Context context) {
        return new File(context.getFilesDir(), LOG_DIRECTORY);
    }

    public static String getFilePath(Context context, long dateTime) {
        return new File(getLogDirectory(context),
                CMUtil.convertToLocalTimezoneString(dateTime, "yyyyMMddHHmmss") + ".txt").getAbsolutePath();
    }

    public static String getTimestamp() {
        return CMUtil.getDate("yyyy/MM/dd HH:mm:ss.SSS");
    }

    /**
     * Appends text to the file at path; a failure to write is dropped, as logging must not stop
     * the command it logs.
     */
    public static synchronized void writeTextToFile(String path, String text) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            writer.write(text);
        } catch (IOException e) {
            CMLog.e("LogManager", "writeTextToFile: " + e.getLocalizedMessage());
        }
    }

    /**
     * Deletes all but the newest KEEP_FILES logs.
     */
    public static void deleteLogFiles(Context context) {
        File[] files = getLogDirectory(context).listFiles();
        if (files == null || files.length <= KEEP_FILES) {
            return;
        }
        // The names are start times, so their order is their age.
        Arrays.sort(files);
        for (int i = 0; i < files.length - KEEP_FILES; i++) {
            files[i].delete();
        }
    }
}
