/*
 * An AsyncTask. onPreExecute shows a blocking progress dialog on the main thread, doInBackground
 * streams the file on a worker thread and reports percent steps, and onPostExecute closes the
 * dialog and either starts the installer or shows a failure message. The file's path is fixed, so
 * each run overwrites the last download.
 */
package com.ixlarel.mall.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.ixlarel.mall.util.ToastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version to external storage, showing the progress, and opens the installer.
 */
public class VersionUpdateTask extends AsyncTask<Void, Integer, File> {

    private Activity activity;
    private String url;
    private ProgressDialog progressDialog;

    public VersionUpdateTask(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在下载新版本...");
        // Not cancelable, so the dialog stays until onPostExecute dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.show();
    }

    @Override
    protected File doInBackground(Void... voids) {
        File file = new File(Environment.getExternalStorageDirectory(), "mall_update.apk");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // -1 when the server sends no length; then no progress is published and the bar stays
            // at 0.
            int length = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int total = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                total += read;
                if (length > 0) {
                    // 100L makes the product a long. For 3,000,000 of 12,000,000 bytes it gives
                    // 25, and for files past about 21 MB, total * 100 would overflow an int.
                    publishProgress((int) (total * 100L / length));
                }
            }
            out.close();
            in.close();
            connection.disconnect();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns null, which onPostExecute turns into a message instead of the
            // installer.
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        progressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(File file) {
        progressDialog.dismiss();
        if (file == null) {
            ToastManager.showShort(activity, "下载失败，请稍后再试");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
