// Stand-in for PermissionsDispatcher's request handle (permissions.dispatcher.PermissionRequest);
// the library is not served. The rationale dialog calls proceed() to go on and ask.
package permissions.dispatcher;

/**
 * Lacks the library's cancel().
 */
public interface PermissionRequest {
    void proceed();
}
