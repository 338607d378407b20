/*
 * Shows an EqState as one seek bar per band, labelled with the band's frequency and its gain.
 * updateSeekBar keeps a reference to the given EqState and refills the gains list from its value
 * array. Each bar change writes the new gain into both the list and that array, then passes the
 * state to the listener together with whether the user moved the bar.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** One bar per EQ band (gain -MAX_GAIN..MAX_GAIN dB); moving a bar changes the state and reports it. */
public class EqSeekBarAdapter extends RecyclerView.Adapter<EqSeekBarAdapter.Holder> {
    public interface OnEqChangeListener {
        void onChanged(int index, EqState eqState, boolean fromUser);
    }

    /**
     * Supplied by the caller and cleared on every updateSeekBar; its size sets the row count.
     */
    private final List<Byte> gains;
    private final OnEqChangeListener listener;
    /**
     * Not copied: getValue returns the stored array itself, so moving a bar changes the caller's
     * EqState directly.
     */
    private EqState eqState = new EqState();

    public EqSeekBarAdapter(List<Byte> gains, OnEqChangeListener listener) {
        this.gains = gains;
        this.listener = listener;
    }

    public void updateSeekBar(EqState eqState) {
        this.eqState = eqState;
        gains.clear();
        for (byte gain : eqState.getValue()) {
            gains.add(gain);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(ItemEqSeekBarBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ItemEqSeekBarBinding views = holder.views;
        int freq = eqState.getFreqs()[position];
        // Frequencies below 1000 Hz are shown as they are; higher ones are divided by 1000 with
        // integer division, e.g. 500 → "500" and 16000 → "16k".
        views.tvFreq.setText(freq >= 1000 ? freq / 1000 + "k" : String.valueOf(freq));
        views.tvGain.setText(String.valueOf(gains.get(position)));
        // The listener is detached while max and progress are set, so binding a row neither
        // rewrites the gain nor notifies the listener.
        views.sbGain.setOnSeekBarChangeListener(null);
        views.sbGain.setMax(2 * EqConstants.MAX_GAIN);
        views.sbGain.setProgress(gains.get(position) + EqConstants.MAX_GAIN);
        views.sbGain.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The position is read when the change happens, because the holder may be bound to
                // a different row than when this listener was created.
                int index = holder.getAdapterPosition();
                // Progress 0..24 maps to -12..12 dB, e.g. progress 15 → 3.
                byte gain = (byte) (progress - EqConstants.MAX_GAIN);
                gains.set(index, gain);
                eqState.getValue()[index] = gain;
                views.tvGain.setText(String.valueOf(gain));
                listener.onChanged(index, eqState, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return gains.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ItemEqSeekBarBinding views;

        Holder(ItemEqSeekBarBinding views) {
            super(views.getRoot());
            this.views = views;
        }
    }
}
