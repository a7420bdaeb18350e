/*
 * Wraps a file-service HTTP API by appending fixed path suffixes to a caller-given base URL,
 * filling headers and parameters, and handing each request to UrlHttpUtil with the caller's
 * callback. getTicket and getChunkInfo sign their parameters through sign, which sorts the keys,
 * wraps them in appSecret and runs a salted MD5 in md5WithSalt. For chunked upload, getChunkInfo
 * sends the whole file's type, size and MD5, and chunkFile sends one 1-based shard read by cut. No
 * state is kept between calls, since every method is static.
 */
package com.fintech.fps;

import android.text.TextUtils;

import com.fintech.fps.util.Md5Util;
import com.fintech.net.CallBackUtil;
import com.fintech.net.GetFileTypeByHead;
import com.fintech.net.UrlHttpUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class FpsService {

    // 获取票据
    private static final String TICKET_URL = "/ticket";

    /**
     * 大文件下载
     */
    public static final String DOWNLOAD_URL = "/large-file/download";

    /**
     * 大文件上传
     */
    public static final String UPLOAD_URL = "/large-file/upload";

    /**
     * 分块上传
     */
    public static final String CHUNK_FILE = "/agent/upload/saveChunkFile";
    /**
     * Path for asking the server about a file's chunks. getChunkInfo posts the file's type, size
     * and MD5 to it as JSON.
     */
    public static final String CHUNK_INFO = "/agent/upload/getChunkInfo";

    /**
     * 文件下载
     */
    public static final String DOWNLOAD_FILE = "/agent/download";


    /**
     * The documentId goes out under the key "url". The signature is computed before "sign" is put
     * into the map, so it covers only url, appKey and timestamp. Any exception while signing goes
     * to onFailure with code -1 instead of being thrown.
     */
    public static void getTicket(String url, String appKey, String appSecret, String documentId, CallBackUtil.CallBackString callBack) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("url", documentId);
            params.put("appKey", appKey);
            params.put("timestamp", getTime());
            params.put("sign", sign(params, appSecret));
            String path = url + TICKET_URL;
            UrlHttpUtil.get(path, params, callBack);
        } catch (Exception e) {
            callBack.onFailure(-1, e.getMessage());
        }
    }

    public static void uploadFile(String url, String token, String appKey, String appSecret, String ticket, File file, CallBackUtil.CallBackString callBack) {
        Map<String, String> headers = new HashMap<>();
        headers.put("appKey", appKey);
        headers.put("requestId", getUUID());
        headers.put("txTime", getTime());

        Map<String, String> params = new HashMap<>();
        params.put("ticket", ticket);

        String path = url + UPLOAD_URL;
        // The MIME type is guessed from the file name alone and may be null for an unknown
        // extension. It is passed on as it is.
        String fileType = URLConnection.guessContentTypeFromName(file.getName());
        UrlHttpUtil.uploadFile(path, token, file, "file", fileType, params, headers, callBack);
    }

    public static void uploadFile(String url, String token, String appKey, String appSecret, String ticket, byte[] bytes, CallBackUtil.CallBackString callBack) {
        Map<String, String> headers = new HashMap<>();
        headers.put("appKey", appKey);
        headers.put("requestId", getUUID());
        headers.put("txTime", getTime());

        Map<String, String> params = new HashMap<>();
        params.put("ticket", ticket);


        String path = url + UPLOAD_URL;
        String fileType = GetFileTypeByHead.getFileType(bytes);
        // A name like fps_1700000000000.pdf is built so that a MIME type can be guessed from the
        // extension detected in the bytes' header. With no detected type there is no extension,
        // and the fallback below applies.
        String fileName = "fps_" + System.currentTimeMillis() + (fileType.isEmpty() ? "" : ("." + fileType));
        String mimeType = URLConnection.guessContentTypeFromName(fileName);
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "file/*";
        }
        UrlHttpUtil.uploadBytes(path, token, bytes, "file", mimeType, fileName, params, headers, callBack);
    }

    /**
     * 获取块的信息
     */
    public static void getChunkInfo(String url, String token, String appKey, String appSecret, String ticket, File file, CallBackUtil.CallBackString callBack) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("appKey", appKey);
            headers.put("requestId", getUUID());
            headers.put("txTime", getTime());
            headers.put("ticket", ticket);

            String name = file.getName();
            String fileMD5String = Md5Util.getFileMD5String(file);

            Map<String, String> body = new HashMap<>();
            // If the name has no dot, lastIndexOf gives -1, so substring(0) sends the whole name
            // as the type. For "a.tar.gz", only "gz" is sent.
            body.put("fileType", name.substring(name.lastIndexOf(".") + 1));
            body.put("fileSize", String.valueOf(file.length()));
            body.put("md5Value", fileMD5String);

            // Signs the three body fields before "sign" is added. The JSON body is then copied
            // from the map, so the signature travels inside the body.
            body.put("sign", sign(body, appSecret));

            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, String> entry : body.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            String path = url + CHUNK_INFO;
            UrlHttpUtil.postJson(path, token, jsonObject.toString(), headers, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            callBack.onFailure(-1, e.getMessage());
        }
    }

    /**
     * 分块上传
     */
    public static void chunkFile(String url, String token, String appKey, String appSecret, String ticket,
                                 int shardSize, int shardIndex, File file, CallBackUtil.CallBackString callBack) {
        try {
            String name = file.getName();
            // Every shard call hashes the whole file again, so the server can match the chunk to
            // its file through "mv".
            String fileMD5String = Md5Util.getFileMD5String(file);


            Map<String, String> headers = new HashMap<>();
            headers.put("ticket", ticket);
            Map<String, String> params = new HashMap<>();
            params.put("mv", fileMD5String);

            byte[] part = cut(shardSize, shardIndex, file);
            // The shard index is added as a suffix, for example report.pdf.3 for the third shard.
            String partName = name + "." + shardIndex;

            String path = url + CHUNK_FILE;
            UrlHttpUtil.uploadBytes(path, token, part, "file", "application/octet-stream", partName, params, headers, callBack);
        } catch (IOException e) {
            e.printStackTrace();
            callBack.onFailure(-1, e.getMessage());
        }
    }

    /**
     * 下载大文件
     */
    public static void largeDownload(String url, String ticket, String fileId, CallBackUtil.CallBackFile callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("documentId", fileId);
        // Unlike download, this call always asks for type "preview" and sends no Range header.
        params.put("type", "preview");

        Map<String, String> headers = new HashMap<>();
        headers.put("ticket", ticket);
        String path = url + DOWNLOAD_URL + "/" + fileId;
        UrlHttpUtil.downloadFile(path, params, headers, callBack);
    }

    /**
     * 下载文件
     */
    public static void download(String url, String ticket, String fileId, String range, CallBackUtil.CallBackFile callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("documentId", fileId);
        Map<String, String> headers = new HashMap<>();
        // The Range value is passed through as the caller gives it, for example "bytes=0-1023".
        headers.put("Range", range);
        headers.put("ticket", ticket);
        String path = url + DOWNLOAD_FILE + "/" + fileId;
        UrlHttpUtil.downloadFile(path, params, headers, callBack);
    }

    public static String getTime() {
        // A new formatter is made for each call because SimpleDateFormat is not thread-safe. It
        // gives 14 digits in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        return format.format(new Date());
    }

    public static String getUUID() {
        // A random UUID with its dashes removed, which gives 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 切割文件
     *
     * @param shardSize  切片大小单位 B
     * @param shardIndex 切片序号 从1开始
     */
    public static byte[] cut(int shardSize, int shardIndex, File file) {
        // 根据分片数量，计算每一片的起始位置
        long off = (long) (shardIndex - 1) * shardSize;
        // Example: shardSize 1024, shardIndex 3, file length 2500 gives off 2048 and lastLength
        // 452. The last shard is therefore 452 bytes long, and earlier shards are full 1024-byte
        // pieces.
        long lastLength = file.length() - off;
        int len = lastLength <= shardSize ? (int) lastLength : shardSize;
        byte[] bytes = new byte[len];
        RandomAccessFile rf = null;
        try {
            // 随机读文件
            rf = new RandomAccessFile(file, "r");
            rf.seek(off);
            // One read call fills the buffer. Any I/O error is only printed, and the array is
            // still returned.
            rf.read(bytes, 0, len);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (rf != null) {
                try {
                    rf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytes;
    }

    private static String sign(Map<String, String> params, String appSecret) throws Exception {
        // Sorting the keys fixes the concatenation order, so the same map always builds the same
        // string before salting.
        String[] keys = params.keySet().toArray(new String[0]);
        Arrays.sort(keys);
        StringBuilder query = new StringBuilder();
        query.append(appSecret);
        for (String key : keys) {
            // This skips a "sign" entry already in the map, and the check below leaves out empty
            // keys or values. For {appKey:k, timestamp:t, url:d} the input is
            // secret+"appKeyk"+"timestampt"+"urld"+secret.
            if ("sign".equals(key)) {
                continue;
            }
            String value = params.get(key);
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                query.append(key).append(value);
            }
        }
        query.append(appSecret);
        return md5WithSalt(query.toString()).toUpperCase();
    }

    private static String md5WithSalt(String str) throws Exception {
        int len = 16;
        Random rand = new Random();
        StringBuilder sb = new StringBuilder(len);
        // Two random numbers below 99999999 give at most 16 digits together. Single digits from 0
        // to 8 then pad the salt to exactly 16 characters.
        sb.append(rand.nextInt(99999999));
        sb.append(rand.nextInt(99999999));
        int saltLength = sb.length();
        if (saltLength < len) {
            for (int i = 0; i < len - saltLength; i++) {
                sb.append(rand.nextInt(9));
            }
        }
        String salt = sb.toString();
        // A new salt is drawn on every call, so signing the same parameters twice gives different
        // results. The result can only be checked by pulling the salt back out of it.
        String md5 = Md5Util.getMD5String(str + salt);
        // Interleave the salt into the digest: two digest chars around each salt char
        char[] cs = new char[48];
        // Sixteen steps of three characters give 48 in all. Step k writes digest characters 2k and
        // 2k+1 around salt character k, so the digest is read at indexes 0 to 31.
        for (int i = 0; i < 48; i += 3) {
            cs[i] = md5.charAt(i / 3 * 2);
            char c = salt.charAt(i / 3);
            cs[i + 1] = c;
            cs[i + 2] = md5.charAt(i / 3 * 2 + 1);
        }
        return new String(cs);
    }
}
