/*
 * Shows an array of string resource ids as one-line rows and reports taps by position to a single
 * listener. setData replaces the whole array and redraws every row; each bound row reads its label
 * from the array at its position.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** The one-line choices (string resources) of LanguageActivity and ThemeActivity; a tap reports the row's position. */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.Holder> {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ItemOptionBinding views;

        Holder(ItemOptionBinding views) {
            super(views.getRoot());
            this.views = views;
        }
    }

    private final Context context;
    /**
     * Empty until setData is called, so the list starts with no rows.
     */
    private int[] options = new int[0];
    private OnItemClickListener listener;

    public LanguageAdapter(Context context) {
        this.context = context;
    }

    public void setData(int[] stringResIds) {
        // The array is kept as given, so later writes to it appear only after another notify.
        options = stringResIds;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(ItemOptionBinding.inflate(LayoutInflater.from(context), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // setText with an int reads it as a string resource id, not as a number.
        holder.views.optionName.setText(options[position]);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read when the tap happens, not when the row is bound, so it
                // stays right after rows move. It is NO_POSITION (-1) while the row is being
                // removed.
                listener.onItemClick(holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return options.length;
    }
}
