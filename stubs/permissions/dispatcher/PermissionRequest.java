/*
 * Stand-in for PermissionsDispatcher's PermissionRequest (com.github.hotchemi:permissionsdispatcher 3.x,
 * not served): the library's two members, which the app's rationale callback implements.
 */
package permissions.dispatcher;

public interface PermissionRequest {

    void proceed();

    void cancel();
}
