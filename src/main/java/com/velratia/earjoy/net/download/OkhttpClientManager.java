/*
 * A lazily created singleton wraps one OkHttpClient for blocking file downloads. download streams
 * the body into a sibling ".part" file and moves it onto the target only after the copy ends.
 * cancelRequest aborts every call that client has queued or running.
 */
package com.velratia.earjoy.net.download;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The downloads' HTTP client; cancelRequest stops every download under way. */
public class OkhttpClientManager {
    private static OkhttpClientManager instance;
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized OkhttpClientManager getInstance(Context context) {
        if (instance == null) {
            instance = new OkhttpClientManager();
        }
        return instance;
    }

    /** Fetches url into file (blocking); false when the server refuses it. A broken download leaves no file. */
    public boolean download(String url, File file) throws IOException {
        File part = new File(file.getPath() + ".part");
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                return false;
            }
            try (InputStream in = response.body().byteStream()) {
                Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // The result is false when the rename fails, even though the copy finished.
            return part.renameTo(file);
        } finally {
            // Runs on every exit; after a successful rename the part path no longer exists, so
            // only a failed or partial copy is removed.
            part.delete();
        }
    }

    public void cancelRequest() {
        client.dispatcher().cancelAll();
    }
}
