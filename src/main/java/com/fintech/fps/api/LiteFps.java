package com.fintech.fps.api;

import com.fintech.fps.ServiceImp;

import java.io.File;

/**
 * 文件上传下载服务。
 */
public enum LiteFps {
    /**
     * The single enum constant is the shared entry point, but every call below still creates its
     * own ServiceImp.
     */
    INSTANCE;

    /**
     * 上传单个文件
     * @param file 文件对象
     * @param appId 应用ID
     * @param custId 客户号
     * @param bizCode 业务类型
     * @param callback 上传结果回调
     * @return 返回Service, 用于可能的取消服务操作.
     */
    public Service upload(File file, String appId, String custId, String bizCode, Callback callback) {
        // Passes a null tranId to the deprecated overload, which does the actual work.
        return upload(file, appId, custId, bizCode, null, callback);
    }

    /**
     * 上传单个文件
     * @param file 文件对象
     * @param bizCode 业务类型
     * @param callback 上传结果回调
     * @return Service
     */
    @Deprecated
    public Service upload(File file, String appId, String custId, String bizCode, String tranId, Callback callback) {
        // Each call creates a new Service and returns it, so the caller can cancel this one
        // transfer through it.
        Service service = new ServiceImp(appId, custId, bizCode, tranId, callback);
        service.startUpload(file);
        return service;
    }

    /**
     * 上传单个文件
     * @param bytes binary
     * @param appId 应用ID
     * @param custId 客户号
     * @param bizCode 业务类型
     * @param callback 上传结果回调
     * @return 返回Service, 用于可能的取消服务操作.
     */
    public Service upload(byte[] bytes, String appId, String custId, String bizCode, Callback callback) {
        // Same null-tranId delegation as the File variant.
        return upload(bytes, appId, custId, bizCode, null, callback);
    }

    /**
     * 上传单个文件
     * @param bytes binary
     * @param bizCode 业务类型
     * @param callback 上传结果回调
     * @return Service
     */
    @Deprecated
    public Service upload(byte[] bytes, String appId, String custId, String bizCode, String tranId, Callback callback) {
        Service service = new ServiceImp(appId, custId, bizCode, tranId, callback);
        service.startUpload(bytes);
        return service;
    }

    /**
     * 上传大文件
     * @param file 文件对象
     * @param appId 应用ID
     * @param custId 客户号
     * @param bizCode 业务类型
     * @param callback 上传结果回调
     * @return 返回Service, 用于可能的取消服务操作.
     */
    public Service chunkUpload(File file, String appId, String custId, String bizCode, Callback callback) {
        // The chunked path also passes a null tranId.
        return chunkUpload(file, appId, custId, bizCode, null, callback);
    }

    /**
     * 分块上传大文件
     * @param file 文件对象
     * @param bizCode 业务类型
     * @param tranId 流水号
     * @param callback 上传结果回调
     * @return 返回Service, 用于可能的取消服务操作.
     */
    @Deprecated
    public Service chunkUpload(File file, String appId, String custId, String bizCode, String tranId, Callback callback) {
        Service service = new ServiceImp(appId, custId, bizCode, tranId, callback);
        service.startChunkUpload(file);
        return service;
    }


    /**
     * 单文件下载
     * @param fid 上传返回的参数fid
     * @param appId 应用ID
     * @param custId 客户号
     * @param bizCode 业务类型
     * @param userType 用户类别
     * @param destName 下载之后保存的文件名
     * @param savePath 下载文件目录
     * @param callback 下载结果回调
     * @return Service
     */
    public Service download(String fid, String appId, String custId, String bizCode, long userType, String destName,
                            String savePath, DownloadCallback callback) {
        // Download uses the ServiceImp constructor without tranId, and the callback is a
        // DownloadCallback.
        Service service = new ServiceImp(appId, custId, bizCode, callback);
        service.startDownload(fid, userType, destName, savePath);
        return service;
    }


    /**
     * 大文件下载
     * @param fid 上传返回的参数fid
     * @param appId 应用ID
     * @param custId 客户号
     * @param bizCode 业务类型
     * @param destName 下载之后保存的文件名
     * @param savePath 下载文件目录
     * @param callback 下载结果回调
     * @return Service
     */
    public Service largeDownload(String fid, String appId, String custId, String bizCode, String destName,
                                String savePath, DownloadCallback callback) {
        // Unlike download, a large download takes no userType argument.
        Service service = new ServiceImp(appId, custId, bizCode, callback);
        service.startLargeDownload(fid, destName, savePath);
        return service;
    }
}
