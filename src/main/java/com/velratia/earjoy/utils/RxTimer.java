/*
 * An RxTimer holds at most one subscription. interval first disposes the previous one, and cancel
 * may be called any number of times.
 */
package com.velratia.earjoy.utils;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/** A repeating timer on the main thread; starting it again replaces the running one. */
public class RxTimer {
    public interface RxAction {
        void action(long number);
    }

    private Disposable disposable;

    public void interval(long delayMs, long periodMs, RxAction action) {
        cancel();
        // The action gets the tick count from 0, first after delayMs and then every periodMs.
        disposable = Observable.interval(delayMs, periodMs, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(action::action);
    }

    public void cancel() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }
}
