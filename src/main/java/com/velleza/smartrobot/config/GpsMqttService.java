package com.velleza.smartrobot.config;

import a.a.k;
import a.a.o;
import a.a.s;

import android.support.annotation.Keep;

import com.google.gson.JsonObject;

import okhttp3.RequestBody;

@TypeOrParameterMarker
@Keep
public interface GpsMqttService {

    String BaseUrl = "http://www.tracker-host.example/server/mobileservice.asmx/";

    @k(a = {"Content-Type: application/json", "Accept: application/json"})
    @o(a = "/Server/GetMQTTData.asmx/{api}")
    a.b<JsonObject> invoke(@s(a = "api") String api, @a.a.a_2 RequestBody body);
}
