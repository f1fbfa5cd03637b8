/*
 * Builds file paths under the app cache directory, or a subfolder of it, creating that folder when
 * needed. cleanUp trims the folder once its files total more than 5 MiB, deleting files in listing
 * order and skipping exceptFile.
 */
package com.lorvavex.singtraffic.util;

import android.content.Context;

import java.io.File;

public class CacheFileHelper {
    /**
     * 5 MiB, that is 5,242,880 bytes.
     */
    private static final long MAX_SIZE = 1024 * 1024 * 5;

    public static File newFile(Context context, String folder, String fileName) {
        String pathName = context.getCacheDir().getAbsolutePath();
        if (folder != null && !folder.isEmpty()) {
            pathName = pathName + File.separator + folder;
        }

        // mkdir creates one level only and its result is ignored, so a nested folder with a
        // missing parent is not created.
        if (!new File(pathName).exists()) new File(pathName).mkdir();

        pathName = pathName + File.separator + fileName;

        File file = new File(pathName);
        Logger.debug("#: returning file path: %s", file.getAbsolutePath());

        return file;
    }

    public static void cleanUp(Context context, String folder, File exceptFile) {
        String pathName = context.getCacheDir().getAbsolutePath();
        if (folder != null && !folder.isEmpty()) {
            pathName = pathName + File.separator + folder;
        }

        File cacheDir = new File(pathName);

        long dirSize = getDirSize(cacheDir);

        Logger.debug("#: current cache size: %d bytes", dirSize);

        if (dirSize > MAX_SIZE) {
            Logger.debug("#: deleting cached files ..");
            File[] files = cacheDir.listFiles();

            // For example, 6,000,000 bytes in the folder means 757,120 bytes must go; files are
            // deleted until their sizes add up to at least that.
            long spaceToReclaim = dirSize - MAX_SIZE;

            for (File file : files) {
                // Pathnames are compared, so only a file at exactly exceptFile's path is spared.
                if (file.compareTo(exceptFile) != 0) {
                    Logger.debug("#: deleting %s, saving %d bytes..", file.getName(), file.length());
                    // length must be read before the file is gone
                    long fileSize = file.length();
                    if (file.delete()) {
                        spaceToReclaim = spaceToReclaim - fileSize;
                    }

                    if (spaceToReclaim <= 0) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sums the sizes of direct regular files only; subfolders and their contents are not counted.
     */
    private static long getDirSize(File dir) {
        long size = 0;
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                size += file.length();
            }
        }
        return size;
    }
}
