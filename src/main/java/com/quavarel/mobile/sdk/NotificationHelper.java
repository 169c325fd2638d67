/*
 * Maps notification actions to notification ids and forwards notification requests by reflection
 * to a static sendCyNotification method that the host application supplies.
 */
package com.quavarel.mobile.sdk;

import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class NotificationHelper {
    /**
     * Returns -1 for any action outside the four listed. For a listed action, it adds the action's
     * hash to the package name's hash and takes the absolute value, so the same action gets
     * different ids in different apps. For example, a package hash of 10 and an action hash of -25
     * give abs(-15) = 15.
     */
    public static int getNotificationId(Context context, String action){
        int appHash = context.getPackageName().hashCode();
        int id;
        switch (action) {
            case "com.quavarel.mobile.Action_Common_Message":
            case "com.quavarel.mobile.Action_SOS_Message":
            case "com.quavarel.mobile.Action_Security_Message":
            case "com.quavarel.mobile.Action_NewDevice_Message":
                id = action.hashCode();
                break;
            default:
                id = -1;
        }
        if(id != -1){
            return  Math.abs(appHash + id);
        }
        return id;
    }

    /**
     * Once resolved, the method is cached across calls. If neither class declares a suitable
     * static method, the field stays null and the lookup is retried on the next call.
     */
    private static Method sendNotificationMethod;

    /**
     * 通过反射调用应用中的静态方法 sendCyNotification（在Application类或其Kt类中查找）。
     * @param action see {@link com.quavarel.mobile.sdk.NotificationHelper#getNotificationId(Context, String)}
     */
    public static void sendNotification(Context context, String action, String title, String text, Bundle... extras){
        if(context == null){
            return;
        }
        // The lookup starts from the concrete class of the application object that
        // getApplicationContext returns.
        Class appClass = context.getApplicationContext()
                .getClass();

        if(sendNotificationMethod == null){
            try {
                sendNotificationMethod = appClass.getDeclaredMethod("sendCyNotification",
                        Context.class, String.class, String.class, String.class, Bundle.class);
                sendNotificationMethod.setAccessible(true);
                // A non-static match is discarded because the method is invoked below with a null
                // receiver.
                if(!Modifier.isStatic(sendNotificationMethod.getModifiers())){
                    sendNotificationMethod = null;
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }finally {
                // Because this is a finally block, the fallback runs both after
                // NoSuchMethodException and after a non-static match was discarded. It looks in
                // the class named after the application class plus Kt, where Kotlin compiles
                // top-level functions of a source file with that name.
                if(sendNotificationMethod == null){
                    try {
                        sendNotificationMethod = Class.forName(appClass.getName()+ "Kt")
                        .getDeclaredMethod("sendCyNotification",
                                Context.class, String.class, String.class, String.class, Bundle.class);
                        sendNotificationMethod.setAccessible(true);
                        if(!Modifier.isStatic(sendNotificationMethod.getModifiers())){
                            sendNotificationMethod = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if(sendNotificationMethod != null){
            try {
                // Only the first extras bundle is passed on; with no extras, the method receives
                // null. Exceptions thrown inside sendCyNotification arrive as
                // InvocationTargetException and are only printed.
                sendNotificationMethod.invoke(null, context,action, title, text,extras != null && extras.length > 0 ? extras[0] : null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
}
