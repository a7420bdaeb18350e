package com.fintech.net;

import android.os.Handler;
import android.os.Looper;

import com.fintech.net.response.FileHeaderResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * The callback of one {@link UrlHttpUtil} request. The answer is read on the worker thread, then
 * exactly one of onResponse and onFailure runs on the main thread.
 */
public abstract class CallBackUtil<T> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public abstract void onFailure(int code, String errorMessage);

    public abstract void onResponse(T response);

    /** Turns a successful (2xx) answer into the result. */
    abstract T onParseResponse(RealResponse response) throws IOException;

    /** Reports a failed exchange: the HTTP status with the error body, or 0 with the exception's message. */
    void onError(RealResponse response) {
        if (response.exception != null) {
            failure(0, response.exception.getMessage());
            return;
        }
        String body;
        try {
            body = readString(response.errorStream != null ? response.errorStream : response.inputStream);
        } catch (IOException e) {
            body = e.getMessage();
        }
        failure(response.code, body);
    }

    final void onFinish(RealResponse response) {
        if (response.exception != null || response.code < 200 || response.code >= 300) {
            onError(response);
            return;
        }
        try {
            final T result = onParseResponse(response);
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    onResponse(result);
                }
            });
        } catch (IOException e) {
            failure(0, e.getMessage());
        }
    }

    final void failure(final int code, final String message) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                onFailure(code, message);
            }
        });
    }

    static String readString(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Copies in to out, then closes in. */
    static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
    }

    static String header(Map<String, List<String>> headers, String name) {
        List<String> values = headers == null ? null : headers.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** Delivers the body as UTF-8 text. */
    public static abstract class CallBackString extends CallBackUtil<String> {
        @Override
        String onParseResponse(RealResponse response) throws IOException {
            return readString(response.inputStream);
        }
    }

    /**
     * Saves the body as destFileDir/destFileName, over the file or, with append, after it (a
     * resumed range). A JSON answer leaves the file alone and is delivered as text. A range past
     * the end (HTTP 416) fails with -1111 and the whole file's MD5 (ETag) as the message.
     */
    public static abstract class CallBackFile extends CallBackUtil<FileHeaderResponse> {
        private final String destFileDir;
        private final String destFileName;
        private final boolean append;

        public CallBackFile(String destFileDir, String destFileName) {
            this(destFileDir, destFileName, false);
        }

        public CallBackFile(String destFileDir, String destFileName, boolean append) {
            this.destFileDir = destFileDir;
            this.destFileName = destFileName;
            this.append = append;
        }

        @Override
        void onError(RealResponse response) {
            if (response.exception == null && response.code == 416) {
                failure(-1111, header(response.headerFields, "ETag"));
            } else {
                super.onError(response);
            }
        }

        @Override
        FileHeaderResponse onParseResponse(RealResponse response) throws IOException {
            String contentType = header(response.headerFields, "Content-Type");
            if (contentType != null && contentType.contains("json")) {
                return new FileHeaderResponse(null, response.headerFields, readString(response.inputStream));
            }
            File dir = new File(destFileDir);
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("can't create " + dir);
            }
            File file = new File(dir, destFileName);
            OutputStream out = new FileOutputStream(file, append);
            try {
                copy(response.inputStream, out);
            } finally {
                out.close();
            }
            return new FileHeaderResponse(file, response.headerFields, null);
        }
    }
}
