/*
 * Retrofit interface that posts a JSON body to a named MQTT-data endpoint and parses the reply
 * into a Gson JsonObject.
 */
package com.velleza.smartrobot.config;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

import android.support.annotation.Keep;

import com.google.gson.JsonObject;

import okhttp3.RequestBody;

@TypeOrParameterMarker
@Keep
public interface GpsMqttService {

    String BaseUrl = "http://www.tracker-host.example/server/mobileservice.asmx/";

    /**
     * The leading slash makes Retrofit resolve this path from the host root, so the path part of
     * the base URL is dropped.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/Server/GetMQTTData.asmx/{api}")
    Call<JsonObject> invoke(@Path("api") String api, @Body RequestBody body);
}
