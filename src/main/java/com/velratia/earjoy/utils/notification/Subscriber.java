package com.velratia.earjoy.utils.notification;

public interface Subscriber<T> {
    void onEvent(T event);
}
