/*
 * Checks the system location provider and the DataSource calls to the audit server. Location tests
 * share one callback that appends a string for each outcome to heard: a formatted fix, or the
 * words failed, denied or unavailable. locate runs getLocation on a thread of its own and keeps
 * feeding a GPS fix until the callback hears something. The server test starts an audit so that
 * DataSource reaches the audit server, then points DataSource at a bare server that answers 204
 * with no body.
 */
package com.gallarix.auditsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.gallarix.auditsdk.core.lbs.LocProviderType;
import com.gallarix.auditsdk.core.lbs.LocationCallback;
import com.gallarix.auditsdk.core.lbs.LocationHandlerFactory;
import com.gallarix.auditsdk.core.lbs.LocationInfo;
import com.gallarix.auditsdk.core.lbs.LocationProvider;
import com.gallarix.auditsdk.data.net.DataSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class LocationAndServerCallsTest {
    @Rule
    public AuditServers servers = new AuditServers();

    private final List<String> heard = new ArrayList<>();
    private final LocationCallback callback = new LocationCallback() {
        @Override
        public void onLocationReceived(LocationInfo info) {
            // Longitude comes first, each value to two decimals, so the fix 31.2, 121.4 reads
            // "121.40,31.20".
            heard.add(String.format("%.2f,%.2f", info.getLongitude(), info.getLatitude()));
        }

        @Override
        public void onLocationFailed() {
            heard.add("failed");
        }

        @Override
        public void onPermissionDenied() {
            heard.add("denied");
        }

        @Override
        public void onProviderUnavailable() {
            heard.add("unavailable");
        }
    };

    /** Asks provider for a fix off the main thread, as its callers do, while the device reports one. */
    private void locate(LocationProvider provider, LocationManager manager) {
        provider.setCallback(callback);
        // getLocation runs on its own thread, as its callers do, while the test thread feeds the
        // fix.
        new Thread(() -> provider.getLocation(callback)).start();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.4);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        // The fix is sent again on every poll, because the provider may register its listener
        // after the first send.
        Await.until(() -> {
            shadowOf(manager).simulateLocation(fix);
            return !heard.isEmpty();
        });
    }

    @Test
    public void theSystemProviderDeliversAFix() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        locate(LocationHandlerFactory.createProvider(app, LocProviderType.SYSTEM), manager);
        assertEquals("121.40,31.20", heard.get(0));
    }

    @Test
    public void withoutProvidersTheCallbackHearsSo() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With every provider disabled, getLocation reports unavailable before it returns, so no
        // waiting is needed.
        for (String name : manager.getAllProviders()) {
            shadowOf(manager).setProviderEnabled(name, false);
        }
        LocationProvider provider = LocationHandlerFactory.createProvider(app, LocProviderType.SYSTEM);
        provider.setCallback(callback);
        provider.getLocation(callback);
        assertEquals("[unavailable]", heard.toString());
    }

    /**
     * onSuccess sets error to the empty string, so a test can wait for error to become non-null to
     * catch either outcome.
     */
    static class Answer<T> implements DataSource.Callback<T> {
        T value;
        String error;

        @Override
        public void onSuccess(T t) {
            value = t;
            error = "";
        }

        @Override
        public void onError(String errorCode, String errorMsg) {
            error = errorCode;
        }
    }

    @Test
    public void theScreensCallsReachTheAuditServer() throws Exception {
        servers.startAudit();
        // The key the data helper holds after a successful start is a valid token, while the leave
        // call gets "not-a-token" and must fail with 400002.
        String token = AuditSdk.get().getDataHelper().getCurrentKey();
        DataSource source = DataSource.getInstance();
        Answer<String> location = new Answer<>();
        source.uploadLocationInfo("31.2", "121.4", "A-1", token, "Shanghai", location);
        Answer<Object> leave = new Answer<>();
        source.notifyLeaveAuditSdk("A-1", "not-a-token", leave);
        // Both calls answer off the test thread, so the test waits until each has reported.
        Await.until(() -> location.error != null && leave.error != null);
        assertEquals("", location.error);
        assertEquals("400002", leave.error);
        List<String> records = servers.audit.records();
        assertTrue(records.toString(), records.stream().anyMatch(r -> r.startsWith("POST /f2f/sdk/audit/push/location")
                && r.contains("\"location\":\"Shanghai\"")));

        // A server on a free loopback port that answers every path with 204 and no body.
        com.sun.net.httpserver.HttpServer empty = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        empty.start();
        try {
            // DataSource is a singleton, and this repoints it at the bare server.
            source.init("http://127.0.0.1:" + empty.getAddress().getPort() + "/", null);
            Answer<String> noBody = new Answer<>();
            source.fetchToken("audit-app-key", noBody);
            Await.until(() -> noBody.error != null);
            // A reply with no body is reported as an error whose code is the HTTP status.
            assertEquals("204", noBody.error);
        } finally {
            empty.stop(0);
        }
    }

    @Test
    public void withoutAFixTheUpdatesStopAtTheTimeout() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationProvider provider = LocationHandlerFactory.createProvider(app, LocProviderType.SYSTEM);
        provider.setCallback(callback);
        // No fix is simulated, so getLocation reports failed once it returns.
        provider.getLocation(callback);
        assertEquals("[failed]", heard.toString());
        // No location update listener is left registered after the failure.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }
}
