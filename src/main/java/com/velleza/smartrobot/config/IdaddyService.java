package com.velleza.smartrobot.config;

import a.a.d;
import a.a.e;
import a.a.f;
import a.a.o;
import a.a.s;
import a.a.u;
import a.a.w;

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

    @e
    @o(a = BaseUrl + "{api}?format=json")
    a.b<JsonObject> invoke(@s(a = "api") String api, @d Map<String, Object> params);

    @e
    @o
    a.b<ResponseBody> downloadFile(@w String fullUrl, @d Map<String, Object> params);

    @f
    a.b<ResponseBody> getRequest(@w String fullUrl, @u Map<String, Object> params);
}
