/*
 * Uploads a file in two asynchronous steps: it first asks DataSource for an upload token for the
 * current key, then passes the file to RequestManager with a Configuration for the upload host,
 * HTTPS, and a FileRecorder directory on external storage. The object id is a fresh dashless UUID,
 * and on success the listener gets the key field of the response JSON. Every failure, whether from
 * the token fetch, the upload, JSON parsing or a thrown exception, reports code 200, which
 * UploadManager does not retry as a network error.
 */
package com.gallarix.auditsdk.core.upload.platform;

import android.content.Context;
import android.os.Environment;

import com.pingan.iobs.NetworkResponse;
import com.pingan.iobs.http.Configuration;
import com.pingan.iobs.http.FileRecorder;
import com.pingan.iobs.http.RequestListener;
import com.pingan.iobs.http.RequestManager;
import com.pingan.iobs.http.Zone;
import com.gallarix.auditsdk.AuditSdk;
import com.gallarix.auditsdk.util.Logger;
import com.gallarix.auditsdk.core.AppDataHelper;
import com.gallarix.auditsdk.data.net.DataSource;

import java.io.File;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class IobsUploader extends Uploader {


    public IobsUploader(AppDataHelper appDataHelper) {
        super(appDataHelper);
    }

    @Override
    public void upload(final File zipFile, final UploadListener listener) {
        // Nothing is uploaded until the token callback returns; upload itself returns at once.
        DataSource.getInstance().fetchUploadToken(appDataHelper.getCurrentKey(), new DataSource.Callback() {
            @Override
            public void onSuccess(Object o) {
                uploadWithToken((String) o);
            }

            public void uploadWithToken(String token) {
                Logger.info(tag, "get uploadToken success");
                uploadFile(AuditSdk.get().getContext(), appDataHelper.getUploadHost(), appDataHelper.getBucket(), token, zipFile, listener);
            }

            @Override
            public void onError(String errCode, String msg) {
                Logger.info(tag, "onError() called with: code = [" + errCode + "], msg = [" + msg + "]");
                // Falls back to 0 when errCode is not a number, for example null; the parsed value
                // only appears in the message text.
                int code = 0;
                try {
                    code = Integer.parseInt(errCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onFail(200, msg + "-" + code);
            }
        });
    }


    private void uploadFile(Context context, String uploadDomain, String bucket, String uploadToken, File file, final UploadListener listener) {
        Logger.info(tag, "uploadFile() uploadDomain = " + uploadDomain);
        final String uploadId;
        try {
            uploadId = generateUploadId();
            Zone domain = new Zone(new String[]{normalizeDomain(uploadDomain)});
            // Created if missing; FileRecorder gets the path with its trailing separator.
            String recorderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "yjkupload_iobs/";
            File rDir = new File(recorderPath);
            if (!rDir.exists() || !rDir.isDirectory()) {
                rDir.mkdirs();
            }
            Configuration configuration = new Configuration.Builder().zone(domain).recorder(new FileRecorder(recorderPath)).setTimeout(300000).useHttps(true).build();
            RequestManager.getInstance().init(context);
            Logger.info(tag, "filePath=" + file.getAbsolutePath());
            // uploadId goes to uploadFile and also prefixes the error message, tying a failure to
            // its object id.
            RequestManager.getInstance().uploadFile(bucket, uploadId, file.getAbsolutePath(), uploadToken, configuration, new RequestListener() {
                @Override
                public void onError(String s, NetworkResponse networkResponse) {
                    listener.onFail(200, uploadId + ":" + s);
                }

                @Override
                public void onSuccess(int i, String s) {
                    try {
                        // A body that is not JSON reports a failure, while a JSON body without key
                        // succeeds with an empty id, since optString returns an empty string.
                        JSONObject jsonRet = new JSONObject(s);
                        String fileKey = jsonRet.optString("key");
                        listener.onSuccess(fileKey);
                    } catch (JSONException e) {
                        listener.onFail(200, "parse file key fail");
                    }
                }

                @Override
                public void onProgress(double sent, double total) {

                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while building the request, such as a null uploadDomain
            // reaching normalizeDomain.
            e.printStackTrace();
            listener.onFail(200, e.getMessage());
        }
    }

    /**
     * 32 lowercase hex characters: the 36-character UUID string minus its four dashes.
     */
    public static String generateUploadId() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString().replace("-", "");
    }

    private String normalizeDomain(String s) {
        if (s.startsWith("https://")) {
            return s.substring(8);
        } else {
            return s.startsWith("http://") ? s.substring(7) : s;
        }
    }

    /**
     * Does nothing, so release cannot stop an upload already handed to RequestManager.
     */
    @Override
    public void cancel() {

    }
}
