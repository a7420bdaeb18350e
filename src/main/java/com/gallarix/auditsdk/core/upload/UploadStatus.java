/*
 * Holds one file's source path, the path actually uploaded and its retry count, and derives the
 * backoff delay from that count.
 */
package com.gallarix.auditsdk.core.upload;

import com.gallarix.auditsdk.util.Logger;

import java.io.File;

/**
 * Per-file upload state. retryCount survives requeueing and retryUpload, so backoff keeps growing
 * across rounds.
 */
public class UploadStatus {

    private int retryCount;
    private String filePath;
    private String targetPath;
    private boolean uploadSuccess = false;

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public UploadStatus(String filePath) {
        this.filePath = filePath;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Returns the part after the last separator; a path without one gives lastIndexOf -1, so the
     * whole path comes back.
     */
    public String getFileName() {
        try{
            return filePath.substring(filePath.lastIndexOf(File.separator)+1);
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
        return filePath;
    }


    public UploadStatus increaseRetryCount() {
        retryCount++;
        Logger.info("UploadStatus", "retryCount=" + retryCount);
        return this;
    }

    /**
     * Doubles with each retry from a 100 ms base: counts 1, 2 and 3 give 200, 400 and 800 ms.
     */
    public long getRetryDelay() {
        return (long) Math.pow(2, retryCount) * 100;
    }

    @Override
    public String toString() {
        return "UploadStatus{" +
                "retryCount=" + retryCount +
                ", targetPath='" + targetPath + '\'' +
                ", uploadSuccess=" + uploadSuccess +
                '}';
    }
}
