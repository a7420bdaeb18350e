/*
 * Hosts a Cordova web view inside a fragment and switches between three views: the loading
 * spinner, the web content and the error panel. onCreate inflates the layout and wires the error
 * panel. makeWebView and createViews then build the web view on that same layout, so both must run
 * after onCreate. The client installed in makeWebView shares the isError flag across its
 * callbacks, and onPageFinished uses it to choose between content and the error panel. Activity
 * results go back to the plugin registered for the request code in CordovaPluginHelper; face
 * recognition results first gain a saved image and JSON info.
 */
package com.fintech.h5container.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fintech.h5container.R;
import com.fintech.h5container.constant.AppDirectory;
import com.fintech.h5container.core.CordovaFragment;
import com.fintech.h5container.core.CordovaPlugin;
import com.fintech.h5container.core.CordovaWebView;
import com.fintech.h5container.core.CordovaWebViewImpl;
import com.fintech.h5container.engine.SystemWebView;
import com.fintech.h5container.engine.SystemWebViewEngine;
import com.fintech.h5container.faceversion.FaceRecognizeManager;
import com.fintech.h5container.intercept.LocalInterceptWebViewClient;
import com.fintech.h5container.utils.BitmapUtil;
import com.fintech.h5container.utils.CertUtils;
import com.fintech.h5container.utils.CordovaPluginHelper;
import com.fintech.h5container.utils.LogUtil;
import com.fintech.h5container.utils.NetHelperUtil;
import com.fintech.h5container.utils.NoProguard;

import org.json.JSONObject;

public class ContainerFragment extends CordovaFragment implements NoProguard {



    /**
     * Suffix appended, after a space, to the WebView's own user agent in makeWebView. It is first
     * replaced by ContainerActivity's userAgent when the host is that activity and the value is
     * non-empty.
     */
    protected String userAgent = "ToCred_Android_yinhang";




    private static final String tag = "ContainerFragment";


    public SystemWebView mSystemWebView;//缺省视图


    private CordovaWebViewImpl mCordovaWebView;

    private SystemWebViewEngine mEngine;


    protected LinearLayout mInflate;//内容视图


    private ProgressBar mPb;//loading的圆圈

    public LinearLayout mError;//加载失败的视图

    public LinearLayout mLoading;//加载中的视图

    private Drawable mLoadingDrawable;

    private WebView mWebView;





    public CordovaPlugin mCordovaPlugin;

    /**
     * Host-supplied handler for face recognition results, fetched from FaceRecognizeManager in
     * process(). While it is null, faceRecognitionHandle returns at once without forwarding
     * anything to the plugin.
     */
    public ContainerActivity.FaceRecognizeCallback obtainDataFromHost;


    /**
     * Turns a face recognition result into extras the plugin can read, then forwards the intent.
     * If the host yields both a bitmap and JSON info, the bitmap is saved to IMAGE_FACE_PATH and
     * the intent gains faceInfo (the JSON text) and recognize (the file path). Otherwise the
     * host's fail handler runs and the intent is forwarded without these extras.
     */
    private void faceRecognitionHandle(CordovaPlugin webPlugin, int requestCode, int resultCode, Intent intent) {
        if (webPlugin == null || obtainDataFromHost == null) {
            return;
        }
        //解决人脸识别数据
        Bitmap bitmap = obtainDataFromHost.resolveFeedBackSuccess(intent);
        JSONObject jsonObject = obtainDataFromHost.resolveFeedBackInfoJson(intent);

        if (bitmap == null || jsonObject == null || jsonObject.toString() == null) {
            obtainDataFromHost.resolveFeedbackFail(intent);

        } else {
            BitmapUtil.save(bitmap,IMAGE_FACE_PATH);
            intent.putExtra("faceInfo", jsonObject.toString());
            intent.putExtra("recognize", IMAGE_FACE_PATH);
        }
        //把拿到的数据赋值给h5
        webPlugin.onActivityResult(requestCode, resultCode, intent);
    }


    /**
     * Set in process() to the AppDirectory root path plus face_rec, so it is null until onCreate
     * has run.
     */
    private String IMAGE_FACE_PATH;

    /**
     * Set by the error callbacks when a failing URL contains html. onPageFinished reads it to show
     * the error panel and then clears it. It is also cleared before a retry reload.
     */
    private boolean isError;

