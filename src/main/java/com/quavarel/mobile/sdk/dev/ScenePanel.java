/*
 * Models a scene panel with three keys, each tied to a numbered relation slot of the RelateDevice
 * base. The getters and setters for keys 1 to 3 forward to getRelationAt and setRelation with that
 * number. A key can only target services, and the only services offered are the scenes held by
 * SceneDataCenter; asking for relatable devices throws.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.relation.RelationTarget;
import com.quavarel.mobile.sdk.scene.Scene;
import com.quavarel.mobile.sdk.scene.SceneDataCenter;
import com.quavarel.mobile.sdk.scene.Service;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：情景面板<p>
 */
public class ScenePanel extends RelateDevice {

    private static final long serialVersionUID = 1L;

    public ScenePanel() {
        this.setType(DeviceType.SCENE_PANEL);
    }

    /**
     * 得到按钮1关联
     */
    public RelationTarget getKey1Relation() {
        return getRelationAt(1);
    }

    /**
     * 得到按钮2关联
     */
    public RelationTarget getKey2Relation() {
        return getRelationAt(2);
    }

    /**
     * 得到按钮3关联
     */
    public RelationTarget getKey3Relation() {
        return getRelationAt(3);
    }

    /**
     * 设置按钮1关联
     */
    public void setKey1Relation(RelationTarget target, StatusCallback callback) {
        setRelation(1, target, callback);
    }

    /**
     * 设置按钮2关联
     */
    public void setKey2Relation(RelationTarget target, StatusCallback callback) {
        setRelation(2, target, callback);
    }

    /**
     * 设置按钮3关联
     */
    public void setKey3Relation(RelationTarget target, StatusCallback callback) {
        setRelation(3, target, callback);
    }

    @Override
    public List<Device> getAvailableRelateDevList() {
        // Callers that build a device picker must not call this on a scene panel, because it
        // always throws instead of returning an empty list.
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Service> getAvailableRelateServiceList() {
        List<Service> list = new ArrayList<>();

        // 情景
        List<Scene> scenes = SceneDataCenter.getScenes();
        // An empty scene list leaves the result empty, so a panel with no scenes offers nothing to
        // bind.
        if (!scenes.isEmpty()) {
            list.addAll(scenes);
        }

        return list;
    }

}
