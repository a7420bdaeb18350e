package uni.UNIE901D82.example;

import android.app.Activity;
import android.app.Application;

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
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: does what the uni-app runtime does for this app, with Robolectric as the Android host.
 * It reads the registration file (assets/dcloud_uniplugins.json), calls each hook's onCreate, creates
 * each module on a host instance over a started Activity, calls the module method given by
 * -Dmodule and -Dmethod with the options JSON of the file given by -Doptions, and prints every
 * callback payload as it arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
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
        if (moduleName.isEmpty()) {
            return;
        }
        if (module == null) {
            throw new IllegalArgumentException("no module registered as " + moduleName);
        }
        JSONObject options = JSON.parseObject(new String(Files.readAllBytes(Paths.get(System.getProperty("options"))),
                StandardCharsets.UTF_8));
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
        long end = System.currentTimeMillis() + Long.getLong("waitMillis", 5000L);
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
