// Stand-in for the vendor object-storage SDK com.pingan.iobs (not served): the HTTP answer of a failed upload.
package com.pingan.iobs;

public class NetworkResponse {
}
