package com.fintech.fps.api;

import java.io.File;

/**
 * One instance drives one transfer; LiteFps creates a fresh instance for every call and hands it
 * back so the caller can cancel it.
 */
public interface Service {
    /**
     * 上传文件
     * @param file 文件
     */
    void startUpload(File file);

    /**
     * 上传文件
     * @param bytes 文件内容
     */
    void startUpload(byte[] bytes);
    /**
     * 取消服务
     */
    void cancel();

    /**
     * 针对大文件进行分块上传
     * @param file 需要上传的文件
     */
    void startChunkUpload(File file);

    /**
     * 单独文件下载
     * @param fid 上传返回的文件唯一key
     * @param userType 用户类别
     * @param fileName 修改保存名称
     * @param absolutePath 文件绝对路径
     */
    void startDownload(String fid, long userType, String fileName, String absolutePath);

    /**
     * 大文件下载
     * @param fid 上传返回的文件唯一key
     * @param fileName 修改保存名称
     * @param absolutePath 文件绝对路径
     */
    void startLargeDownload(String fid, String fileName, String absolutePath);
}
