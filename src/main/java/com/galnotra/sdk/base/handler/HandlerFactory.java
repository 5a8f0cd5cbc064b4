/*
 * Lazily creates and caches one instance per class in a synchronized map, so every caller of get
 * with the same class shares one handler.
 */
package com.galnotra.sdk.base.handler;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one handler per class, made on first use with its no-arg constructor.
 */
public class HandlerFactory {
    private static final Map<Class<?>, Object> HANDLERS = new HashMap<>();

    public static synchronized <T> T get(Class<T> cls) {
        Object handler = HANDLERS.get(cls);
        if (handler == null) {
            try {
                handler = cls.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                // Nothing is cached on failure, so the next call tries again; a private or missing
                // no-arg constructor ends up here.
                throw new IllegalArgumentException("cannot create " + cls.getName(), e);
            }
            HANDLERS.put(cls, handler);
        }
        return cls.cast(handler);
    }
}
