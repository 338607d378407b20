package unnamed;

import android.bluetooth.BluetoothDevice;

import androidx.lifecycle.ViewModel;

import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.velratia.earjoy.utils.SPUtils;

import java.util.Map;

/**
 * The earbuds' keys while translating: single and double taps of both earbuds play/pause, which
 * reaches the translation screen as a media key. setNewKeySetting saves the functions they had in
 * SP_KEY_{LEFT,RIGHT}_{ONE,TWO}_FUNCTION and recoveryKeySetting gives them back. The connected JL
 * earbuds (keyNum 1 left, 2 right; action 1 single, 2 double), else the LX ones (key type 1..4: left
 * single, right single, left double, right double).
 */
public class TransViewModel extends ViewModel {
    /**
     * Order is left single, right single, left double, right double: an LX key type minus 1
     * indexes it directly.
     */
    private static final String[] SAVED = {"SP_KEY_LEFT_ONE_FUNCTION", "SP_KEY_RIGHT_ONE_FUNCTION",
            "SP_KEY_LEFT_TWO_FUNCTION", "SP_KEY_RIGHT_TWO_FUNCTION"};
    private static final int JL_PLAY_PAUSE = 3, LX_PLAY_PAUSE = 7;

    public void setNewKeySetting() {
        setKeys(true);
    }

    public void recoveryKeySetting() {
        setKeys(false);
    }

    private void setKeys(boolean translation) {
        DeviceConnectionManager jl = DeviceConnectionManager.getInstance();
        DeviceRepository lx = DeviceRepository.getInstance();
        // JL earbuds come first, so LX keys are only touched when no JL earbuds are connected.
        if (jl.isDeviceConnected()) {
            BluetoothDevice device = jl.getUsingDevice();
            // Keys are read first so each can have its current function saved; on error nothing is
            // changed or saved.
            jl.getDeviceSettingsInfo(device, -1, new OperationCallback<ADVInfoResponse>() {
                @Override
                public void onSuccess(BluetoothDevice device, ADVInfoResponse info) {
                    for (ADVInfoResponse.KeySettings key : info.getKeySettingsList()) {
                        // Keys with any other action keep their function and are never saved or
                        // restored.
                        if (key.getAction() == 1 || key.getAction() == 2) {
                            // Example: keyNum 2, action 2 gives 1 + 2 = 3,
                            // SP_KEY_RIGHT_TWO_FUNCTION. Any keyNum but 1 counts as right.
                            String saved = SAVED[(key.getKeyNum() == 1 ? 0 : 1) + (key.getAction() == 1 ? 0 : 2)];
                            jl.configKeySettings(device, key.getKeyNum(), key.getAction(), function(saved, key.getFunction(), translation, JL_PLAY_PAUSE), null);
                        }
                    }
                }

                @Override
                public void onError(BluetoothDevice device, BleException error) {
                }
            });
        } else if (lx.getActiveDevice().getValue() != null && lx.getKeySettings().getValue() != null) {
            Map<Integer, Integer> keys = lx.getKeySettings().getValue();
            // Types missing from the map are left alone, and types above 4 are never sent.
            for (int type = 1; type <= SAVED.length; type++) {
                if (keys.containsKey(type)) {
                    lx.setKeySetting((byte) type, (byte) function(SAVED[type - 1], keys.get(type), translation, LX_PLAY_PAUSE), null);
                }
            }
        }
    }

    /** Going into translation: saves current and gives play/pause; coming back: the saved one. */
    private static int function(String saved, int current, boolean translation, int playPause) {
        // Every call overwrites the saved value with the key's function at that moment.
        if (translation) {
            SPUtils.getInstance().putInt(saved, current);
            return playPause;
        }
        // With nothing saved, the key keeps its current function.
        return SPUtils.getInstance().getInt(saved, current);
    }
}
