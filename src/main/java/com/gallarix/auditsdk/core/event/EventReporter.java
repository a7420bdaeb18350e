/*
 * Each public report method turns one reported condition into a fixed numeric event code plus a
 * message string and passes both to addEvent, which writes them to the log under the "AER" tag.
 * Some methods first join several arguments into one message with ":" and "," separators.
 * initCommonArgs and setSessionId fill the static common fields from the SDK's data helper, the
 * device build and the caller. Every member is static, so one set of values is shared by the whole
 * process.
 */
package com.gallarix.auditsdk.core.event;

import android.os.Build;

import com.gallarix.auditsdk.AuditSdk;
import com.gallarix.auditsdk.util.Logger;
import com.gallarix.auditsdk.util.NetworkUtil;
import com.gallarix.auditsdk.common.BoundedQueue;
import com.gallarix.auditsdk.core.AppDataHelper;
import com.gallarix.auditsdk.core.upload.UploadStatus;

import java.util.Queue;

public class EventReporter {
    /**
     * Capacity is fixed at 2000 entries, and being static it is shared by every caller in the
     * process.
     */
    private static final BoundedQueue<Object> eventBuffer = new BoundedQueue<>(2000);
    // 公共参数
    private static String appId;
    private static String channel;
    private static String platform;
    private static String osVersion;
    private static String deviceId;
    private static String deviceModel;
    private static String sessionId;


    public static void reportEvent1000(String errInfo) {
        addEvent(1000, errInfo);
    }

    public static void reportDataHelperEvent2000(AppDataHelper dataHelper) {
        // The message has the form "host:port,p=storageType"; for example host h, port 80 and
        // storage type 2 give "h:80,p=2". dataHelper is dereferenced without a check, so it must
        // not be null.
        String tmp = dataHelper.getAnychatHost() + ":" + dataHelper.getAnychatPort() + ",p=" + dataHelper.getStorageType();
        addEvent(2000, tmp);
    }

    public static void reportEvent2100(String errInfo) {
        addEvent(2100, errInfo);
    }

    public static void reportEvent2200(String errInfo) {
        addEvent(2200, errInfo);
    }

    public static void reportEvent4000(String errInfo) {
        addEvent(4000, errInfo);
    }

    public static void reportEvent4100(String errInfo) {
        addEvent(4100, errInfo);
    }

    public static void reportEvent5100(String errInfo) {
        addEvent(5100, errInfo);

    }

    public static void reportEvent5200(String errInfo) {
        addEvent(5200, errInfo);

    }


    public static void reportEvent6100(String errInfo) {
        addEvent(6100, errInfo);
    }

    public static void reportEvent6200(String errInfo) {
        addEvent(6200, errInfo);
    }

    public static void reportEvent6300(String errInfo) {
        addEvent(6300, errInfo);
    }

    public static void reportEvent7100(String tmp) {
        addEvent(7100, tmp);
    }

    public static void reportEvent7200(String tmp) {
        addEvent(7200, tmp);
    }

    public static void reportEvent7500(String tmp) {
        addEvent(7500, tmp);
    }

    public static void reportEvent7501(String reason, String tmp) {
        // The message is reason and tmp joined by a colon, for example "r:t".
        addEvent(7501, reason + ":" + tmp);
    }

    public static void reportEvent7502(String more, int why, String tmp) {
        // The message has the form "more:why,tmp"; for example "x", 3 and "y" give "x:3,y".
        addEvent(7502, more + ":" + why + "," + tmp);
    }

    /**
     * Reports under the same code 7500 as reportEvent7500. Each file name is followed by ";", so
     * failures a.jpg and b.jpg give "upPicFail:a.jpg;b.jpg;", and an empty queue gives just
     * "upPicFail:". Iterating leaves the queue's entries in place.
     */
    public static void reportUploadFailures(Queue<UploadStatus> failures) {
        StringBuilder buf = new StringBuilder();
        for (UploadStatus status : failures) {
            buf.append(status.getFileName() + ";");
        }
        String msg = buf.toString();
        addEvent(7500, ("upPicFail:" + msg));
    }

    public static void reportEvent7600(String msg) {
        addEvent(7600, msg);
    }

    public static void reportEvent7700(String msg) {
        addEvent(7700, msg);
    }
    public static void reportEvent7800(String msg) {
        addEvent(7800, msg);
    }


    public static void reportEvent9100(String orderId, boolean auditResult) {
        // The boolean is printed as true or false, so order o1 with a passing audit gives
        // "o1:true".
        addEvent(9100, orderId + ":" + auditResult);
    }

    public static void reportEvent9200(String msg) {
        addEvent(9200, msg);
    }


    /**
     * Every report method ends here, and this method does nothing but log the code and the
     * message.
     */
    private static void addEvent(int code, String msg) {
        Logger.info("AER", "addEvent() code = " + code + ", msg = " + msg);
    }

    /**
     * AuditSdk.get() must already return an instance with a data helper and a context, because
     * both are read without null checks. platform is always "android", and osVersion is the API
     * level as text, for example "33".
     */
    public static void initCommonArgs() {
        Logger.info("AER", "setCommonArgs()");
        AppDataHelper dataHelper = AuditSdk.get().getDataHelper();
        EventReporter.appId = dataHelper.getCurrentKey();
        EventReporter.channel = dataHelper.getChannelNo();
        EventReporter.platform = "android";
        EventReporter.osVersion = String.valueOf(Build.VERSION.SDK_INT);
        EventReporter.deviceId = getDeviceId();
        EventReporter.deviceModel = Build.MODEL;
    }

    public static void setSessionId(String sessionId) {
        EventReporter.sessionId = sessionId;
    }

    /**
     * deviceId receives whatever NetworkUtil.getActiveNetworkType returns for the SDK's context.
     */
    private static String getDeviceId() {
        return NetworkUtil.getActiveNetworkType(AuditSdk.get().getContext());
    }
}
