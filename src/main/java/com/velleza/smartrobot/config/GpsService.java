package com.velleza.smartrobot.config;

import a.a.k;
import a.a.l;
import a.a.o;
import a.a.r;
import a.a.s;

import android.support.annotation.Keep;

import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.RequestBody;

@TypeOrParameterMarker
@Keep
public interface GpsService {

    String BaseUrl = "http://www.tracker-host.example/server/mobileservice.asmx/";

    @k(a = {"Content-Type: application/json", "Accept: application/json"})
    @o(a = "http://www.tracker-host.example/server/mobileservice.asmx/{api}")
    a.b<JsonObject> invoke(@s(a = "api") String api, @a.a.a_2 RequestBody body);

    @l
    @o(a = "/Server/{api}")
    a.b<JsonObject> uploadFile(@s(a = "api") String api, @r Map<String, RequestBody> filePart);
}
