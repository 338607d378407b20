/*
 * Publish-subscribe bus keyed by class: subscribers register per class, and publish calls each
 * subscriber in the set for the event's runtime class. Delivery is synchronous when publish is
 * called on the main thread and posted to it otherwise.
 */
package com.velratia.earjoy.utils.notification;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/** In-app events by class: published from any thread, delivered on the main thread. */
public class NotificationCenter {
    private static final NotificationCenter instance = new NotificationCenter();
    private final Map<Class<?>, Set<Subscriber<?>>> subscribers = new ConcurrentHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static NotificationCenter defaultCenter() {
        return instance;
    }

    public <T> void subscriber(Class<T> type, Subscriber<T> subscriber) {
        subscribers.computeIfAbsent(type, t -> new CopyOnWriteArraySet<>()).add(subscriber);
    }

    public <T> void unsubscribe(Class<T> type, Subscriber<T> subscriber) {
        Set<Subscriber<?>> set = subscribers.get(type);
        if (set != null) {
            set.remove(subscriber);
        }
    }

    @SuppressWarnings("unchecked")
    public void publish(Object event) {
        Runnable deliver = () -> {
            // Lookup uses the exact class, so a subscriber to a supertype or interface gets no
            // subclass events; the set is read when delivery runs, so a posted event reaches
            // whoever is subscribed then.
            Set<Subscriber<?>> set = subscribers.get(event.getClass());
            if (set != null) {
                for (Subscriber<?> s : set) {
                    ((Subscriber<Object>) s).onEvent(event);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
        } else {
            main.post(deliver);
        }
    }
}
