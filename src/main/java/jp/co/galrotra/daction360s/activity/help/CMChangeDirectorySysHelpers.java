/*
 * Static, stateless file helpers used when moving media between save locations. They move a file
 * by copying and then deleting it, create and delete directories, rename files, and derive
 * companion file names from a media file name by string rules. Paths are built by plain string
 * concatenation.
 */
package jp.co.galrotra.daction360s.activity.help;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ****************************************************************************************************
 * File: CMChangeDirectorySysHelpers.java
 * Description: 保存場所変更のメディアファイル操作用共有クレス
 * ****************************************************************************************************
 */
public class  CMChangeDirectorySysHelpers {
    private static final String TAG = CMChangeDirectorySysHelpers.class.getSimpleName();

    //////////////////////////////////////////////////////////////////
    ////    FileOperations                                        ////
    //////////////////////////////////////////////////////////////////
    public static void copyAndDelete(String originFileName, String originFolderName, String destinationFolderName) throws DC5000FileOperationsException {
        // Both paths use the same file name, so the file keeps its name in the destination folder.
        String originFileNamePath = originFolderName + "/" + originFileName;
        String destinationFileNamePath = destinationFolderName + "/" + originFileName;
        File sourceFile = new File(originFileNamePath);
        File destinationFile = new File(destinationFileNamePath);

        // A missing source file returns quietly, without copying or throwing.
        if (sourceFile.exists()) {
            try {
                InputStream inputStream;
                inputStream = new FileInputStream(sourceFile);
                try {
                    OutputStream outputStream = new FileOutputStream(destinationFile);
                    try {
                        // Copies in 1024-byte chunks until read signals the end of the stream.
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = inputStream.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, length);
                        }
                    } finally {
                        outputStream.close();
                    }
                } finally {
                    inputStream.close();
                }
                // The source is deleted only after the copy ends and both streams close without an
                // IOException, so a failed copy leaves the original in place.
                sourceFile.delete();
            } catch (IOException e) {
                e.printStackTrace();
                throw new DC5000FileOperationsException();
            }
        }
    }

    /**
     * No separator is added, so parentPath must end with one; for example, "/sdcard/" and "Movies"
     * give "/sdcard/Movies". Returns the path when it exists or was created, and "" when mkdirs
     * fails.
     */
    public static String createDirectoryWithName(String parentPath, String folderName) {
        File file = new File(parentPath + folderName);
        Boolean isDirMade = true;
        if (!file.exists()) {
            isDirMade = file.mkdirs();
        }
        if (isDirMade) {
            return file.getPath();
        }
        return "";
    }

    /**
     * Deletes the directory's direct entries and then the directory itself. File.delete fails on a
     * non-empty directory, so a child folder with contents, and its parent, remain.
     */
    public static void deleteRecursiveDirectory(String folderName) {
        File file = new File(folderName);
        if (file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                new File(file, children[i]).delete();
            }
            file.delete();
        }
    }

    /**
     * Replaces the first character with "S"; for example, "F0001.MP4" gives "S0001.MP4". An empty
     * name throws StringIndexOutOfBoundsException.
     */
    public static String getCenterFileNameFromMediaFileName(String originFileName) {
        return "S" + originFileName.substring(1);
    }

    /**
     * Removes the last extension, then the first parenthesised group. For example, "A001(1).MP4"
     * becomes "A001(1)" and then "A001".
     */
    public static String getFileNameWithoutExtension(String filePath) {
        String fileNameWithOutExt = filePath.replaceFirst("[.][^.]+$", ""); // remove ext
        return fileNameWithOutExt.replaceFirst("\\([^()]*\\)", "");
    }

    /**
     * Swaps the last extension for ".LOG"; for example, "A001.MP4" gives "A001.LOG". A name with
     * no dot is returned unchanged.
     */
    public static String getLogFileNameFromMediaFileName(String originFileName) {
        return originFileName.replaceFirst("[.][^.]+$", ".LOG");
    }

    /**
     * Renames within folderName; it does nothing if the folder or the source file is missing.
     */
    public static void renameAFile(String from, String to, String folderName) {
        File path = new File(folderName);
        if (path.exists()) {
            File from1 = new File(path, from);
            File to1 = new File(path, to);
            if (from1.exists())
                from1.renameTo(to1);
        }
    }
}
