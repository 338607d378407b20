package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velratia.earjoy.R;
import com.velratia.earjoy.bean.update.VersionData;
import com.velratia.earjoy.net.download.OkhttpClientManager;
import com.velratia.earjoy.utils.LogUtils;
import com.velratia.earjoy.utils.ToastUtil;

import java.io.File;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * App update: asks whether to download the new version, downloads its package to the app's download
 * folder, announces the finished file (local broadcast DOWNLOAD_COMPLETED with file_path, which
 * MainActivity turns into installAPK), and opens the system installer on it through the FileProvider.
 */
public class ApkInstaller {
    /**
     * Receivers must register for this exact action string.
     */
    public static final String ACTION_DOWNLOAD_COMPLETED = "com.yourpackage.DOWNLOAD_COMPLETED";
    private static final String APK_NAME = "earjoy.apk";
    private static final ApkInstaller instance = new ApkInstaller();

    public static ApkInstaller getInstance() {
        return instance;
    }

    /** Prompts for the update of data (the same prompt for a manual and an automatic check). */
    public void checkVersion(Activity activity, VersionData data, ActivityResultLauncher launcher, boolean isManual) {
        // Only the positive button starts a download. Cancel just closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.update_title, data.getVersion()))
                .setMessage(R.string.update_message)
                .setPositiveButton(R.string.update_now, (dialog, which) -> download(activity, data.getUrl()))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void download(Context context, String url) {
        // The application context is used so the background download does not hold on to the
        // activity.
        Context app = context.getApplicationContext();
        File file = apkFile(app);
        // The download runs on an io thread. The result comes back on the main thread for the
        // toast and the broadcast.
        Observable.fromCallable(() -> OkhttpClientManager.getInstance(app).download(url, file))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(done -> {
                    // A false result and an exception end in the same failure toast. Only the
                    // exception is logged.
                    if (done) {
                        // file_path is the absolute path that installAPK takes.
                        Intent intent = new Intent(ACTION_DOWNLOAD_COMPLETED).putExtra("file_path", file.getAbsolutePath());
                        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
                    } else {
                        ToastUtil.show(R.string.update_download_fail);
                    }
                }, e -> {
                    LogUtils.e("ApkInstaller", "download of " + url + " failed", e);
                    ToastUtil.show(R.string.update_download_fail);
                });
    }

    /** Opens the system installer on the package at path. */
    public void installAPK(Activity activity, String path, ActivityResultLauncher<Intent> launcher) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
        // FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content URI.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        launcher.launch(intent);
    }

    /** Removes a downloaded package (the installed version is the latest). */
    public void deleteApkIfExists(Context context) {
        // Same path as download, so this removes whatever package the last download left. A failed
        // delete is only logged.
        File file = apkFile(context);
        if (file.exists() && !file.delete()) {
            LogUtils.e("ApkInstaller", "could not delete " + file);
        }
    }

    /**
     * One fixed name, so each download overwrites the previous package. The app's external files
     * folder needs no storage permission, and mkdirs runs when the folder is missing.
     */
    private static File apkFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir != null && !dir.isDirectory()) {
            dir.mkdirs();
        }
        return new File(dir, APK_NAME);
    }
}
