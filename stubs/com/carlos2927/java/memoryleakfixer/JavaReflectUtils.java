/*
 * Stand-in for JavaMemoryLeakFixer's JavaReflectUtils (not served): finds a declared field or
 * method in a class or its superclasses and makes it accessible.
 */
package com.carlos2927.java.memoryleakfixer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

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

    /** The declared method, or null if neither the class nor a superclass declares it. */
    public static Method getMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return null;
    }
}
