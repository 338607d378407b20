/*
 * Builds the list of named EQ curves for the preset picker. Each public array holds ten gains in
 * dB, one for each band of EqConstants.FREQS from 31 Hz to 16 kHz, all within -12..12.
 * allPresetEqSettings wraps each array in an EqSetting, whose constructor clones it, so editing a
 * returned setting leaves these constants untouched.
 */
package unnamed;

import android.content.Context;

import com.velratia.earjoy.R;

import java.util.ArrayList;
import java.util.List;

/** The LX equalizer's preset curves; a preset's position in the list is the mode sent to the earbuds. */
public class EqPresets {
    /**
     * Gains are ordered as in EqConstants.FREQS; every array here has one entry per band, ten in
     * all.
     */
    public static final byte[] POP_GAINS = {3, 2, 0, -1, 0, 1, 2, 3, 3, 2};
    public static final byte[] ROCK_GAINS = {4, 3, 1, 0, -1, 0, 2, 3, 4, 4};
    public static final byte[] JAZZ_GAINS = {2, 1, 0, 1, 2, 2, 1, 1, 2, 3};
    public static final byte[] CLASSICAL_GAINS = {3, 2, 1, 0, 0, 0, 1, 2, 3, 3};
    public static final byte[] VOCAL_GAINS = {-2, -1, 0, 2, 4, 4, 3, 1, 0, -1};
    public static final byte[] BASS_GAINS = {6, 5, 4, 2, 0, 0, 0, 0, 0, 0};
    public static final byte[] TREBLE_GAINS = {0, 0, 0, 0, 0, 1, 2, 4, 5, 6};
    public static final byte[] ELECTRONIC_GAINS = {5, 4, 1, 0, -2, 0, 1, 4, 5, 5};

    /** The presets, then the custom curve (flat until the user stores one); new objects each call. */
    public static List<EqSetting> allPresetEqSettings(Context context, String address) {
        List<EqSetting> list = new ArrayList<>();
        list.add(new EqSetting(R.string.function_equalizer_preset_pop, POP_GAINS));
        list.add(new EqSetting(R.string.function_equalizer_preset_rock, ROCK_GAINS));
        list.add(new EqSetting(R.string.function_equalizer_preset_jazz, JAZZ_GAINS));
        list.add(new EqSetting(R.string.function_equalizer_preset_classical, CLASSICAL_GAINS));
        list.add(new EqSetting(R.string.function_equalizer_preset_vocal, VOCAL_GAINS));
        list.add(new EqSetting(R.string.function_equalizer_preset_bass, BASS_GAINS));
        list.add(new EqSetting(R.string.function_equalizer_preset_treble, TREBLE_GAINS));
        list.add(new EqSetting(R.string.function_equalizer_preset_electronic, ELECTRONIC_GAINS));
        // Custom comes last, at position 8; its array has one zero per frequency band, i.e. ten
        // zeros, which is a flat curve.
        list.add(new EqSetting(R.string.function_equalizer_preset_custom, new byte[EqConstants.FREQS.length]));
        return list;
    }
}
