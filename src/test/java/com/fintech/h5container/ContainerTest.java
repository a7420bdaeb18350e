/*
 * Drives the H5 container under Robolectric. It covers opening a page from LoanSdkHelper's
 * builder, loading and error views, SSL handling, back-key modes, closing and clearing screens,
 * the JavaScript bridge with its plugins and registered channels, the embeddable fragment with
 * permission requests, local script interception and title-bar calls. Page opens a container
 * screen and plays the web page's part: call sends a plugin request and returns its callback id,
 * and answer returns the latest reply with its id, status, success, message and keep flag.
 * LoanSdk, the activity tracker, the foreground monitor and the plugin helper are singletons
 * shared across tests, so host callbacks are set back to null after use and some private state is
 * reached by reflection.
 */
package com.fintech.h5container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fintech.h5container.api.CustomCallback;
import com.fintech.h5container.api.LoadingCallback;
import com.fintech.h5container.channel.BaseChannelCallback;
import com.fintech.h5container.channel.BaseChannelResult;
import com.fintech.h5container.channel.Callback;
import com.fintech.h5container.core.PluginResult;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContainerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void opensThePageWithTheBarTheExtrasAsk() {
        // The builder's extras set the URL, title, back text and divider; the user agent must end
        // with the container's marker appended after the WebView's default string.
        Page page = Page.open(new LoanSdkHelper.Builder(app).init("https://h5.test/index.html")
                .setTitle("Loan").setBackText("Back").setDividerViewVisible(true));
        assertEquals("https://h5.test/index.html", shadowOf(page.webView).getLastLoadedUrl());
        assertEquals("Loan", page.activity.mTvTitle.getText().toString());
        assertEquals("Back", page.activity.mTvBack.getText().toString());
        assertEquals(View.VISIBLE, page.activity.mTitleBar.getVisibility());
        assertTrue(page.webView.getSettings().getUserAgentString().endsWith(" ToCred_Android_yinhang"));
    }

    @Test
    public void loadingAndErrorViewsFollowThePageAndTheHostHearsThem() {
        final List<String> heard = new ArrayList<>();
        // Set before the page opens and cleared right after it. The page still reports start and
        // finish below, so it must take the callback when it opens, and clearing it keeps the
        // singleton from reaching later tests.
        LoanSdk.getInstance().setLoadingCallback(new LoadingCallback() {
            @Override
            public void onPageStarted(LinearLayout loadingView) {
                heard.add("start");
            }

            @Override
            public void onPageFinish() {
                heard.add("finish");
            }
        });
        Page page = Page.open();
        LoanSdk.getInstance().setLoadingCallback(null);
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        View loading = page.activity.findViewById(R.id.loading);
        View error = page.activity.findViewById(R.id.error);
        client.onPageStarted(page.webView, "https://h5.test/index.html", null);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // -2 is WebViewClient.ERROR_HOST_LOOKUP. An error before the finish leaves the error view
        // up and the WebView hidden once loading ends, while the host hears each event once.
        client.onReceivedError(page.webView, -2, "offline", "https://h5.test/index.html");
        client.onPageFinished(page.webView, "https://h5.test/index.html");
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, page.webView.getVisibility());
        assertEquals("[start, finish]", heard.toString());

        // With no active network, tapping the error view is expected to show the net_error toast.
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        error.performClick();
        assertEquals(app.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anSslErrorLoadsOnlyWithAVerifiedCertificateWhateverTheDebugSwitch() {
        Page page = Page.open();
        final List<String> handled = new ArrayList<>();
        android.webkit.SslErrorHandler handler = new android.webkit.SslErrorHandler() {
            @Override
            public void proceed() {
                handled.add("proceed");
            }

            @Override
            public void cancel() {
                handled.add("cancel");
            }
        };
        // An untrusted-certificate error is raised twice, with the debug switch off and then on,
        // and both times it must end in cancel, never proceed.
        android.net.http.SslError error = new android.net.http.SslError(android.net.http.SslError.SSL_UNTRUSTED,
                new android.net.http.SslCertificate("h5.test", "h5.test", "", ""), "https://h5.test/index.html");
        shadowOf(page.webView).getWebViewClient().onReceivedSslError(page.webView, handler, error);
        LoanSdk.getInstance().initDebugSwitch(true);
        try {
            shadowOf(page.webView).getWebViewClient().onReceivedSslError(page.webView, handler, error);
        } finally {
            // Restored in finally so a throwing call can't leave the singleton's debug switch on
            // for later tests.
            LoanSdk.getInstance().initDebugSwitch(false);
        }
        assertEquals("[cancel, cancel]", handled.toString());
    }

    @Test
    public void clearClosesTheTrackedScreensAndForgetsThem() throws Exception {
        LoanSdkHelper helper = new LoanSdkHelper.Builder(app).init("https://h5.test/index.html").builder();
        // start launches the container activity; the test builds that activity from the very
        // intent it sent, so clear can reach it.
        helper.start();
        Page page = new Page(org.robolectric.Robolectric.buildActivity(com.fintech.h5container.activity.ContainerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup());
        helper.clear();
        assertTrue(page.activity.isFinishing());
        // Under Robolectric, finishing alone doesn't destroy the activity, so the lifecycle is
        // driven to destroy before checking that the tracker's private list let it go.
        page.controller.pause().stop().destroy();
        java.lang.reflect.Field tracked = com.fintech.h5container.lifecycle.ActivityTracker.class.getDeclaredField("containerActivities");
        tracked.setAccessible(true);
        assertFalse(((List<?>) tracked.get(com.fintech.h5container.lifecycle.ActivityTracker.getInstance())).contains(page.activity));
    }

    @Test
    public void backFollowsTheModeThePageSets() {
        Page page = Page.open();
        page.activity.setNativeBackControl("webGoBack");
        // With webGoBack as the mode, back calls that function in the page instead of closing.
        page.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:webGoBack()", shadowOf(page.webView).getLastLoadedUrl());
        assertFalse(page.activity.isFinishing());

        // A second press is expected to close the page: the mode no longer applies, and with no
        // history the default closes the screen.
        page.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue("back to default: no history, so the page closes", page.activity.isFinishing());

        Page second = Page.open();
        // The same mode can come from the page through the navigation-bar plugin; nativeCloseAll
        // makes back close the screen.
        second.call("YYSNavigationbarPlugin", "setNativeBackControl", "[\"nativeCloseAll\"]");
        second.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(second.activity.isFinishing());

        Page third = Page.open();
        third.call("YYSNavigationbarPlugin", "mulFunctionPsyBack", "[true]");
        // With mulFunctionPsyBack on, onKeyDown reports the key as handled and the screen stays
        // open.
        assertTrue(third.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(third.activity.isFinishing());
    }

    @Test
    public void aBridgeCallReachesThePluginAndItsAnswerThePage() {
        Page page = Page.open();
        String id = page.call("CustomDialog", "show", "[\"hello\"]");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing the dialog's negative button answers the call; idling the main looper delivers
        // the reply to the page.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The reply carries the call's id, a failure with the dialog's cancel text, and keep
        // false, so the callback closes with it.
        Page.Answer answer = page.answer();
        assertEquals(id, answer.callbackId);
        assertFalse(answer.success);
        assertEquals("点击了取消", answer.message);
        assertFalse(answer.keep);
    }

    @Test
    public void unknownServicesAndActionsAreAnsweredAsErrors() {
        Page page = Page.open();
        // An unknown service, a known plugin given an empty path for deleteFile, and arguments
        // that aren't JSON give three different statuses, compared by the enum's ordinal.
        page.call("NoSuchPlugin", "run", "[]");
        assertEquals(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION.ordinal(), page.answer().status);
        page.call("YYSCameraPlugin", "deleteFile", "[\"\"]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), page.answer().status);
        page.call("CustomDialog", "show", "{not json");
        assertEquals(PluginResult.Status.JSON_EXCEPTION.ordinal(), page.answer().status);
    }

    @Test
    public void keptCallbacksTakeManyAnswersAndOneShotOnesOnlyOne() throws Exception {
        LoanSdk.getInstance().initLoanSdk(app);
        Page page = Page.open();
        // nativeCallJs leaves a kept callback. Both native events answer it, the latest carries n
        // = 2, and keep stays true so later events can still arrive.
        String kept = page.call("YYSCommonPlugin", "nativeCallJs", "[\"ready\"]");
        LoanSdk.getInstance().sendNativeEventToJs(new JSONObject("{\"n\":1}"));
        LoanSdk.getInstance().sendNativeEventToJs(new JSONObject("{\"n\":2}"));
        ShadowLooper.idleMainLooper();
        Page.Answer answer = page.answer();
        assertEquals(kept, answer.callbackId);
        assertEquals(2, ((JSONObject) answer.message).getInt("n"));
        assertTrue(answer.keep);

        String foreBack = page.call("YYSCommonPlugin", "foreBackground", "[]");
        // Only this page is in front now, whatever earlier tests left started.
        java.lang.reflect.Field active = com.fintech.h5container.lifecycle.ForegroundMonitor.class.getDeclaredField("activeCount");
        active.setAccessible(true);
        active.setInt(com.fintech.h5container.lifecycle.ForegroundMonitor.getInstance(), 1);
        // Stopping the only started screen is expected to report the background as "back" on the
        // foreBackground callback, which also stays kept.
        page.controller.pause().stop();
        assertEquals(foreBack, page.answer().callbackId);
        assertEquals("back", page.answer().message);
        assertTrue(page.answer().keep);

        String once = page.call("CustomDialog", "show", "[\"once\"]");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Both buttons answer the same one-shot call; only the first, positive answer reaches the
        // page, so the latest reply is still a success.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(once, page.answer().callbackId);
        assertTrue("the second answer is dropped", page.answer().success);
    }

    @Test
    public void closingTellsTheHostAndEndsThePlugins() {
        final boolean[] closed = new boolean[1];
        LoanSdk.getInstance().setCustomCallback(new CustomCallback() {
            @Override
            public void closeContainerSDK() {
                closed[0] = true;
            }
        });
        Page page = Page.open();
        String kept = page.call("YYSCommonPlugin", "nativeCallJs", "[1]");
        // Destroying the screen tells the host through closeContainerSDK and makes the plugin
        // close the kept callback with false and keep off.
        page.controller.pause().stop().destroy();
        // Cleared only after destroy, so the host callback is set while the screen closes and not
        // afterwards for other tests.
        LoanSdk.getInstance().setCustomCallback(null);
        assertTrue(closed[0]);
        assertEquals("the plugin's onDestroy closed the kept callback", kept, page.answer().callbackId);
        assertEquals(false, page.answer().message);
        assertFalse(page.answer().keep);

        LoanSdkHelper helper = new LoanSdkHelper.Builder(app).init("https://h5.test/a.html").builder();
        Page other = Page.open();
        // This helper never started the other page, yet clear finishes it, so clear acts on every
        // tracked container screen.
        helper.clear();
        assertTrue(other.activity.isFinishing());
    }

    /**
     * A channel answered through a started activity: doAction returns the intent to launch,
     * carrying params, and convertResult turns the result intent's params into an echo field.
     */
    public static class EchoResult extends BaseChannelResult {
        @Override
        protected Intent doAction(Activity activity, String action, String params) {
            return new Intent(Intent.ACTION_VIEW).putExtra("params", params);
        }

        @Override
        public JSONObject convertResult(Intent intent) {
            try {
                return new JSONObject().put("echo", intent.getStringExtra("params"));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * A channel that answers at once, echoing params to the callback without starting any
     * activity.
     */
    public static class EchoCallback extends BaseChannelCallback {
        @Override
        public void doAction(Activity activity, String action, String params, Callback callback) {
            try {
                callback.success(new JSONObject().put("echo", params));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void channelsTheHostRegistersAnswerThePage() throws JSONException {
        // Channels are registered by name with their class names, before the page opens.
        LoanSdk.getInstance().addChannelResult("echoResult", EchoResult.class.getName())
                .addChannelCallback("echoCallback", EchoCallback.class.getName());
        Page page = Page.open();
        page.call("YYSChannelPlugin", "channelForCallback", "[\"echoCallback\", \"hi\"]");
        assertEquals("hi", ((JSONObject) page.answer().message).getString("echo"));

        page.call("YYSChannelPlugin", "channelForResult", "[\"echoResult\", \"there\"]");
        Intent launched = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        // The result is played back with the launched intent's action copied over and params set
        // to back, which the channel echoes.
        shadowOf(page.activity).receiveResult(launched, Activity.RESULT_OK, new Intent().putExtra("action", launched.getStringExtra("action")).putExtra("params", "back"));
        ShadowLooper.idleMainLooper();
        assertEquals("back", ((JSONObject) page.answer().message).getString("echo"));

        page.call("YYSChannelPlugin", "channelForAction", "[\"unknown\", \"x\"]");
        // A name with no registered channel is answered with code 2002.
        assertEquals(2002, ((JSONObject) page.answer().message).getInt("code"));
    }

    /** A host's own activity that hands its permission results on to the container fragment it shows. */
    public static class FragmentHost extends Activity {
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The fragment is looked up where the test adds it, android.R.id.content.
            getFragmentManager().findFragmentById(android.R.id.content).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Test
    public void theContainerFragmentShowsThePageInAHostsOwnActivityAndAnswersItsPermissionRequests() throws Exception {
        Activity host = org.robolectric.Robolectric.buildActivity(FragmentHost.class).setup().get();
        com.fintech.h5container.activity.ContainerFragment fragment = new com.fintech.h5container.activity.ContainerFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("launchUrl", "https://h5.test/embedded.html");
        fragment.setArguments(args);
        // commitNow attaches the fragment and builds its view before the next line, so the page's
        // URL is already loaded.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertEquals("https://h5.test/embedded.html", shadowOf(fragment.mSystemWebView).getLastLoadedUrl());
        assertTrue(fragment.getView().isAttachedToWindow());

        Page page = new Page(fragment.mSystemWebView);
        page.call("YYSBasicMessagePlugin", "searchSomeMessage", "[[\"all\"]]");
        // Denying every requested permission answers the message search with code 1002.
        answerPermissions(host, android.content.pm.PackageManager.PERMISSION_DENIED);
        assertEquals(1002, ((JSONObject) page.answer().message).getInt("code"));

        String id = page.call("YYSBasicMessagePlugin", "searchSomeMessage", "[[\"all\"]]");
        // Granted in the shadow as well as in the delivered result, so a later check of the
        // permission also sees it.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        answerPermissions(host, android.content.pm.PackageManager.PERMISSION_GRANTED);
        assertEquals(id, page.answer().callbackId);
        assertEquals("uni.UNIE901D82", ((JSONObject) page.answer().message).getString("packageName"));

        final int[] results = {0};
        // The counter shows how many times the plugin under request code 50 receives the
        // fragment's result; exactly one is expected.
        com.fintech.h5container.utils.CordovaPluginHelper.getInstance().addPlugin(50, new com.fintech.h5container.core.CordovaPlugin() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                results[0]++;
            }
        });
        fragment.onActivityResult(50, Activity.RESULT_OK, new Intent());
        assertEquals("one result, one answer", 1, results[0]);
    }

    /** The user's answer in the system's permission dialog, delivered to the activity that asked as the system delivers it. */
    static void answerPermissions(Activity activity, int result) {
        // The permission dialog is the next activity the host started for result; every requested
        // name gets the same result, so one call can't mix grants and denials.
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = dialog.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        java.util.Arrays.fill(results, result);
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    @Test
    public void localScriptsComeFromTheAssets() throws Exception {
        Page page = Page.open();
        // Paths under local_intercept/www are served from the app's assets as JavaScript.
        WebResourceResponse response = shadowOf(page.webView).getWebViewClient()
                .shouldInterceptRequest(page.webView, "https://h5.test/local_intercept/www/cordova.js");
        assertEquals("text/javascript", response.getMimeType());
        char[] head = new char[40];
        try (Reader reader = new InputStreamReader(response.getData(), "UTF-8")) {
            reader.read(head);
        }
        // The first 40 characters identify the bundled script by its opening comment.
        assertTrue(new String(head).startsWith("// The page's half of the container"));
        // An asset that doesn't exist gives null, which lets the WebView load the URL itself.
        assertNull(shadowOf(page.webView).getWebViewClient()
                .shouldInterceptRequest(page.webView, "https://h5.test/local_intercept/www/none.js"));
    }

    @Test
    public void titleAndWindowCallsFromThePage() {
        Page page = Page.open();
        page.call("YYSNavigationbarPlugin", "setNaviBarTitle", "[\"New title\"]");
        page.call("YYSNavigationbarPlugin", "showNavigationBar", "[false]");
        page.call("YYSNavigationbarPlugin", "setNaviRightBarButtonItemUI", "[true, \"Help\", \"#FF0000\", \"14\"]");
        // The plugin's UI changes land only after the main looper runs, so it is idled before the
        // views are checked.
        ShadowLooper.idleMainLooper();
        assertEquals("New title", ((TextView) page.activity.findViewById(R.id.cordova_title)).getText().toString());
        assertEquals(View.GONE, page.activity.mTitleBar.getVisibility());
        assertEquals("Help", page.activity.mTvRight.getText().toString());
        // Tapping the right button calls rightBarBtnAction in the page.
        page.activity.findViewById(R.id.fl_right).performClick();
        assertEquals("javascript:rightBarBtnAction()", shadowOf(page.webView).getLastLoadedUrl());
    }
}
