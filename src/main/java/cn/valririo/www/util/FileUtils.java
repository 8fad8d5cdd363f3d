/*
 * Deletes a file or a directory tree depth first, children before parent, and reports only whether
 * the top entry itself was removed.
 */
package cn.valririo.www.util;

import java.io.File;

/**
 * 文件操作。
 */
public class FileUtils {
    /**
     * 删除文件，或连同其中内容删除目录。
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
