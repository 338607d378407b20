package com.velratia.earjoy.utils.notification;

/** Receives the events of one type published to the NotificationCenter. */
public interface Subscriber<T> {
    /**
     * Called on the main thread, once per published event of exactly type T.
     */
    void onEvent(T event);
}
