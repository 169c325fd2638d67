/*
 * Retrofit interface for an audio content service. invoke posts form fields to BaseUrl plus an
 * endpoint name and asks for JSON. The other two calls take a complete URL and return the raw
 * response body, for downloads or arbitrary GETs.
 */
package com.velleza.smartrobot.config;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import android.support.annotation.Keep;

import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.ResponseBody;

@TypeOrParameterMarker
@Keep
public interface IdaddyService {

    String BaseUrl = "http://open.idaddy.cn/audio/v2/";

    String Api_List = "list";
    String Api_Query = "query";
    String Api_Glossary = "glossary";

    String Api_DownloadFile = "query";

    /**
     * Map values are sent as form fields after conversion to strings. Retrofit rejects null keys
     * or values in a field map.
     */
    @FormUrlEncoded
    @POST(BaseUrl + "{api}?format=json")
    Call<JsonObject> invoke(@Path("api") String api, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST
    Call<ResponseBody> downloadFile(@Url String fullUrl, @FieldMap Map<String, Object> params);

    /**
     * Each map entry is appended to the full URL as a query parameter.
     */
    @GET
    Call<ResponseBody> getRequest(@Url String fullUrl, @QueryMap Map<String, Object> params);
}
