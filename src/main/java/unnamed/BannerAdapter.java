/*
 * Adapts a list of sleep banner beans to the banner library. Each page is a full-size ImageView
 * built in code, and Glide loads the bean's image URL into it, with a cross-fade when fade is set.
 * A tap passes that page's bean to the listener, if one is set.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.velratia.earjoy.bean.sleep.SleepBannerBean;

import java.util.List;

/** The sleep page's banner: a picture per track; a tap hands the track on. */
public class BannerAdapter extends com.youth.banner.adapter.BannerAdapter<SleepBannerBean, BannerAdapter.ImageHolder> {
    public interface OnItemClickListener {
        void click(SleepBannerBean bean);
    }

    /**
     * The ImageView is the whole item view, so no layout is inflated.
     */
    static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ImageHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }

    private final Context context;
    /** Whether a picture fades in when it arrives. */
    private final boolean fade;
    private OnItemClickListener onItemClickListener;

    public BannerAdapter(Context context, List<SleepBannerBean> datas, boolean fade) {
        super(datas);
        this.context = context;
        this.fade = fade;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public ImageHolder onCreateHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(context);
        // MATCH_PARENT both ways makes the picture fill the banner page, and CENTER_CROP crops it
        // instead of leaving bars.
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ImageHolder(image);
    }

    @Override
    public void onBindView(@NonNull ImageHolder holder, SleepBannerBean data, int position, int size) {
        if (fade) {
            Glide.with(holder.image).load(data.getImageUrl()).transition(DrawableTransitionOptions.withCrossFade()).into(holder.image);
        } else {
            Glide.with(holder.image).load(data.getImageUrl()).into(holder.image);
        }
        // The listener is replaced on every bind, so a reused holder reports its current bean. The
        // listener field is read at tap time, so one set after binding still applies; with none
        // set, a tap does nothing.
        holder.image.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.click(data);
            }
        });
    }
}
