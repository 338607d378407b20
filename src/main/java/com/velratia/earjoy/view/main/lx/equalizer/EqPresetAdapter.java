/*
 * Lists equalizer presets and marks the one whose gain bytes equal the gains last passed to
 * setCurrentEqSetting. setEqSettings replaces the items, and taps are passed on as the tapped
 * EqSetting. Each change of the current gains rebinds every row.
 */
package com.velratia.earjoy.view.main.lx.equalizer;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.velratia.earjoy.R;

import java.util.Arrays;
import java.util.List;

import unnamed.EqSetting;

/** The LX equalizer's presets; the one whose gains are current is marked (JL's EqPresetAdapter is another class). */
public class EqPresetAdapter extends BaseQuickAdapter<EqSetting, BaseViewHolder> {
    public interface OnEqSettingClickListener {
        void onItemClick(EqSetting eqSetting);
    }

    private final Context context;
    /**
     * Null until setCurrentEqSetting is called; until then, Arrays.equals matches only a preset
     * whose gains are also null.
     */
    private byte[] currentGains;

    public EqPresetAdapter(Context context) {
        super(R.layout.item_eq_mode);
        this.context = context;
    }

    public void setEqSettings(List<EqSetting> eqSettings) {
        setList(eqSettings);
    }

    public void setOnItemClickListener(OnEqSettingClickListener listener) {
        setOnItemClickListener((adapter, view, position) -> listener.onItemClick(getItem(position)));
    }

    public void setCurrentEqSetting(byte[] gains) {
        currentGains = gains;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder holder, EqSetting item) {
        // A preset whose name resource is 0 shows its own name string instead.
        holder.setText(R.id.eq_name, item.getNameResId() != 0 ? context.getString(item.getNameResId()) : item.getName());
        holder.getView(R.id.eq_name).setSelected(Arrays.equals(item.getGains(), currentGains));
    }
}
