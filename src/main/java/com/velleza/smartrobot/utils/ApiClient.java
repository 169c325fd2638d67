package com.velleza.smartrobot.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.GpsMqttService;
import com.velleza.smartrobot.config.GpsService;
import com.velleza.smartrobot.config.IdaddyService;
import com.velleza.smartrobot.config.RobotService;
import com.velleza.smartrobot.config.TypeOrParameterMarker;
import com.velleza.smartrobot.config.VellezaConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.StringReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 调用应用的服务器接口（Retrofit 2 / OkHttp）：机器人服务 RobotService.asmx 与 mobileservice.asmx
 * （按 {@link Api#isRobotService(String)} 选择）以及指定的其它服务（IdaddyService、GpsMqttService）。
 * 机器人服务器的地址取自设置 {@link VellezaConfig.Config#ServerAddress}。
 * 服务返回 {"d": 结果}，结果（常为 JSON 文本）按 HttpCallback.init(是否列表, 类型) 解析。
 */
public class ApiClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Pattern DOTNET_DATE = Pattern.compile("/Date\\((-?\\d+)[^)]*\\)/");
    private static ApiClient instance;

    static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(java.util.Date.class, new JsonDeserializer<java.util.Date>() {
                @Override
                public java.util.Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                    return parseDate(json);
                }
            })
            .create();

    private final OkHttpClient defaultClient;
    private final Map<Class, Object> defaultServices = new HashMap<>();

    /** 把写在服务接口里的机器人服务器（及早教资源服务器）地址换成设置的地址，并记下请求时间 */
    private static final Interceptor serverAddressInterceptor = new Interceptor() {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl url = request.url();
            String idaddyAddress = VellezaConfig.getConfig(VellezaConfig.Config.IdaddyServerAddress, String.class);
            HttpUrl server = null;
            if (VellezaConfig.DEFAULT_SERVER_ADDRESS.equals(url.host())) {
                server = HttpUrl.parse(VellezaConfig.getServerAddress());
            } else if (idaddyAddress != null && HttpUrl.parse(IdaddyService.BaseUrl).host().equals(url.host())) {
                server = HttpUrl.parse(idaddyAddress);
            }
            if (server != null) {
                url = url.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
                request = request.newBuilder().url(url).build();
            }
            okhttp3.Response response = chain.proceed(request);
            VellezaConfig.lastRequestTime = System.currentTimeMillis();
            return response;
        }
    };

    private ApiClient() {
        defaultClient = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(serverAddressInterceptor)
                .build();
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * 调用接口 api
     *
     * @param isSync   true：在当前线程执行并在当前线程回调；false：异步执行，在主线程回调
     * @param body     JSON 参数（IdaddyService 的参数作为表单字段）
     * @param service  服务接口类；不是服务接口时按 api 选择机器人服务
     * @param callback 回调，其 getRequest() 不为 null 时用它作为本次请求的 OkHttpClient
     */
    @SuppressWarnings("unchecked")
    public Call request(String api, boolean isSync, String body, @TypeOrParameterMarker Class service, HttpCallback callback) {
        Class serviceClass = serviceFor(api, service);
        Call<JsonObject> call = createCall(serviceClass, callback == null ? null : callback.getRequest(), api, body);
        if (!isCallAllowed(api, serviceClass)) {
            if (callback != null) {
                callback.onFailure(call, new IllegalStateException("login required before calling " + api));
            }
            return call;
        }
        if (isSync) {
            Response<JsonObject> response;
            try {
                response = call.execute();
            } catch (Throwable e) {
                if (callback != null) {
                    callback.onFailure(call, e);
                }
                return call;
            }
            if (callback != null) {
                callback.onResponse(call, response);
            }
        } else if (callback != null) {
            call.enqueue(callback);
        } else {
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> c, Response<JsonObject> r) {
                }

                @Override
                public void onFailure(Call<JsonObject> c, Throwable t) {
                }
            });
        }
        return call;
    }

    /** 同步调用机器人服务，结果解析为 type；请求失败时抛出 RuntimeException */
    @SuppressWarnings("unchecked")
    public <T> T requestObject(String api, String body, Class<T> type) {
        return (T) execute(api, body, false, type);
    }

    /** 同步调用机器人服务，结果解析为 type 的列表；请求失败时抛出 RuntimeException */
    @SuppressWarnings("unchecked")
    public <T> List<T> requestList(String api, String body, Class<T> type) {
        return (List<T>) execute(api, body, true, type);
    }

    private Object execute(String api, String body, boolean isList, Class type) {
        Class serviceClass = serviceFor(api, null);
        if (!isCallAllowed(api, serviceClass)) {
            throw new IllegalStateException("login required before calling " + api);
        }
        Response<JsonObject> response;
        try {
            response = createCall(serviceClass, null, api, body).execute();
        } catch (IOException e) {
            throw new RuntimeException(api + ": " + e, e);
        }
        if (!response.isSuccessful()) {
            throw new RuntimeException(api + ": HTTP " + response.code());
        }
        try {
            return parseResult(response.body(), isList, type);
        } catch (Exception e) {
            throw new RuntimeException(api + ": bad result: " + e, e);
        }
    }

    /** 解析服务返回的 {"d": 结果}；isList 时结果为 type 的列表 */
    static Object parseResult(JsonObject body, boolean isList, Class type) throws Exception {
        JsonElement d = body == null ? null : body.has("d") ? body.get("d") : body;
        if (d == null || d.isJsonNull()) {
            return null;
        }
        if (type == null) {
            type = JsonElement.class;
        }
        if (type == String.class || type == CharSequence.class || type == Object.class) {
            return d.isJsonPrimitive() ? d.getAsString() : d.toString();
        }
        JsonElement element = d;
        if (d.isJsonPrimitive() && d.getAsJsonPrimitive().isString()) {
            String text = d.getAsString();
            if (TextUtils.isEmpty(text)) {
                return null;
            }
            JsonElement parsed = parseJson(text);
            if (parsed != null && !parsed.isJsonPrimitive()) {
                element = parsed;
            }
        }
        if (type == JSONObject.class) {
            return new JSONObject(element.toString());
        }
        if (type == JSONArray.class) {
            return new JSONArray(element.toString());
        }
        if (isList) {
            List<Object> list = new ArrayList<>();
            if (element.isJsonArray()) {
                for (JsonElement item : element.getAsJsonArray()) {
                    list.add(convert(item, type));
                }
            } else {
                list.add(convert(element, type));
            }
            return list;
        }
        return convert(element, type);
    }

    private static Object convert(JsonElement element, Class type) {
        if (JsonElement.class.isAssignableFrom(type)) {
            return type.isInstance(element) ? element : null;
        }
        if (type == String.class) {
            return element.isJsonPrimitive() ? element.getAsString() : element.toString();
        }
        return gson.fromJson(element, type);
    }

    private static JsonElement parseJson(String text) {
        try {
            JsonReader reader = new JsonReader(new StringReader(text));
            reader.setLenient(true);
            return new JsonParser().parse(reader);
        } catch (Exception e) {
            return null;
        }
    }

    private static java.util.Date parseDate(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()) {
            return new java.util.Date(json.getAsLong());
        }
        String text = json.getAsString();
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Matcher matcher = DOTNET_DATE.matcher(text);
        if (matcher.find()) {
            return new java.util.Date(Long.parseLong(matcher.group(1)));
        }
        try {
            return VellezaConfig.UtcSimpleDateFormat.get().parse(text.replace('T', ' '));
        } catch (Exception e) {
            throw new JsonParseException("bad date: " + text, e);
        }
    }

    private static Class serviceFor(String api, Class service) {
        if (service != null && service.isInterface()) {
            return service;
        }
        return Api.isRobotService(api) ? RobotService.class : GpsService.class;
    }

    /** 机器人服务的接口（Api 中的）除了登录注册等，需在登录后调用 */
    private static boolean isCallAllowed(String api, Class serviceClass) {
        if (serviceClass == IdaddyService.class || !isApiName(api)) {
            return true;
        }
        return !Api.checkIfNeedLoginBeforeCallThisApi(api) || VellezaConfig.isUserLoggedIn();
    }

    private static boolean isApiName(String api) {
        for (Api value : Api.values()) {
            if (value.name().equals(api)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private Call<JsonObject> createCall(Class serviceClass, OkHttpClient client, String api, String body) {
        Object service = service(serviceClass, client);
        if (service instanceof IdaddyService) {
            return ((IdaddyService) service).invoke(api, toFieldMap(body));
        }
        RequestBody requestBody = RequestBody.create(JSON, toJsonText(body));
        if (service instanceof RobotService) {
            return ((RobotService) service).invoke(api, requestBody);
        }
        if (service instanceof GpsMqttService) {
            return ((GpsMqttService) service).invoke(api, requestBody);
        }
        if (service instanceof GpsService) {
            return ((GpsService) service).invoke(api, requestBody);
        }
        throw new IllegalArgumentException("not a service: " + serviceClass);
    }

    private synchronized Object service(Class serviceClass, OkHttpClient client) {
        if (client == null) {
            Object service = defaultServices.get(serviceClass);
            if (service == null) {
                service = retrofit(serviceClass, defaultClient).create(serviceClass);
                defaultServices.put(serviceClass, service);
            }
            return service;
        }
        return retrofit(serviceClass, client.newBuilder().addInterceptor(serverAddressInterceptor).build()).create(serviceClass);
    }

    private static Retrofit retrofit(Class serviceClass, OkHttpClient client) {
        String baseUrl;
        if (serviceClass == RobotService.class) {
            baseUrl = RobotService.BaseUrl;
        } else if (serviceClass == IdaddyService.class) {
            baseUrl = IdaddyService.BaseUrl;
        } else if (serviceClass == GpsMqttService.class) {
            baseUrl = GpsMqttService.BaseUrl;
        } else {
            baseUrl = GpsService.BaseUrl;
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(new JsonConverterFactory())
                .build();
    }

    /** 接口参数：单引号等宽松写法的 JSON 规范化，不是 JSON 时原样发送 */
    private static String toJsonText(String body) {
        if (TextUtils.isEmpty(body)) {
            return "{}";
        }
        JsonElement element = parseJson(body);
        return element == null || element.isJsonPrimitive() ? body : element.toString();
    }

    private static Map<String, Object> toFieldMap(String body) {
        Map<String, Object> fields = new LinkedHashMap<>();
        JsonElement element = TextUtils.isEmpty(body) ? null : parseJson(body);
        if (element != null && element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                fields.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
        return fields;
    }

    /** 服务接口返回 JsonObject/JsonElement */
    private static class JsonConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            if (!(type instanceof Class) || !JsonElement.class.isAssignableFrom((Class<?>) type)) {
                return null;
            }
            final Class<?> elementType = (Class<?>) type;
            return new Converter<ResponseBody, JsonElement>() {
                @Override
                public JsonElement convert(ResponseBody value) throws IOException {
                    try {
                        JsonReader reader = new JsonReader(value.charStream());
                        reader.setLenient(true);
                        JsonElement element = new JsonParser().parse(reader);
                        if (!elementType.isInstance(element)) {
                            throw new IOException("not a " + elementType.getSimpleName() + ": " + element);
                        }
                        return element;
                    } catch (JsonParseException e) {
                        throw new IOException(e);
                    } finally {
                        value.close();
                    }
                }
            };
        }
    }
}
