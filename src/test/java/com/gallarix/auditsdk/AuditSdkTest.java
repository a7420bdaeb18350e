/*
 * Checks the audit SDK's start path against the loopback servers that the AuditServers rule
 * provides. A successful start hands the web container the page URL and the start data. A refused
 * key or a rejected gateway token is reported through the host callback, and an unreachable server
 * fails the start. Each test reads the callback events that the rule records as strings, in the
 * order they arrive, and uses Await to poll for results that come off the main thread. One test
 * also draws the loading view and checks that the radio group resets its selection.
 */
package com.gallarix.auditsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.gallarix.auditsdk.web.WebActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import localserver.AuditServer;
import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class AuditSdkTest {
    @Rule
    public AuditServers servers = new AuditServers();

    @Test
    public void startOpensTheAuditPageAndClosingItEndsTheAudit() throws Exception {
        // startAudit has already waited for onStartSuccess and confirmed the launch targets
        // WebActivity, so these extras are exactly what the container receives.
        Intent launch = servers.startAudit();
        String base = "http://127.0.0.1:" + servers.audit.port();
        assertEquals(base + "/h5/audit.html", launch.getStringExtra("launchUrl"));
        assertEquals("O-1", new JSONObject(launch.getStringExtra("dataInfo")).getJSONObject("auditOrder").getString("orderId"));
        // The same JSON that just succeeded is sent again, so the only difference is the running
        // audit, and start must refuse it with false.
        assertFalse("a second start while one runs", AuditSdk.get().start(servers.startJson(AuditServer.APP_KEY, AuditServer.AUTHORIZATION)));

        ActivityController<WebActivity> page = Robolectric.buildActivity(WebActivity.class, launch).setup();
        WebView webView = (WebView) page.get().getSystemWebView();
        assertEquals(base + "/h5/audit.html", shadowOf(webView).getLastLoadedUrl());
        // The text holds double quotes so the next assertions can check how they are escaped into
        // the JavaScript call.
        AuditSdk.get().notifyMessage("审核员已接入 \"A\"");
        // The JavaScript load does not happen at once, so the test polls until the last loaded URL
        // turns from the page into a javascript: URL.
        Await.until(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:"));
        // The message arrives as one quoted argument, with each inner quote escaped by a
        // backslash.
        assertEquals("javascript:notifyMessage(\"审核员已接入 \\\"A\\\"\")", shadowOf(webView).getLastLoadedUrl());

        // Destroying the container is what ends the audit: the events then hold exactly success
        // then exit, and the SDK no longer reports running.
        page.pause().stop().destroy();
        assertEquals("[onStartSuccess, onAuditSdkExit]", servers.events.toString());
        assertFalse(AuditSdk.get().isRunning());
    }

    @Test
    public void aRefusedKeyFailsTheStartAndAnInvalidGatewayTokenTellsTheHost() throws Exception {
        // start returns true because it only accepts the request; the refusal comes later through
        // onStartFail.
        assertTrue(AuditSdk.get().start(servers.startJson("wrong-key", AuditServer.AUTHORIZATION)));
        Await.until(() -> !servers.events.isEmpty());
        // The recorder keeps only the failure code, so the refused key shows up as "onStartFail
        // 400401".
        assertEquals("[onStartFail 400401]", servers.events.toString());

        servers.events.clear();
        // A failed start leaves the SDK not running, so start accepts again; the token "expired"
        // makes the gateway reject it.
        assertTrue("a failed start can be tried again", AuditSdk.get().start(servers.startJson(AuditServer.APP_KEY, "expired")));
        // Two callbacks are expected, and contains is used because their order is not fixed.
        Await.until(() -> servers.events.size() == 2);
        assertTrue(servers.events.toString(), servers.events.contains("onStartFail 900001"));
        assertTrue(servers.events.toString(), servers.events.contains("onAuthTokenInvalid gateway token invalid"));
    }

    @Test
    public void theLoadingViewDrawsItsDotsAndTheRadioGroupStartsAgainAtTheFirstOption() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.gallarix.auditsdk.feature.wiget.LoadinView loading = new com.gallarix.auditsdk.feature.wiget.LoadinView(activity);
        loading.setIsLoading(true);
        activity.setContentView(loading);
        // Running the main looper attaches the view to the window before it is laid out and drawn.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(loading.isAttachedToWindow());
        loading.layout(0, 0, 88, 88);
        // Drawing into an 88x88 bitmap passes as long as the dot drawing throws nothing.
        loading.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(88, 88, android.graphics.Bitmap.Config.ARGB_8888)));

        com.gallarix.auditsdk.loan.view.PaRadioGroup group = new com.gallarix.auditsdk.loan.view.PaRadioGroup(activity);
        group.setString(new String[]{"a", "b", "c"});
        // Clicking the third child selects index 2.
        group.getChildAt(2).performClick();
        assertEquals(2, group.getType());
        // Giving new options resets the selection to index 0, even though index 2 was chosen
        // before.
        group.setString(new String[]{"x", "y"});
        assertEquals(0, group.getType());
    }

    @Test
    public void anUnreachableServerFailsTheStart() throws Exception {
        // The JSON is built before the server stops, because startJson reads the server's port.
        String json = servers.startJson(AuditServer.APP_KEY, AuditServer.AUTHORIZATION);
        servers.audit.stop();
        assertTrue(AuditSdk.get().start(json));
        Await.until(() -> !servers.events.isEmpty());
        // A failed connection carries no code, so the recorded event is "onStartFail " with an
        // empty code after the space.
        assertEquals("[onStartFail ]", servers.events.toString());
    }
}
