package com.fintech.h5container.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fintech.h5container.core.CallbackContext;
import com.fintech.h5container.core.ConfigXmlParser;
import com.fintech.h5container.core.CordovaInterfaceImpl;
import com.fintech.h5container.core.CordovaPreferences;
import com.fintech.h5container.core.CordovaWebView;
import com.fintech.h5container.core.PluginEntry;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The container screen's base: the plugins of the container's config with those the launch
 * ("pluginEntity", which holds the extension loader's too) adds, the page view made on the first loadUrl, and the
 * permission answers routed to the plugin that asked.
 */
public abstract class BaseActivity extends Activity {
    protected String TAG = getClass().getSimpleName();
    protected CordovaPreferences preferences;
    protected CordovaWebView appView;
    protected String launchUrl;
    protected CordovaInterfaceImpl cordovaInterface;
    private ArrayList<PluginEntry> pluginEntries;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigXmlParser parser = new ConfigXmlParser().parse(this);
        preferences = parser.getPreferences();
        pluginEntries = parser.getPluginEntries();
        Serializable extra = getIntent().getSerializableExtra("pluginEntity");
        if (extra instanceof Collection) {
            for (Object entry : (Collection<?>) extra) {
                pluginEntries.add((PluginEntry) entry);
            }
        }
        cordovaInterface = new CordovaInterfaceImpl(this);
        int layout = initPageLayout();
        if (layout != 0) {
            setContentView(layout);
        }
        process(savedInstanceState);
    }

    protected abstract CordovaWebView makeWebView();

    protected void createViews() {
    }

    protected void process(Bundle savedInstanceState) {
    }

    /** A layout to show before the subclass's own, or 0. */
    protected int initPageLayout() {
        return 0;
    }

    /** Loads the page, making the page view and its plugins first. */
    protected void loadUrl(String url) {
        if (appView == null) {
            appView = makeWebView();
            createViews();
        }
        if (!appView.isInitialized()) {
            appView.init(cordovaInterface, pluginEntries, preferences);
        }
        appView.loadUrlIntoView(url, true);
    }

    /** Actions of a page that the screen itself answers; none here. */
    public void executeH5InfoAction(JSONObject jsonObject, CallbackContext callbackContext) {
    }

    /** The agent's user info that a host screen provides; none here. */
    public JSONObject getAgentUserInfo() {
        return null;
    }

    /** Opens url in a new screen of this class, with this screen's launch settings. */
    public void openNewPageWithUrl(String url) {
        Intent intent = new Intent(getIntent());
        intent.setClass(this, getClass());
        intent.putExtra("launchUrl", url);
        startActivity(intent);
    }

    /** As {@link #openNewPageWithUrl}, with the "url" and "title" that params give. */
    public void openNewPageWithParams(JSONObject params) {
        Intent intent = new Intent(getIntent());
        intent.setClass(this, getClass());
        intent.putExtra("launchUrl", params.optString("url", launchUrl));
        if (!TextUtils.isEmpty(params.optString("title"))) {
            intent.putExtra("title", params.optString("title"));
        }
        startActivity(intent);
    }

    /** The host's login page; a host screen opens it. */
    public void openLaunchLoginPage() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        cordovaInterface.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        if (appView != null) {
            appView.handleDestroy();
        }
        super.onDestroy();
    }
}
