package com.vivo.uplog;

import android.os.IInterface;

import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/** A platform service (its binder interface) whose calls the test answers; unanswered calls give 0, false or null. */
final class FakeService<T extends IInterface> {

    private final Class<T> type;
    private final Map<String, Function<Object[], Object>> answers = new HashMap<>();

    FakeService(Class<T> type) {
        this.type = type;
    }

    FakeService<T> answer(String method, Function<Object[], Object> answer) {
        answers.put(method, answer);
        return this;
    }

    T build() {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            Function<Object[], Object> answer = answers.get(method.getName());
            if (answer != null) {
                return answer.apply(args);
            }
            switch (method.getName()) {
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                case "toString":
                    return "fake " + type.getSimpleName();
                default:
                    break;
            }
            Class<?> result = method.getReturnType();
            if (result == boolean.class) {
                return false;
            }
            if (result == int.class || result == long.class || result == short.class || result == byte.class) {
                return result == long.class ? (Object) 0L : (Object) 0;
            }
            if (result == float.class || result == double.class) {
                return result == float.class ? (Object) 0f : (Object) 0d;
            }
            return null;
        }));
    }

    /** Registers the service under its name in the service manager (before the app first asks for it). */
    T register(String name) {
        T service = build();
        ShadowServiceManager.addBinderService(name, type, service);
        return service;
    }
}
