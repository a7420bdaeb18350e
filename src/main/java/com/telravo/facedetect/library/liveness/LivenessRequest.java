/*
 * Sends one detection frame to a liveness service and routes the verdict back to a
 * LiveDetectionCallback on the main thread. a() builds a JSON body from the frame's base64 image
 * and digest and posts it through HttpClient. LivenessResponseHandler then wraps the outcome in a
 * LivenessResultTask or an ErrorResultTask and sends it to handler. Those tasks hold the callback
 * weakly, so a callback that is garbage-collected before delivery gets nothing.
 */
package com.telravo.facedetect.library.liveness;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telravo.facedetect.library.facedetector.OcftFaceDetectFrame;
import com.telravo.facedetect.library.facedetector.OcftFaceDetector;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LivenessRequest {
    final Handler handler;
    private final String apiKey;

    public LivenessRequest(String apiKey) {
        // Bound to the main looper, so results run on the UI thread whichever thread built the
        // request; every message must carry a Runnable in obj, and its what value is ignored.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                ((Runnable) msg.obj).run();
            }
        };
        this.apiKey = apiKey;
    }

    /** Posts the frame's image to the liveness service; the answer comes to callback on the main thread. */
    public void a(OcftFaceDetectFrame detectFrame, OcftFaceDetector.LiveDetectionCallback callback) {
        String json = buildRequestJson(detectFrame.imageBase64, detectFrame.imageDigest).toString();
        // apiKey serves as the request URL, and no extra headers are sent.
        HttpClient.getInstance().post(apiKey, new HashMap<String, String>(), json,
                new LivenessResponseHandler(this, callback));
    }

    private JSONObject buildRequestJson(String data, String token) {
        JSONObject value = new JSONObject();

        try {
            JSONObject json = new JSONObject();
            json.put("type", "jpeg");
            json.put("token", token);
            json.put("data", data);

            // The resulting shape is {"request_id": random UUID, "file": {"type": "jpeg", "token":
            // digest, "data": base64}}; a null token or data leaves that key out, since org.json
            // removes a mapping that is put with null.
            value.put("request_id", UUID.randomUUID());
            value.put("file", json);

        } catch (JSONException e) {
            // On a JSON error the partly filled object is still returned and sent.
            e.printStackTrace();
        }
        return value;
    }

    static final class LivenessResultTask extends CallbackTask {
        private final boolean alive;

        LivenessResultTask(boolean alive, OcftFaceDetector.LiveDetectionCallback callback) {
            super(callback);
            this.alive = alive;
        }

        @Override
        public void run() {
            OcftFaceDetector.LiveDetectionCallback callback = callbackRef.get();
            if (callback != null) {
                callback.onFinish(alive);
            }
        }
    }

    static final class ErrorResultTask extends CallbackTask {
        private final String message;

        ErrorResultTask(String message, OcftFaceDetector.LiveDetectionCallback callback) {
            super(callback);
            this.message = message;
        }

        @Override
        public void run() {
            OcftFaceDetector.LiveDetectionCallback callback = callbackRef.get();
            if (callback != null) {
                callback.onError(message);
            }
        }
    }

    private static abstract class CallbackTask implements Runnable {
        protected final WeakReference<OcftFaceDetector.LiveDetectionCallback> callbackRef;

        public CallbackTask(OcftFaceDetector.LiveDetectionCallback callback) {
            this.callbackRef = new WeakReference<>(callback);
        }
    }
}
