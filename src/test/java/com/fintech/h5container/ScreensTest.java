/*
 * Runs the camera plugin's screen flows end to end. A page call launches a capture screen for a
 * result, and the test builds that screen from the launch intent, opens its preview by hand,
 * clicks capture and hands the camera a JPEG. The screen's result intent then goes back to the
 * container so the page's answer can be checked. Pictures are saved off the main thread, so
 * finishing and answers are awaited by polling, and every test starts from the two-camera device
 * that aDeviceWithTwoCameras sets up.
 */
package com.fintech.h5container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Base64;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.ViewGroup;

import com.fintech.h5container.activity.ContainerActivity;
import com.fintech.h5container.card.OcrCardActivity;
import com.fintech.h5container.fetchface.OcrPhotoActivity;
import com.fintech.h5container.fetchface.camera.CameraManager;

import com.pingan.eauthsdk.component.EAuthActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import testsupport.Await;

/** The card and face photo screens, started by the camera plugin's actions, and their results back to the page. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void aDeviceWithTwoCameras() {
        // Camera id 0 faces back and id 1 faces front, which is why the face recognition test
        // expects camera 1 to be opened.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // The camera feature and the CAMERA permission are set so that the camera actions find a
        // camera and a permission already granted.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /** What the camera hands over when a picture is taken: a JPEG of a plain picture. */
    static void deliverPicture(Camera camera) throws Exception {
        // A plain blue 640 by 480 bitmap, compressed as JPEG at quality 90, is the picture every
        // screen receives.
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The picture callback is read from the Camera's private mJpegCallback field and invoked
        // directly; the tests call this only after the screen's capture button has been clicked.
        Field callback = Camera.class.getDeclaredField("mJpegCallback");
        callback.setAccessible(true);
        ((Camera.PictureCallback) callback.get(camera)).onPictureTaken(jpeg.toByteArray(), camera);
    }

    static void assertIsImage(Object base64) {
        // BitmapFactory returns null for bytes that are not a decodable image, so a non-null
        // bitmap means the answer carried a real picture.
        byte[] bytes = Base64.decode((String) base64, Base64.DEFAULT);
        assertTrue(BitmapFactory.decodeByteArray(bytes, 0, bytes.length) != null);
    }

    @Test
    public void theCardScreenCapturesCropsAndAnswersThePage() throws Exception {
        Page page = Page.open();
        // The first argument, 300, comes back unchanged as the card_size extra of the screen's
        // result; the screen is launched with request code 40.
        String id = page.call("YYSCameraPlugin", "fetchCard", "[\"300\", \"请拍摄人像面\", \"\", \"#FF0000\", \"\"]");
        ShadowActivity.IntentForResult launch = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(40, launch.requestCode);
        assertEquals(OcrCardActivity.class.getName(), launch.intent.getComponent().getClassName());

        OcrCardActivity card = Robolectric.buildActivity(OcrCardActivity.class, launch.intent).setup().get();
        SurfaceView preview = card.findViewById(R.id.capture_preview);
        // No real surface is created under Robolectric, so surfaceCreated is called by hand before
        // capture is clicked.
        card.surfaceCreated(preview.getHolder());
        card.findViewById(R.id.caputureBtn).performClick();
        deliverPicture(CameraManager.get().getCamera());
        // The captured picture is saved away from the main thread, so the test polls until the
        // screen finishes itself.
        Await.until(card::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        Intent result = shadowOf(card).getResultIntent();
        assertEquals(300, result.getIntExtra("card_size", 0));

        // The screen's own result intent is handed back to the container as the launch's result;
        // the page is then answered with base64Img, and the captured file at card_path is gone.
        shadowOf(page.activity).receiveResult(launch.intent, Activity.RESULT_OK, result);
        Await.until(() -> page.answer() != null && id.equals(page.answer().callbackId));
        assertTrue(page.answer().success);
        assertIsImage(((JSONObject) page.answer().message).getString("base64Img"));
        assertFalse("the captured file is deleted", new java.io.File(result.getStringExtra("card_path")).exists());
    }

    @Test
    public void cancellingTheCardScreenAnswersAbandonedAndAnUnusableCameraGivesMinus40() throws Exception {
        Page page = Page.open();
        // fetchPhoto opens the same OcrCardActivity, under request code 80.
        page.call("YYSCameraPlugin", "fetchPhoto", "[\"null\", \"\", \"\", \"\", \"\"]");
        ShadowActivity.IntentForResult launch = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(80, launch.requestCode);
        org.robolectric.android.controller.ActivityController<OcrCardActivity> controller =
                Robolectric.buildActivity(OcrCardActivity.class, launch.intent).setup();
        OcrCardActivity card = controller.get();
        card.surfaceCreated(((SurfaceView) card.findViewById(R.id.capture_preview)).getHolder());
        // Cancelling finishes at once with RESULT_CANCELED; passing that back with no data makes
        // the page's answer unsuccessful.
        card.findViewById(R.id.cancel_capture).performClick();
        assertTrue(card.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(card).getResultCode());
        controller.pause().stop().destroy();
        shadowOf(page.activity).receiveResult(launch.intent, Activity.RESULT_CANCELED, null);
        assertFalse(page.answer().success);

        // With no camera info registered, surfaceCreated leaves the new screen with result code
        // -40.
        ShadowCamera.clearCameraInfo();
        OcrCardActivity noCamera = Robolectric.buildActivity(OcrCardActivity.class, launch.intent).setup().get();
        noCamera.surfaceCreated(((SurfaceView) noCamera.findViewById(R.id.capture_preview)).getHolder());
        assertEquals(-40, shadowOf(noCamera).getResultCode());
    }

    @Test
    public void theCardScreensSaveThreadEndsWithItAndSaveFileWritesTheGivenPath() throws Exception {
        // Baseline count of live save threads; building an OcrCardActivity starts one, and
        // destroying it must end it, which Await waits for.
        int threads = PluginsTest.threadsNamed("save");
        org.robolectric.android.controller.ActivityController<OcrCardActivity> controller =
                Robolectric.buildActivity(OcrCardActivity.class, new Intent()).setup();
        assertEquals(threads + 1, PluginsTest.threadsNamed("save"));
        controller.pause().stop().destroy();
        Await.until(() -> PluginsTest.threadsNamed("save") == threads);

        java.io.File target = new java.io.File(app.getFilesDir(), "card.jpg");
        // saveFile writes exactly the given bytes to the given path, so three bytes give a
        // three-byte file.
        OcrCardActivity.saveFile(new byte[]{1, 2, 3}, target.getPath());
        assertEquals(3, target.length());
    }

    @Test
    public void aFaceFrameAtThePicturesEdgeIsCroppedInsideItAndAShotSavedWhilePausedCanBeTakenAgain() throws Exception {
        Intent intent = new Intent(app, OcrPhotoActivity.class);
        OcrPhotoActivity photo = Robolectric.buildActivity(OcrPhotoActivity.class, intent).setup().get();
        ((TextureView) photo.findViewById(R.id.capture_preview)).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
        // The frame's x is half the preview's y size and its width six tenths of it; with 480 that
        // is x 240 and width 288, ending at 528, past the edge, yet the crop asserted below is 288
        // wide, so it is moved inside the picture rather than cut short.
        int width = CameraManager.getInstance().getPreviewSize().y;
        photo.setX(width / 2);
        photo.setCropWidth(width * 6 / 10);
        photo.findViewById(R.id.caputureBtn).performClick();
        deliverPicture(CameraManager.getInstance().getCamera());
        Await.until(photo::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
        // The result intent's STORE_PATH extra names the saved crop file.
        Bitmap cropped = BitmapFactory.decodeFile(shadowOf(photo).getResultIntent().getStringExtra("STORE_PATH"));
        assertEquals(480 * 6 / 10, cropped.getWidth());

        org.robolectric.android.controller.ActivityController<OcrPhotoActivity> controller =
                Robolectric.buildActivity(OcrPhotoActivity.class, intent).setup();
        OcrPhotoActivity paused = controller.get();
        ((TextureView) paused.findViewById(R.id.capture_preview)).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
        paused.findViewById(R.id.caputureBtn).performClick();
        Camera camera = CameraManager.getInstance().getCamera();
        // Pausing between the click and the picture's arrival leaves the screen unfinished, and
        // the capture button becomes clickable again, which Await polls for.
        controller.pause();
        deliverPicture(camera);
        Await.until(() -> paused.findViewById(R.id.caputureBtn).isClickable());
        assertFalse(paused.isFinishing());
    }

    @Test
    public void theFacePhotoScreenCapturesAndAnswersThePage() throws Exception {
        Page page = Page.open();
        String id = page.call("YYSCameraPlugin", "fetchFace", "[]");
        ShadowActivity.IntentForResult launch = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(10, launch.requestCode);

        OcrPhotoActivity photo = Robolectric.buildActivity(OcrPhotoActivity.class, launch.intent).setup().get();
        TextureView preview = photo.findViewById(R.id.capture_preview);
        // The texture listener is called by hand with a 480 by 640 size, as no real texture
        // becomes available.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
        photo.findViewById(R.id.caputureBtn).performClick();
        deliverPicture(CameraManager.getInstance().getCamera());
        Await.until(photo::isFinishing);
        Intent result = shadowOf(photo).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());

        shadowOf(page.activity).receiveResult(launch.intent, Activity.RESULT_OK, result);
        Await.until(() -> page.answer() != null && id.equals(page.answer().callbackId));
        assertIsImage(((JSONObject) page.answer().message).getString("base64Img"));
    }

    @Test
    public void faceRecognitionOpensTheFaceSdkScreenWhosePictureOrBackAnswersThePage() throws Exception {
        // This page is opened through YYSH5Container's init and startPage instead of the builder,
        // then built from the intent that call started.
        YYSH5Container.getInstance().init("https://h5.test/index.html", app).startPage(new InitEntity());
        Page page = new Page(Robolectric.buildActivity(ContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup());
        String id = page.call("YYSCameraPlugin", "faceRecognition", "[]");
        ShadowActivity.IntentForResult launch = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(30, launch.requestCode);
        EAuthActivity face = Robolectric.buildActivity(EAuthActivity.class, launch.intent).setup().get();
        // The first child of the content view is the screen's root: its child 0 is the preview
        // SurfaceView and child 1 the control clicked to capture.
        ViewGroup screen = (ViewGroup) ((ViewGroup) face.findViewById(android.R.id.content)).getChildAt(0);
        face.surfaceCreated(((SurfaceView) screen.getChildAt(0)).getHolder());
        // The front camera, id 1 from the setup, is the one opened.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        screen.getChildAt(1).performClick();
        // The screen's private camera field gives the Camera whose picture callback is invoked.
        Field camera = EAuthActivity.class.getDeclaredField("camera");
        camera.setAccessible(true);
        deliverPicture((Camera) camera.get(face));
        assertEquals(Activity.RESULT_OK, shadowOf(face).getResultCode());
        shadowOf(page.activity).receiveResult(launch.intent, Activity.RESULT_OK, shadowOf(face).getResultIntent());
        assertEquals(id, page.answer().callbackId);
        assertTrue(page.answer().success);
        assertEquals(0, ((JSONObject) page.answer().message).getInt("photo_W"));
        assertIsImage(((JSONObject) page.answer().message).getString("base64Img"));

        page.call("YYSCameraPlugin", "faceRecognition", "[]");
        launch = shadowOf(page.activity).getNextStartedActivityForResult();
        EAuthActivity backed = Robolectric.buildActivity(EAuthActivity.class, launch.intent).setup().get();
        // Going back from the screen leaves a result code and intent that the page receives as an
        // unsuccessful answer.
        backed.onBackPressed();
        shadowOf(page.activity).receiveResult(launch.intent, shadowOf(backed).getResultCode(), shadowOf(backed).getResultIntent());
        assertFalse(page.answer().success);
    }
}
