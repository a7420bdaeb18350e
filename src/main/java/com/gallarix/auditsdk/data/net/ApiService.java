/*
 * Declares the audit backend's HTTP endpoints as a Retrofit interface, each returning a Call
 * around the shared Data envelope so that DataSource can check one business code for all of them.
 * DataSource builds the implementation against its base URL and adds org code and headers before
 * enqueueing the calls. Arguments travel in three ways: as query parameters, as form fields, or as
 * a prebuilt JSON RequestBody.
 */
package com.gallarix.auditsdk.data.net;

import com.gallarix.auditsdk.data.model.Data;
import com.gallarix.auditsdk.data.model.QuestionItem;
import com.gallarix.auditsdk.data.model.auditconfig.AuditConfig;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Every path is relative, so Retrofit resolves it against whatever base URL DataSource.init last
 * set.
 */
public interface ApiService {
    /**
     * This is the only form-encoded call: auditNo, score and token go in the body, while orgCode
     * still goes in the URL query.
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("f2f/audit/feedback")
    Call<Data<String>> feedback(@Field("auditNo") String auditNo,
                                @Field("feedBackScore") Short feedBackScore,
                                @Field("token") String token,
                                @Query("orgCode") String orgCode);

    /**
     * 鉴权用
     *
     * @param appKey AppKey
     * @return resp data is token string
     */
    @GET("f2f/api/getAppToken")
    Call<Data<String>> getToken(@Query("appKey") String appKey);

    /**
     * The response is deserialized into AuditConfig by the Gson converter that DataSource
     * registers.
     */
    @GET("f2f/api/sdk/file/storage/info")
    Call<Data<AuditConfig>> fetchAuditConfig(@Query("token") String token);

    /**
     * 告诉服务端已进入审核渠道
     *
     * @param auditNo        业务号
     * @param token          sdk利用appKey去审核服务端换取的token
     * @param reserveChannel 预约通道
     */
    @GET("f2f/sdk/audit/call/video")
    Call<Data<Object>> notifyEnterAudit(@Query("auditNo") String auditNo,
                                        @Query("token") String token,
                                        @Query("reserveChannel") String reserveChannel,
                                        @Query("orgCode") String orgCode);

    /**
     * 告知审核服务端退出审核sdk
     */
    @GET("f2f/sdk/audit/cancel")
    Call<Data<Object>> notifyLeaveAudit(@Query("auditNo") String auditNo, @Query("token") String token, @Query("orgCode") String orgCode);

    /**
     * 上传经纬度及位置信息
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("f2f/sdk/audit/push/location")
    Call<Data<String>> uploadLocationInfo(@Body RequestBody requestParams);

    /**
     * 获取问题
     */
    @GET("f2f/sdk/audit/query/question")
    Call<Data<QuestionItem>> getQuestion(@Query("auditNo") String auditNo,
                                                     @Query("sn") Integer questionNo,
                                                     @Query("stage") String risk,
                                                     @Query("token") String token,
                                                     @Query("orgCode") String orgCode);

    /**
     * 行为记录的上报
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("f2f/sdk/audit/event/record")
    Call<Data<Object>> eventRecord(@Body RequestBody params);

    /**
     * 服务端保存单个文件上传状态
     *
     * */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("f2f/file/saveFileUploadStatus")
    Call<Data<String>> saveFileUploadStatus(@Body RequestBody params);

    /**
     * The SDK token goes in as a query parameter, and the upload token comes back as the plain
     * string payload of the envelope.
     */
    @GET("f2f/api/sdk/file/storage/token")
    Call<Data<String>> fetchUploadToken(@Query("token") String token);

    /**
     * Unlike the other paths, this one has no "f2f/" prefix, so it resolves directly under the
     * base URL.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("file/upload")
    Call<Data<Object>> uploadIobsImage(@Body RequestBody params);

    /**
     * 修改 通道
     * */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("f2f/admin/audit/modify/channel")
    Call<Data<Object>> modifyChannel(@Body RequestBody params);
}
