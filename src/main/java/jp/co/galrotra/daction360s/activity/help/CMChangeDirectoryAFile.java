/*
 * Moves one media file, its center file and its GPS log between two app-data roots and records the
 * move in Realm. changeDirectory first picks a name that does not clash with the names listed for
 * the source root. It then loads the file's record into the static videoManagementDataInfo and
 * calls addMediaFileToDirectory. That step renames on a clash, updates the record's fileName,
 * originalFilePath and centerRecFileName, moves the files and inserts the record. Every private
 * helper reads that one static record, so it must be set before they run. Finally changeDirectory
 * removes the file's Realm entry for the destination root.
 */
package jp.co.galrotra.daction360s.activity.help;

import java.io.File;
import java.util.List;

import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.CMUtil;

public class CMChangeDirectoryAFile {
    private static final String     TAG = CMChangeDirectoryAFile.class.getSimpleName();

    /**
     * Holds the record being moved. It is set in changeDirectory, changed in place by the rename
     * helpers and set to null only after a successful insert; if a move throws, it stays set.
     */
    private static ChangeAppDataDirectoryDataInfo videoManagementDataInfo;

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private CMChangeDirectoryAFile() {}

    private static void addMediaFileToDirectory(String oldFileName, String newFileName, String destinationRootDir, String sourceRootDir)
        throws DC5000FileOperationsException, DC5000RealmException{
        // Renaming comes first because the move steps use the possibly new name.
        // renameOriginalFilePathName's return value is ignored; only its changes to the static
        // record matter.
        String newMediaName = renameVideoFileName(oldFileName, newFileName, destinationRootDir);
        renameOriginalFilePathName(oldFileName, newFileName, sourceRootDir);
        // A movie's GPS log moves with it, renamed with it on a name clash; photos have no log.
        String logFileName = CMUtil.isMovieFile(oldFileName) ? renameGPSLogManagement(oldFileName, newFileName,
                CMChangeDirectoryRealmHelpers.findGpsLogManagementDataByName(oldFileName), destinationRootDir) : null;

        // Both directories share the record's folderName; only the root differs.
        String destinationDirectory = destinationRootDir + "/" + videoManagementDataInfo.folderName;
        String sourceDirectory = sourceRootDir + "/" + videoManagementDataInfo.folderName;

        try {
            moveMediaFile(newMediaName, destinationDirectory, sourceDirectory);
            if (logFileName != null) {
                moveOtherFiles(logFileName, destinationDirectory, sourceDirectory);
            }
            // Inserted only after every move succeeded, so the record carries the updated name
            // fields.
            CMChangeDirectoryRealmHelpers.insertRealmVideoManagement(videoManagementDataInfo);
            videoManagementDataInfo = null;
        } catch (DC5000FileOperationsException e) {
            e.printStackTrace();
            throw new DC5000FileOperationsException();
        } catch (DC5000RealmException e) {
            e.printStackTrace();
            throw new DC5000RealmException();
        }

    }


    public static void changeDirectory(String fileNameToChange, String destinationRootDir, String sourceRootDir)
        throws DC5000FileOperationsException, DC5000RealmException {

        try {
            CMLog.d(TAG, "[ChangeAppDataDirectoryFragment] addDataDirectory: " + fileNameToChange);
            // Example: with "a.mp4" already listed for the source root, the returned candidate
            // ends in "(1).mp4"; with no clash, the same string object comes back.
            String newFileName = checkFileExist(sourceRootDir, fileNameToChange);
            // checkFileExist returns this exact literal, and identical literals are interned, so
            // reference comparison detects the sentinel and skips all moving.
            if (newFileName != "InvalidNumber")
            {
                videoManagementDataInfo = CMChangeDirectoryRealmHelpers.findVideoManagementByName(fileNameToChange);
                // With no Realm record for the name, no files are renamed or moved.
                if (videoManagementDataInfo != null) {
                    CMLog.d(TAG, "[ChangeAppDataDirectoryFragment] videoManagementDataInfo folderName: " + videoManagementDataInfo.folderName);
                    addMediaFileToDirectory(fileNameToChange, newFileName, destinationRootDir, sourceRootDir);
                }
            }
            // Runs in every case, including the sentinel and missing-record cases.
            CMChangeDirectoryRealmHelpers.removeDataFromRealm(destinationRootDir, fileNameToChange);

        } catch (DC5000FileOperationsException e) {
            e.printStackTrace();
            throw new DC5000FileOperationsException();
        } catch (DC5000RealmException e) {
            e.printStackTrace();
            throw new DC5000RealmException();
        }

    }

