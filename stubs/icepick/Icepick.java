// Stand-in for Icepick's entry point (icepick.Icepick); the library is not served. It finds the
// generated <TargetClass>$$Icepick injector by reflection, walking up the superclasses when the
// target's own class has none, and lets it save or restore the @State fields.
package icepick;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class Icepick {

    private static final String SUFFIX = "$$Icepick";
    private static final Injector.Object<Object> NO_STATE = new Injector.Object<>();
    private static final Map<Class<?>, Injector.Object<Object>> INJECTORS = new HashMap<>();

    private Icepick() {
    }

    public static <T> void saveInstanceState(T target, Bundle state) {
        injectorFor(target.getClass()).save(target, state);
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
        injectorFor(target.getClass()).restore(target, state);
    }

    @SuppressWarnings("unchecked")
    private static synchronized Injector.Object<Object> injectorFor(Class<?> targetClass) {
        Injector.Object<Object> injector = INJECTORS.get(targetClass);
        if (injector != null) {
            return injector;
        }
        String name = targetClass.getName();
        if (name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.")) {
            injector = NO_STATE;
        } else {
            try {
                Class<?> injectorClass = Class.forName(name + SUFFIX, true, targetClass.getClassLoader());
                injector = (Injector.Object<Object>) injectorClass.getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                Class<?> superclass = targetClass.getSuperclass();
                injector = superclass == null ? NO_STATE : injectorFor(superclass);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Unable to create " + name + SUFFIX, e);
            }
        }
        INJECTORS.put(targetClass, injector);
        return injector;
    }
}
