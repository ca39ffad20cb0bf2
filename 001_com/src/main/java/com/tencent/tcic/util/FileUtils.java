package com.tencent.tcic.util;

import java.io.File;
import java.io.IOException;

/**
 * File helpers for downloads and the cache.
 */
public class FileUtils {

    /**
     * Makes the folder (and its parents) unless it exists; false if the path is a file or cannot be made.
     */
    public static boolean createOrExistsDir(String dirPath) {
        if (dirPath == null) {
            return false;
        }
        File dir = new File(dirPath);
        // An existing plain file at the path gives false; it is not replaced.
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }

    /**
     * Length in bytes, or -1 when the file does not exist or is a folder.
     */
    public static long getFileLength(File file) {
        if (file == null || !file.isFile()) {
            // -1 tells a missing file apart from an empty one, whose length is 0.
            return -1;
        }
        return file.length();
    }

    /**
     * Deletes the old file if there is one and creates an empty new one, with its parent folders.
     */
    public static boolean createFileByDeleteOldFile(String filePath) {
        if (filePath == null) {
            return false;
        }
        File file = new File(filePath);
        // A file that cannot be deleted stops here, so old content is never kept under the new
        // name.
        if (file.exists() && !file.delete()) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !createOrExistsDir(parent.getPath())) {
            return false;
        }
        try {
            // Also false if a file appeared at the path again since the delete.
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }
}
