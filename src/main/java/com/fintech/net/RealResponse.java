/*
 * Plain holder for one HTTP response's status, body and error streams, headers, exception, length
 * and URL.
 */
package com.fintech.net;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class RealResponse {
    public int code; //响应代码
    public InputStream inputStream;
    public InputStream errorStream;
    public Map<String, List<String>> headerFields; //响应头
    public Exception exception;//出现异常
    public long contentLength;// 大小
    public String url;
}
