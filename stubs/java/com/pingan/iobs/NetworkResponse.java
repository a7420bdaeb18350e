// Stand-in for the vendor object-storage SDK com.pingan.iobs (not served): the HTTP answer of a failed upload.
package com.pingan.iobs;

public class NetworkResponse {
    public final int statusCode;
    public final String body;

    public NetworkResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }
}
