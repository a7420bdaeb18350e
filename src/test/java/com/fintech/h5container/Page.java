package com.fintech.h5container;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.fintech.h5container.activity.ContainerActivity;
import com.fintech.h5container.core.PluginManager;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A container page opened as a host opens it, and calls made as its script makes them. */
public class Page {
    private static final Pattern ANSWER = Pattern.compile(
            "window\\.cordova&&cordova\\.callbackFromNative\\(\"(.*?)\",(true|false),(\\d+),\\[(.*)\\],(true|false)\\);");
    public final ActivityController<? extends ContainerActivity> controller;
    public final ContainerActivity activity;
    public final WebView webView;
    private int calls;

    public Page(ActivityController<? extends ContainerActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
        this.webView = (WebView) activity.getSystemWebView();
    }

    /** A page in a web view that another screen hosts, such as a ContainerFragment's. */
    public Page(WebView webView) {
        this.controller = null;
        this.activity = null;
        this.webView = webView;
    }

    /** Opens url through the host API, in the screen the builder names. */
    public static Page open(LoanSdkHelper.Builder builder) {
        builder.builder().start();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return new Page(Robolectric.buildActivity(ContainerActivity.class, started).setup());
    }

    public static Page open() {
        return open(new LoanSdkHelper.Builder(RuntimeEnvironment.getApplication()).init("https://h5.test/index.html"));
    }

    /** Calls service.action with args (a JSON array) and returns its callback id. */
    public String call(String service, String action, String args) {
        String id = service + (calls++);
        ((PluginManager) shadowOf(webView).getJavascriptInterface(PluginManager.JS_NAME)).exec(service, action, id, args);
        ShadowLooper.idleMainLooper();
        return id;
    }

    /** The latest answer sent to the page, or null. */
    public Answer answer() {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        if (js == null) {
            return null;
        }
        Matcher m = ANSWER.matcher(js);
        if (!m.matches()) {
            throw new AssertionError("not an answer: " + js);
        }
        try {
            return new Answer(m.group(1), Boolean.parseBoolean(m.group(2)), Integer.parseInt(m.group(3)),
                    new JSONArray("[" + m.group(4) + "]").get(0), Boolean.parseBoolean(m.group(5)));
        } catch (Exception e) {
            throw new AssertionError(js, e);
        }
    }

    /** One answer as the page's callbackFromNative receives it. */
    public static class Answer {
        public final String callbackId;
        public final boolean success;
        public final int status;
        public final Object message;
        public final boolean keep;

        Answer(String callbackId, boolean success, int status, Object message, boolean keep) {
            this.callbackId = callbackId;
            this.success = success;
            this.status = status;
            this.message = message;
            this.keep = keep;
        }
    }
}
