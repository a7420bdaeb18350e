package com.pelrevex.plugin.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gallarix.auditsdk.AuditServers;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import localserver.AuditServer;
import testsupport.Await;

/** The audit module as the uni-app runtime calls it, on a host Activity. */
@RunWith(RobolectricTestRunner.class)
public class AuditModuleTest {
    @Rule
    public AuditServers servers = new AuditServers();
    private final List<String> heard = new ArrayList<>();
    private final JSCallback callback = new JSCallback() {
        @Override
        public void invoke(Object data) {
            heard.add("invoke " + JSON.toJSONString(data));
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            heard.add("keepAlive " + JSON.toJSONString(data));
        }
    };

    private AuditModule module() {
        AuditModule module = new AuditModule();
        module.mWXSDKInstance = new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
        return module;
    }

    @Test
    public void useSdkStartsTheAudit() throws Exception {
        module().useSDK(JSON.parseObject(servers.startJson(AuditServer.APP_KEY, AuditServer.AUTHORIZATION)), callback);
        Await.until(() -> !heard.isEmpty());
        assertEquals("keepAlive {\"msg\":\"onStartSuccess\",\"success\":true}", heard.get(0));
    }

    /** The container closed, and its cool-down is over. */
    private static void leaveTheAudit() {
        com.gallarix.auditsdk.AuditSdk.get().setRunning(false);
        com.gallarix.auditsdk.AuditSdk.get().setStartH5Time(0, true);
    }

    @Test
    public void testAsyncFuncEchoesTheOptions() {
        JSONObject options = JSON.parseObject("{\"a\":1}");
        module().testAsyncFunc(options, callback);
        assertEquals("[invoke {\"a\":1}]", heard.toString());
    }

    @Test
    public void aTapOnTheNativePageStartsTheAuditOfItsJson() throws Exception {
        module().useSDK(JSON.parseObject(servers.startJson(AuditServer.APP_KEY, AuditServer.AUTHORIZATION)), callback);
        Await.until(() -> !heard.isEmpty());
        heard.clear();
        leaveTheAudit();
        NativePageActivity page = Robolectric.buildActivity(NativePageActivity.class).setup().get();
        FrameLayout cover = (FrameLayout) ((FrameLayout) page.findViewById(android.R.id.content)).getChildAt(0);
        cover.getChildAt(0).performClick();
        Await.until(() -> !heard.isEmpty());
        JSONObject fail = JSON.parseObject(heard.get(0).substring("invoke ".length()));
        assertEquals("onStartFail", fail.getString("msg"));
        assertFalse(fail.getBooleanValue("success"));
        assertEquals("", fail.getJSONObject("data").getString("code"));
    }
}
