// Stand-in for Icepick's field annotation (icepick.State); the library is not served. The
// X$$Icepick classes that save and restore the annotated fields are already in the sources.
package icepick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface State {
    /** A custom Bundler for the field's type; Bundler itself means none. */
    Class<? extends Bundler> value() default Bundler.class;
}
