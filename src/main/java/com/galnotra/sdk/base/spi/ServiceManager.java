/*
 * Lazily creates and caches one instance per class under a single lock, so concurrent first calls
 * still share one instance.
 */
package com.galnotra.sdk.base.spi;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one instance per service class, made on first use with its no-arg constructor.
 */
public class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();

    private final Map<Class<?>, Object> services = new HashMap<>();

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    public synchronized <T> T get(Class<T> cls) {
        Object service = services.get(cls);
        if (service == null) {
            try {
                service = cls.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                // A class without a usable no-arg constructor, or one whose constructor throws,
                // gives null and is not cached, so the next call tries again.
                return null;
            }
            services.put(cls, service);
        }
        return cls.cast(service);
    }
}
