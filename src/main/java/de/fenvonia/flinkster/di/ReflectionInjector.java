package de.fenvonia.flinkster.di;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Helper class to implement injection using reflection.
 *
 * @param <T> Type of the component to use.
 */
public final class ReflectionInjector<T> {
    /**
     * Shared by all instances and keyed by component interface, so each class is scanned only once
     * per process.
     */
    private static final ConcurrentHashMap<Class<?>, HashMap<Class<?>, Method>> cache = new ConcurrentHashMap<>();
    private final HashMap<Class<?>, Method> methods;
    private final Class<T> componentClass;
    private final T component;

    /**
     * Create a new ReflectionInjector using the given component. The method firstly collects all available methods
     * to inject if not collected until now. Methods are collected by using {@link Class#getMethods()} and using cache to ensure
     * this is done only once.
     *
     * @param componentClass Interface class of the component.
     * @param component      Dagger component class the inject() methods should be called on.
     */
    public ReflectionInjector(Class<T> componentClass, T component) {
        this.componentClass = componentClass;
        this.component = component;
        methods = getMethods(componentClass);
    }

    /**
     * Get all methods with only one argument found in the specified class, keyed by their parameter type.
     * On the first time it will extract the methods and store them in an internal cache.
     *
     * @return Map of all found methods.
     */
    private static HashMap<Class<?>, Method> getMethods(final Class clazz) {
        HashMap<Class<?>, Method> methods = cache.get(clazz);
        if (methods == null) {
            // The lock is taken only on a miss. The second lookup inside stops two threads from
            // both scanning and replacing each other's map.
            synchronized (cache) {
                methods = cache.get(clazz);
                if (methods == null) {
                    methods = new HashMap<>();
                    // Includes inherited public methods, so equals(Object) lands under
                    // Object.class. Method order is unspecified, so if two methods share a
                    // parameter type, which one is kept is arbitrary.
                    for (final Method method : clazz.getMethods()) {
                        Class<?>[] paramTypes = method.getParameterTypes();
                        if (paramTypes.length == 1) {
                            methods.put(paramTypes[0], method);
                        }
                    }
                    // The map is stored only after it is fully filled, so readers outside the lock
                    // never see a partial map.
                    cache.put(clazz, methods);
                }
            }
        }
        return methods;
    }
}
