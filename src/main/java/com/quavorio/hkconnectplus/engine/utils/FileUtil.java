/*
 * Keeps the app's internal files path and its Update subdirectory in static fields and offers
 * lookups and deletions inside that directory. appPath must run first: it fills appAbsolutePath
 * and then calls createDir, which derives appFirmwareAbsolutePath. Until then both fields are
 * empty strings.
 */
package com.quavorio.hkconnectplus.engine.utils;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

public class FileUtil {

    public static String appAbsolutePath = "";
    public static String appFirmwareAbsolutePath = "";

    public static void appPath(Context context) {
        File filesDir = context.getFilesDir();
        appAbsolutePath = context.getFilesDir().getAbsolutePath();
        createDir(filesDir, "Update");
    }

    public static File createFile(String fileName) {
        if (fileName == null || fileName.isEmpty())
            return null;
        return new File(appFirmwareAbsolutePath, fileName);
    }

    public static void createDir(File file, String dirName) {
        File dir = new File(file, dirName);
        // The path is always appAbsolutePath plus /Update, whatever file and dirName were passed.
        appFirmwareAbsolutePath = appAbsolutePath + "/Update";
        dir.mkdir();
    }

    public static boolean isFileDownloaded(String fileName) {
        File[] files;
        files = getFileList();
        boolean isFileAvailable = false;
        // Needs the Update directory to exist, since getFileList returns whatever listFiles gives;
        // the match is on the whole name but ignores case.
        for (File file : files) {
            if (file.getName().equalsIgnoreCase(fileName))
                isFileAvailable = true;
        }
        return isFileAvailable;
    }

    public static File[] getFileList() {
        File file = new File(appFirmwareAbsolutePath);
        return file.listFiles();
    }

    public static void deleteFile(String fileName) {
        if (fileName == null || fileName.isEmpty())
            return;
        // Takes a full path, not a name inside the Update directory; a missing file is simply
        // ignored.
        File file = new File(fileName);
        if (!file.exists()) {
            return;
        }
        file.delete();
    }

    public static void deleteAllFile() {
        File file = new File(appFirmwareAbsolutePath);
        File[] children = file.listFiles();
        // Only plain files are removed; subdirectories stay.
        for (File child : children) {
            if (child.isFile())
                child.delete();
        }
    }

    public static void deleteFiles(ArrayList<String> fileNames) {
        if (fileNames == null || fileNames.isEmpty())
            return;
        for (int i = 0; i < fileNames.size(); i++) {
            File file = new File(fileNames.get(i));
            // A missing path is skipped; later entries are still deleted.
            if (!file.exists()) {
                continue;
            }
            file.delete();
        }
    }

    public static boolean isFileExists(String fileName) {
        if (fileName == null || fileName.isEmpty())
            return false;
        File file = new File(fileName);
        return file.exists();
    }

    public static String filePath(String fileName) {
        File[] files;
        files = getFileList();
        String path = null;
        for (File file : files) {
            // Case-sensitive substring match. If several files match, the last one in listing
            // order wins, and null means no file matched.
            if (file.getName().contains(fileName)) {
                path = file.getAbsolutePath();
            }
        }
        return path;
    }

}
