/*
 * Lists the favourite tracks as text rows built at construction, highlights the one whose name
 * equals currentName, and cycles the play mode on button taps. A row tap stores that row's
 * position as the current index, closes the dialog and hands the track to the listener. The mode
 * starts from the stored order mode, and each change is reported together with the same list.
 */
package com.velratia.earjoy.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velratia.earjoy.R;
import com.velratia.earjoy.bean.MusicBean;

import java.util.List;

import unnamed.DialogFavoriteMusicListBinding;
import unnamed.MusicPlaylist;

/** The favourite tracks (the one playing marked): a tap plays one; the mode button changes the play order. */
public class FavoriteMusicListDialog extends Dialog {
    public interface OnClickListener {
        void onItemClick(MusicBean musicBean);

        void onPlayModel(int mode, List<MusicBean> list);
    }

    private static final int[] MODES = {MusicPlaylist.MODE_DEFAULT, MusicPlaylist.MODE_SINGLE, MusicPlaylist.MODE_LIST};
    private static final int[] MODE_NAMES = {R.string.sleep_play_mode_default, R.string.sleep_play_mode_single,
            R.string.sleep_play_mode_list};
    private final DialogFavoriteMusicListBinding views;
    private int mode = MusicPlaylist.getMusicPlayOrderMode();

    public FavoriteMusicListDialog(String currentName, Context context, OnClickListener listener) {
        super(context, R.style.custom_dialog);
        views = DialogFavoriteMusicListBinding.inflate(LayoutInflater.from(context));
        setContentView(views.getRoot());
        List<MusicBean> list = MusicPlaylist.getFavoriteMusicList();
        // An empty list shows only the empty hint; the mode button still works.
        views.favoriteEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        for (int i = 0; i < list.size(); i++) {
            MusicBean bean = list.get(i);
            int index = i;
            TextView item = new TextView(context);
            item.setPadding(0, 24, 0, 24);
            item.setTextSize(15);
            item.setText(bean.getName());
            // A null name is never highlighted, even when currentName is null too.
            if (bean.getName() != null && bean.getName().equals(currentName)) {
                item.setTextColor(context.getResources().getColor(R.color.base_purple));
            }
            item.setOnClickListener(v -> {
                // index is the row's position in the favourite list read above, and it is set
                // before the listener runs.
                MusicPlaylist.setCurrentMusicIndex(index);
                dismiss();
                listener.onItemClick(bean);
            });
            views.favoriteList.addView(item);
        }
        showMode();
        views.favoritePlayMode.setOnClickListener(v -> {
            // Steps through MODES in order and wraps: from MODE_LIST at index 2, (2 + 1) % 3 = 0
            // gives MODE_DEFAULT.
            mode = MODES[(indexOf(mode) + 1) % MODES.length];
            showMode();
            listener.onPlayModel(mode, list);
        });
    }

    /**
     * An unknown mode yields 0, so it shows as the default mode and the next tap moves to
     * MODE_SINGLE.
     */
    private static int indexOf(int mode) {
        for (int i = 0; i < MODES.length; i++) {
            if (MODES[i] == mode) {
                return i;
            }
        }
        return 0;
    }

    private void showMode() {
        views.favoritePlayMode.setText(MODE_NAMES[indexOf(mode)]);
    }
}
