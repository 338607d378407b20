package com.velratia.earjoy.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.velratia.earjoy.bean.MusicBean;
import com.velratia.earjoy.database.download.UrlDBManager;
import com.velratia.earjoy.net.download.OkhttpClientManager;

import java.io.File;

/** Keeps a local copy of a track: sends 1 to the handler when it is stored, 404 when it failed. */
public class DownLoadUtil {
    /**
     * This blocks on the network, so it must be called off the main thread.
     */
    public void download(Context context, MusicBean music, Handler handler) {
        String id = String.valueOf(music.getId());
        // This is null for a URL without a path, and "track" is used instead.
        String name = Uri.parse(music.getDownloadUrl()).getLastPathSegment();
        File dir = new File(context.getFilesDir(), "music");
        // The id prefix keeps tracks with the same file name apart, e.g. id 7 with ".../a.mp3" →
        // "7_a.mp3".
        File file = new File(dir, id + "_" + (name == null ? "track" : name));
        try {
            // mkdirs returns false for a folder that already exists, hence the isDirectory check
            // first.
            if ((dir.isDirectory() || dir.mkdirs())
                    && OkhttpClientManager.getInstance(context).download(music.getDownloadUrl(), file)) {
                // The path is recorded only after the rename, so it points at a complete file.
                UrlDBManager.getInstance().insertLocalUrl(context, id, file.getAbsolutePath());
                handler.sendEmptyMessage(1);
                return;
            }
        } catch (Exception e) {
            // Every failure, including a cancelled download, ends in the 404 message below.
            LogUtils.e("DownLoadUtil", "download of " + music.getName() + " failed", e);
        }
        handler.sendEmptyMessage(404);
    }

    /**
     * Copies the bundled clip (res/raw/aaa) into the app's external Music folder once, for players
     * that need it as a file.
     */
    public void copyMp3ToExternalStorage(Context context) {
        File dir = context.getExternalFilesDir(android.os.Environment.DIRECTORY_MUSIC);
        File file = new File(dir, "aaa.wav");
        // A null dir means external storage is unavailable; an existing aaa.wav is kept, so the
        // copy runs once.
        if (dir == null || file.exists() || (!dir.isDirectory() && !dir.mkdirs())) {
            return;
        }
        try (java.io.InputStream in = context.getResources().openRawResource(com.velratia.earjoy.R.raw.aaa)) {
            java.nio.file.Files.copy(in, file.toPath());
        } catch (Exception e) {
            LogUtils.e("DownLoadUtil", "copy of the clip failed", e);
        }
    }
}
