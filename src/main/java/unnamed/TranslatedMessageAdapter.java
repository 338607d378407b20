/*
 * Holds the messages of one translation history and binds each one to a bubble that shows what was
 * said, its translation and a play button. setData appends messages and notifies only the inserted
 * range, and updateMessage replaces one message in place. A tap on play reports the view, position
 * and message to the listener that a subclass sets through setPlayListener.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velratia.earjoy.R;
import com.velratia.earjoy.database.TranslatedMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * A translation history's list (the three translation screens each name their own, over their own
 * table): what was said with its translation and a replay button; the phone side's (type 1) on the
 * right, the earbud side's (type 2) on the left.
 */
public class TranslatedMessageAdapter<M extends TranslatedMessage, D> extends RecyclerView.Adapter<TranslatedMessageAdapter.Holder> {
    public interface PlayListener<M> {
        void onItemChatPlayVoice(View view, int position, M xfMessage);
    }

    private final Context context;
    private final RecyclerView recyclerView;
    private final D messageDao;
    private final List<M> messages = new ArrayList<>();
    private PlayListener<M> playListener;

    public TranslatedMessageAdapter(Context context, RecyclerView recyclerView, D messageDao) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.messageDao = messageDao;
    }

    /** Appends list. */
    public void setData(List<M> list) {
        // For example, with 5 messages held and 3 added, items 5 to 7 are announced as inserted.
        int start = messages.size();
        messages.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public void updateMessage(M message, int position) {
        // position must already be in range, or ArrayList.set throws.
        messages.set(position, message);
        notifyItemChanged(position);
    }

    /**
     * This is protected so that subclasses can expose it under their own listener type.
     */
    protected void setPlayListener(PlayListener<M> playListener) {
        this.playListener = playListener;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(ItemTransMessageBinding.inflate(LayoutInflater.from(context), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        M message = messages.get(position);
        // Type 1 sits at the end with one bubble colour, and every other type sits at the start
        // with the other colour.
        holder.views.layoutMessage.setGravity(message.getType() == 1 ? Gravity.END : Gravity.START);
        holder.views.layoutMessage.setBackgroundResource(message.getType() == 1 ? R.color.chat_ai_bubble : R.color.trans_ear_bubble);
        holder.views.tvResult.setText(message.getResult());
        holder.views.tvTransResult.setText(message.getTransResult());
        holder.views.ivPlay.setOnClickListener(v -> {
            if (playListener != null) {
                // The position is read at tap time rather than at binding, so insertions above the
                // item since binding do not shift it.
                playListener.onItemChatPlayVoice(v, holder.getAdapterPosition(), messages.get(holder.getAdapterPosition()));
            }
        });
    }

    /**
     * The holder keeps the binding so that binding does not have to look the views up again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ItemTransMessageBinding views;

        Holder(ItemTransMessageBinding views) {
            super(views.getRoot());
            this.views = views;
        }
    }
}
