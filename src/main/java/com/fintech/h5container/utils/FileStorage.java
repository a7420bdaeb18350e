/*
 * Manages storage paths and free space. refreshAvailableKb is the only caller of initDirs here, so
 * the directory fields stay null until a refresh runs while external storage is mounted. initDirs
 * then builds and creates a ".loan" tree on external storage and one under the app data path.
 * Other helpers create a temporary JPEG, resolve a Uri to a path through UriPathUtils according to
 * API level, return the internal files directory, and read a file into a byte array.
 */
package com.fintech.h5container.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 文件存储
 */
public class FileStorage {

    public static String cacheDbPath;

    /**
     * 缓存db的名字
     */
    public static String cacheDbName = "cache.db";

    /**
     * 外部存储根目录
     */
    private static String externalRootDir;
    /**
     * app路径
     */
    private static String appDataDir = "/data/data/" + "com.fintech.h5container" + "/";

    /**
     * .loan目录
     */
    private static String loanDir;
    /**
     * The ".loan/" folder under external storage root, kept apart from loanDir, which lives under
     * appDataDir.
     */
    private static String externalLoanDir;
    /**
     * 本地文件目录
     */
    private static String localFileDir;
    /**
     * 升级包存放地址
     */
    private static String upgradeDir;
    /**
     * 图片存储目录
     */
    private static String imageDir;
    /**
     * 外部图片存储目录
     */
    private static String externalImageDir;
    /**
     * 数据存储目录
     */
    private static String dbDir;
    /**
     * 可用空间大小（KB）
     */
    private static long availableKb;

    private FileStorage() {
    }

    private final static String logTag = "h";
    private static final Object lockObject = new Object();

    /**
     * Holds the figure from the last refreshAvailableKb call. It is 0 before any refresh and after
     * a refresh that found no mounted storage.
     */
    public static final long getAvailableKb() {
        return availableKb;
    }

    /**
     * 创建temp文件
     *
     * @param path
     * @return
     */
    public static File createTempCompressFile(String path) {
        // The given path is treated as a directory and created, with its parents, when missing.
        File tempfile = new File(path);
        if (!tempfile.exists()) {
            tempfile.mkdirs();
        }
        tempfile = new File(tempfile, "/tempCompress.jpg");
        // If the file already exists it is deleted, and the returned File does not exist on disk.
        // Otherwise an empty file is created, so callers can receive either state.
        if (tempfile.exists() && tempfile.isFile()) {
            tempfile.delete();
        } else {
            try {
                tempfile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return tempfile;
    }

    /**
     * From KitKat on, the path comes from getPathForKitKat; older releases use getPathLegacy.
     */
    public static String getPathFromUri(Activity activity, Uri uri) {
        String nowPath = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            nowPath = UriPathUtils.getPathForKitKat(activity, uri);
        } else {
            nowPath = UriPathUtils.getPathLegacy(activity, uri);
        }
        return nowPath;

    }

    /**
     * 获取Local File目录路径
     *
     * @param context
     * @return
     */
    public static String getFilesDirPath(Context context) {
        return getFilesDir(context).getPath();
    }

    /**
     * 获取Local File目录
     *
     * @param context
     * @return
     */
    public static File getFilesDir(Context context) {
        File file = context.getFilesDir();
        if (!file.exists()) {
            // Returns null when the directory is missing and cannot be created.
            if (!file.mkdirs()) {
                return null;
            }
        }
        return file;
    }

    /**
     * 刷新可用空间大小（KB）
     */
    public static final boolean refreshAvailableKb() {
        String sdcardStateString = android.os.Environment
                .getExternalStorageState();
        if (sdcardStateString.equals(android.os.Environment.MEDIA_MOUNTED)) {
            // A null loanDir means initDirs has not yet got past its mount check, because loanDir
            // is only set after that check.
            if (loanDir == null) {
                initDirs();
            }
            File sdcardDir = android.os.Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getAvailableBlocks();
            // The multiplication is done in long before dividing. For example, 4096-byte blocks ×
            // 1,000,000 free blocks / 1024 gives 4,000,000 KB.
            availableKb = blockSize * blockCount / 1024;
        } else {
            // 没插SD卡
            availableKb = 0;
            // With no mounted storage, availableKb becomes 0 and the method returns false.
            return false;
        }
        return true;
    }

    /**
     * 读取文件所有字节
     *
     * @param filePath
     * @return
     */
    public static byte[] readFileBytes(String filePath) {
        try {
            BufferedInputStream in = new BufferedInputStream(
                    new FileInputStream(filePath));
            // The buffer is sized from available() and filled with a single read call. Any IO
            // error prints a trace and returns null.
            byte[] btFileBuf = new byte[in.available()];
            in.read(btFileBuf);
            in.close();
            return btFileBuf;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 初始化目录
     */
    private static final void initDirs() {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return;
        }
        File path = Environment.getExternalStorageDirectory();
        // Rebuilds the root as parent + separator + name + separator. For example,
        // "/storage/emulated" and "0" give "/storage/emulated/0/".
        externalRootDir = path.getParent() + File.separator
                + path.getName()  + File.separator;
        externalLoanDir = externalRootDir + ".loan/";
        File loanFile = new File(externalLoanDir);
        // 创建目录.loan
        if (!loanFile.exists()) {
            loanFile.mkdirs();
        }

        externalImageDir = externalLoanDir + "DCIM/image/";
        File imageFile = new File(externalImageDir);
        // 创建目录image
        if (!imageFile.exists()) {
            imageFile.mkdirs();
        }

        // The internal tree is built only on this path, so it, too, is created only when external
        // storage is mounted.
        loanDir = appDataDir + ".loan/";
        File loanFile2 = new File(loanDir);
        if (!loanFile2.exists()) {
            loanFile2.mkdirs();
        }

        localFileDir = loanDir + "localfile/";
        File localFile = new File(localFileDir);
        // 创建目录localfile
        if (!localFile.exists()) {
            localFile.mkdirs();
        }

        upgradeDir = loanDir + "upgrade/";
        File upgradeFile = new File(upgradeDir);
        // 创建目录upgrade
        if (!upgradeFile.exists()) {
            upgradeFile.mkdirs();
        }

        imageDir = loanDir + "DCIM/image/";
        File imageFile2 = new File(imageDir);
        // 创建目录image
        if (!imageFile2.exists()) {
            imageFile2.mkdirs();
        }

        dbDir = loanDir + "db/";
        File dbFile = new File(dbDir);
        // 创建目录db
        if (!dbFile.exists()) {
            dbFile.mkdirs();
        }
    }

}
