// Stand-in for the vendor object-storage SDK com.pingan.iobs (not served): the outcome of an upload.
package com.pingan.iobs.http;

import com.pingan.iobs.NetworkResponse;

public interface RequestListener {
    void onError(String message, NetworkResponse response);

    void onSuccess(int status, String body);

    void onProgress(double sent, double total);
}
