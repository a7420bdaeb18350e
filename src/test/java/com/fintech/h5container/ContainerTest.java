package com.fintech.h5container;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fintech.h5container.activity.ContainerActivity;
import com.fintech.h5container.core.PluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ContainerTest {

    static ActivityController<ContainerActivity> open(LoanSdkHelper.Builder builder) {
        Application app = RuntimeEnvironment.getApplication();
        builder.builder().start();
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(ContainerActivity.class, started).setup();
    }

    @Test
    public void opensThePageWithTheBarTheExtrasAsk() {
        ContainerActivity activity = open(new LoanSdkHelper.Builder(RuntimeEnvironment.getApplication())
                .init("https://h5.test/index.html").setTitle("Loan").setBackText("Back")).get();
        WebView webView = (WebView) activity.getmSystemWebView();
        assertEquals("https://h5.test/index.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Loan", ((TextView) activity.findViewById(R.id.cordova_title)).getText().toString());
        assertEquals("Back", activity.mTvBack.getText().toString());
        assertEquals(View.VISIBLE, activity.mTitleBar.getVisibility());
    }

    @Test
    public void aBridgeCallReachesThePluginAndItsAnswerThePage() {
        ContainerActivity activity = open(new LoanSdkHelper.Builder(RuntimeEnvironment.getApplication())
                .init("https://h5.test/index.html")).get();
        WebView webView = (WebView) activity.getmSystemWebView();
        PluginManager bridge = (PluginManager) shadowOf(webView).getJavascriptInterface(PluginManager.JS_NAME);
        bridge.exec("CustomDialog", "show", "CustomDialog7", "[\"hello\"]");
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("window.cordova&&cordova.callbackFromNative(\"CustomDialog7\",true,1,[\"点击了确定\"],false);",
                shadowOf(webView).getLastEvaluatedJavascript());
    }
}
