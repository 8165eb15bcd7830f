/*
 * Runs an app update from prompt to installer. showCheckDialog asks the user, startDownload shows
 * a progress dialog and fetches the APK with OkHttp, save streams it to disk while posting
 * progress, and finish returns to the main thread to close the dialog and then install or report
 * the failure. App.isDownload is the shared flag: it is set before the request and cleared only in
 * finish, so every path through the OkHttp callback ends in finish.
 */
package com.brasavel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * App update: asks the user, downloads the APK with a progress dialog, then opens the installer.
 * App.isDownload is true while a download runs.
 */
public class DownloadManager {
    /** checkUpdate status for an update the user may not skip. */
    private static final int STATUS_FORCED = 2;
    /**
     * Fixed file name, so each download overwrites the previous APK in the same directory.
     */
    private static final String APK_NAME = "update.apk";

    private final Context mContext;
    private final String mUrl;
    private final String mContent;
    /**
     * Bound to the main looper so code running on OkHttp's worker threads can reach dialogs and
     * start the installer.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Created in startDownload; save posts progress to it and finish dismisses it.
     */
    private ProgressDialog mProgress;

    public DownloadManager(Context context, String url, String content) {
        mContext = context;
        mUrl = url;
        mContent = content;
    }

    /**
     * Status 2 (forced) offers only "update", cannot be dismissed, and a failed download then
     * closes the activity. Other non-zero statuses also offer "cancel".
     */
    public void showCheckDialog(int status, final Activity activity) {
        // Only 2 is forced; every other status, 0 included, gets a cancel button.
        final boolean forced = status == STATUS_FORCED;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.update_title)
                .setMessage(mContent)
                .setCancelable(!forced)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDownload(activity, forced);
                    }
                });
        if (!forced) {
            // A null listener lets the button simply close the dialog.
            builder.setNegativeButton(R.string.cancel, null);
        }
        builder.show();
    }

    private void startDownload(final Activity activity, final boolean forced) {
        // Set before the request so other code sees a download running; finish is the only place
        // that clears it.
        App.isDownload = true;
        mProgress = new ProgressDialog(activity);
        mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgress.setMessage(activity.getString(R.string.update_downloading));
        // The dialog cannot be dismissed by the user; it closes only in finish.
        mProgress.setCancelable(false);
        // The bar counts in percent, matching the 0 to 100 value computed in save.
        mProgress.setMax(100);
        mProgress.show();

        // App-specific external storage can be unavailable; the null result then falls back to
        // internal files storage.
        File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = mContext.getFilesDir();
        }
        dir.mkdirs();
        final File apk = new File(dir, APK_NAME);
        Request request = new Request.Builder().url(mUrl).build();
        // enqueue runs both callbacks on an OkHttp worker thread, not on the main thread.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure reaches finish with no file, which shows the failure toast.
                finish(activity, null, forced);
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean ok = false;
                try {
                    // A non-2xx status short-circuits before save, so an error page is never
                    // written as the APK.
                    ok = response.isSuccessful() && save(response.body(), apk);
                } catch (IOException e) {
                    ok = false;
                } finally {
                    // Closes the response in every case, including when save throws.
                    response.close();
                }
                // Only a successful response that was copied completely is passed on as the file
                // to install.
                finish(activity, ok ? apk : null, forced);
            }
        });
    }

    private boolean save(ResponseBody body, File apk) throws IOException {
        if (body == null) {
            return false;
        }
        // -1 when the server sends no length; the bar is then never updated and stays at 0.
        long total = body.contentLength();
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(apk);
        try {
            byte[] buf = new byte[8192];
            long done = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                done += n;
                if (total > 0) {
                    // done is a long, so done * 100 does not overflow for file sizes; e.g. 4096 of
                    // 8192 bytes gives 50.
                    final int percent = (int) (done * 100 / total);
                    // The percent is held in a final local because the loop keeps reading while
                    // the post waits for the main thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgress.setProgress(percent);
                        }
                    });
                }
            }
        } finally {
            out.close();
            in.close();
        }
        return true;
    }

    /** On the main thread: closes the progress, then installs, or reports the failure. */
    private void finish(final Activity activity, final File apk, final boolean forced) {
        // Posted because both OkHttp callbacks call this from a worker thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                App.isDownload = false;
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                if (apk != null) {
                    install(apk);
                } else {
                    ToastUtil.show(mContext, R.string.update_download_failed);
                    // A forced update cannot be skipped, so a failure closes the activity that
                    // showed the prompt.
                    if (forced) {
                        activity.finish();
                    }
                }
            }
        });
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // From API 24 a file Uri passed in an intent throws, so a FileProvider content Uri is
        // used, with a read grant for the installer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus ".fileProvider" and must match a provider
            // declared with that authority.
            uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileProvider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Needed because mContext is not necessarily an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
