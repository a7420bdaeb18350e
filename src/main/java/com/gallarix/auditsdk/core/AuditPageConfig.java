/*
 * Parses a page-settings JSON string once and keeps the values the audit screens need: the session
 * number, resolution, screen orientation, feature switches and modes. Most fields are copied out
 * in the constructor and read back through getters. Page tips, page style and attachment types are
 * looked up in the stored JSON on each call. Setting the audit number also hands it to
 * EventReporter as the session id, so building a config changes event-reporting state. A switch
 * string counts as enabled only when it is exactly "on".
 */
package com.gallarix.auditsdk.core;

import android.content.Context;

import androidx.annotation.Nullable;

import com.gallarix.auditsdk.AuditSdk;
import com.gallarix.auditsdk.skin.SkinColors;
import com.gallarix.auditsdk.util.JsonUtil;
import com.gallarix.auditsdk.core.event.EventReporter;
import com.gallarix.auditsdk.data.model.TintColorBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuditPageConfig {
    private final JSONObject json;
    /**
     * -1 marks "not provided" for both modes, matching the constructor's optInt defaults.
     */
    private int qaMode = -1;
    private int autoRead = -1;
    private boolean fileUploadEnabled = false;
    private boolean callType = false;
    /**
     * Width and height text from dpiSetting; for example, "1280_720" splits into ["1280", "720"].
     */
    private String[] resolutionParts;
    private String auditNo;
    private String mobileNo;
    private String roomId;
    private String gpsSwitch;
    private String customerFeedBack;
    private String appScreenSetting;
    private String deviceType;

    public AuditPageConfig(String jsonString) throws JSONException {
        try {
            this.json = new JSONObject(jsonString);
            // optString yields "" for missing keys, so these fields are never null after
            // construction.
            this.setGpsSwitch(getRawJson().optString("gpsSwitch"));
            this.setAuditNo(getRawJson().optString("auditNo"));
            this.setResolution(getRawJson().optString("dpiSetting"));
            this.setDeviceType(getRawJson().optString("deviceType"));
            this.setMobileNo(getRawJson().optString("mobileNo"));
            this.setRoomId(getRawJson().optString("roomId"));
            this.setAppScreenSetting(getRawJson().optString("appScreenSetting"));
            this.setCustomerFeedBack(getRawJson().optString("customerFeedBack"));
            this.setQaMode(getRawJson().optInt("qaMode", -1));
            this.setAutoRead(getRawJson().optInt("autoRead", -1));
            // Upload is enabled only when the switch is "on" and an attachmentTypes array is
            // present; if either is missing, it is off.
            this.setFileUploadEnabled("on".equals(getRawJson().optString("fileUploadSwitch")) && getAttachmentTypes() != null);
            // A missing callType defaults to "0", so only an explicit "1" sets true.
            this.setCallType("1".equals(getRawJson().optString("callType", "0")));
        } catch (JSONException e) {
            // The JSONException is rethrown as is, so callers still see the declared checked type.
            throw AuditPageConfig.<RuntimeException>sneakyThrow(e);
        }
    }

    // Rethrows the checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public void setCallType(boolean callType) {
        this.callType = callType;
    }

    public void setFileUploadEnabled(boolean fileUploadEnabled) {
        this.fileUploadEnabled = fileUploadEnabled;
    }
    public boolean isGpsOn() {
        return "on".equals(gpsSwitch);
    }
    public String getAuditNo() {
        return auditNo;
    }

    public String getDataHelperKey() {
        // Reads the key from the SDK's shared data helper rather than from this page's JSON.
        return AuditSdk.get().getDataHelper().getCurrentKey();
    }

    public int getWidth() {
        try {
            // Any failure, such as "1280" with no height part or non-numeric text, falls back to
            // 640; getHeight likewise falls back to 480.
            return Integer.parseInt(this.getResolution()[0]);
        } catch (Exception e) {
            e.printStackTrace();
            return 640;
        }
    }

    public int getHeight() {
        try {
            return Integer.parseInt(this.getResolution()[1]);
        } catch (Exception e) {
            e.printStackTrace();
            return 480;
        }
    }

    public String[] getResolution() {
        return resolutionParts;
    }

    public boolean isDeviceTypeOne() {
        return "1".equals(this.deviceType);
    }

    public String getPageTip(int sn) {
        JSONObject fullAppCfg = getRawJson();
        if (fullAppCfg != null) {
            JSONArray pageTipArray = fullAppCfg.optJSONArray("pageTipList");
            if (pageTipArray != null) {
                for (int i = 0; i < pageTipArray.length(); i++) {
                    JSONObject tipObj = pageTipArray.optJSONObject(i);
                    // The first entry whose sn matches wins; an entry without sn reads as 0, so a
                    // request for sn 0 also matches it.
                    if (tipObj != null && sn == tipObj.optInt("sn")) {
                        return tipObj.optString("tip");
                    }
                }

            }
        }
        // Empty string when the list or a matching entry is missing.
        return "";
    }

    @Nullable
    public SkinColors getPageStyle(Context context) {
        try {
            JSONObject fullAppCfg = getRawJson();
            if (fullAppCfg != null) {
                JSONArray pageStyleArray = fullAppCfg.optJSONArray("pageStyles");
                if (pageStyleArray == null) return null;
                // Only the first element of pageStyles is used; Gson maps it to a TintColorBean,
                // which is then turned into colors.
                JSONObject pageStyleObj = pageStyleArray.optJSONObject(0);
                if (pageStyleObj != null) {
                    String pageStyleStr = pageStyleObj.toString();
                    TintColorBean tintColorBean = JsonUtil.fromJson(pageStyleStr, TintColorBean.class);
                    return SkinColors.createFromBean(context, tintColorBean);
                }
            }
        } catch (Exception e) {
            // Any parsing or color-building failure is logged and yields null, so callers must
            // handle a missing style.
            e.printStackTrace();
        }
        return null;
    }

    private JSONObject getRawJson() {
        return json;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getRoomId() {
        return roomId;
    }

    public boolean isLandscape() {
        return "landscape".equals(getAppScreenSetting());
    }

    public String getAppScreenSetting() {
        return appScreenSetting;
    }

    public boolean isFeedbackOn() {
        return "on".equals(getCustomerFeedBack());
    }

    public String getCustomerFeedBack() {
        return customerFeedBack;
    }

    public int getQaMode() {
        return qaMode;
    }

    public int getAutoRead() {
        return autoRead;
    }

    public boolean isFileUploadEnabled() {
        return fileUploadEnabled;
    }

    public JSONArray getAttachmentTypes() {
        return getRawJson().optJSONArray("attachmentTypes");
    }

    public boolean isCallType() {
        return callType;
    }

    public void setResolution(String dpiSetting) {
        if (dpiSetting == null) {
            // Null falls back to 640_480; an empty string instead yields a single empty part, so
            // both dimension getters use their defaults.
            dpiSetting = "640_480";
        }
        this.resolutionParts = dpiSetting.split("_");
    }

    public void setAuditNo(String auditNo) {
        this.auditNo = auditNo;
        // Side effect: the new audit number becomes the event-reporting session id.
        EventReporter.setSessionId(auditNo);
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setGpsSwitch(String gpsSwitch) {
        this.gpsSwitch = gpsSwitch;
    }

    public void setCustomerFeedBack(String customerFeedBack) {
        this.customerFeedBack = customerFeedBack;
    }

    public void setAppScreenSetting(String appScreenSetting) {
        this.appScreenSetting = appScreenSetting;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setQaMode(int qaMode) {
        this.qaMode = qaMode;
    }

    public void setAutoRead(int autoRead) {
        this.autoRead = autoRead;
    }
}
