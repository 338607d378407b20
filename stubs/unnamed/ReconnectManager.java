// Jieli SDK stand-in (stubs/): tells whether a reconnect to a remembered device is under way.
package unnamed;

public class ReconnectManager {
    private static final ReconnectManager instance = new ReconnectManager();

    public static ReconnectManager getInstance() {
        return instance;
    }

    public boolean isReconnecting() {
        return DeviceConnectionManager.getInstance().isReconnecting();
    }
}
