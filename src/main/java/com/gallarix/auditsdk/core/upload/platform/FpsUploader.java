/*
 * Sends a file through LiteFps.chunkUpload with the host, app key and secret key from
 * AppDataHelper, and maps the library's callback onto UploadListener. A failure with code 400014
 * is reported as a success carrying the docId from the response JSON, and other failures pass
 * their code and message through. The Service returned by the last chunkUpload is kept so that
 * cancel can stop it.
 */
package com.gallarix.auditsdk.core.upload.platform;

import com.fintech.fps.api.InfoCallback;
import com.fintech.fps.api.LiteFps;
import com.fintech.fps.api.Service;
import com.gallarix.auditsdk.util.Logger;
import com.gallarix.auditsdk.core.AppDataHelper;

import java.io.File;

import org.json.JSONObject;

public class FpsUploader extends Uploader {

    /**
     * Only the most recent upload's Service is kept; each new upload replaces it.
     */
    private Service service = null;

    public FpsUploader(AppDataHelper appDataHelper) {
        super(appDataHelper);
    }

    @Override
    public void upload(File zipFile, final UploadListener listener) {
        logUploadParams(appDataHelper.getUploadHost(),
                zipFile.getAbsolutePath(),
                appDataHelper.getAppKey(),
                appDataHelper.getSecretKey());
        final String uploadHost = appDataHelper.getUploadHost();
        service = LiteFps.INSTANCE.chunkUpload(
                zipFile,
                uploadHost,
                appDataHelper.getAppKey(),
                appDataHelper.getSecretKey(),
                new InfoCallback() {
                    @Override
                    public void fail(int code, String s, JSONObject jsonObject) {
                        Logger.info(tag, "fail() code = " + code + ", s = " + s);
                        // 400014: 文件已存在，取已有的docId按成功处理
                        if (code == 400014) {
                            String fileId = extractDocId(jsonObject);
                            listener.onSuccess(fileId);
                        } else {
                            listener.onFail(code, s);
                        }
                    }

                    @Override
                    public void success(String s, JSONObject jsonObject) {
                        listener.onSuccess(s);
                    }
                });
    }

    @Override
    public void cancel() {
        Logger.info(tag, "cancelCurrentFpsUpLoadTask() called");
        if (service != null) {
            service.cancel();
            // Cleared so a second cancel does nothing.
            this.service = null;
        }
    }


    private void logUploadParams(String baseUrl, String path, String key, String secret) {
        // The secret appears only as *** or null in the log.
        Logger.info(tag,  "baseUrl=" + baseUrl + ",filePath=" + path + ",key=" + key + ",secret=" + (secret == null ? null : "***"));
    }

    private String extractDocId(JSONObject jsonObject) {
        // Gives an empty string when the JSON is null; optString also gives an empty string when
        // docId is absent.
        return jsonObject != null ? jsonObject.optString("docId") : "";
    }
}