    private static String checkFileExist(String rootDir, String fileNameToCheck) {
        // A null list counts as no clashes, and the input is returned as the same reference.
        List<String> existedFileNames = CMChangeDirectoryRealmHelpers.getAllExistFileNamesInDestinationRealm(rootDir);
        String newFileName = fileNameToCheck;

        if (existedFileNames == null) {
            // No exist File name, just copy
            return newFileName;
        }

        // count goes up on every pass, including the final pass with no clash, so it ends as
        // clashes plus one.
        int count = 0;
        boolean isAddingSuccess = true;

        while (isAddingSuccess) {
            count++;
            if (existedFileNames.contains(newFileName))
            {
                // file name is same, so need to change the name.
                String ext = newFileName.substring(newFileName.lastIndexOf("."));
                String originalFileName = CMChangeDirectorySysHelpers.getFileNameWithoutExtension(newFileName);
                newFileName = originalFileName + "(" + count + ")" + ext;
            }
            else
            {
                // there is no same file name. can add this data
                isAddingSuccess = false;
            }
        }

        // More than 999999 passes returns the sentinel that changeDirectory checks for.
        if (count > 999999) {
            return "InvalidNumber";
        }
        else
            return newFileName;

    }

    private static void moveMediaFile(String newFileName, String sourceDirectory, String destinationDirectory)
        throws DC5000FileOperationsException {
        File directoryA = new File(sourceDirectory);
        File directoryB = new File(destinationDirectory);

        Boolean moveVideoFiles = false;
        Boolean moveCenterFiles = false;
        Boolean directoryReady;

        // The directory given as the third argument is created when missing. If mkdirs fails,
        // nothing is copied and no exception is raised.
        if (!directoryB.exists()) {
            directoryReady = directoryB.mkdirs();
        }
        else {
            directoryReady = true;
        }

        if (directoryReady) {
            try {
                // Move media video File
                CMChangeDirectorySysHelpers.copyAndDelete(newFileName, sourceDirectory, destinationDirectory);

                // Move center video File
                if (videoManagementDataInfo.centerRecFileName != null) {
                    // The center name is derived from the possibly renamed media name, so it
                    // matches the rename done in renameVideoFileName.
                    String centerFileName = CMChangeDirectorySysHelpers.getCenterFileNameFromMediaFileName(newFileName);
                    CMChangeDirectorySysHelpers.copyAndDelete(centerFileName, sourceDirectory, destinationDirectory);
                }
            } catch (DC5000FileOperationsException e) {
                e.printStackTrace();
                throw new DC5000FileOperationsException();
            }
        }

        CMLog.d(TAG, "[ChangeAppDataDirectoryFragment] moveVideoFiles: " + moveVideoFiles + ", moveCenterFiles?: " + moveCenterFiles);
    }

    private static void moveOtherFiles(String nameOfFile, String fromDir, String toDir)
            throws DC5000FileOperationsException {

        File directoryA = new File(fromDir);
        File directoryB = new File(toDir);

        Boolean moveOtherFiles = false;
        Boolean directoryReady;

        // Same directory rule as moveMediaFile: if the third argument's directory cannot be
        // created, nothing moves and nothing is thrown.
        if (!directoryB.exists()) {
            directoryReady = directoryB.mkdirs();
        }
        else {
            directoryReady = true;
        }

        if (directoryReady) {
            try {
                // Move other data File
                CMChangeDirectorySysHelpers.copyAndDelete(nameOfFile, fromDir, toDir);
            } catch (DC5000FileOperationsException e) {
                e.printStackTrace();
                throw new DC5000FileOperationsException();
            }
        }

        CMLog.d(TAG, "[ChangeAppDataDirectoryFragment] moveOtherFiles: " + moveOtherFiles);
    }

