/*
 * Base for the uploaders of each storage platform. A subclass sends one file, reports a success
 * with the stored id or a failure with a code and message through UploadListener, and can be
 * cancelled.
 */
package com.gallarix.auditsdk.core.upload.platform;

import com.gallarix.auditsdk.core.AppDataHelper;

import java.io.File;

/**
 * Sends one file to the storage platform that the audit config names.
 */
public abstract class Uploader {
    protected final AppDataHelper appDataHelper;
    /**
     * Taken from the runtime subclass, so each uploader logs under its own class name. An
     * anonymous subclass gets "".
     */
    protected String tag = getClass().getSimpleName();

    public Uploader(AppDataHelper appDataHelper) {
        this.appDataHelper = appDataHelper;
    }

    public abstract void upload(File file, UploadListener listener);

    public abstract void cancel();

    public interface UploadListener {
        void onSuccess(String id);

        void onFail(int code, String msg);
    }
}
