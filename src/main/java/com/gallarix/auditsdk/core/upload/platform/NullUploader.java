/*
 * Does nothing on upload or cancel and never calls the listener, so a file yields neither success
 * nor failure.
 */
package com.gallarix.auditsdk.core.upload.platform;

import com.gallarix.auditsdk.core.AppDataHelper;

import java.io.File;

public class NullUploader extends Uploader {

    public NullUploader(AppDataHelper appDataHelper) {
        super(appDataHelper);
    }

    @Override
    public void upload(File zipFile, UploadListener uploadListener) {

    }

    @Override
    public void cancel() {

    }
}
