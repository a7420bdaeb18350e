package uni.UNIE901D82.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.weex.AppHookProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import localserver.AuditServer;
import localserver.FpsServer;
import localserver.VideoChatServer;

/**
 * The start: does what the uni-app runtime does for this app, with Robolectric as the Android host.
 * It starts the file, audit and video-chat server replacements on loopback ports, gives the device
 * a front camera and grants the app's permissions as a user would, reads the
 * registration file (assets/dcloud_uniplugins.json), calls each hook's onCreate, creates each
 * module on a host instance over a started Activity, calls the module method given by -Dmodule
 * and -Dmethod with the options JSON of the file given by -Doptions, and prints every callback
 * payload as it arrives. An "auditBaseUrl" in the options is pointed at the audit server
 * replacement (or at -Dexample.auditBaseUrl). The screens the app opens are shown as Android
 * would, and forward their results to the module; once -DwaitMillis is over, Back is pressed on
 * each screen still open, the last first, as a user leaving would.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        FpsServer fps = new FpsServer(0, Files.createTempDirectory("fps").toFile());
        AuditServer audit = new AuditServer(0, Files.readAllLines(Paths.get("stubs/servers/localserver/questions.txt")));
        VideoChatServer video = new VideoChatServer(0);
        audit.set("uploadHost", "http://127.0.0.1:" + fps.port());
        audit.set("anychatPort", String.valueOf(video.port()));
        System.out.println("servers: file 127.0.0.1:" + fps.port() + ", audit 127.0.0.1:" + audit.port()
                + ", video chat 127.0.0.1:" + video.port());

        // The device has a front camera, and the user has granted what the app asks for.
        android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
        front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, front);
        shadowOf(application).grantPermissions(application.getPackageManager()
                .getPackageInfo(application.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        JSONObject registration;
        try (InputStream in = application.getAssets().open("dcloud_uniplugins.json")) {
            registration = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String moduleName = System.getProperty("module", "");
        WXSDKEngine.DestroyableModule module = null;
        for (Object entry : registration.getJSONArray("nativePlugins")) {
            JSONObject plugin = (JSONObject) entry;
            String hook = plugin.getString("hooksClass");
            if (hook != null) {
                ((AppHookProxy) Class.forName(hook).getDeclaredConstructor().newInstance()).onCreate(application);
                System.out.println("hook " + hook + ".onCreate ran");
            }
            JSONArray modules = plugin.getJSONArray("plugins");
            for (int i = 0; modules != null && i < modules.size(); i++) {
                JSONObject declared = modules.getJSONObject(i);
                if ("module".equals(declared.getString("type")) && moduleName.equals(declared.getString("name"))) {
                    module = (WXSDKEngine.DestroyableModule) Class.forName(declared.getString("class"))
                            .getDeclaredConstructor().newInstance();
                    module.mWXSDKInstance = new WXSDKInstance(activity);
                }
            }
        }
        if (!moduleName.isEmpty()) {
            if (module == null) {
                throw new IllegalArgumentException("no module registered as " + moduleName);
            }
            call(module, moduleName, audit);
            show(activity, module);
        }
        audit.stop();
        fps.stop();
        video.stop();
    }

    private static void call(WXSDKEngine.DestroyableModule module, String moduleName, AuditServer audit) throws Exception {
        JSONObject options = JSON.parseObject(new String(Files.readAllBytes(Paths.get(System.getProperty("options"))),
                StandardCharsets.UTF_8));
        if (options.containsKey("auditBaseUrl")) {
            options.put("auditBaseUrl", System.getProperty("example.auditBaseUrl", "http://127.0.0.1:" + audit.port() + "/"));
        }
        String method = System.getProperty("method");
        System.out.println("calling " + moduleName + "." + method + " with " + options.toJSONString());
        module.getClass().getMethod(method, JSONObject.class, JSCallback.class).invoke(module, options, new JSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println("callback invoke: " + JSON.toJSONString(data));
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                System.out.println("callback invokeAndKeepAlive: " + JSON.toJSONString(data));
            }
        });
    }

    /** Shows the screens the app starts, and their toasts, until the wait is over; closes the finished ones. */
    private static void show(Activity host, WXSDKEngine.DestroyableModule module) throws Exception {
        List<ActivityController<? extends Activity>> screens = new ArrayList<>();
        String toast = null;
        long end = System.currentTimeMillis() + Long.getLong("waitMillis", 8000L);
        while (true) {
            ShadowLooper.idleMainLooper();
            ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
            if (started != null && started.intent.getComponent() != null) {
                screens.add(open(started.intent));
                if (started.requestCode >= 0) {
                    watchResult(screens.get(screens.size() - 1).get(), started.requestCode, module);
                }
            }
            if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)) {
                toast = ShadowToast.getTextOfLatestToast();
                System.out.println("toast: " + toast);
            }
            for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
                if (screen.get().isFinishing()) {
                    screen.pause().stop().destroy();
                    screens.remove(screen);
                }
            }
            if (System.currentTimeMillis() > end) {
                if (screens.isEmpty()) {
                    return;
                }
                Activity last = screens.get(screens.size() - 1).get();
                System.out.println("Back pressed on " + last.getClass().getSimpleName());
                last.onBackPressed();
                end = System.currentTimeMillis() + 1000;
            }
            Thread.sleep(50);
        }
    }

    private static ActivityController<? extends Activity> open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        System.out.println("screen: " + type.getSimpleName()
                + (intent.hasExtra("launchUrl") ? " " + intent.getStringExtra("launchUrl") : ""));
        return screen;
    }

    /** Hands the screen's result to the module when the screen closes, as the runtime does. */
    private static void watchResult(final Activity screen, final int requestCode, final WXSDKEngine.DestroyableModule module) {
        screen.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (screen.isFinishing()) {
                    module.onActivityResult(requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                } else {
                    screen.getWindow().getDecorView().postDelayed(this, 100);
                }
            }
        });
    }
}
