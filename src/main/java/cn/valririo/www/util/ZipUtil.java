/*
 * Wraps zip4j to pack files into a zip with optional password encryption, extract a whole archive,
 * and add files to an existing archive. compressZip reports failure by returning false,
 * decompressZip by throwing ZipException, and the add methods by throwing an unchecked exception.
 */
package cn.valririo.www.util;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;

import logging.Logger;
import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

public class ZipUtil {
    //1.zip4j压缩方式：可带密码
    public static boolean compressZip(List<String> srcFiles, String destFile, String pwd) {
        File mZipFile = new File(destFile);

        try {
            ZipParameters zipParameters = new ZipParameters();
            zipParameters.setCompressionMethod(CompressionMethod.DEFLATE);//压缩方式
            zipParameters.setCompressionLevel(CompressionLevel.NORMAL);//压缩级别

            ZipFile zipFile;
            // A non-empty password turns on ZIP standard encryption for every added entry; a null
            // or empty one writes plain entries.
            if (pwd != null && !pwd.isEmpty()) {
                zipParameters.setEncryptFiles(true);
                zipParameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);//加密方式
                zipFile = new ZipFile(mZipFile, pwd.toCharArray());
            } else {
                zipFile = new ZipFile(mZipFile);
            }

            // Entry names are written in GBK, so readers need the same charset to show non-ASCII
            // names correctly.
            zipFile.setCharset(Charset.forName("GBK"));

            // Paths that do not exist are skipped silently, so true can mean an archive with fewer
            // files than listed, or with none.
            for (String file : srcFiles) {
                File addFile = new File(file);
                if (addFile.exists()) {
                    zipFile.addFile(addFile, zipParameters);
                }
            }

            Logger.info("Zip4jUtil", "compressZip4j: 压缩成功");
            return true;
        } catch (ZipException e) {
            // On a ZipException the destination file is deleted before false is returned.
            mZipFile.delete();
            Logger.debug("Zip4jUtil", "compressZip4j: 异常：" + e);
        }
        return false;
    }

    //2.zip4j压缩方式：解压缩
    public static void decompressZip(File zipFile, File targetDir, boolean deleteZipFile) throws ZipException {
        //如果文件不存在
        if (!zipFile.exists()) {
            //抛出异常
            throw new ZipException("文件不存在:" + zipFile.getAbsolutePath());
        }
        //声明
        ZipFile zFile = new ZipFile(zipFile);
        //检测文件是否损坏，无法解压
        if (!zFile.isValidZipFile()) {
            throw new ZipException("压缩文件不合法,可能被损坏.");
        }
        //判断是否需要创建目录文件
        if (targetDir.isDirectory() && !targetDir.exists()) {
            targetDir.mkdir();
        }
        //解压 设置解压目标
        zFile.extractAll(targetDir.getAbsolutePath());

        //解压完成后按需删除压缩文件
        if (deleteZipFile && zipFile.exists()) {
            // The archive is deleted only after extractAll returns; an extraction error propagates
            // first and leaves the archive in place.
            zipFile.delete();
        }
    }

    /**
     * Adds the files with zip4j's default parameters; a ZipException comes back wrapped in a
     * RuntimeException.
     */
    public static void addFilesToZip(String zipFilePath, List<File> filesToAdd) {
        try {
            ZipFile zipFile = new ZipFile(zipFilePath);
            zipFile.addFiles(filesToAdd);
        } catch (ZipException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same as addFilesToZip, for a single file.
     */
    public static void addFileToZip(String zipFilePath, File fileToAdd) {
        try {
            ZipFile zipFile = new ZipFile(zipFilePath);
            zipFile.addFile(fileToAdd);
        } catch (ZipException e) {
            throw new RuntimeException(e);
        }
    }
}
