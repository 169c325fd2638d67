/*
 * Stand-in for JavaMemoryLeakFixer's ThirdPartySDKStaticFieldReleaseHelper (not served): releases
 * the static object references an SDK class keeps (non-final static fields of reference type).
 */
package com.carlos2927.java.memoryleakfixer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ThirdPartySDKStaticFieldReleaseHelper {

    public static void releaseWatchedClassStaticFields(Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                try {
                    field.setAccessible(true);
                    field.set(null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void releaseWatchedClassStaticFields(String className) {
        try {
            releaseWatchedClassStaticFields(Class.forName(className));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
