package unnamed;

import android.content.Context;

import com.velratia.earjoy.EarJoyApplication;
import com.velratia.earjoy.bean.MusicBean;
import com.velratia.earjoy.database.favorite.FavoriteDBManager;
import com.velratia.earjoy.utils.SharedPreferenceUtils;

import java.util.List;

/**
 * The favourites as a playlist: the play order (kept under "music_loop_mode") and the index of the
 * favourite playing. The sleep page and the player name the same three modes differently.
 */
public class MusicPlaylist {
    /** MODE_DEFAULT and MODE_LIST play the favourites in turn, MODE_SINGLE the same track again. */
    public static final int MODE_DEFAULT = 0;
    /**
     * The play order uses the constants below; the second set has the same values under the
     * player's names.
     */
    public static final int MODE_SINGLE = 1;
    public static final int MODE_LIST = 2;
    /**
     * The same numbers, so either page reads and writes the same stored setting.
     */
    public static final int PLAY_MODE_DEFAULT = MODE_DEFAULT;
    public static final int PLAY_MODE_ALTERNATE = MODE_SINGLE;
    public static final int PLAY_MODE_FALLBACK = MODE_LIST;

    /**
     * Held in memory and starting at MODE_DEFAULT. setMusicPlayOrderMode also writes the
     * preference, but the getter returns only this field.
     */
    private static int playOrderMode = MODE_DEFAULT;
    /**
     * An index into getFavoriteMusicList; not checked against its size.
     */
    private static int currentMusicIndex;

    public static void setMusicPlayOrderMode(Context context, int mode) {
        playOrderMode = mode;
        SharedPreferenceUtils.put(context, "music_loop_mode", mode);
    }

    public static int getMusicPlayOrderMode() {
        return playOrderMode;
    }

    public static List<MusicBean> getFavoriteMusicList() {
        // Read from the database on every call, never cached.
        return FavoriteDBManager.getInstance().getFavoriteMusicList(EarJoyApplication.getInstance());
    }

    public static int getCurrentMusicIndex() {
        return currentMusicIndex;
    }

    public static void setCurrentMusicIndex(int index) {
        currentMusicIndex = index;
    }
}
