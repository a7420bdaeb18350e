/*
 * Links a web view engine to a plugin manager and back. init builds the PluginManager, then hands
 * it to the engine, which exposes it to the page; this object is also passed as the engine's key
 * client. Plugin answers return through sendPluginResult as a script run in the page, and
 * handleDestroy ends the plugins before the engine.
 */
package com.fintech.h5container.core;

import android.view.KeyEvent;
import android.view.View;

import org.json.JSONObject;

import java.util.List;

/**
 * Joins an engine to the plugins: page calls reach them through the {@link PluginManager}, and
 * their answers go back to the page's callbacks by id.
 */
public class CordovaWebViewImpl implements CordovaWebView, CordovaWebViewEngine.Client {
    private final CordovaWebViewEngine engine;
    private PluginManager pluginManager;
    /** While set, the back key goes no further than the view. */
    private boolean psyBackMul;

    public CordovaWebViewImpl(CordovaWebViewEngine engine) {
        this.engine = engine;
    }

    @Override
    public void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences) {
        // The manager must exist before engine.init, which registers it as the page's bridge
        // object; isInitialized treats a set manager as the sign that init ran.
        pluginManager = new PluginManager(this, cordova, pluginEntries);
        engine.init(this, cordova, this, pluginManager);
    }

    @Override
    public boolean isInitialized() {
        return pluginManager != null;
    }

    @Override
    public View getView() {
        return engine.getView();
    }

    @Override
    public CordovaWebViewEngine getEngine() {
        return engine;
    }

    @Override
    public void loadUrlIntoView(String url, boolean recreatePlugins) {
        engine.loadUrl(url);
    }

    @Override
    public void sendPluginResult(PluginResult result, String callbackId) {
        boolean success = result.getStatus() == PluginResult.Status.OK;
        // For id "cb1", status OK, message "hi" and keepCallback false, this runs
        // window.cordova&&cordova.callbackFromNative("cb1",true,0,["hi"],false); the status
        // travels as its enum ordinal, so reordering Status changes the numbers the page sees.
        engine.evaluateJavascript("window.cordova&&cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ","
                + success + "," + result.getStatus().ordinal() + ",[" + result.getMessage() + "],"
                + result.getKeepCallback() + ");");
    }

    @Override
    public void handleDestroy() {
        // Before init there is no manager, so only the engine is destroyed.
        if (pluginManager != null) {
            pluginManager.onDestroy();
        }
        engine.destroy();
    }

    public void setPsyBackMul(boolean mul) {
        psyBackMul = mul;
    }

    @Override
    public Boolean onDispatchKeyEvent(KeyEvent event) {
        // Null rather than FALSE leaves every other key to the view.
        return psyBackMul && event.getKeyCode() == KeyEvent.KEYCODE_BACK ? Boolean.TRUE : null;
    }
}