    /**
     * Runs from onCreate after mInflate exists, so the error, loading and progress views can be
     * looked up inside it.
     */
    private void process() {
        obtainDataFromHost = FaceRecognizeManager.getInstance().getObtainDataFromHost();
        mError = mInflate.findViewById(R.id.error);
        mLoading = mInflate.findViewById(R.id.loading);
        mPb = mLoading.findViewById(R.id.loading_progress);
        mError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap does something only when launchUrl is non-empty. If the network is up the
                // page reloads; if not, a toast shows the net_error string.
                if (!TextUtils.isEmpty(launchUrl)) {
                    if (NetHelperUtil.isNetworkAvailable(getActivity())) {
                        if (mSystemWebView != null) {
                            // Cleared before reloading so a flag left over from the failed load
                            // cannot hide the new page in onPageFinished.
                            isError = false;
                            mSystemWebView.reload();
                        }
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        IMAGE_FACE_PATH= AppDirectory.getRootPath(getActivity().getApplicationContext())+"face_rec";

    }

    @Override
    protected void createViews() {
        setContentView(mInflate);
        // Only a configured BackgroundColor preference changes the view's background; without it
        // the background is left untouched.
        if (preferences.contains("BackgroundColor")) {
            int backgroundColor = preferences.getInteger("BackgroundColor", 0xFF000000);
            appView.getView().setBackgroundColor(backgroundColor);
        }
        appView.getView().requestFocusFromTouch();
        // The engine's view is cast here, so the engine must return a WebView.
        mWebView = (WebView) appView.getEngine().getView();
    }


    protected boolean isCheck(){
        return true;
    }


    /**
     * Builds the engine and the Cordova web view around the SystemWebView in the inflated layout,
     * so mInflate must already exist. Password saving is turned off. The user agent becomes the
     * default string, a space and userAgent; for example, a default of X gives "X
     * ToCred_Android_yinhang".
     */
    @Override
    protected CordovaWebView makeWebView() {
        mSystemWebView = mInflate.findViewById(R.id.cordovaWebView);
        mEngine = new SystemWebViewEngine(mSystemWebView);
        mCordovaWebView = new CordovaWebViewImpl(mEngine);
        WebSettings settings = mSystemWebView.getSettings();
        settings.setSavePassword(false);
        String agent = null;
        if(getActivity() instanceof ContainerActivity){
            agent = ((ContainerActivity)getActivity()).userAgent;
        }

        if (!TextUtils.isEmpty(agent)) {
            userAgent = agent;
        }
        String original = settings.getUserAgentString() + " " + userAgent;
        settings.setUserAgentString(original);

        // Keeps the asset interception of LocalInterceptWebViewClient and adds the switching
        // between loading, content and error views.
        mSystemWebView.setWebViewClient(new LocalInterceptWebViewClient(mEngine) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Each callback returns early when any of the three views is null, as
                // mSystemWebView is after onDestroy.
                if (mLoading == null || mSystemWebView == null || mError == null) {
                    return;
                }
                mLoading.setVisibility(View.GONE);
                // An error flagged during this load shows the error panel instead of the content.
                // The flag is then reset so the next load starts clean.
                if (isError){
                    mSystemWebView.setVisibility(View.GONE);
                    mError.setVisibility(View.VISIBLE);
                    isError = false;
                }else {
                    mSystemWebView.setVisibility(View.VISIBLE);
                    mError.setVisibility(View.GONE);
                }

            }



            //在java中设置加载状态显示与消失,开始加载网页时,一般来说，
            // 不管之前的逻辑是什么的，现在加载都显示progressBar
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (mLoading == null || mSystemWebView == null || mError == null) {
                    return;
                }
                mLoading.setVisibility(View.VISIBLE);
                mSystemWebView.setVisibility(View.GONE);
                mError.setVisibility(View.GONE);


            }

            //错误(失败请求)时回调该方法
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtil.debug(tag, "onReceivedError(ContainerFragment.java:164)errorCode--->>>" + errorCode);

                if (mLoading == null || mSystemWebView == null || mError == null) {
                    return;
                }
                // Records the page that was showing, so the error panel's retry has a URL to
                // check.
                launchUrl = view.getUrl();
                // Only failures whose URL contains html flag the page, so a broken image or script
                // does not replace the page with the error panel. For example, .../index.html sets
                // the flag and .../logo.png does not.
                if (!failingUrl.isEmpty() && failingUrl.contains("html") && !isError) {
                    isError = true;
                }
            }


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload tests only the URL path and leaves launchUrl unchanged.
                String failingUrl = request.getUrl().getPath();
                LogUtil.debug(tag, "onReceivedError(ContainerFragment.java:174)" + error);
                if (mLoading == null || mSystemWebView == null || mError == null) {
                    return;
                }
                if (!TextUtils.isEmpty(failingUrl) &&
                        failingUrl.contains("html") &&
                        !isError) {
                    isError = true;
                }

            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                try {
                    // HTTP errors are only logged and never set isError, so such pages still show
                    // as content.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        LogUtil.debug("sdh", "onReceivedHttpError: " + errorResponse.getStatusCode());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            //加载网络页面的SSL证书认证失败后是否允许忽略继续加载网页
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Loading continues past an SSL error only when CertUtils accepts the presented
                // certificate; any other certificate cancels the load.
                if (CertUtils.isCertificateValid(error.getCertificate())) {
                    handler.proceed();
                    return;
                }

                handler.cancel();
            }
        });

        return mCordovaWebView;
    }

    /**
     * Finds the plugin registered for this request code and hands it the result, then unregisters
     * it, so each registration serves one result. A null intent is forwarded as is, and the method
     * returns early without the super call. On an OK result, code 30 goes through
     * faceRecognitionHandle; every other code, and any non-OK result, goes straight to the plugin.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        CordovaPlugin callBackInstance = CordovaPluginHelper.getInstance().getPlugin(requestCode);

        if (intent == null) {
            if (callBackInstance != null) {
                callBackInstance.onActivityResult(requestCode, resultCode, intent);
                CordovaPluginHelper.getInstance().removePlugin(requestCode);
            }

            return;
        }
        Activity activity = getActivity();

        if (Activity.RESULT_OK == resultCode){
            switch (requestCode) {
                case 10:

                    LogUtil.debug("sdh","onActivityResult: "+intent.getStringExtra("STORE_PATH")+"====="+callBackInstance);
                    if (callBackInstance != null) {
                        callBackInstance.onActivityResult(requestCode, resultCode, intent);
                    }
                    break;
                // The plugin gets the face result only after it is enriched, and gets nothing when
                // obtainDataFromHost is null.
                case 30:
                    if (callBackInstance!=null){
                        faceRecognitionHandle(callBackInstance,requestCode,resultCode,intent);
                    }
                    break;
                case 40:
                    if (callBackInstance!=null){
                        callBackInstance.onActivityResult(requestCode,resultCode,intent);
                    }
                    break;
                case 50:
                    if (callBackInstance!=null){
                        callBackInstance.onActivityResult(requestCode,resultCode,intent);
                    }
                    break;
                default:
                    if (callBackInstance != null) {
                        callBackInstance.onActivityResult(requestCode, resultCode, intent);
                    }
                    break;
            }
        }else {
            if (callBackInstance!=null){
                callBackInstance.onActivityResult(requestCode, resultCode, intent);
            }

        }
        // Runs on every non-null-intent path after dispatch, so a plugin's entry stays registered
        // until its result has been delivered.
        CordovaPluginHelper.getInstance().removePlugin(requestCode);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated here because process, makeWebView and createViews all read mInflate.
        mInflate = (LinearLayout) View.inflate(getActivity(), R.layout.yys_webview_fragment_content, null);
        process();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing these makes later client callbacks take their null-guard return instead of
        // touching a destroyed view.
        mSystemWebView = null;
        mCordovaWebView=null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A drawable set through setLoadingDrawable is applied here, so it shows from the next
        // resume on.
        if (mLoadingDrawable != null) {
            mPb.setIndeterminateDrawable(mLoadingDrawable);
        }
    }

    /**
     * Takes a drawable resource id and needs the fragment attached, since it calls getResources.
     * It only stores the drawable until onResume applies it.
     */
    public void setLoadingDrawable(int loadingDrawable) {
        mLoadingDrawable = getResources().getDrawable(loadingDrawable);
    }
}
