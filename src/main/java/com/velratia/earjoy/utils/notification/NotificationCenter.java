package com.velratia.earjoy.utils.notification;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** App-wide events: each published object reaches the subscribers of its class on the main thread. */
public class NotificationCenter {
    private static final NotificationCenter defaultCenter = new NotificationCenter();
    private final Map<Class<?>, List<Subscriber<?>>> subscribers = new ConcurrentHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static NotificationCenter defaultCenter() {
        return defaultCenter;
    }

    public <T> void subscriber(Class<T> type, Subscriber<T> subscriber) {
        subscribers.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>()).add(subscriber);
    }

    public <T> void unsubscribe(Class<T> type, Subscriber<T> subscriber) {
        List<Subscriber<?>> list = subscribers.get(type);
        if (list != null) {
            list.remove(subscriber);
        }
    }

    @SuppressWarnings("unchecked")
    public void publish(Object event) {
        main.post(() -> {
            List<Subscriber<?>> list = subscribers.get(event.getClass());
            if (list != null) {
                for (Subscriber<?> subscriber : list) {
                    ((Subscriber<Object>) subscriber).onEvent(event);
                }
            }
        });
    }
}
