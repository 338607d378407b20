package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.velratia.earjoy.R;

import java.util.Arrays;
import java.util.List;

/** The LX equalizer's presets; the one whose gains are current is marked. */
public class EqPresetAdapter extends BaseQuickAdapter<EqSetting, BaseViewHolder> {
    public interface OnEqSettingClickListener {
        void onItemClick(EqSetting eqSetting);
    }

    private final Context context;
    private byte[] currentGains;

    public EqPresetAdapter(Context context) {
        super(R.layout.item_eq_preset);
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
        boolean current = Arrays.equals(item.getGains(), currentGains);
        holder.setText(R.id.tv_eq_name, item.getNameResId() != 0 ? context.getString(item.getNameResId()) : item.getName());
        holder.setBackgroundColor(R.id.tv_eq_name, ContextCompat.getColor(context, current ? R.color.app_base_color : R.color.gray_8B8B8B));
    }
}
