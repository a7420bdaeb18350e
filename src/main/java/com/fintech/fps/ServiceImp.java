/*
 * Uploads files or byte arrays to a remote file service and downloads files from it, reporting
 * each outcome to a single callback supplied at construction. Every network step first fetches a
 * ticket through getTicket with a path, and the ticket response is dispatched on that same path to
 * the matching step. The steps are uploadFile, chunkInfo followed by repeated chunkFile, download,
 * or largeDownload. Per-operation state lives in instance fields that the start methods set before
 * the ticket request, so the chain of asynchronous steps reads them later. The cancel flag is
 * checked at the start of most steps, and all results are funnelled through overSuccess and
 * overFail.
 */
package com.fintech.fps;

import android.text.TextUtils;

import com.fintech.fps.api.Callback;
import com.fintech.fps.api.DownloadCallback;
import com.fintech.fps.api.InfoCallback;
import com.fintech.fps.api.InfoDownloadCallback;
import com.fintech.fps.api.Service;
import com.fintech.fps.util.Md5Util;
import com.fintech.net.CallBackUtil;
import com.fintech.net.response.FileHeaderResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceImp implements Service {

    /**
     * Code reported for failures detected locally, such as bad input, missing response fields or
     * JSON errors. It is also the fallback when a server retCode cannot be read as an int.
     */
    private static final int NATIVE_ERROR = -1;

    /**
     * Set only by the upload constructor; the download constructor leaves it null, so overFail
     * reaches only the callback that was supplied.
     */
    private Callback callback;
    /**
     * Set only by the download constructor; receives results through the File overloads of
     * overSuccess and overFail.
     */
    private DownloadCallback fileCallback;

    private String baseUrl;
    private String appkey;
    private String secretkey;

    /**
     * When both file and bytes are set on the same instance, uploadFile uses file and ignores
     * bytes.
     */
    private File file;
    private byte[] bytes;
    private String sha256;
    private String id;
    /**
     * Number of bytes requested per ranged download; 0 leaves the end of the range open.
     */
    private long limit = 0;
    private String filePath;
    private String fileName;

    /**
     * Maximum chunk size taken from the chunk-info response and passed unchanged to every chunk
     * request.
     */
    private int sizeLimit;
    /**
     * Pending chunk indexes in server order; chunkFile consumes them from the front.
     */
    private List<Integer> chunks;
    /**
     * Once true it is never reset, so this instance cannot start another transfer after cancel().
     */
    private boolean cancel = false;

    /**
     * Fields are assigned before validation, so an invalid call still throws
     * IllegalArgumentException and no instance is returned. sha256 is passed to the upload
     * requests as given and is not checked here.
     */
    public ServiceImp(String baseUrl, String appkey, String secretkey, String sha256, Callback callback) {
        this.baseUrl = baseUrl;
        this.appkey = appkey;
        this.secretkey = secretkey;
        this.sha256 = sha256;
        this.callback = callback;
        if (callback == null) {
            throw new IllegalArgumentException("callback is null");
        }
        if (TextUtils.isEmpty(baseUrl)) {
            throw new IllegalArgumentException("baseUrl is null");
        }
        if (TextUtils.isEmpty(appkey)) {
            throw new IllegalArgumentException("appkey is null");
        }
        if (TextUtils.isEmpty(secretkey)) {
            throw new IllegalArgumentException("secretkey is null");
        }
    }

    /**
     * Download-side constructor: only fileCallback is set, so upload results would have nowhere to
     * go. As in the other constructor, fields are assigned before the checks and invalid arguments
     * throw.
     */
    public ServiceImp(String baseUrl, String appkey, String secretkey, DownloadCallback fileCallback) {
        this.baseUrl = baseUrl;
        this.appkey = appkey;
        this.secretkey = secretkey;
        this.fileCallback = fileCallback;
        if (fileCallback == null) {
            throw new IllegalArgumentException("callback is null");
        }
        if (TextUtils.isEmpty(baseUrl)) {
            throw new IllegalArgumentException("baseUrl is null");
        }
        if (TextUtils.isEmpty(appkey)) {
            throw new IllegalArgumentException("appkey is null");
        }
        if (TextUtils.isEmpty(secretkey)) {
            throw new IllegalArgumentException("secretkey is null");
        }
    }

    @Override
    public void startUpload(File file) {
        if (file == null || !file.exists()) {
            overFail(NATIVE_ERROR, "file is null", null);
            return;
        }
        this.file = file;
        getTicket(FpsService.UPLOAD_URL);
    }

    @Override
    public void startUpload(byte[] bytes) {
        // Arrays shorter than 20 bytes are rejected as well as null, and the failure is reported
        // with NATIVE_ERROR.
        if (bytes == null || bytes.length < 20) {
            overFail(NATIVE_ERROR, "bytes is error", null);
            return;
        }
        this.bytes = bytes;
        getTicket(FpsService.UPLOAD_URL);
    }

    @Override
    public void startChunkUpload(File file) {
        if (file == null || !file.exists()) {
            overFail(NATIVE_ERROR, "file is null", null);
            return;
        }
        this.file = file;
        getTicket(FpsService.CHUNK_INFO);
    }

    @Override
    public void startDownload(String id, long limit, String fileName, String filePath) {
        this.id = id;
        this.fileName = fileName;
        this.filePath = filePath;
        this.limit = limit;
        if (TextUtils.isEmpty(id)) {
            throw new IllegalArgumentException("file id is empty");
        }
        if (TextUtils.isEmpty(filePath)) {
            throw new IllegalArgumentException("file path is null");
        }
        if (TextUtils.isEmpty(fileName)) {
            throw new IllegalArgumentException("file name is null");
        }
        getTicket(FpsService.DOWNLOAD_FILE + "/" + id);
    }

    @Override
    public void startLargeDownload(String id, String fileName, String filePath) {
        this.id = id;
        this.fileName = fileName;
        this.filePath = filePath;
        if (TextUtils.isEmpty(id)) {
            throw new IllegalArgumentException("file id is empty");
        }
        if (TextUtils.isEmpty(filePath)) {
            throw new IllegalArgumentException("file path is null");
        }
        if (TextUtils.isEmpty(fileName)) {
            throw new IllegalArgumentException("file name is null");
        }
        getTicket(FpsService.DOWNLOAD_URL + "/" + id);
    }

    @Override
    public void cancel() {
        cancel = true;
        callback = null;
        fileCallback = null;
    }

    /**
     * An InfoCallback also receives the response data object; a plain Callback gets only the
     * document id.
     */
    private void overSuccess(String documentId, JSONObject data) {
        if (callback != null) {
            if (callback instanceof InfoCallback) {
                ((InfoCallback) callback).success(documentId, data);
            } else {
                callback.success(documentId);
            }
        }
    }

    /**
     * In the shown code data is always null here, so an InfoDownloadCallback receives null as its
     * data.
     */
    private void overSuccess(File file, JSONObject data) {
        if (fileCallback != null) {
            if (fileCallback instanceof InfoDownloadCallback) {
                ((InfoDownloadCallback) fileCallback).success(file, data);
            } else {
                fileCallback.success(file);
            }
        }
    }

    /**
     * Notifies whichever callbacks are non-null. After cancel() both are null, so failures are
     * silently dropped.
     */
    private void overFail(int code, String message, JSONObject data) {
        if (callback != null) {
            if (callback instanceof InfoCallback) {
                ((InfoCallback) callback).fail(code, message, data);
            } else {
                callback.fail(code, message);
            }
        }
        if (fileCallback != null) {
            if (fileCallback instanceof InfoDownloadCallback) {
                ((InfoDownloadCallback) fileCallback).fail(code, message, data);
            } else {
                fileCallback.fail(code, message);
            }
        }
    }

    /**
     * Requests a ticket for path, then starts the step that path stands for. The dispatch compares
     * strings, so the path passed in must be built exactly as in the comparisons below.
     */
    private void getTicket(final String path) {
        if (cancel) {
            return;
        }
        FpsService.getTicket(baseUrl, appkey, secretkey, path, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(int errorCode, String message) {
                overFail(errorCode, message, null);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String retCode = jsonObject.optString("retCode");
                    // Only a retCode of "000000" lets the chain continue. Any other value is
                    // forwarded with the server's numeric code and retMessage, for example retCode
                    // "100203" becomes fail code 100203.
                    if (retCode.equals("000000")) {
                        JSONObject jsonData = jsonObject.optJSONObject("data");
                        if (jsonData != null) {
                            String ticket = jsonData.optString("ticket");
                            if (!TextUtils.isEmpty(ticket)) {
                                // A ticket is used for exactly one request. When path matches none
                                // of these branches, no step runs and no callback fires.
                                if (TextUtils.equals(path, FpsService.UPLOAD_URL)) {
                                    uploadFile(ticket);
                                } else if (TextUtils.equals(path, FpsService.CHUNK_INFO)) {
                                    chunkInfo(ticket);
                                } else if (TextUtils.equals(path, FpsService.CHUNK_FILE)) {
                                    chunkFile(ticket);
                                } else if (TextUtils.equals(path, FpsService.DOWNLOAD_FILE + "/" + id)) {
                                    download(ticket);
                                } else if (TextUtils.equals(path, FpsService.DOWNLOAD_URL + "/" + id)) {
                                    largeDownload(ticket);
                                }
                            } else {
                                overFail(NATIVE_ERROR, "ticket is null", jsonData);
                            }
                        } else {
                            overFail(NATIVE_ERROR, "data is null", jsonData);
                        }
                    } else {
                        overFail(jsonObject.optInt("retCode", NATIVE_ERROR), jsonObject.optString("retMessage", "message is empty"), jsonObject.optJSONObject("data"));
                    }
                } catch (JSONException e) {
                    // Malformed JSON ends the operation with NATIVE_ERROR and the parser's
                    // message.
                    e.printStackTrace();
                    overFail(NATIVE_ERROR, e.getMessage(), null);
                }
            }
        });
    }

    /**
     * Single-request upload. It succeeds only when the response data carries a non-empty
     * documentId, which is passed to the callback along with the data.
     */
    private void uploadFile(String ticket) {
        if (cancel) {
            return;
        }
        if (file != null) {
            // The sha256 given to the constructor is sent with the upload as-is.
            FpsService.uploadFile(baseUrl, sha256, appkey, secretkey, ticket, file, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(int errorCode, String message) {
                    overFail(errorCode, message, null);
                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String retCode = jsonObject.optString("retCode");
                        if (retCode.equals("000000")) {
                            JSONObject jsonData = jsonObject.optJSONObject("data");
                            if (jsonData != null) {
                                String documentId = jsonData.optString("documentId");
                                if (!TextUtils.isEmpty(documentId)) {
                                    overSuccess(documentId, jsonData);
                                } else {
                                    overFail(NATIVE_ERROR, "documentId is null", jsonData);
                                }
                            } else {
                                overFail(NATIVE_ERROR, "data is null", jsonData);
                            }
                        } else {
                            overFail(jsonObject.optInt("retCode", NATIVE_ERROR), jsonObject.optString("retMessage", "message is empty"), jsonObject.optJSONObject("data"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        overFail(NATIVE_ERROR, e.getMessage(), null);
                    }
                }
            });
        } else if (bytes != null) {
            // Same response handling as the File branch above. If neither file nor bytes is set,
            // nothing is sent and no callback fires.
            FpsService.uploadFile(baseUrl, sha256, appkey, secretkey, ticket, bytes, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(int errorCode, String message) {
                    overFail(errorCode, message, null);
                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String retCode = jsonObject.optString("retCode");
                        if (retCode.equals("000000")) {
                            JSONObject jsonData = jsonObject.optJSONObject("data");
                            if (jsonData != null) {
                                String documentId = jsonData.optString("documentId");
                                if (!TextUtils.isEmpty(documentId)) {
                                    overSuccess(documentId, jsonData);
                                } else {
                                    overFail(NATIVE_ERROR, "documentId is null", jsonData);
                                }
                            } else {
                                overFail(NATIVE_ERROR, "data is null", jsonData);
                            }
                        } else {
                            overFail(jsonObject.optInt("retCode", NATIVE_ERROR), jsonObject.optString("retMessage", "message is empty"), jsonObject.optJSONObject("data"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        overFail(NATIVE_ERROR, e.getMessage(), null);
                    }
                }
            });
        }
    }

    /**
     * Asks the server for the chunk size limit and the indexes of chunks not yet uploaded, then
     * starts uploading them one at a time.
     */
    private void chunkInfo(String ticket) {
        if (cancel) {
            return;
        }
        FpsService.getChunkInfo(baseUrl, sha256, appkey, secretkey, ticket, file, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(int errorCode, String message) {
                overFail(errorCode, message, null);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String retCode = jsonObject.optString("retCode");
                    if (retCode.equals("000000")) {
                        JSONObject jsonData = jsonObject.optJSONObject("data");
                        if (jsonData != null) {
                            // 单次上传大小上限
                            String chunkSizeLimit = jsonData.optString("chunkSizeLimit");
                            if (TextUtils.isEmpty(chunkSizeLimit)) {
                                overFail(NATIVE_ERROR, "chunkSizeLimit is null", jsonData);
                                return;
                            } else {
                                // The limit arrives as a string and is parsed to an int here.
                                sizeLimit = Integer.parseInt(chunkSizeLimit);
                            }
                            // 待上传切片索引集合
                            JSONArray jsonArray = jsonData.optJSONArray("noUploadChunkList");
                            // An empty or missing list is treated as failure. That guarantees
                            // chunkFile is reached only with at least one pending index.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                chunks = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    chunks.add(jsonArray.getInt(i));
                                }
                                // The first chunk needs its own ticket, so the chain goes back
                                // through getTicket with CHUNK_FILE.
                                getTicket(FpsService.CHUNK_FILE);
                            } else {
                                overFail(NATIVE_ERROR, "noUploadChunkList is empty", jsonData);
                            }
                        } else {
                            overFail(NATIVE_ERROR, "data is null", jsonData);
                        }
                    } else {
                        overFail(jsonObject.optInt("retCode", NATIVE_ERROR), jsonObject.optString("retMessage", "message is empty"), jsonObject.optJSONObject("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    overFail(NATIVE_ERROR, e.getMessage(), null);
                }
            }
        });
    }

    /**
     * Uploads one chunk per call; success on the last pending chunk completes the whole upload.
     */
    private void chunkFile(String ticket) {
        if (cancel) {
            return;
        }
        // The index is taken off the front before sending, so chunks.size() in the response is the
        // number still pending. For example, with indexes [3, 7], the first call sends 3 and
        // leaves 1 pending.
        Integer index = chunks.remove(0);
        FpsService.chunkFile(baseUrl, sha256, appkey, secretkey, ticket, sizeLimit, index, file, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(int errorCode, String message) {
                overFail(errorCode, message, null);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String retCode = jsonObject.optString("retCode");
                    if (retCode.equals("000000")) {
                        // Only the response to the last chunk is read for the document id; earlier
                        // chunk responses just need the success retCode.
                        if (chunks.size() == 0) {
                            JSONObject jsonData = jsonObject.optJSONObject("data");
                            if (jsonData != null) {
                                // The chunk response names the id "docId", unlike the "documentId"
                                // key of single uploads.
                                String documentId = jsonData.optString("docId");
                                if (!TextUtils.isEmpty(documentId)) {
                                    overSuccess(documentId, jsonData);
                                } else {
                                    overFail(NATIVE_ERROR, "documentId is null", jsonData);
                                }
                            } else {
                                overFail(NATIVE_ERROR, "data is null", jsonData);
                            }
                        } else {
                            // Chunks go strictly in sequence, each with a fresh ticket, and the
                            // next one is sent only after the previous succeeds.
                            getTicket(FpsService.CHUNK_FILE);
                        }
                    } else {
                        overFail(jsonObject.optInt("retCode", NATIVE_ERROR), jsonObject.optString("retMessage", "message is empty"), jsonObject.optJSONObject("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    overFail(NATIVE_ERROR, e.getMessage(), null);
                }
            }
        });
    }

    /**
     * Ranged, resumable download that starts from the bytes already on disk and repeats until the
     * server reports the last byte. The finished file is then verified against the ETag.
     */
    private void download(String ticket) {
        if (cancel) {
            return;
        }
        // Start offset is the current local file length. With 1000 bytes on disk and limit 500 the
        // range is "1000-1499"; with limit 0 it is "1000-", leaving the end open.
        String range = getDownloadFileLength() + "-" + (limit == 0 ? "" : limit + getDownloadFileLength() - 1);
        FpsService.download(baseUrl, ticket, id, range, new CallBackUtil.CallBackFile(filePath, fileName, true) {
            @Override
            public void onFailure(int errorCode, String message) {
                // For error code -1111 the message is taken as an MD5 string and compared with the
                // file already on disk. A match completes the download and a mismatch fails with
                // -200.
                if (errorCode == -1111) {
                    File file = md5Check(message);
                    if (file != null) {
                        overSuccess(file, null);
                    } else {
                        overFail(-200, "file md5 is not equals", null);
                    }
                } else {
                    // Other errors may carry a JSON body; its retMessage is used when present,
                    // otherwise the raw message.
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        overFail(errorCode, jsonObject.optString("retMessage", message), null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        overFail(errorCode, message, null);
                    }
                }
            }

            @Override
            public void onResponse(FileHeaderResponse fileResponse) {
                // A saved file with headers means a range was received; otherwise the response
                // body, if any, is read as a server error.
                if (fileResponse != null && fileResponse.getFile() != null && fileResponse.getHeaderFields() != null) {
                    try {
                        Map<String, List<String>> map = fileResponse.getHeaderFields();
                        String eTag = map.get("ETag").get(0);
                        // Parses the part after the first dash. For "bytes 1500-1999/2000" this
                        // yields begin 1999 (last byte sent) and end 2000 (total size). A missing
                        // ETag or Content-Range header lands in the catch below as a failure.
                        String[] rangeParts = map.get("Content-Range").get(0).split("-")[1].split("/");
                        long begin = Long.parseLong(rangeParts[0]);
                        long end = Long.parseLong(rangeParts[1]);

                        // When the last byte sent is the final byte, the whole file is present and
                        // its MD5 must equal the ETag to succeed. A mismatch requests a new ticket
                        // and another round.
                        if (begin == end - 1) {
                            if (TextUtils.equals(Md5Util.getFileMD5String(fileResponse.getFile()), eTag)) {
                                overSuccess(fileResponse.getFile(), null);
                            } else {
                                getTicket(FpsService.DOWNLOAD_FILE + "/" + id);
                            }
                        } else if (begin < end - 1) {
                            getTicket(FpsService.DOWNLOAD_FILE + "/" + id);
                        } else {
                            overFail(NATIVE_ERROR, "file is download file", null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        overFail(NATIVE_ERROR, e.getMessage(), null);
                    }
                } else if (fileResponse != null && fileResponse.getResponse() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(fileResponse.getResponse());
                        overFail(jsonObject.optInt("retCode", NATIVE_ERROR), jsonObject.optString("retMessage", "message is empty"), null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        overFail(NATIVE_ERROR, e.getMessage(), null);
                    }
                } else {
                    overFail(NATIVE_ERROR, "download is fail", null);
                }
            }
        });
    }

    /**
     * Returns the local target file only if its MD5 equals md5. A mismatching file is deleted. A
     * missing directory or file, or a read error, returns null.
     */
    private File md5Check(String md5) {
        File fileDir = new File(filePath);
        if (!fileDir.exists()) {
            return null;
        }
        File file = new File(fileDir, fileName);
        if (file.exists()) {
            try {
                String fileMD5 = Md5Util.getFileMD5String(file);
                if (TextUtils.equals(md5, fileMD5)) {
                    return file;
                } else {
                    file.delete();
                    return null;
                }
            } catch (IOException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Unlike download, this step does not check the cancel flag, and it reports the saved file
     * without any MD5 check.
     */
    private void largeDownload(String ticket) {

        FpsService.largeDownload(baseUrl, ticket, id, new CallBackUtil.CallBackFile(filePath, fileName) {
            @Override
            public void onFailure(int errorCode, String message) {
                // An error body may be JSON carrying retMessage; otherwise the raw message is
                // reported.
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    overFail(errorCode, jsonObject.optString("retMessage", message), null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    overFail(errorCode, message, null);
                }
            }

            @Override
            public void onResponse(FileHeaderResponse fileResponse) {
                if (fileResponse != null && fileResponse.getFile() != null) {
                    overSuccess(fileResponse.getFile(), null);
                } else if (fileResponse != null && fileResponse.getResponse() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(fileResponse.getResponse());
                        overFail(jsonObject.optInt("retCode", NATIVE_ERROR), jsonObject.optString("retMessage", "message is empty"), null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        overFail(NATIVE_ERROR, e.getMessage(), null);
                    }
                } else {
                    overFail(NATIVE_ERROR, "download is fail", null);
                }
            }
        });

    }

    /**
     * Size of the partly downloaded file, used as the resume offset. It is 0 when the directory or
     * the file does not exist yet.
     */
    private long getDownloadFileLength() {
        File fileDir = new File(filePath);
        if (!fileDir.exists()) {
            return 0;
        }
        File file = new File(fileDir, fileName);
        if (file.exists()) {
            return file.length();
        } else {
            return 0;
        }

    }

}
