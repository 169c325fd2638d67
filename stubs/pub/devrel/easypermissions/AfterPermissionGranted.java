/*
 * Stand-in for EasyPermissions' @AfterPermissionGranted (pub.devrel:easypermissions 1.x, not served).
 * EasyPermissions.onRequestPermissionsResult() calls the receiver's method marked with the request
 * code once all permissions of that request are granted.
 */
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    int value();
}
