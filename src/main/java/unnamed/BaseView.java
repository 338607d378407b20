package unnamed;

import androidx.lifecycle.Lifecycle;

import io.reactivex.disposables.Disposable;

/** Base of the MVP views: presenters hand their calls to the view, which disposes them with itself. */
public interface BaseView {
    void addNetDisposable(Disposable disposable);

    String getPageName();

    Lifecycle getViewLifecycle();

    default void loadFail() {
    }

    /** A call failed with this HTTP status (MainActivity refreshes the tokens on 401). */
    default void loadFail(int code) {
        // Forwarding lets a view that ignores the status implement only loadFail(). By default
        // both do nothing.
        loadFail();
    }
}
