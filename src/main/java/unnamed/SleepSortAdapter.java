/*
 * Shows a sleep category's tracks in a staggered grid, followed by one empty footer cell that
 * spans the whole row. getItemCount adds one to the track count, and the position after the last
 * track is the footer, which binds nothing. setData only changes the list the adapter holds;
 * showing the change on screen is left to the caller.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.velratia.earjoy.bean.sleep.SleepListBean;

import java.util.ArrayList;
import java.util.List;

/** The tracks of a sleep category as a grid of covers with names, then a footer across the row. */
public class SleepSortAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnItemClickListener {
        void click(SleepListBean data);
    }

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private final Context context;
    /**
     * setData copies the caller's items into this list, so later changes to the caller's list are
     * not seen here.
     */
    private final List<SleepListBean> data = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public SleepSortAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /** A refresh replaces the tracks, a further page adds to them. */
    public void setData(int sortId, List<SleepListBean> list, boolean isRefresh) {
        // With 12 tracks held, a refresh with 12 tracks leaves 12, and a further page of 12 tracks
        // leaves 24.
        if (isRefresh) {
            data.clear();
        }
        data.addAll(list);
    }

    @Override
    public int getItemCount() {
        // This is always one more than the track count, for the footer, so 0 tracks still give 1
        // item.
        return data.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 tracks, positions 0 to 2 are tracks and position 3 is the footer.
        return position < data.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public long getItemId(int position) {
        // The footer gets -1, and each track uses its bean's id.
        return position < data.size() ? data.get(position).getId() : -1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View footer = new View(context);
            // Full span makes the footer take the whole row of the staggered grid instead of one
            // column.
            StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setFullSpan(true);
            footer.setLayoutParams(params);
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        ItemSleepSortBinding item = ItemSleepSortBinding.inflate(LayoutInflater.from(context), parent, false);
        return new RecyclerView.ViewHolder(item.getRoot()) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The footer has nothing to bind, so the method returns before data is read.
        if (position >= data.size()) {
            return;
        }
        SleepListBean bean = data.get(position);
        // The binding is rebuilt from the item view on every bind instead of being kept in the
        // holder.
        ItemSleepSortBinding item = ItemSleepSortBinding.bind(holder.itemView);
        item.sleepSortName.setText(bean.getName());
        Glide.with(item.sleepSortCover).load(bean.getImageUrl()).into(item.sleepSortCover);
        // The listener is read at click time, so a listener set after binding still receives
        // clicks. The bean passed is the one bound here.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.click(bean);
            }
        });
    }
}
