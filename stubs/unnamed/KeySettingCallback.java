package unnamed;

// LX SDK stand-in: the answer to a key setting (same shape as RequestCallback).
public interface KeySettingCallback extends RequestCallback {
}
