package unnamed;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/** Observer of one network call; subclasses take what they need. */
public abstract class BaseObserver<T> implements Observer<T> {
    /**
     * Empty defaults let subclasses override only what they need. One that leaves onError alone
     * ignores failures.
     */
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
