// Stand-in for the PermissionsDispatcher annotation permissions.dispatcher.NeedsPermission; the library is not
// served. Its generated dispatcher (XPermissionsDispatcher) is already in the sources.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface NeedsPermission {
    /**
     * The library's annotation also has maxSdkVersion.
     */
    String[] value();
}
