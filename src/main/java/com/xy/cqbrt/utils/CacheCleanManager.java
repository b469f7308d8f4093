/*
 * Measures and clears cache directories by walking them recursively. getCacheSize adds up the
 * sizes of every file under each given path and formats the total with a 1024-based unit.
 * deleteFolderFile removes a tree bottom up, deleting children before their directory.
 */
package com.xy.cqbrt.utils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 缓存大小统计与清理
 */
public class CacheCleanManager {

    /**
     * 删除目录下的所有文件；deleteThisPath为true时连同path本身（文件或目录）删除
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        File file = new File(filePath);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null on an I/O error or when access is denied; the children are
            // then skipped.
            if (files != null) {
                for (File child : files) {
                    // Children are always deleted along with their contents; deleteThisPath
                    // affects only the top-level path.
                    deleteFolderFile(child.getAbsolutePath(), true);
                }
            }
        }
        // A directory is deleted only after its contents, since a non-empty directory cannot be
        // removed; the result of delete is ignored.
        if (deleteThisPath && file.exists()) {
            file.delete();
        }
    }

    public static String getCacheSize(ArrayList<File> files) throws Exception {
        long size = 0;
        for (File file : files) {
            size += getFolderSize(file);
        }
        return getFormatSize(size);
    }

    private static long getFolderSize(File file) {
        if (!file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            // Plain files count their byte length; directories themselves add nothing.
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static String getFormatSize(long size) {
        double kb = size / 1024.0;
        // Under 1024 bytes, the raw byte count is shown, for example "512B".
        if (kb < 1) {
            return size + "B";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            // Example: 1536 bytes is 1.5 KB, shown as "1.50KB" because setScale keeps two
            // decimals.
            return new BigDecimal(kb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gb = mb / 1024;
        if (gb < 1) {
            return new BigDecimal(mb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        return new BigDecimal(gb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
    }
}
