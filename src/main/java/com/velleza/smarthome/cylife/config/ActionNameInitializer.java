/*
 * Makes the public static String fields of this class whose value starts with "ACTION_" unique to
 * the app by prepending the package name. For example, "ACTION_UNBOUND_HOST" becomes
 * "<package>.ACTION_UNBOUND_HOST". ELifeApplication calls it once SdkManager.init has run.
 */
package com.velleza.smarthome.cylife.config;

import com.quavarel.mobile.sdk.SdkManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ActionNameInitializer {
    /**解除绑定主机的Action名*/
    public static String unboundHostAction = "ACTION_UNBOUND_HOST";

    /**
     * 将所有以ACTION_开头的字符串加上前缀，包括包名
     */
    public static void prefixActionNames() {
        String prefix = SdkManager.getContext().getPackageName();
        try {
            for (Field field : ActionNameInitializer.class.getFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && field.getType() == String.class) {
                    String value = (String) field.get(null);
                    // A second run finds values that start with the package name instead, so the
                    // prefixes don't stack.
                    if (value != null && value.startsWith("ACTION_")) {
                        field.set(null, prefix + "." + value);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
