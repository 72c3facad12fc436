package com.quatazo.sdk.core.event;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One shared instance per event class (made with its no-arg constructor); the event classes hold
 * the LiveData that screens observe.
 */
public class LiveDataBus {
    private static final Map<Class<?>, Object> EVENTS = new ConcurrentHashMap<>();

    public static <T> T of(Class<T> cls) {
        return cls.cast(EVENTS.computeIfAbsent(cls, key -> {
            try {
                return key.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("event class needs a no-arg constructor: " + key, e);
            }
        }));
    }
}
