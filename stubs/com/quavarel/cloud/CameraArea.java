// The home's Lejia cloud cameras in the cloud stand-in (svc_9an_camera4.php qry.camera_list / add.camera /
// edit.camera / del.camera: id, camera_name, user_name, password), with one camera (LJ0001) to start with; the home's
// cameras of vendor apps (camera_manage.php qry.camera: name, pack_name, class_name, url, jump_browser) and the log-in
// those apps are handed (svc_camera.php login.camera, before a session: a member's mobile and password, a secretKey).
package com.quavarel.cloud;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CameraArea implements SmartHomeCloud.Area {

    private final SmartHomeCloud cloud;
    private final List<JSONObject> cameras = new CopyOnWriteArrayList<JSONObject>();
    private final JSONArray vendorCameras = new JSONArray();

    CameraArea(SmartHomeCloud cloud) {
        this.cloud = cloud;
        try {
            cameras.add(new JSONObject().put("id", "LJ0001").put("camera_name", "Door camera")
                    .put("user_name", "admin").put("password", "888888"));
            vendorCameras.put(vendorCamera("Yard camera", "com.quavarel.yardcam"));
            vendorCameras.put(vendorCamera("Baby camera", "com.quavarel.babycam"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject vendorCamera(String name, String pkg) throws JSONException {
        return new JSONObject().put("name", name).put("pack_name", pkg).put("class_name", pkg + ".CameraActivity")
                .put("url", "http://127.0.0.1/apps/" + pkg + ".apk").put("jump_browser", 0);
    }

    @Override
    public JSONObject serve(String event, SmartHomeCloud.User user, Map<String, String> query, JSONObject body)
            throws JSONException {
        if (event.equals("svc_camera.php login.camera")) {
            SmartHomeCloud.User member = body == null ? null : cloud.user(body.optString("mobile"));
            if (member == null || !member.passwordMd5.equals(body.optString("passwd"))) {
                return SmartHomeCloud.result(4, "wrong mobile or password");
            }
            return SmartHomeCloud.result(0, "ok").put("secretKey", UUID.randomUUID().toString().replace("-", ""));
        } else if (event.equals("camera_manage.php qry.camera")) {
            return SmartHomeCloud.result(0, "ok").put("cam_list", vendorCameras);
        } else if (event.equals("svc_9an_camera4.php qry.camera_list")) {
            return SmartHomeCloud.result(0, "ok").put("camera_list", new JSONArray(cameras));
        } else if (!event.startsWith("svc_9an_camera4.php ")) {
            return null;
        } else if (body == null || body.optString("id").isEmpty()) {
            return SmartHomeCloud.result(400, "bad request");
        }
        JSONObject camera = null;
        for (JSONObject kept : cameras) {
            if (kept.getString("id").equals(body.getString("id"))) {
                camera = kept;
            }
        }
        if (event.equals("svc_9an_camera4.php add.camera")) {
            cameras.remove(camera);
            cameras.add(new JSONObject().put("id", body.getString("id"))
                    .put("camera_name", body.optString("camera_name")).put("user_name", body.optString("user_name"))
                    .put("password", body.optString("password")));
            return SmartHomeCloud.result(0, "ok");
        } else if (camera == null) {
            return SmartHomeCloud.result(404, "unknown camera");
        } else if (event.equals("svc_9an_camera4.php edit.camera")) {
            camera.put("camera_name", body.optString("camera_name")).put("user_name", body.optString("user_name"))
                    .put("password", body.optString("password"));
            return SmartHomeCloud.result(0, "ok");
        } else if (event.equals("svc_9an_camera4.php del.camera")) {
            cameras.remove(camera);
            return SmartHomeCloud.result(0, "ok");
        }
        return null;
    }

    @Override
    public JSONObject command(SmartHomeCloud.Home home, SmartHomeCloud.Dev dev, JSONObject cmd) {
        return null;
    }
}
