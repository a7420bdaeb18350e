/*
 * Runs HTTP requests asynchronously on a shared thread pool. Each public entry point picks a
 * method and a URL, with GET parameters folded into the query by withQuery, plus an optional Body.
 * request then opens the connection, writes the body, collects the status, case-insensitive
 * headers and the matching stream into a RealResponse, and hands it to the callback's onFinish
 * before disconnecting. Body and Multipart produce the request bytes, and Multipart subclasses
 * supply only the file content. Exceptions are stored on the response rather than thrown, so the
 * callback answers once either way.
 */
package com.fintech.net;

import android.text.TextUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

/**
 * Asynchronous HTTP requests over HttpURLConnection: each call runs on a worker thread and answers
 * its callback once. For https, a non-empty token is the SHA-256 pin of the server's certificate
 * ({@link HttpsSha256}); an empty one leaves the platform's own trust.
 */
public final class UrlHttpUtil {

    /**
     * A cached pool starts a new thread whenever none is idle, so concurrent requests run side by
     * side instead of queueing. There is no cap on the thread count.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * 30000 ms, used as both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 30 * 1000;

    private UrlHttpUtil() {
    }

    /**
     * A plain GET with no token and no custom headers.
     */
    public static void get(String url, Map<String, String> paramsMap, CallBackUtil.CallBackString callBack) {
        request("GET", withQuery(url, paramsMap), null, null, null, callBack);
    }

    public static void postJson(String url, String token, String jsonStr, Map<String, String> headerMap,
                                CallBackUtil.CallBackString callBack) {
        // The JSON is encoded once on the caller's thread. The anonymous Body only writes the
        // captured bytes later, on the worker thread.
        byte[] body = jsonStr.getBytes(StandardCharsets.UTF_8);
        request("POST", url, token, headerMap, new Body("application/json;charset=utf-8") {
            @Override
            void write(OutputStream out) throws IOException {
                out.write(body);
            }
        }, callBack);
    }

    /**
     * The file is opened only when the body is written on the worker thread. copy closes the
     * FileInputStream afterwards.
     */
    public static void uploadFile(String url, String token, File file, String fileKey, String fileType,
                                  Map<String, String> paramsMap, Map<String, String> headerMap,
                                  CallBackUtil.CallBackString callBack) {
        request("POST", url, token, headerMap, new Multipart(paramsMap, fileKey, fileType, file.getName()) {
            @Override
            void writeFile(OutputStream out) throws IOException {
                CallBackUtil.copy(new FileInputStream(file), out);
            }
        }, callBack);
    }

    /**
     * The bytes become the file part as they are, and fileName appears only in that part's
     * Content-Disposition header.
     */
    public static void uploadBytes(String url, String token, byte[] bytes, String fileKey, String fileType,
                                   String fileName, Map<String, String> paramsMap, Map<String, String> headerMap,
                                   CallBackUtil.CallBackString callBack) {
        request("POST", url, token, headerMap, new Multipart(paramsMap, fileKey, fileType, fileName) {
            @Override
            void writeFile(OutputStream out) throws IOException {
                out.write(bytes);
            }
        }, callBack);
    }

    /**
     * Same flow as get, but with caller headers and a CallBackFile that saves the body. No token
     * is passed, so https uses the platform's trust.
     */
    public static void downloadFile(String url, Map<String, String> paramsMap, Map<String, String> headerMap,
                                    CallBackUtil.CallBackFile callBack) {
        request("GET", withQuery(url, paramsMap), null, headerMap, null, callBack);
    }

