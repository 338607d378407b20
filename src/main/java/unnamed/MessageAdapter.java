/*
 * Specialises TranslatedMessageAdapter for XfAiMessage rows stored through XfMessageDao, and
 * offers the base class's play listener under an item-click name.
 */
package unnamed;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.velratia.earjoy.database.xf.XfAiMessage;
import com.velratia.earjoy.database.xf.XfMessageDao;

/** The translation screen's list ("transAi"). */
public class MessageAdapter extends TranslatedMessageAdapter<XfAiMessage, XfMessageDao> {
    public interface OnItemClickListener extends PlayListener<XfAiMessage> {
    }

    public MessageAdapter(Context context, RecyclerView recyclerView, XfMessageDao messageDao) {
        super(context, recyclerView, messageDao);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        // The listener is registered as the base class's play listener, so it receives that
        // class's callbacks.
        setPlayListener(listener);
    }
}
