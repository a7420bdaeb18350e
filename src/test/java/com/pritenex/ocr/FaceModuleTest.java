package com.pritenex.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;

import com.alibaba.fastjson.JSON;
import com.pritenex.ocr.model.Result;
import com.pritenex.ocr.utils.TTSUtils;
import com.soltetra.anychat.WrapCameraHelper;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The face module as the uni-app runtime calls it, on a host Activity. */
@RunWith(RobolectricTestRunner.class)
public class FaceModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Result<?>> answers = new ArrayList<>();
    private Activity host;
    private LiveFaceDetectionModule module;
    private final JSCallback callback = new JSCallback() {
        @Override
        public void invoke(Object data) {
            answers.add((Result<?>) data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            answers.add((Result<?>) data);
        }
    };

    @Before
    public void aModuleOnAHostActivity() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        module = new LiveFaceDetectionModule();
        module.mWXSDKInstance = new WXSDKInstance(host);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
    }

    @Test
    public void theLivenessCheckEndsAtTheLicenceAndThePageHearsTheFailure() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        module.start(JSON.parseObject("{\"isWord\":true,\"isVoice\":true,\"isGif\":true,\"isClock\":true}"), callback);
        ShadowActivity.IntentForResult launch = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(1235, launch.requestCode);

        FaceDetectActivity detect = Robolectric.buildActivity(FaceDetectActivity.class, launch.intent).setup().get();
        assertEquals("授权过期", ShadowToast.getTextOfLatestToast());
        assertTrue(detect.isFinishing());
        Intent resultScreen = shadowOf(detect).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), resultScreen.getComponent().getClassName());
        assertEquals("SDK_AUTH_EXPIRED", resultScreen.getStringExtra("face_error_message"));

        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, resultScreen).setup().get();
        result.onBackPressed();
        module.onActivityResult(1235, Activity.RESULT_CANCELED, null);
        assertEquals(1, answers.size());
        assertFalse(answers.get(0).isSuccess());
        assertEquals("检测不通过", answers.get(0).getMsg());
    }

    @Test
    public void promptOptionsAndPermissionsAreChecked() {
        module.start(JSON.parseObject("{\"isWord\":true}"), callback);
        assertEquals("请先申请权限", answers.get(0).getMsg());
        assertEquals(Manifest.permission.CAMERA, shadowOf(host).getLastRequestedPermission().requestedPermissions[1]);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        module.start(JSON.parseObject("{\"isWord\":false,\"isVoice\":false,\"isGif\":false}"), callback);
        assertEquals("请选择一个提示类型！", answers.get(1).getMsg());
        assertFalse(answers.get(1).isSuccess());

        module.start(JSON.parseObject("{\"isWord\":true,\"isSilentLive\":true}"), callback);
        assertEquals(1235, shadowOf(host).getNextStartedActivityForResult().requestCode);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theMaskCoversItsViewWhereverTheViewIsLaidOut() {
        com.pritenex.ocr.views.ColorfulMaskView mask = new com.pritenex.ocr.views.ColorfulMaskView(host);
        mask.setMaskColor(android.graphics.Color.RED);
        mask.layout(50, 80, 250, 380);
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(200, 300, android.graphics.Bitmap.Config.ARGB_8888);
        mask.draw(new android.graphics.Canvas(drawn));
        assertEquals(android.graphics.Color.RED, drawn.getPixel(2, 2));
    }

    @Test
    public void theAppHookSetsUpSpeech() {
        new FaceDetectionAppProxy().onCreate(app);
        TTSUtils.getInstance().startSpeaking("请正对摄像头");
        assertTrue(TTSUtils.getInstance().isSpeaking());
    }

    @Test
    public void theVideoChatCameraTakesTheKioskPreviewSize() {
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        new WrapCameraHelper() {
            {
                mCamera = camera;
                configYiTiJiPreviewSize(parameters.getSupportedPreviewSizes());
            }
        };
        Camera.Size chosen = parameters.getSupportedPreviewSizes().get(0);
        assertEquals(chosen.width, camera.getParameters().getPreviewSize().width);
        assertEquals(chosen.height, camera.getParameters().getPreviewSize().height);
    }
}
