/*
 * Relation target for a scene; getId and getSceneId both return the scene id passed to the
 * constructor.
 */
package com.quavarel.mobile.sdk.relation;

public class SceneTarget extends RelationTarget {
	private String sceneId;

	public SceneTarget(String sceneId) {
		this.sceneId = sceneId;
	}

	public String getSceneId() {
		return sceneId;
	}

	@Override
	public String getId() {
		return sceneId;
	}
}
