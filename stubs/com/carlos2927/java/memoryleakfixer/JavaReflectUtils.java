/*
 * Stand-in for JavaMemoryLeakFixer's JavaReflectUtils (not served): finds a declared field in a
 * class or its superclasses and makes it accessible.
 */
package com.carlos2927.java.memoryleakfixer;

import java.lang.reflect.Field;

public class JavaReflectUtils {

    public static Field getField(Class<?> clazz, String name) throws NoSuchFieldException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