    private static void request(final String method, final String url, final String token,
                                final Map<String, String> headerMap, final Body body,
                                final CallBackUtil<?> callBack) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                RealResponse response = new RealResponse();
                response.url = url;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Pinning applies only to https with a non-empty token. Over plain http the
                    // token is ignored.
                    if (conn instanceof HttpsURLConnection && !TextUtils.isEmpty(token)) {
                        new HttpsSha256(token).verifySha256((HttpsURLConnection) conn);
                    }
                    conn.setRequestMethod(method);
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    // Caller headers are set before the body. A body's Content-Type is set
                    // afterwards and, since setRequestProperty replaces the value, overrides any
                    // Content-Type the caller gave.
                    if (headerMap != null) {
                        for (Map.Entry<String, String> header : headerMap.entrySet()) {
                            conn.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    if (body != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", body.contentType);
                        // Getting the output stream opens the connection. The stream is closed in
                        // finally even if writing fails, and the exception then reaches the catch
                        // below.
                        OutputStream out = conn.getOutputStream();
                        try {
                            body.write(out);
                        } finally {
                            out.close();
                        }
                    }
                    // This sends the request if it was not sent already and reads the status; it
                    // is -1 when the reply is not valid HTTP.
                    response.code = conn.getResponseCode();
                    // Header names match in any case, as on Android.
                    response.headerFields = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                    for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                        // HttpURLConnection lists the status line under a null key. A TreeMap with
                        // CASE_INSENSITIVE_ORDER would throw on a null key, so that entry is
                        // skipped.
                        if (header.getKey() != null) {
                            response.headerFields.put(header.getKey(), header.getValue());
                        }
                    }
                    // This is -1 when the server gives no length.
                    response.contentLength = conn.getContentLength();
                    // The 2xx range matches onFinish's success test, so parsing gets the input
                    // stream and onError gets the error stream, which may be null.
                    if (response.code >= 200 && response.code < 300) {
                        response.inputStream = conn.getInputStream();
                    } else {
                        response.errorStream = conn.getErrorStream();
                    }
                } catch (Exception e) {
                    // The response may already hold a code or headers. onFinish checks exception
                    // first, so the callback reports code 0 with the exception's message.
                    response.exception = e;
                }
                try {
                    // onFinish reads the body here on the worker thread, so it must run before
                    // disconnect. The finally block disconnects even if the callback throws.
                    callBack.onFinish(response);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private static String withQuery(String url, Map<String, String> paramsMap) {
        if (paramsMap == null || paramsMap.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
        try {
            for (Map.Entry<String, String> param : paramsMap.entrySet()) {
                sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8")).append('&');
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this only converts the
            // checked exception.
            throw new IllegalStateException(e);
        }
        // Drops the '&' left after the last pair.
        return sb.substring(0, sb.length() - 1);
    }

    /**
     * A request body: its Content-Type plus a writer that request calls once, with the
     * connection's output stream, which request then closes.
     */
    private abstract static class Body {
        final String contentType;

        Body(String contentType) {
            this.contentType = contentType;
        }

        abstract void write(OutputStream out) throws IOException;
    }

    /** multipart/form-data: the parameters, then one file part. */
    private abstract static class Multipart extends Body {
        private static final String LINE = "\r\n";
        /**
         * Static, so one random 32-hex-character boundary is shared by every multipart request in
         * the process.
         */
        private static final String BOUNDARY = UUID.randomUUID().toString().replace("-", "");
        private final Map<String, String> paramsMap;
        private final String fileKey;
        private final String fileType;
        private final String fileName;

        Multipart(Map<String, String> paramsMap, String fileKey, String fileType, String fileName) {
            super("multipart/form-data; boundary=" + BOUNDARY);
            this.paramsMap = paramsMap;
            this.fileKey = fileKey;
            this.fileType = fileType;
            this.fileName = fileName;
        }

        abstract void writeFile(OutputStream out) throws IOException;

        @Override
        void write(OutputStream out) throws IOException {
            // Only wraps out. request closes the underlying stream after write returns.
            DataOutputStream data = new DataOutputStream(out);
            if (paramsMap != null) {
                // Each parameter becomes a part made of a boundary line, its disposition header, a
                // blank line, the value and CRLF. Names and values are written without escaping.
                for (Map.Entry<String, String> param : paramsMap.entrySet()) {
                    data.write(("--" + BOUNDARY + LINE
                            + "Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + LINE + LINE
                            + param.getValue() + LINE).getBytes(StandardCharsets.UTF_8));
                }
            }
            // The file part's headers are followed by a blank line. An empty or null fileType
            // falls back to application/octet-stream.
            data.write(("--" + BOUNDARY + LINE
                    + "Content-Disposition: form-data; name=\"" + fileKey + "\"; filename=\"" + fileName + "\"" + LINE
                    + "Content-Type: " + (TextUtils.isEmpty(fileType) ? "application/octet-stream" : fileType) + LINE + LINE)
                    .getBytes(StandardCharsets.UTF_8));
            // The file bytes land between the part headers and the closing boundary.
            writeFile(data);
            // The CRLF ends the file data, and "--boundary--" closes the whole body.
            data.write((LINE + "--" + BOUNDARY + "--" + LINE).getBytes(StandardCharsets.UTF_8));
            // Pushes everything to the connection's stream before request closes it.
            data.flush();
        }
    }
}
