package unnamed;

// LX SDK stand-in: the answer to a request; onTimeout when the earbuds do not answer.
public interface RequestCallback {
    void onComplete(boolean isSuccess);

    void onTimeout();
}
