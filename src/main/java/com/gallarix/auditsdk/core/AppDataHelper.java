/*
 * Holds the host app's JSON settings and a set of audit configurations keyed by session key, and
 * answers lookups from either one. Raw fields such as URLs, the API key and the audit order come
 * from the app JSON, which setAppJsonData must have stored first. Config-backed values come from
 * the entry chosen by setCurrentKey, so putConfig and setCurrentKey must both run before those
 * getters. isConfigReady checks that a key is both selected and stored.
 */
package com.gallarix.auditsdk.core;

import android.text.TextUtils;

import com.gallarix.auditsdk.util.Logger;
import com.gallarix.auditsdk.core.locale.LocaleMapper;
import com.gallarix.auditsdk.data.model.auditconfig.AuditConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDataHelper {
    /**
     * Null until a parse succeeds; the getters that read it throw NullPointerException before
     * then.
     */
    private JSONObject appJson;
    private volatile String currentKey;
    private final Map<String, AuditConfig> configMap = new ConcurrentHashMap<>();

    public void setAppJsonData(String appJsonData) {
        // The app JSON carries the API key, so its content is not logged.
        Logger.info("AppDataHelper", "setAppJsonData() called");
        try {
            // On failure the previous object is kept, so a bad string leaves the older data in
            // place.
            this.appJson = new JSONObject(appJsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getAppJson() {
        return appJson;
    }

    public String getAuditUrl(boolean isH5) {
        AuditConfig config = getConfig();
        if (isH5) {
            return getAppJson().optString("auditH5Page");
        } else {
            String auditBaseUrl = getAuditBaseUrl();
            // Drops one trailing slash, so base "x/" and sdkUrl "/p" join as "x/p".
            if (auditBaseUrl.endsWith("/")) {
                auditBaseUrl = auditBaseUrl.substring(0, auditBaseUrl.length() - 1);
            }
            return auditBaseUrl + config.auditPage.sdkUrl;
        }
    }

    public String getAuditBaseUrl() {
        return getAppJson().optString("auditBaseUrl");
    }

    public String getOrderId() {
        try {
            // auditOrder is itself a JSON string; an empty or malformed value becomes an unchecked
            // RuntimeException.
            JSONObject obj = new JSONObject(getAuditOrder());
            return obj.optString("orderId");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public String getAuditOrder() {
        return getAppJson().optString("auditOrder");
    }

    public String getAuditApiKey() {
        return getAppJson().optString("auditApiKey");
    }

    public String getAuditOrgCode() {
        return getAppJson().optString("auditOrgCode");
    }

    public String getChannelNo() {
        try {
            JSONObject obj = new JSONObject(getAuditOrder());
            return obj.optString("channelNo");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public String getAppKey() {
        return getConfig().config.appKey;
    }

    public String getSecretKey() {
        return getConfig().config.secretKey;
    }

    public String getUploadHost() {
        return getConfig().config.uploadHost;
    }

    public String getBucket() {
        return getConfig().config.bucket;
    }

    public String getAnychatHost() {
        return getConfig().anychat.host;
    }

    public int getAnychatPort() {
        // The port is stored as text; a non-numeric value throws NumberFormatException.
        return Integer.parseInt(getConfig().anychat.port);
    }

    public void setCurrentKey(String currentKey) {
        this.currentKey = currentKey;
    }

    public String getCurrentKey() {
        return currentKey;
    }
    public void putConfig(String key, AuditConfig config) {
        this.configMap.put(key, config);
    }

    /**
     * True only when the key is the selected one and a config has already been stored for it.
     */
    public synchronized boolean isConfigReady(String key) {
        return TextUtils.equals(key, this.currentKey) && this.configMap.get(key) != null;
    }

    private AuditConfig getConfig() {
        // Returns null when no config was stored for the current key, which makes the config
        // getters throw NullPointerException.
        return this.configMap.get(this.currentKey);
    }

    public String getStorageType() {
        return getConfig().config.storageType;
    }

    public JSONObject getAuthData(){
        return getAppJson().optJSONObject("authData");
    }
    public String getLang() {
        JSONObject jo = getAuthData();
        if (jo != null) {
            String lang = jo.optString("lang");
            // An unsupported or missing language falls back to "zh-CN".
            return LocaleMapper.isSupportedLanguage(lang) ? lang : "zh-CN";
        } else {
            return "zh-CN";
        }
    }
}
