// Stand-in for the robot cloud (a server that commands the robots): the ASMX services the app calls
// (RobotService.asmx, mobileservice.asmx, GetMQTTData.asmx; file uploads to /Server/<api>) on 127.0.0.1, each answered by the area that
// knows the API, from the data that area holds. Replies are {"d": result}, as ApiClient reads them.
package com.velleza.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class RobotCloud {

    private static final String HOST = "127.0.0.1";

    /** The seeded account (login name, phone, password) and the robot bound to it. */
    public static final String LOGIN_NAME = "13800000001";
    public static final String PASSWORD = "123456";
    public static final String ROBOT_SERIAL = "MD000001";

    /** A part of the cloud's API: the result of an API it knows (a string, number, boolean or JSON), null for the others. */
    public interface Area {
        Object serve(String service, String api, JSONObject params) throws Exception;
    }

    private final List<Area> areas = new CopyOnWriteArrayList<Area>();
    private HttpServer http;
    private ExecutorService pool;

    public void add(Area area) {
        areas.add(area);
    }

    public synchronized void start() throws IOException {
        pool = Executors.newCachedThreadPool();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.setExecutor(pool);
        http.start();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
        }
    }

    /** "http://127.0.0.1:port", for the app's ServerAddress setting. */
    public String getAddress() {
        return "http://" + HOST + ":" + http.getAddress().getPort();
    }

    private void serve(HttpExchange exchange) throws IOException {
        // path: /server/<Service>.asmx/<api>
        String[] parts = exchange.getRequestURI().getPath().split("/");
        int status = 404;
        String reply = "{\"Message\":\"unknown api\"}";
        // or /Server/<api> for a file upload (multipart form: its fields, a file as Base64)
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        boolean upload = parts.length >= 2 && parts[parts.length - 2].equals("Server")
                && contentType != null && contentType.startsWith("multipart/form-data");
        if (parts.length >= 2 && (parts[parts.length - 2].endsWith(".asmx") || upload)) {
            String service = upload ? "Server" : parts[parts.length - 2].substring(0, parts[parts.length - 2].length() - ".asmx".length());
            String api = parts[parts.length - 1];
            try {
                String body = upload ? "" : read(exchange.getRequestBody()).trim();
                JSONObject params = upload ? form(exchange.getRequestBody(), contentType)
                        : body.isEmpty() ? new JSONObject() : new JSONObject(body);
                for (Area area : areas) {
                    Object result = area.serve(service, api, params);
                    if (result != null) {
                        status = 200;
                        reply = new JSONObject().put("d", result).toString();
                        break;
                    }
                }
            } catch (Exception e) {
                status = 500;
                reply = "{\"Message\":" + JSONObject.quote(String.valueOf(e)) + "}";
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The fields of a multipart form; a file's content Base64-encoded. */
    private static JSONObject form(InputStream in, String contentType) throws Exception {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        String body = new String(readBytes(in), StandardCharsets.ISO_8859_1);
        JSONObject fields = new JSONObject();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String headers = part.substring(0, end);
            String value = part.substring(end + 4, part.length() - 2); // without the line end before the boundary
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
                fields.put(name.group(1), headers.contains("filename=") ? java.util.Base64.getEncoder().encodeToString(bytes)
                        : new String(bytes, StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String read(InputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
