/*
 * Checks the outcomes of LocationFetcher.requestLocation through one recording callback that
 * collects successes and failures in order. Failures are JSON carrying a code: -2 when no location
 * permission is granted and -1 when permission is granted but GPS and network are both disabled. A
 * fix reaches onSuccess even when the request came from a thread without a looper.
 */
package com.fintech.h5container.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationFetcherTest {

    /**
     * Results are appended in arrival order, so within one test the second failure is at index 1.
     */
    private final List<String> successes = new ArrayList<>();
    private final List<String> failures = new ArrayList<>();
    private final LocationFetcher.LocationCallback callback = new LocationFetcher.LocationCallback() {
        @Override
        public void onSuccess(String locationResult) {
            successes.add(locationResult);
        }

        @Override
        public void onFailure(String failureResult) {
            failures.add(failureResult);
        }
    };

    @Test
    public void refusesWithoutPermissionAndWithoutProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationFetcher.requestLocation(app, callback);
        assertEquals("-2", new JSONObject(failures.get(0)).getString("code"));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With coarse permission but GPS and network both disabled, this second request fails with
        // code -1 and nothing succeeds.
        LocationFetcher.requestLocation(app, callback);
        assertEquals("-1", new JSONObject(failures.get(1)).getString("code"));
        assertTrue(successes.isEmpty());
    }

    @Test
    public void aFixReachesACallerOnAThreadWithoutALooper() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The request comes from a plain thread that never prepares a looper; join makes sure it
        // has returned before the fix is simulated.
        Thread worker = new Thread(() -> LocationFetcher.requestLocation(app, callback));
        worker.start();
        worker.join();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        // Idling the main looper is what delivers the simulated fix to the callback, although the
        // request came from the worker thread.
        ShadowLooper.idleMainLooper();
        assertEquals(121.5, new JSONObject(successes.get(0)).getDouble("longitude"), 1e-9);
    }
}
