/*
 * Retrofit interface for the mobile service. It has a JSON call whose endpoint name fills the
 * {api} path segment, and a multipart upload.
 */
package com.velleza.smartrobot.config;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Path;

import android.support.annotation.Keep;

import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.RequestBody;

@TypeOrParameterMarker
@Keep
public interface GpsService {

    String BaseUrl = "http://www.tracker-host.example/server/mobileservice.asmx/";

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("http://www.tracker-host.example/server/mobileservice.asmx/{api}")
    Call<JsonObject> invoke(@Path("api") String api, @Body RequestBody body);

    /**
     * Each map key becomes a part name. The leading slash resolves /Server/ from the host root
     * rather than from the base URL's path.
     */
    @Multipart
    @POST("/Server/{api}")
    Call<JsonObject> uploadFile(@Path("api") String api, @PartMap Map<String, RequestBody> filePart);
}
