// Stand-in for the children's audio content service (open.idaddy.cn/audio/v2, the app's IdaddyService): on 127.0.0.1
// it answers "list" (the sub-categories of the given categories, or the top ones, to a depth; the albums of the given categories,
// or all by plays for listtype hot_week) and "query" (albums with a page of their chapters) from the categories and
// albums it holds, as {"retcode":0,"audioinfos":{"cats":[...],"contents":[...]}}.
package cn.idaddy;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AudioContentService {

    /** An album: its chapters are {name, chapter_id, order_no}. */
    public static class Album {
        public final JSONObject info = new JSONObject();
        public final List<JSONObject> chapters = new ArrayList<JSONObject>();
        public long catId;
        public int plays;
    }

    /** Categories: {cat_id, cat_name, cat_parent, cat_icon_url}. */
    public final List<JSONObject> cats = new CopyOnWriteArrayList<JSONObject>();
    public final List<Album> albums = new CopyOnWriteArrayList<Album>();
    private HttpServer http;

    public AudioContentService() {
        try {
            cat(6707, "\u513f\u6b4c", 0);
            cat(6708, "\u6545\u4e8b", 0);
            cat(6711, "Fairy tales", 6708);
            album("a1", "Twinkle Twinkle", "Aunt Mei", 6707, 12);
            Album pigs = album("a2", "The Three Little Pigs", "Uncle Li", 6711, 30);
            for (int i = 1; i <= 3; i++) {
                pigs.chapters.add(new JSONObject().put("name", "Little Pig " + i).put("chapter_id", "a2-" + i).put("order_no", i));
            }
            pigs.info.put("has_chapter", 1).put("chapter_count", 3);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void cat(long id, String name, long parent) throws Exception {
        cats.add(new JSONObject().put("cat_id", id).put("cat_name", name).put("cat_parent", parent)
                .put("cat_icon_url", "http://img.idaddy.cn/None"));
    }

    private Album album(String id, String name, String performer, long catId, int plays) throws Exception {
        Album album = new Album();
        album.info.put("id", id).put("name", name).put("performer", performer).put("icon", "")
                .put("description", name + ", read by " + performer).put("price", 0).put("age_from", 2).put("age_to", 6)
                .put("has_chapter", 0).put("cat_ids", new JSONArray().put(catId));
        album.catId = catId;
        album.plays = plays;
        albums.add(album);
        return album;
    }

    public synchronized void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/audio/v2/", this::serve);
        http.start();
    }

    /** "http://127.0.0.1:port", for the app's IdaddyServerAddress setting. */
    public String getAddress() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String api = exchange.getRequestURI().getPath().substring("/audio/v2/".length());
        String reply;
        try {
            JSONObject form = form(read(exchange.getRequestBody()));
            int offset = form.optInt("offset", 0);
            int limit = form.optInt("limit", 20);
            JSONObject infos = new JSONObject();
            if ("list".equals(api)) {
                List<String> catIds = ids(form.optString("cat_ids", "[]"));
                JSONArray subCats = children(catIds.isEmpty() ? "0" : null, catIds, form.optInt("depth", 1));
                List<Album> found = new ArrayList<Album>();
                for (Album album : albums) {
                    if (catIds.contains(String.valueOf(album.catId)) || "hot_week".equals(form.optString("listtype"))) {
                        found.add(album);
                    }
                }
                found.sort(Comparator.comparingInt((Album album) -> -album.plays));
                JSONArray contents = new JSONArray();
                for (Album album : found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size()))) {
                    contents.put(new JSONObject(album.info.toString()));
                }
                infos.put("cats", page(subCats, offset, limit)).put("contents", contents);
            } else if ("query".equals(api)) {
                List<String> ids = ids(form.optString("content_ids", "[]"));
                JSONArray contents = new JSONArray();
                for (Album album : albums) {
                    if (ids.contains(album.info.getString("id"))) {
                        contents.put(new JSONObject(album.info.toString())
                                .put("chapters", page(new JSONArray(album.chapters), offset, limit)));
                    }
                }
                infos.put("contents", contents);
            } else {
                throw new IllegalArgumentException("unknown api " + api);
            }
            reply = new JSONObject().put("retcode", 0).put("audioinfos", infos).toString();
        } catch (Exception e) {
            reply = "{\"retcode\":1,\"retmsg\":" + JSONObject.quote(e.toString()) + "}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The categories under the parent (or under any of the ids), each with its own down to this depth. */
    private JSONArray children(String parent, List<String> ids, int depth) throws Exception {
        JSONArray children = new JSONArray();
        for (JSONObject cat : cats) {
            if (parent != null ? parent.equals(cat.optString("cat_parent")) : ids.contains(cat.optString("cat_parent"))) {
                JSONObject child = new JSONObject(cat.toString());
                if (depth > 1) {
                    child.put("cats", children(cat.optString("cat_id"), null, depth - 1));
                }
                children.put(child);
            }
        }
        return children;
    }

    private static JSONArray page(JSONArray all, int offset, int limit) {
        JSONArray page = new JSONArray();
        for (int i = offset; i < Math.min(offset + limit, all.length()); i++) {
            page.put(all.opt(i));
        }
        return page;
    }

    /** The non-empty ids of a JSON array field ("[6711]", "['']", "['a2']"). */
    private static List<String> ids(String field) throws Exception {
        List<String> ids = new ArrayList<String>();
        JSONArray array = new JSONArray(field);
        for (int i = 0; i < array.length(); i++) {
            if (!array.optString(i).isEmpty()) {
                ids.add(array.optString(i));
            }
        }
        return ids;
    }

    private static JSONObject form(String body) throws Exception {
        JSONObject form = new JSONObject();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
