/*
 * Plain native screen showing one tappable text line that launches the audit SDK with a fixed JSON
 * parameter set. The view is built in code, with no layout resource: a FrameLayout holds a black
 * 30sp TextView that fills the width and is 300px tall. Tapping the text calls the SDK's start
 * with the JSON string below. The string is used exactly as written, with nothing filled in at
 * runtime.
 */
package com.pelrevex.plugin.audit;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gallarix.auditsdk.AuditSdk;

public class NativePageActivity extends Activity{

    private static final String TAG = "Audit";

    /**
     * The JSON has the same shape useSDK forwards: an API key, base URL and org code, a nested
     * auditOrder object, and an authData object.
     */
    private static String startParams = "{\n" +
            "  \"auditApiKey\":\"YOUR_AUDIT_API_KEY\",\n" +
            "  \"auditBaseUrl\":\"http://audit.example/\",\n" +
            "  \"auditOrgCode\":\"10249\",\n" +
            "  \"auditOrder\":{\n" +
            "    \"amount\":\"300000\",\n" +
            "    \"applyDateTime\":\"2020-03-13 17:51:12\",\n" +
            "    \"auditMode\":0,\n" +
            "    \"businessAspect\":\"code002\",\n" +
            "    \"orderId\":\"123456789\",\n" +
            "    \"orderStatus\":\"进件\",\n" +
            "    \"productName\":\"房抵贷\",\n" +
            "    \"term\":\"36\",\n" +
            "    \"userType\":\"99\"\n" +
            "  },\n" +
            "  \"authData\":{\n" +
            "    \"Authorization\":\"xxx000\",\n" +
            "    \"jxbClientId\":\"mockapp\",\n" +
            "    \"lang\":\"zh-CN\",\n" +
            "    \"tenantCode\":\"xxx\"\n" +
            "  }\n" +
            "\n" +
            "}";

    private String auditApiKey, auditBaseUrl, auditOrgCode;
    private String applyDateTime, businessAspect, amount,
            term, userType, jxbClientId, Authorization,
            lang, tenantCode,productName, orderId,orderStatus;
    private int auditMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout cover = new FrameLayout(this);

        TextView textView = new TextView(this);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(30f);
        textView.setText("点击我进入面审        ");
        // Fills the width but fixes the height at 300 pixels, so only that strip responds to taps.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 300);
        cover.addView(textView,layoutParams);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts the SDK again with the same fixed parameters.
                AuditSdk.get().start(startParams);
            }
        });
        setContentView(cover);
    }

}
