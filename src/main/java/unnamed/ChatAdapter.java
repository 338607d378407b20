/*
 * Keeps its own list of chat messages, which grows through setData and changes one entry at a time
 * through updateMessage. Each message binds either to the AI layout with its play button or to the
 * user text. Only setData clears the working flag; otherwise the flag is just stored and read
 * back. The playing flag re-binds every item so the play icons can change.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velratia.earjoy.R;
import com.velratia.earjoy.database.ai.AiMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The AI chat: the AI's messages (type 1) on the left with a read-aloud button, the user's (type 2) on
 * the right. "Working" is set while an AI reply is awaited and cleared when one is added.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.Holder> {
    public interface ItemClickListener {
        void onItemChatVoice(View view, int position, String voiceStr);

        void onItemChatPlayVoice(View view, int position, AiMessage data);

        void onItemTranslate(int position, AiMessage model);
    }

    private final Context context;
    /**
     * Kept so the list can scroll to the newest message after each append.
     */
    private final RecyclerView recyclerView;
    private final List<AiMessage> messages = new ArrayList<>();
    private ItemClickListener itemClickListener;
    private boolean working;
    private boolean playing;

    public ChatAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    /** Appends list; an AI reply ends the wait. */
    public void setData(List<AiMessage> list, boolean isAiReply, boolean isUserMsg) {
        // The old size is the first new position; for example, 4 messages plus 2 new ones insert
        // at 4 to 5 and scroll to 5.
        int start = messages.size();
        messages.addAll(list);
        if (isAiReply) {
            working = false;
        }
        notifyItemRangeInserted(start, list.size());
        recyclerView.scrollToPosition(messages.size() - 1);
    }

    public boolean isWorking() {
        return working;
    }

    public void setWorking(boolean working) {
        this.working = working;
    }

    /** Speech has started: the message being read shows the playing icon. */
    public void setPlaying(boolean playing) {
        this.playing = playing;
        // Refreshes the whole list, because every item's icon depends on this flag.
        notifyDataSetChanged();
    }

    public void updateMessage(AiMessage message, int position) {
        // position must be an existing index; ArrayList.set throws otherwise.
        messages.set(position, message);
        notifyItemChanged(position);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(ItemChatBinding.inflate(LayoutInflater.from(context), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        AiMessage message = messages.get(position);
        // Type 1 is the AI; any other type is shown as the user's text.
        boolean ai = message.getType() == 1;
        holder.views.layoutAi.setVisibility(ai ? View.VISIBLE : View.GONE);
        holder.views.tvUser.setVisibility(ai ? View.GONE : View.VISIBLE);
        (ai ? holder.views.tvAi : holder.views.tvUser).setText(message.getResult());
        // The playing icon shows only while the adapter is playing and this message's isPause() is
        // true; every other item shows the pause icon.
        holder.views.ivPlay.setBackgroundResource(playing && message.isPause() ? R.drawable.ic_playing_btn : R.drawable.ic_pause);
        holder.views.ivPlay.setOnClickListener(v -> {
            if (itemClickListener != null) {
                // The position is read at tap time, so inserts after binding are counted; it can
                // be NO_POSITION (-1) if the item is gone. Of the listener's three methods, only
                // this one is called here.
                itemClickListener.onItemChatPlayVoice(v, holder.getAdapterPosition(), message);
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ItemChatBinding views;

        Holder(ItemChatBinding views) {
            super(views.getRoot());
            this.views = views;
        }
    }
}
