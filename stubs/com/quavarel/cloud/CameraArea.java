// The home's Lejia cloud cameras in the cloud stand-in (svc_9an_camera4.php qry.camera_list / add.camera /
// edit.camera / del.camera: id, camera_name, user_name, password), with one camera (LJ0001) to start with.
package com.quavarel.cloud;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CameraArea implements SmartHomeCloud.Area {

    private final List<JSONObject> cameras = new CopyOnWriteArrayList<JSONObject>();

    CameraArea() {
        try {
            cameras.add(new JSONObject().put("id", "LJ0001").put("camera_name", "Door camera")
                    .put("user_name", "admin").put("password", "888888"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public JSONObject serve(String event, SmartHomeCloud.User user, Map<String, String> query, JSONObject body)
            throws JSONException {
        if (event.equals("svc_9an_camera4.php qry.camera_list")) {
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
