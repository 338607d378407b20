/*
 * Ties the shared translated message adapter to the two-ear messages and their table. Its click
 * listener type is the shared play listener, and setOnItemClickListener installs it.
 */
package unnamed;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.velratia.earjoy.database.chatModel.XfTransTwoEarMessage;
import com.velratia.earjoy.database.chatModel.XfTransTwoEarDao;

/** The two-ear translation list ("transTwoEar"). */
public class TransMessageAdapter extends TranslatedMessageAdapter<XfTransTwoEarMessage, XfTransTwoEarDao> {
    public interface OnItemClickListener extends PlayListener<XfTransTwoEarMessage> {
    }

    public TransMessageAdapter(Context context, RecyclerView recyclerView, XfTransTwoEarDao messageDao) {
        super(context, recyclerView, messageDao);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        setPlayListener(listener);
    }
}