    /**
     * Renames the GPS log under rootDir/gpsLogfolderName only when the derived log names differ
     * and the movie has a GPS record. Returns the log name now in use.
     */
    private static String renameGPSLogManagement(String oldFileName, String newFileName,
                                                 GpsLogManagementDataInfo gpsInfo, String rootDir) {
        String oldLogFileName = CMChangeDirectorySysHelpers.getLogFileNameFromMediaFileName(oldFileName);
        String newLogFileName = CMChangeDirectorySysHelpers.getLogFileNameFromMediaFileName(newFileName);
        // Returning the old name means the caller still moves the log under its old name.
        if (gpsInfo == null || oldLogFileName.equals(newLogFileName)) {
            return oldLogFileName;
        }

        // The log's folder comes from the GPS record, not the media record's folderName.
        String renamedGLFileDir = rootDir + "/" + gpsInfo.gpsLogfolderName;
        CMChangeDirectorySysHelpers.renameAFile(oldLogFileName, newLogFileName, renamedGLFileDir);

        return newLogFileName;
    }

    // Updates the original file path only if
    // a realm record exists for the folder in rootDir
    private static String renameOriginalFilePathName(String oldFileName, String newFileName, String rootDir) {

        // The lookup uses rootDir, which the caller passes as the source root.
        ChangeAppDataDirectoryDataInfo changeAppDataDirectoryDataInfo
            = CMChangeDirectoryRealmHelpers.getVideoManagementDataByFolderName(rootDir, videoManagementDataInfo.folderName);

        if (changeAppDataDirectoryDataInfo == null) {
            return oldFileName;
        }

        String originalFullNamePath = changeAppDataDirectoryDataInfo.originalFilePath;
        String renamedOriginalFilePath = "";
        // Same reference means checkFileExist found no clash, so nothing is renamed.
        if (oldFileName == newFileName) {
            return originalFullNamePath;
        }

        String ext = newFileName.substring(newFileName.lastIndexOf("."));
        String innerText = "";

        String preText = "(";
        String postText = ")";

        // Takes the text between the first "(" and the first ")". For "a(3).mp4", startIndex is 1,
        // endIndex is 3 and innerText is "3".
        int startIndex = newFileName.indexOf(preText);
        int endIndex = newFileName.indexOf(postText);

        innerText = newFileName.substring((startIndex + 1), endIndex);

        if (innerText != "")
        {
            // File name will be changed
            // In that case, update orignial title
            String renamedTitle = CMChangeDirectorySysHelpers.getFileNameWithoutExtension(videoManagementDataInfo.originalFilePath);
            // The record's originalFilePath gets the same "(n)" suffix as the new file name,
            // followed by the new extension.
            renamedTitle = renamedTitle + "(" + innerText + ")" + ext;
            videoManagementDataInfo.originalFilePath = renamedTitle;
        }

        if (videoManagementDataInfo.centerRecFileName != null) {
            // Recomputed from the suffixed originalFilePath, so the stored center name follows the
            // renamed title.
            String originalRename = videoManagementDataInfo.originalFilePath;
            // skip the fixed-length path prefix
            int superExternalLength = 7;
            originalRename = originalRename.substring(superExternalLength);
            videoManagementDataInfo.centerRecFileName
                    = CMChangeDirectorySysHelpers.getCenterFileNameFromMediaFileName(originalRename);
        }

        // The record is already updated in place; this returned copy is not used by
        // addMediaFileToDirectory.
        renamedOriginalFilePath = videoManagementDataInfo.originalFilePath;

        return renamedOriginalFilePath;
    }

    private static String renameVideoFileName(String oldName, String newName, String rootDirectory) {

        CMLog.d(TAG, "[ChangeAppDataDirectoryFragment] oldName: " + oldName + ", newName?: " + newName);

        // The same reference as the old name means no clash was found, and the record's fileName
        // stays as it is.
        if (oldName == newName) {
            return oldName;
        }

        // Renames happen inside the destination root's folder, before the move.
        String directory = rootDirectory + "/" + videoManagementDataInfo.folderName;

        // Rename the media file
        CMChangeDirectorySysHelpers.renameAFile(oldName, newName, directory);

        // Update realm name
        videoManagementDataInfo.fileName = newName;

        // The center file is renamed only when the record names one, matching moveMediaFile's
        // check.
        if (videoManagementDataInfo.centerRecFileName != null) {
            String oldFileName = CMChangeDirectorySysHelpers.getCenterFileNameFromMediaFileName(oldName);
            String newFileName = CMChangeDirectorySysHelpers.getCenterFileNameFromMediaFileName(newName);
            CMChangeDirectorySysHelpers.renameAFile(oldFileName, newFileName, directory);
        }

        return newName;
    }
}
