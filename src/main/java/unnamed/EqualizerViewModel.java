package unnamed;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velratia.earjoy.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/** The LX equalizer: the earbuds' EQ, requests to them, and the user's stored EQ settings. */
public class EqualizerViewModel extends ViewModel {
    private static final String KEY_EQ_SETTINGS = "KEY_LX_EQ_SETTINGS";
    private final DeviceRepository repository = DeviceRepository.getInstance();

    public LiveData<DeviceEqSetting> getDeviceEqSetting() {
        return repository.getEqSetting();
    }

    /** The stored user settings. */
    public List<EqSetting> getEqSettings() {
        // Stored as one JSON list. When nothing is stored yet, the result is an empty list the
        // caller can add to.
        List<EqSetting> list = new Gson().fromJson(SPUtils.getInstance().getString(KEY_EQ_SETTINGS),
                new TypeToken<List<EqSetting>>() {}.getType());
        return list == null ? new ArrayList<>() : list;
    }

    /** Stores a user setting, replacing the one with the same name. */
    public void insertEqSetting(EqSetting eqSetting) {
        List<EqSetting> list = getEqSettings();
        // Matched by name: an equal name is removed, and the new setting goes to the end.
        list.removeIf(s -> s.getName().equals(eqSetting.getName()));
        list.add(eqSetting);
        // The whole list is rewritten on every insert.
        SPUtils.getInstance().putString(KEY_EQ_SETTINGS, new Gson().toJson(list));
    }

    public void sendRequest(DeviceRequest request) {
        repository.sendRequest(request, null);
    }

    public void sendRequest(DeviceRequest request, RequestCallback callback) {
        repository.sendRequest(request, callback);
    }
}
