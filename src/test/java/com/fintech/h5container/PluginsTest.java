/*
 * Drives each plugin action through Page, which opens a container screen through the host builder,
 * calls the bridge's exec with a fresh callback id and idles the main looper. It then parses the
 * last script evaluated in the web view back into an Answer. Page.answer reads only the latest
 * evaluated script, so each assertion must follow the call it checks. Actions that wait on a
 * permission, a location fix, another screen or a background thread are finished by hand before
 * their answer is read: permission results are fed in, fixes are simulated, activity results are
 * received and Await polls.
 */
package com.fintech.h5container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;

import com.fintech.h5container.activity.ContainerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import testsupport.Await;

/** The plugins' actions, called through the bridge as a page calls them. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    /**
     * Robolectric's application for the current test; the permissions, system features and
     * location providers set on its shadows are what the plugins see.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the numeric code field of the latest answer. It throws if no answer was sent yet,
     * since answer then returns null, or if the message is not a JSON object, so it suits only
     * actions that answer with an object carrying code.
     */
    private static int code(Page page) throws Exception {
        return ((JSONObject) page.answer().message).getInt("code");
    }

    @Test
    public void basicMessagesAndThePhoneStatePermissionRoutedBackToThePlugin() throws Exception {
        // setDataInfo passes an object into the builder so that getDataInfo below can hand it back
        // to the page; orderId A1 round-trips unchanged.
        Page page = Page.open(new LoanSdkHelper.Builder(app).init("https://h5.test/index.html")
                .setDataInfo(new JSONObject("{\"orderId\":\"A1\"}")));
        // Page.call builds ids from the service name plus a per-page counter, so this first call
        // gets YYSBasicMessagePlugin0; matching it with the answer's callbackId shows the answer
        // belongs to this call.
        String id = page.call("YYSBasicMessagePlugin", "searchSomeMessage", "[[\"all\"]]");
        // searchSomeMessage does not answer at once: it asks for READ_PHONE_STATE, and its answer
        // only comes after the permission result below.
        ShadowActivity.PermissionsRequest request = shadowOf(page.activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        // Granting on the application shadow first makes any check the plugin makes of this
        // permission agree with the GRANTED result passed next.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Robolectric shows no permission dialog, so the result is fed straight into the activity
        // with the request's own code and permissions, which routes it back to the waiting plugin.
        page.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        JSONObject info = (JSONObject) page.answer().message;
        assertEquals(id, page.answer().callbackId);
        assertEquals("Android", info.getString("deviceSystemName"));
        assertEquals("uni.UNIE901D82", info.getString("packageName"));

        // Each following call answers within call itself, because call idles the main looper after
        // exec, so the answer is already the latest script when it returns.
        page.call("YYSBasicMessagePlugin", "getSDKVersion", "[]");
        assertEquals("sdkVersion:101\nreleaseTime:NULL", page.answer().message);
        page.call("YYSBasicMessagePlugin", "getDataInfo", "[]");
        assertEquals("A1", ((JSONObject) page.answer().message).getString("orderId"));
        page.call("YYSBasicMessagePlugin", "getAgentUserInfo", "[]");
        // getAgentUserInfo answers here with an object whose code is 1001.
        assertEquals(1001, code(page));
    }

    @Test
    public void aDeniedPermissionIsAnsweredNoAuthority() throws Exception {
        Page page = Page.open();
        page.call("YYSBasicMessagePlugin", "searchSomeMessage", "[[\"all\"]]");
        ShadowActivity.PermissionsRequest request = shadowOf(page.activity).getLastRequestedPermission();
        // Denying without granting anything on the shadow leaves the permission missing, and the
        // plugin answers code 1002.
        page.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(1002, code(page));

        // The camera feature is switched on so that fetchCard reaches its permission request.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        page.call("YYSCameraPlugin", "fetchCard", "[\"300\", \"\", \"\", \"\", \"\"]");
        request = shadowOf(page.activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Three DENIED results are passed, while only the first requested permission is asserted
        // to be CAMERA; the answer is again 1002.
        page.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(1002, code(page));
    }

    @Test
    public void withoutACameraTheCameraActionsAnswerNoCamera() throws Exception {
        // Both the rear and the front camera features are off before the page opens, and both
        // camera actions then answer code 1006.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, false);
        Page page = Page.open();
        page.call("YYSCameraPlugin", "fetchFace", "[]");
        assertEquals(1006, code(page));
        page.call("YYSCameraPlugin", "newFetchCard", "[\"1\", \"\", \"\", \"\", \"\"]");
        assertEquals(1006, code(page));
    }

    @Test
    public void screenActionsCopyAndLocateAndSecureTheWindow() throws Exception {
        // Location permission and an enabled GPS provider are set before opening, so
        // get_location_gps_data can wait for a fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Page page = Page.open();
        // copyTeamCode puts teamCode on the system clipboard; the test reads the first item of the
        // primary clip back as text.
        page.call("YYSBasicMessagePlugin", "executeH5InfoAction", "[{\"action\":\"copyTeamCode\",\"teamCode\":\"T-42\"}]");
        assertEquals("T-42", ((ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());

        // This action answers only once a fix arrives, so its id is kept to match the answer that
        // follows the simulated fix.
        String id = page.call("YYSBasicMessagePlugin", "executeH5InfoAction", "[{\"action\":\"get_location_gps_data\"}]");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(114.3);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        // The fix is delivered through the main looper, so idling it runs the plugin's listener
        // and sends the answer.
        ShadowLooper.idleMainLooper();
        assertEquals(id, page.answer().callbackId);
        // This action's message is a JSON string, so it is parsed with new JSONObject, unlike the
        // geolocation plugin's answers, which arrive as objects.
        assertEquals(30.5, new JSONObject((String) page.answer().message).getDouble("latitude"), 1e-9);

        page.call("YYSBasicMessagePlugin", "setSecure", "[true]");
        // setSecure true must set the FLAG_SECURE bit in the window's layout flags; masking with &
        // tests that bit alone among the others.
        assertTrue((page.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    }

    @Test
    public void geolocationPermissionAndPositions() throws Exception {
        LocationManager locations = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Page page = Page.open();
        // getPermission is answered with success after two GRANTED results that match the fine and
        // coarse permissions granted on the shadow.
        page.call("YYSGeoLocationPlugin", "getPermission", "[]");
        ShadowActivity.PermissionsRequest request = shadowOf(page.activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        page.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(page.answer().success);

        // transferPosition echoes the position object given in args, so latitude 22.5 comes back
        // as sent.
        page.call("YYSGeoLocationPlugin", "transferPosition", "[{\"latitude\":22.5,\"longitude\":114.1,\"timestamp\":1,"
                + "\"velocity\":0,\"altitudeAccuracy\":0,\"accuracy\":5,\"heading\":0,\"altitude\":0}]");
        assertEquals(22.5, ((JSONObject) page.answer().message).getDouble("latitude"), 1e-9);

        // relocatePosition waits for a new fix as the basic plugin's location action does, but its
        // answer is an object whose longitude, 116.4, is read directly.
        String id = page.call("YYSGeoLocationPlugin", "relocatePosition", "[]");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        assertEquals(id, page.answer().callbackId);
        assertEquals(116.4, ((JSONObject) page.answer().message).getDouble("longitude"), 1e-9);

        // Given an empty args array, transferPosition answers code 1001.
        page.call("YYSGeoLocationPlugin", "transferPosition", "[]");
        assertEquals(1001, code(page));
    }

    @Test
    public void albumPicturesComeBackAsBase64AndDeleteFileRemovesOnlyTheContainersFiles() throws Exception {
        // A 200 by 100 JPEG is written to the app's files directory; its file URI is what the
        // picker returns below, and deleteFile later removes it.
        File picture = new File(app.getFilesDir(), "album.jpg");
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Page page = Page.open();
        // Live pictrueCompress threads are counted after the page opens, and the count is checked
        // against this baseline after the calls and again after the activity is destroyed.
        int threads = threadsNamed("pictrueCompress");
        String id = page.call("YYSCameraPlugin", "fetchAlbumPicture", "[\"100\"]");
        ShadowActivity.PermissionsRequest request = shadowOf(page.activity).getLastRequestedPermission();
        // CAMERA is denied while both storage permissions are granted and two GRANTED results are
        // passed; the plugin then launches ACTION_PICK with request code 50.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(50, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // receiveResult hands the picked file's URI back as the picker's result; compression runs
        // on another thread, so Await polls until the answer with this call's id appears.
        shadowOf(page.activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Await.until(() -> page.answer() != null && id.equals(page.answer().callbackId));
        ScreensTest.assertIsImage(((JSONObject) page.answer().message).getString("base64Img"));

        // deleteFile removes a file under the app's files directory, but it leaves a temporary
        // file from outside that directory in place and answers that call with 1002.
        page.call("YYSCameraPlugin", "deleteFile", "[\"" + picture.getPath() + "\"]");
        assertFalse(picture.exists());
        File outside = File.createTempFile("outside", ".txt");
        page.call("YYSCameraPlugin", "deleteFile", "[\"" + outside.getPath() + "\"]");
        assertTrue(outside.exists());
        assertEquals(1002, code(page));

        // Exactly one extra compress thread exists across the plugin's calls; destroying the
        // activity must end it, and Await waits because the thread stops asynchronously.
        assertEquals("one compress thread for the plugin's calls", threads + 1, threadsNamed("pictrueCompress"));
        page.controller.pause().stop().destroy();
        Await.until(() -> threadsNamed("pictrueCompress") == threads);
    }

    /**
     * Counts live threads whose name equals name exactly, from a snapshot of all threads; a thread
     * that ends after the snapshot is still counted, so callers poll with Await.
     */
    static int threadsNamed(String name) {
        int n = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            n += name.equals(thread.getName()) && thread.isAlive() ? 1 : 0;
        }
        return n;
    }

    @Test
    public void navigationBarStylesAndPages() throws Exception {
        Page page = Page.open();
        page.call("YYSNavigationbarPlugin", "setNaviBarColor", "[\"#FFFFFF\"]");
        page.call("YYSNavigationbarPlugin", "setNavibarTitleColor", "[\"#112233\"]");
        page.call("YYSNavigationbarPlugin", "setLeftNaviBarButtonStyle", "[{\"text\":\"Close\",\"showArrow\":false}]");
        page.call("YYSNavigationbarPlugin", "mulFunctionTlBack", "[false]");
        // One more idle runs any UI work the style calls left queued before the views are checked.
        ShadowLooper.idleMainLooper();
        // #112233 is read as an opaque color, so the title's text color is 0xFF112233, with full
        // alpha added.
        assertEquals(0xFF112233, page.activity.mTvTitle.getCurrentTextColor());
        assertEquals("Close", page.activity.mTvBack.getText().toString());
        // mulFunctionTlBack false hides the whole back area, ll_back.
        assertEquals(View.GONE, page.activity.findViewById(R.id.ll_back).getVisibility());
        // Giving arrowColor switches the back arrow from the iv_back image to the drawn bv_back
        // view.
        page.call("YYSNavigationbarPlugin", "setLeftNaviBarButtonStyle", "[{\"arrowColor\":\"#FF0000\"}]");
        assertEquals(View.GONE, page.activity.findViewById(R.id.iv_back).getVisibility());
        assertEquals(View.VISIBLE, page.activity.findViewById(R.id.bv_back).getVisibility());

        // openNewPageWithUrl starts another ContainerActivity that carries the URL in its
        // launchUrl extra.
        page.call("YYSNavigationbarPlugin", "openNewPageWithUrl", "[\"https://h5.test/next.html\"]");
        Intent next = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://h5.test/next.html", next.getStringExtra("launchUrl"));

        page.call("YYSNavigationbarPlugin", "closeAllPage", "[]");
        assertTrue(page.activity.isFinishing());
    }

    /**
     * Native graphics mode makes the canvas really rasterize, so drawn pixels can be read back
     * from the bitmap.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aBackArrowWithoutAColorAttributeShows() {
        com.fintech.h5container.view.BackView arrow = new com.fintech.h5container.view.BackView(app);
        arrow.layout(0, 0, 20, 20);
        Bitmap drawn = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        arrow.draw(new android.graphics.Canvas(drawn));
        // 400 is 20 by 20, one int per pixel; any pixel with nonzero alpha proves the arrow drew
        // something without a color attribute.
        int[] pixels = new int[400];
        drawn.getPixels(pixels, 0, 20, 0, 0, 20, 20);
        assertTrue(java.util.Arrays.stream(pixels).anyMatch(p -> android.graphics.Color.alpha(p) != 0));
    }
}
