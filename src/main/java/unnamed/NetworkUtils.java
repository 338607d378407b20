/*
 * Checks connectivity through ConnectivityManager and watches CONNECTIVITY_ACTION broadcasts with
 * its own receiver. registerNetworkReceiver records the current state first. The receiver then
 * compares each broadcast's result with that stored flag and calls the listener only when the
 * state changes. Calls must come in pairs: unregistering without an earlier register throws
 * IllegalArgumentException.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Tells whether a network is connected, and a listener when it comes or goes. */
public class NetworkUtils {
    public interface NetworkStateListener {
        void onNetworkConnected();

        void onNetworkDisconnected();
    }

    private final Context context;
    private NetworkStateListener listener;
    private boolean connected;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // The intent itself is not read; the state is queried again, so repeated broadcasts
            // with no change are ignored.
            boolean now = isNetworkAvailable(context);
            if (now != connected) {
                connected = now;
                if (listener != null) {
                    if (now) {
                        listener.onNetworkConnected();
                    } else {
                        listener.onNetworkDisconnected();
                    }
                }
            }
        }
    };

    public NetworkUtils(Context context) {
        // The application context is kept, so the registered receiver holds no activity.
        this.context = context.getApplicationContext();
    }

    /** Whether a network is connected. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no default network, and that counts as not
        // connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void setNetworkStateListener(NetworkStateListener listener) {
        this.listener = listener;
    }

    public void registerNetworkReceiver() {
        // Setting the flag here means a broadcast that reports the same state as at registration
        // does not call the listener.
        connected = isNetworkAvailable(context);
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregisterNetworkReceiver() {
        context.unregisterReceiver(receiver);
    }
}
