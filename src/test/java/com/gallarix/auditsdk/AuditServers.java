/*
 * A JUnit rule that, before each test, starts the file server and the audit server on free
 * loopback ports and points the audit server's uploadHost setting at the file server. It then
 * resets the AuditSdk singleton and initialises it with a callback that appends each host event to
 * events as a string. After the test it stops both servers and deletes the temporary folder.
 * startJson builds a start request aimed at the audit server, and startAudit drives a start
 * through to success and returns the activity intent the SDK launched.
 */
package com.gallarix.auditsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.gallarix.auditsdk.core.lbs.LocProviderType;
import com.gallarix.auditsdk.web.WebActivity;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.AuditServer;
import localserver.FpsServer;
import testsupport.Await;

/** The audit and file server replacements on loopback ports, and the SDK set up against them as a host sets it up. */
public class AuditServers extends ExternalResource {
    /**
     * The folder is created in before rather than by a rule of its own, so it lives exactly as
     * long as the servers.
     */
    public final TemporaryFolder folder = new TemporaryFolder();
    public AuditServer audit;
    public FpsServer fps;
    public final List<String> events = new ArrayList<>();

    @Override
    protected void before() throws Throwable {
        folder.create();
        // Port 0 makes the server bind any free port; port() later reports the one it actually
        // got.
        fps = new FpsServer(0, folder.newFolder("fps"));
        // Each question is an id and a text separated by a tab, in the order the tests expect them
        // asked.
        audit = new AuditServer(0, Arrays.asList("q1\tFirst question?", "q2\tSecond question?"));
        // The audit server hands out this value, so uploads in the tests reach the file server
        // started above.
        audit.set("uploadHost", "http://127.0.0.1:" + fps.port());
        // AuditSdk is a singleton shared by every test, so its running, starting and H5 start-time
        // state is reset here; a test that left an audit running would otherwise make the next
        // start return false.
        AuditSdk sdk = AuditSdk.get();
        sdk.setRunning(false);
        sdk.setStarting(false);
        sdk.setStartH5Time(0, true);
        sdk.setMockUI(false);
        Application app = RuntimeEnvironment.getApplication();
        sdk.init(app, LocProviderType.SYSTEM, new AuditSdk.Callback() {
            @Override
            public void onStartSuccess() {
                events.add("onStartSuccess");
            }

            @Override
            public void onStartFail(String code, String msg) {
                // Only the code is recorded and the message is dropped, so assertions compare
                // codes alone.
                events.add("onStartFail " + code);
            }

            @Override
            public void onAuditSdkExit() {
                events.add("onAuditSdkExit");
            }

            @Override
            public void onAuthTokenInvalid(String message) {
                // Unlike a start failure, the invalid-token message is kept, because tests check
                // its text.
                events.add("onAuthTokenInvalid " + message);
            }
        });
    }

    @Override
    protected void after() {
        audit.stop();
        fps.stop();
        folder.delete();
    }

    /** A start JSON for the audit server, with the app key and gateway token given. */
    public String startJson(String appKey, String authorization) throws Exception {
        // The base URL ends with a slash, and the order id O-1 is the value the start test reads
        // back from the launch data.
        return new JSONObject()
                .put("auditBaseUrl", "http://127.0.0.1:" + audit.port() + "/")
                .put("auditApiKey", appKey)
                .put("auditOrgCode", "10249")
                .put("auditOrder", new JSONObject().put("orderId", "O-1").put("channelNo", "C-1"))
                .put("authData", new JSONObject().put("Authorization", authorization).put("lang", "zh-CN"))
                .toString();
    }

    /** Starts an audit that the server accepts and returns the container screen's launch. */
    public Intent startAudit() throws Exception {
        AuditSdk.get().start(startJson(AuditServer.APP_KEY, AuditServer.AUTHORIZATION));
        // Only the first event is awaited; if it is not onStartSuccess, the whole event list is
        // thrown as the failure message.
        Await.until(() -> !events.isEmpty());
        if (!events.contains("onStartSuccess")) {
            throw new AssertionError(events.toString());
        }
        // The launch is taken from the application's record of started activities, which consumes
        // it.
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (!WebActivity.class.getName().equals(launch.getComponent().getClassName())) {
            throw new AssertionError(launch.toString());
        }
        return launch;
    }
}
