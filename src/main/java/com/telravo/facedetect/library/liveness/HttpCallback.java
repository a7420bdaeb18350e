/*
 * Implements OkHttp's Callback with empty bodies, so a failed call and a completed call are both
 * ignored.
 */
package com.telravo.facedetect.library.liveness;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class HttpCallback implements Callback {
    @Override
    public void onFailure(Call call, IOException e) {
    }

    @Override
    public void onResponse(Call call, Response response) {
    }
}
