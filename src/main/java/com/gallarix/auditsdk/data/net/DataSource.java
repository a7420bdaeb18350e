/*
 * Wraps the Retrofit API in a process-wide singleton that owns one OkHttpClient and rebuilds the
 * Retrofit service only when the base URL changes. Callers must call init first, because every
 * request method goes through the service it creates. Each public method builds query arguments or
 * a JSON body, usually adds the org code from AuditSdk's data helper, and passes the call to
 * enque. enque turns the Data envelope into onSuccess or onError on the SDK handler's thread. A
 * header interceptor attaches whatever header object init last stored to every outgoing request.
 */
package com.gallarix.auditsdk.data.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gallarix.auditsdk.AuditSdk;
import com.gallarix.auditsdk.core.upload.FileUploadStatus;
import com.gallarix.auditsdk.data.model.Data;
import com.gallarix.auditsdk.data.model.QuestionItem;
import com.gallarix.auditsdk.data.model.auditconfig.AuditConfig;
import com.gallarix.auditsdk.loan.common.SslContextFactory;
import com.gallarix.auditsdk.util.Logger;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.Executor;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DataSource {
    private final String TAG = "DataSource";
    /**
     * This media type is used for every JSON body built here, including location, event,
     * upload-status, image and channel bodies.
     */
    private final MediaType REQUEST_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    private final Gson gson = new Gson();
    /**
     * safeGson reads responses through the custom adapter factory, while the plain gson above only
     * serializes request objects in convertToRequestBody.
     */
    private final SafeGsonTypeAdapterFactory safeAdapter = new SafeGsonTypeAdapterFactory();
    private final Gson safeGson = new GsonBuilder().registerTypeAdapterFactory(safeAdapter).create();
    private final OkHttpClient client;

    /**
     * service and retrofit stay null until init runs, so calling a request method earlier throws a
     * NullPointerException.
     */
    private ApiService service;
    private volatile String baseUrl;
    private Retrofit retrofit;
    /**
     * This field is volatile because init writes it on the caller's thread while the interceptor
     * reads it on OkHttp's threads.
     */
    private volatile JSONObject authHeader;

    /**
     * The holder class defers building the instance, and with it the SSL setup, until the first
     * getInstance call; the JVM makes that creation thread-safe.
     */
    private static final class HOLDER {
        private static final DataSource INSTANCE = new DataSource();
    }

    /**
     * The client is built once and shared by every Retrofit instance that init creates later, so
     * its SSL setup and interceptors never change.
     */
    private DataSource() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        SSLSocketFactory ssf = SslContextFactory.createSslContext().getSocketFactory();
        // Only the first trust manager from SslContextFactory is passed to OkHttp, alongside the
        // socket factory from its SSL context.
        X509TrustManager tm = SslContextFactory.createTrustManagers()[0];
        /*set the factory and manager to use*/
        client = new OkHttpClient
                .Builder()
                .sslSocketFactory(ssf,tm)
                .hostnameVerifier(new HostnameVerifier() {
                    // This verifier hands every host check to the platform default
                    // HttpsURLConnection verifier.
                    @Override
                    public boolean verify(String s, SSLSession sslSession) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                    }
                })
                .retryOnConnectionFailure(true)
                .addInterceptor(httpLoggingInterceptor)
                .addInterceptor(getHeaderInterceptor())
                .build();
    }

    public static DataSource getInstance() {
        return HOLDER.INSTANCE;
    }

    /**
     * The headers are replaced on every call, even when the URL is unchanged, and the interceptor
     * picks them up on the next request.
     */
    public synchronized void init(String apiBaseUrl, JSONObject headers) {
        // only header names are logged, values may hold credentials
        Logger.info(TAG, "init() apiBaseUrl = " + apiBaseUrl + ", headers = " + (headers != null ? headers.names() : null));
        this.authHeader = headers;
        // With the same URL, the existing Retrofit instance is kept. A second init with a
        // different URL builds a new one and replaces service.
        if (this.retrofit != null && isSameBaseUrl(apiBaseUrl)) {
            Logger.info(TAG, "same url,retrofit=" + retrofit);
            return;
        }
        this.baseUrl = apiBaseUrl;
        retrofit = new Retrofit.Builder()
                .baseUrl(apiBaseUrl)
                .addConverterFactory(GsonConverterFactory.create(safeGson))
                .client(client)
                // answers reach callers on the main thread, as Retrofit does on a device
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        AuditSdk.get().getHandler().post(command);
                    }
                })
                .build();
        service = retrofit.create(ApiService.class);
        Logger.info(TAG, "diff url,retrofit=" + retrofit);
    }

    /**
     * TextUtils.equals treats two nulls as equal, but retrofit is still null before the first
     * init, so the first call always builds.
     */
    private boolean isSameBaseUrl(String apiBaseUrl) {
        return TextUtils.equals(baseUrl, apiBaseUrl);
    }

    private Interceptor getHeaderInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                // The header object is read fresh for each request, so a request already in flight
                // keeps the headers that were current when it passed through here.
                if (authHeader == null) {
                    Logger.info(TAG, "intercept headers == null");
                    return chain.proceed(originalRequest);
                }
                Request.Builder requestBuilder = originalRequest.newBuilder();
                Logger.info(TAG, "intercept headers = [" + authHeader.names() + "]");
                Iterator<String> iterator = authHeader.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Logger.info(TAG, "key=" + key);
                    try {
                        // addHeader appends rather than replaces, so a name that the request
                        // already carries is sent twice. A key that fails getString is logged and
                        // skipped.
                        requestBuilder.addHeader(key, authHeader.getString(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        };
    }

    public void feedback(String auditNo, Short feedBackScore, String token, Callback<String> callback) {
        enque(service.feedback(auditNo, feedBackScore, token, getOrgCode()), callback);
    }

    /**
     * The org code is read on every call, so requests follow any change in AuditSdk's data helper
     * without a new init.
     */
    private String getOrgCode() {
        return AuditSdk.get().getDataHelper().getAuditOrgCode();
    }

    public void fetchToken(String appKey, Callback<String> callback) {
        enque(service.getToken(appKey), callback);
    }

    public void fetchAuditConfig(String token, Callback<AuditConfig> callback) {
        enque(service.fetchAuditConfig(token), callback);
    }

    public void notifyConnectAnychatVideoSuccess(String auditNo, String token, String channel,
                                                 Callback<Object> callback) {
        enque(service.notifyEnterAudit(auditNo, token, channel, getOrgCode()), callback);
    }

    public void notifyLeaveAuditSdk(String auditNo, String token, Callback<Object> callback) {
        enque(service.notifyLeaveAudit(auditNo, token, getOrgCode()), callback);
    }

    /**
     * putOpt leaves out pairs with a null value, so a null latitude, for example, is simply absent
     * from the JSON sent.
     */
    public void uploadLocationInfo(String latitude, String longitude, String auditNo,
                                        String token, String location, Callback<String> callback) {
        JSONObject requestParams = new JSONObject();
        try {
            requestParams.putOpt("auditNo", auditNo);
            requestParams.putOpt("token", token);
            requestParams.putOpt("orgCode", getOrgCode());
            requestParams.putOpt("latitude", latitude);
            requestParams.putOpt("longitude", longitude);
            requestParams.putOpt("location", location);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        enque(service.uploadLocationInfo(RequestBody.create(REQUEST_MEDIA_TYPE, requestParams.toString())), callback);
    }

    public void getQuestion(String auditNo,
                            int sn,
                            String stage,
                            String token,
                            Callback<QuestionItem> callback) {
        enque(service.getQuestion(auditNo, sn, stage, token, getOrgCode()), callback);
    }

    /**
     * A null params object fails through the callback with an empty code and makes no network
     * call.
     */
    public void eventRecord(JSONObject params, Callback callback) {
        if (params == null) {
            callback.onError("", "request args==null");
            return;
        }
        RequestBody requestBody = jsonToRequestBody(params.toString());
        if (requestBody == null) {
            callback.onError("", "invalid request args");
            return;
        }
        enque(service.eventRecord(requestBody), callback);
    }

    /**
     * The org code is written into the caller's status object before it is serialized, so the
     * caller sees that change too.
     */
    public void saveFileUploadStatus(FileUploadStatus status, Callback<String> callback) {
        status.setOrgCode(getOrgCode());
        enque(service.saveFileUploadStatus(convertToRequestBody(status)), callback);
    }

    public void fetchUploadToken(String token, Callback<String> callback) {
        enque(service.fetchUploadToken(token), callback);
    }

    /**
     * The body sent is {"appSerialNo", "tenantId", "data": {"fileName", "file", "busiNo": ""}},
     * where file is passed as a string.
     */
    public void uploadObsImage(String appSerialNo,
                               String tenantId,
                               String fileName,
                               String file,
                               Callback<Object> callback) {
        JSONObject busiNo = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.putOpt("fileName", fileName);
            data.putOpt("file", file);
            data.putOpt("busiNo", "");
            busiNo.putOpt("appSerialNo", appSerialNo);
            busiNo.putOpt("tenantId", tenantId);
            busiNo.putOpt("data", data);
            JSONObject dataJson = new JSONObject();
            dataJson.put("fileName", fileName);
            dataJson.put("file", file);
            dataJson.put("busiNo", "");
            JSONObject requestJson = new JSONObject();
            requestJson.put("appSerialNo", appSerialNo);
            requestJson.put("tenantId", tenantId);
            requestJson.put("data", dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        enque(service.uploadIobsImage(jsonToRequestBody(busiNo.toString())), callback);
    }

    /**
     * This body carries no org code, unlike most other requests here.
     */
    public void modifyChannel(String auditNo, String channelNo, String token, Callback<Object> callback) {
        JSONObject busiNo = new JSONObject();
        try {
            busiNo.putOpt("token", token);
            busiNo.putOpt("auditNo", auditNo);
            busiNo.putOpt("channelNo", channelNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        enque(service.modifyChannel(jsonToRequestBody(busiNo.toString())), callback);
    }

    /**
     * If serialization throws, json stays null and the body comes from jsonToRequestBody(null).
     */
    private RequestBody convertToRequestBody(Object object) {
        String json = null;
        try {
            json = gson.toJson(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonToRequestBody(json);
    }

    /**
     * Any exception from RequestBody.create is caught and turned into a null return, so callers
     * must check for null.
     */
    private RequestBody jsonToRequestBody(String json) {
        RequestBody body;
        try {
            body = RequestBody.create(REQUEST_MEDIA_TYPE, json);
        } catch (Exception e) {
            e.printStackTrace();
            body = null;
        }
        return body;
    }

    /**
     * A success code "000000" gives onSuccess(data.data). Any other business code gives
     * onError(code, message). A non-2xx status, or one with no body, gives onError with the status
     * code and "http error". A transport failure gives onError with an empty code. With a null callback the
     * result is only logged.
     */
    private <T> void enque(Call<Data<T>> call, Callback<T> callback) {
        // enqueue runs the request asynchronously. Both callbacks below run through the callback
        // executor set in init, so they execute on the AuditSdk handler.
        call.enqueue(new retrofit2.Callback<Data<T>>() {
            @Override
            public void onResponse(Call<Data<T>> call, retrofit2.Response<Data<T>> response) {
                if (callback == null) {
                    Logger.warn(TAG, "enque onResponse,callback==null");
                    return;
                }
                // isSuccessful means an HTTP status from 200 to 299. For example, a 200 status
                // with body {"code":"000001"} still ends in onError with "000001" and the server's
                // message.
                if (response.isSuccessful() && response.body() != null) {
                    Data<T> data = response.body();
                    if ("000000".equals(data.code)) {
                        callback.onSuccess(data.data);
                    } else {
                        callback.onError(data.code, data.message);
                        // This check runs after the caller's onError has already returned, so the
                        // SDK-level token-invalid notice always comes second.
                        checkIFGatewayTokenInvalid(data, callback);
                    }
                    return;
                }
                // A 500 status, or a 2xx status with an empty body, reaches the caller as
                // onError("500", "http error"), with the actual status code as the first argument.
                callback.onError(String.valueOf(response.code()), "http error");
            }

            @Override
            public void onFailure(Call<Data<T>> call, Throwable t) {
                t.printStackTrace();
                if (callback == null) {
                    Logger.warn(TAG, "enque onFailure,callback==null");
                    return;
                }
                callback.onError("", t.getMessage());
            }
        });
    }

    private <T> void checkIFGatewayTokenInvalid(Data<T> data, Callback<T> callback) {
        // Only code "900001" triggers the SDK-wide onAuthTokenInvalid. An exception thrown by that
        // handler is printed and swallowed, so it cannot break response delivery.
        if ("900001".equals(data.code)) {
            Logger.info(TAG, data.message);
            try {
                AuditSdk.get().getCallback().onAuthTokenInvalid(data.message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each request reports exactly one of these two methods once, unless the callback passed in is
     * null.
     */
    public interface Callback<T> {
        void onSuccess(T t);
        void onError(String errorCode, String errorMsg);
    }
}
