// Stand-in for PermissionsDispatcher's grantable request (permissions.dispatcher.GrantableRequest);
// the library is not served. grant() runs the guarded call once the permission is given.
package permissions.dispatcher;

public interface GrantableRequest extends PermissionRequest {
    void grant();
}
