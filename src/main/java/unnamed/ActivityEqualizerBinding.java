package unnamed;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.velratia.earjoy.widget.TitleBar;
import com.velratia.earjoy.widget.VolumeRotatingView;

/**
 * Binding of layout equalizer_screen.xml for the equalizer screens (JL device EQ, JL EQ, LX EQ),
 * each of which names the same views its own way. The reset button and the treble/bass knobs sit
 * in customPanel, which the device EQ screen hides; the LX screen hides the knobs (knobs).
 */
public final class ActivityEqualizerBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TitleBar titleBar, myTopBar;
    public final RecyclerView rvEqMode, rvPreset, rvEqPresets;
    public final RecyclerView rvEqBands, rvBand, rvEqSeekBars;
    public final LinearLayout customPanel, knobs;
    public final TextView tvReset, btnReset;
    public final VolumeRotatingView rotateHigh, rotateBass;

    /**
     * Names on one line share a view: rvPreset and rvEqSeekBars are views.eqPresets and
     * views.eqBands. An adapter set through one alias replaces the one set through another.
     */
    private ActivityEqualizerBinding(EqualizerScreenBinding views) {
        rootView = views.getRoot();
        titleBar = myTopBar = views.titleBar;
        rvEqMode = rvPreset = rvEqPresets = views.eqPresets;
        rvEqBands = rvBand = rvEqSeekBars = views.eqBands;
        customPanel = views.customPanel;
        // knobs sits inside customPanel, so hiding customPanel also hides the knobs, whatever
        // knobs' own visibility is.
        knobs = views.knobs;
        tvReset = btnReset = views.reset;
        rotateHigh = views.rotateHigh;
        rotateBass = views.rotateBass;
    }

    public static ActivityEqualizerBinding inflate(LayoutInflater inflater) {
        return new ActivityEqualizerBinding(EqualizerScreenBinding.inflate(inflater));
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
