/*
 * Ties the TranslatedMessageAdapter base to the free-talk message type and its DAO.
 * setItemClickListener only forwards to the base's setPlayListener.
 */
package unnamed;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.velratia.earjoy.database.transfreely.XfTransFreelyMessage;
import com.velratia.earjoy.database.transfreely.XfTransFreelyDao;

/** The free-talk list ("transFreelyAi"). */
public class ChatMessageAdapter extends TranslatedMessageAdapter<XfTransFreelyMessage, XfTransFreelyDao> {
    /**
     * Adds nothing to PlayListener; it names the listener type for free-talk pages.
     */
    public interface ItemClickListener extends PlayListener<XfTransFreelyMessage> {
    }

    public ChatMessageAdapter(Context context, RecyclerView recyclerView, XfTransFreelyDao messageDao) {
        super(context, recyclerView, messageDao);
    }

    public void setItemClickListener(ItemClickListener listener) {
        setPlayListener(listener);
    }
}
