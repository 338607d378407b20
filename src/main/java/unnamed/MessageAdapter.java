package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velratia.earjoy.R;
import com.velratia.earjoy.database.xf.XfAiMessage;
import com.velratia.earjoy.database.xf.XfMessageDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The translation list: what was said with its translation and a replay button; the phone side's
 * (type 1) on the right, the earbud side's (type 2) on the left.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.Holder> {
    public interface OnItemClickListener {
        void onItemChatPlayVoice(View view, int position, XfAiMessage xfMessage);
    }

    private final Context context;
    private final RecyclerView recyclerView;
    private final XfMessageDao messageDao;
    private final List<XfAiMessage> messages = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public MessageAdapter(Context context, RecyclerView recyclerView, XfMessageDao messageDao) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.messageDao = messageDao;
    }

    /** Appends list. */
    public void setData(List<XfAiMessage> list) {
        int start = messages.size();
        messages.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public void updateMessage(XfAiMessage message, int position) {
        messages.set(position, message);
        notifyItemChanged(position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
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
        XfAiMessage message = messages.get(position);
        holder.views.layoutMessage.setGravity(message.getType() == 1 ? Gravity.END : Gravity.START);
        holder.views.layoutMessage.setBackgroundResource(message.getType() == 1 ? R.color.chat_ai_bubble : R.color.trans_ear_bubble);
        holder.views.tvResult.setText(message.getResult());
        holder.views.tvTransResult.setText(message.getTransResult());
        holder.views.ivPlay.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemChatPlayVoice(v, holder.getAdapterPosition(), messages.get(holder.getAdapterPosition()));
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ItemTransMessageBinding views;

        Holder(ItemTransMessageBinding views) {
            super(views.getRoot());
            this.views = views;
        }
    }
}
