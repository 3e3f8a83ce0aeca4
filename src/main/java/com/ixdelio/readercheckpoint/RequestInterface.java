package com.ixdelio.readercheckpoint;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The calls to the text exchange and pages servers.
 */
public interface RequestInterface {

    // Answers {"id": text kept under key}
    @GET("push")
    Call<JsonObject> getPushDetails(@Query("key") String key);

    @FormUrlEncoded
    @POST("push")
    Call<String> updatePushDetails(@Field("pushDetails") String pushDetails, @Field("key") String key);

    // Answers {"id": the page's id}
    @FormUrlEncoded
    @POST("goOnline")
    Call<JsonObject> goOnline(@Field("highlights") String highlights, @Field("text") String text, @Field("wikis") String wikis);
}
