package unnamed;

import android.content.Context;

import com.velratia.earjoy.R;

import java.util.ArrayList;
import java.util.List;

/** The LX equalizer's preset curves; a preset's position in the list is the mode sent to the earbuds. */
public class EqPresets {
    public static final byte[] PRESET_GAINS_1 = {3, 2, 0, -1, 0, 1, 2, 3, 3, 2};
    public static final byte[] PRESET_GAINS_2 = {4, 3, 1, 0, -1, 0, 2, 3, 4, 4};
    public static final byte[] PRESET_GAINS_3 = {2, 1, 0, 1, 2, 2, 1, 1, 2, 3};
    public static final byte[] PRESET_GAINS_4 = {3, 2, 1, 0, 0, 0, 1, 2, 3, 3};
    public static final byte[] PRESET_GAINS_5 = {-2, -1, 0, 2, 4, 4, 3, 1, 0, -1};
    public static final byte[] PRESET_GAINS_6 = {6, 5, 4, 2, 0, 0, 0, 0, 0, 0};
    public static final byte[] PRESET_GAINS_7 = {0, 0, 0, 0, 0, 1, 2, 4, 5, 6};
    public static final byte[] PRESET_GAINS_8 = {5, 4, 1, 0, -2, 0, 1, 4, 5, 5};

    /** The presets, then the custom curve (flat until the user stores one); new objects each call. */
    public static List<EqSetting> allPresetEqSettings(Context context, String address) {
        List<EqSetting> list = new ArrayList<>();
        list.add(new EqSetting(R.string.function_equalizer_preset_pop, PRESET_GAINS_1));
        list.add(new EqSetting(R.string.function_equalizer_preset_rock, PRESET_GAINS_2));
        list.add(new EqSetting(R.string.function_equalizer_preset_jazz, PRESET_GAINS_3));
        list.add(new EqSetting(R.string.function_equalizer_preset_classical, PRESET_GAINS_4));
        list.add(new EqSetting(R.string.function_equalizer_preset_vocal, PRESET_GAINS_5));
        list.add(new EqSetting(R.string.function_equalizer_preset_bass, PRESET_GAINS_6));
        list.add(new EqSetting(R.string.function_equalizer_preset_treble, PRESET_GAINS_7));
        list.add(new EqSetting(R.string.function_equalizer_preset_electronic, PRESET_GAINS_8));
        list.add(new EqSetting(R.string.function_equalizer_preset_custom, new byte[EqConstants.FREQS.length]));
        return list;
    }
}
