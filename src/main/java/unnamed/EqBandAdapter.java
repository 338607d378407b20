/*
 * Shows an EQ curve as a list of seek bars, one per band, each labelled with a frequency and its
 * gain in dB. updateSeekBar stores a copy of the given EqInfo in eqInfo and turns its gains into
 * the adapter's Integer list, and convert binds each bar to that list. When the user releases a
 * bar, the whole gain array is rebuilt from the list, the moved band is replaced, and the listener
 * receives a copy of the updated EqInfo.
 */
package unnamed;

import android.content.Context;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jieli.bluetooth.bean.device.eq.EqInfo;
import com.velratia.earjoy.R;
import com.velratia.earjoy.utils.EqCacheUtil;

import java.util.ArrayList;
import java.util.List;

/** One bar per EQ band (gain -12..12); letting go of a bar reports the changed EQ. */
public class EqBandAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    private static final String[] FREQUENCIES = {"31", "62", "125", "250", "500", "1k", "2k", "4k", "8k", "16k"};
    private static final int RANGE = 12;
    private final OnBandChangeListener listener;
    /**
     * Working EQ shared by updateSeekBar, select and the bar listeners; it holds an empty EqInfo
     * until updateSeekBar runs.
     */
    private EqInfo eqInfo = new EqInfo();

    public interface OnBandChangeListener {
        /** isNew: the user set a new gain on band position. */
        void onChange(int position, EqInfo info, boolean isNew);
    }

    public EqBandAdapter(Context context, List<Integer> data, OnBandChangeListener listener) {
        super(R.layout.item_eq_band, data);
        this.listener = listener;
    }

    /** Shows the EQ's gains; a mode-only EQ shows the mode's preset gains. */
    public void updateSeekBar(EqInfo info) {
        if (info == null) {
            return;
        }
        eqInfo = info.copy();
        List<EqInfo> presets = EqCacheUtil.getPresetEqInfo().getEqInfos();
        // A missing or empty gain array falls back to the preset at index mode, e.g. mode 2 takes
        // the gains of presets[2]; a mode at or past the preset count gets no gains.
        if ((eqInfo.getValue() == null || eqInfo.getValue().length == 0) && eqInfo.getMode() < presets.size()) {
            eqInfo.setValue(presets.get(eqInfo.getMode()).getValue());
        }
        List<Integer> gains = new ArrayList<>();
        for (int i = 0; i < eqInfo.getCount(); i++) {
            // One entry per band count; a band without a stored gain shows 0.
            gains.add(eqInfo.getValue() != null && i < eqInfo.getValue().length ? (int) eqInfo.getValue()[i] : 0);
        }
        setList(gains);
    }

    public void select(int mode) {
        eqInfo.setMode(mode);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, Integer gain) {
        holder.setText(R.id.band_gain, String.valueOf(gain));
        // The label is picked by row position modulo ten, so row 10 would show "31" again.
        holder.setText(R.id.band_frequency, FREQUENCIES[holder.getLayoutPosition() % FREQUENCIES.length]);
        SeekBar bar = holder.getView(R.id.band_seek);
        // The old listener is removed first so that the recycled holder's previous listener does
        // not fire on the setProgress below.
        bar.setOnSeekBarChangeListener(null);
        bar.setMax(2 * RANGE);
        // Gain is mapped onto progress 0..24: gain -3 becomes 9, gain 12 becomes 24.
        bar.setProgress(gain + RANGE);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While dragging, only the label changes; the data and the listener wait for the
                // release.
                holder.setText(R.id.band_gain, String.valueOf(progress - RANGE));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int position = holder.getLayoutPosition();
                byte[] value = new byte[eqInfo.getCount()];
                for (int i = 0; i < value.length; i++) {
                    value[i] = (byte) (int) getData().get(i);
                }
                // Progress is turned back into a gain: progress 20 gives 8.
                value[position] = (byte) (seekBar.getProgress() - RANGE);
                getData().set(position, (int) value[position]);
                eqInfo.setValue(value);
                listener.onChange(position, eqInfo.copy(), true);
            }
        });
    }
}
