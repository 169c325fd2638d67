/*
 * Stand-in for PermissionsDispatcher's PermissionRequest (com.github.hotchemi:permissionsdispatcher 3.x,
 * not served). The app only implements it and passes it around; it calls none of its members
 * (upstream proceed()/cancel()), so it declares none.
 */
package permissions.dispatcher;

public interface PermissionRequest {
}
