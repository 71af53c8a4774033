package com.sankuai.xm.base.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the SDK's services: one instance per service class. Registries add implementations;
 * a service asked for before any registry names it is made from its own class when that class is concrete.
 */
public class ServiceManager {
    private static final Map<Class<?>, Object> sServices = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Class<?>> sImpls = new ConcurrentHashMap<>();

    public static void register(AbstractServiceRegistry registry) {
        if (registry != null) {
            registry.registerServices();
        }
    }

    public static <T> void registerService(Class<T> service, Class<? extends T> impl) {
        sImpls.put(service, impl);
        sServices.remove(service);
    }

    public static <T> void registerService(Class<T> service, T instance) {
        sServices.put(service, instance);
    }

    /**
     * The service's instance, or null when no implementation of it is known.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> service) {
        Object obj = sServices.get(service);
        if (obj != null) {
            return (T) obj;
        }
        synchronized (sServices) {
            obj = sServices.get(service);
            if (obj == null) {
                Class<?> impl = sImpls.get(service);
                if (impl == null && !service.isInterface() && !java.lang.reflect.Modifier.isAbstract(service.getModifiers())) {
                    impl = service;
                }
                if (impl == null) {
                    return null;
                }
                try {
                    java.lang.reflect.Constructor<?> c = impl.getDeclaredConstructor();
                    c.setAccessible(true);
                    obj = c.newInstance();
                } catch (Exception e) {
                    com.sankuai.xm.log.LogUtil.e(e);
                    return null;
                }
                sServices.put(service, obj);
            }
        }
        return (T) obj;
    }
}
