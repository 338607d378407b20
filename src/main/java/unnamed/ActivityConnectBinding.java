/*
 * Wraps the generated binding of the connect layout and exposes each of its four views under
 * several names, so screens written against different field names share one layout.
 */
package unnamed;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.velratia.earjoy.widget.NetImageView;
import com.velratia.earjoy.widget.TitleBar;

/**
 * Binding of layout connect_screen.xml for the connect screens (JL, reconnect, LX), each of which
 * names the same four views its own way.
 */
public final class ActivityConnectBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TitleBar titleBar;
    public final NetImageView ivDevice, deviceImage;
    public final TextView tvCurrentDevice, tvCurDevice, deviceNameText;
    public final TextView tvConnectStatus, tvConnectState, statusText;

    private ActivityConnectBinding(ConnectScreenBinding views) {
        rootView = views.getRoot();
        titleBar = views.titleBar;
        // The aliases hold the same object: text set through tvCurDevice also shows on
        // deviceNameText.
        ivDevice = deviceImage = views.deviceImage;
        tvCurrentDevice = tvCurDevice = deviceNameText = views.deviceNameText;
        tvConnectStatus = tvConnectState = statusText = views.statusText;
    }

    /**
     * Inflates without a parent; the caller attaches the root, for example with setContentView.
     */
    public static ActivityConnectBinding inflate(LayoutInflater inflater) {
        return new ActivityConnectBinding(ConnectScreenBinding.inflate(inflater));
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
