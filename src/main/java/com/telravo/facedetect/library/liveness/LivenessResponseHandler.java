/*
 * Turns the HTTP outcome of a liveness request into a task posted to the request's main-thread
 * handler; until then the code runs on OkHttp's worker thread. Network failures, a non-zero code
 * and any parsing error become an ErrorResultTask, and only code 0 becomes a LivenessResultTask
 * carrying data.is_alive.
 */
package com.telravo.facedetect.library.liveness;

import android.os.Message;

import com.telravo.facedetect.library.facedetector.OcftFaceDetector;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONObject;

class LivenessResponseHandler implements HttpClient.ResponseListener {
    final LivenessRequest request;
    final OcftFaceDetector.LiveDetectionCallback callback;

    LivenessResponseHandler(LivenessRequest request,
                            OcftFaceDetector.LiveDetectionCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onFailure(IOException e) {
        if (callback != null) {
            Message.obtain(request.handler, 0, new LivenessRequest.ErrorResultTask(e.toString(), callback)).sendToTarget();
        }
    }

    @Override
    public void onResponse(Response response) {
        try {
            // string() reads the whole body and closes it; a reply such as
            // {"code":0,"msg":"ok","data":{"is_alive":true}} ends in onFinish(true).
            final String body = response.body().string();
            final JSONObject jsonObject = new JSONObject(body);
            final int code = jsonObject.getInt("code");
            // msg is read before the code is checked, so a success reply without msg still becomes
            // an error through the catch below.
            final String msg = jsonObject.getString("msg");
            if (code == 0) {
                final JSONObject data = jsonObject.getJSONObject("data");
                final boolean alive = data.getBoolean("is_alive");
                if (callback != null) {
                    Message.obtain(request.handler, 1, new LivenessRequest.LivenessResultTask(alive, callback)).sendToTarget();
                }
            } else {
                if (callback != null) {
                    // For code 1001 and msg "bad" the callback gets "code: 1001, msg: bad".
                    final String message = "code: " + code + ", msg: " + msg;
                    Message.obtain(request.handler, 1, new LivenessRequest.ErrorResultTask(message, callback)).sendToTarget();
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                Message.obtain(request.handler, 1, new LivenessRequest.ErrorResultTask(e.toString(), callback)).sendToTarget();
            }
        }
    }

}
