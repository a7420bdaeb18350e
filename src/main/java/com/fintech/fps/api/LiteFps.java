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
     * @param baseUrl 服务地址
     * @param appKey 应用key
     * @param appSecret 应用密钥
     * @param callback 上传结果回调
     * @return 返回Service, 用于可能的取消服务操作.
     */
    public Service upload(File file, String baseUrl, String appKey, String appSecret, Callback callback) {
        // Passes a null certSha256 to the deprecated overload, which does the actual work.
        return upload(file, baseUrl, appKey, appSecret, null, callback);
    }

    /**
     * 上传单个文件
     * @param file 文件对象
     * @param appSecret 应用密钥
     * @param callback 上传结果回调
     * @return Service
     */
    @Deprecated
    public Service upload(File file, String baseUrl, String appKey, String appSecret, String certSha256, Callback callback) {
        // Each call creates a new Service and returns it, so the caller can cancel this one
        // transfer through it.
        Service service = new ServiceImp(baseUrl, appKey, appSecret, certSha256, callback);
        service.startUpload(file);
        return service;
    }

    /**
     * 上传单个文件
     * @param bytes binary
     * @param baseUrl 服务地址
     * @param appKey 应用key
     * @param appSecret 应用密钥
     * @param callback 上传结果回调
     * @return 返回Service, 用于可能的取消服务操作.
     */
    public Service upload(byte[] bytes, String baseUrl, String appKey, String appSecret, Callback callback) {
        // Same null-certSha256 delegation as the File variant.
        return upload(bytes, baseUrl, appKey, appSecret, null, callback);
    }

    /**
     * 上传单个文件
     * @param bytes binary
     * @param appSecret 应用密钥
     * @param callback 上传结果回调
     * @return Service
     */
    @Deprecated
    public Service upload(byte[] bytes, String baseUrl, String appKey, String appSecret, String certSha256, Callback callback) {
        Service service = new ServiceImp(baseUrl, appKey, appSecret, certSha256, callback);
        service.startUpload(bytes);
        return service;
    }

    /**
     * 上传大文件
     * @param file 文件对象
     * @param baseUrl 服务地址
     * @param appKey 应用key
     * @param appSecret 应用密钥
     * @param callback 上传结果回调
     * @return 返回Service, 用于可能的取消服务操作.
     */
    public Service chunkUpload(File file, String baseUrl, String appKey, String appSecret, Callback callback) {
        // The chunked path also passes a null certSha256.
        return chunkUpload(file, baseUrl, appKey, appSecret, null, callback);
    }

    /**
     * 分块上传大文件
     * @param file 文件对象
     * @param appSecret 应用密钥
     * @param certSha256 服务证书的SHA-256指纹
     * @param callback 上传结果回调
     * @return 返回Service, 用于可能的取消服务操作.
     */
    @Deprecated
    public Service chunkUpload(File file, String baseUrl, String appKey, String appSecret, String certSha256, Callback callback) {
        Service service = new ServiceImp(baseUrl, appKey, appSecret, certSha256, callback);
        service.startChunkUpload(file);
        return service;
    }


    /**
     * 单文件下载
     * @param fid 上传返回的参数fid
     * @param baseUrl 服务地址
     * @param appKey 应用key
     * @param appSecret 应用密钥
     * @param limit 单次下载的字节数，0为不限
     * @param destName 下载之后保存的文件名
     * @param savePath 下载文件目录
     * @param callback 下载结果回调
     * @return Service
     */
    public Service download(String fid, String baseUrl, String appKey, String appSecret, long limit, String destName,
                            String savePath, DownloadCallback callback) {
        // Download uses the ServiceImp constructor without certSha256, and the callback is a
        // DownloadCallback.
        Service service = new ServiceImp(baseUrl, appKey, appSecret, callback);
        service.startDownload(fid, limit, destName, savePath);
        return service;
    }


    /**
     * 大文件下载
     * @param fid 上传返回的参数fid
     * @param baseUrl 服务地址
     * @param appKey 应用key
     * @param appSecret 应用密钥
     * @param destName 下载之后保存的文件名
     * @param savePath 下载文件目录
     * @param callback 下载结果回调
     * @return Service
     */
    public Service largeDownload(String fid, String baseUrl, String appKey, String appSecret, String destName,
                                String savePath, DownloadCallback callback) {
        // Unlike download, a large download takes no limit argument.
        Service service = new ServiceImp(baseUrl, appKey, appSecret, callback);
        service.startLargeDownload(fid, destName, savePath);
        return service;
    }
}
