/*
 * Returns a new empty list on each call; nothing is stored.
 */
package com.quavarel.mobile.sdk.scene;

import java.util.ArrayList;
import java.util.List;

public class ActionMgr {

    public static List<DevAction> getDevActions() {
        return new ArrayList<>();
    }
}
