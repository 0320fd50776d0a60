package com.beldelor.services;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.beldelor.persistence.Globals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Podcast files on Android's DownloadManager. A download is written to the app's external files
 * directory; when it completes, DownloadReceiver copies it to "<filesDir>/<podcastUrl>.m4a", the
 * file Podcasts plays. Globals keeps the download id of each of those final paths.
 */
public class DownloadService {

    /**
     * Used for both the DownloadManager file and the copy in filesDir. deleteFile takes its own
     * extension instead.
     */
    private static final String EXTENSION = ".m4a";

    /**
     * podcastUrl becomes the file name unchanged: "ep1" gives "<filesDir>/ep1.m4a".
     */
    private static String getFilepath(Context context, String podcastUrl) {
        return context.getFilesDir().getPath() + "/" + podcastUrl + EXTENSION;
    }

    /**
     * Only the copy in filesDir counts. A finished download that is not yet copied is not
     * downloaded.
     */
    public static boolean isDownloaded(Context context, String podcastUrl) {
        return new File(getFilepath(context, podcastUrl)).exists();
    }

    /**
     * True while DownloadManager still has the podcast's download and it has neither succeeded
     * nor failed.
     */
    public static boolean isDownloading(Context context, String podcastUrl) {
        Cursor cursor = query(context, podcastUrl);
        if (cursor == null)
            return false;
        // Pending, running and paused all count as downloading.
        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        cursor.close();
        // Once the receiver removes the download, query returns null, so a copied podcast reports
        // false here.
        return status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED;
    }

    /**
     * Percent of the bytes received so far, 0 while the total size is not known.
     */
    public static int getDownloadProgress(Context context, String podcastUrl) {
        Cursor cursor = query(context, podcastUrl);
        if (cursor == null)
            return 0;
        long bytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
        long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
        cursor.close();
        // bytes * 100 is computed in long, so large files don't overflow. For example, 3 MB of 12
        // MB gives 25.
        return total > 0 ? (int) (bytes * 100 / total) : 0;
    }

    public static void downloadFile(Context context, Uri uri, String title, String podcastUrl) {
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(title);
        // Lands in the external files dir under the same name. The receiver later copies it into
        // filesDir.
        request.setDestinationInExternalFilesDir(context, null, podcastUrl + EXTENSION);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId = downloadManager.enqueue(request);
        // Stored against the final filesDir path, which is what query and the receiver look up.
        Globals.getInstance().addPodcastDownload(getFilepath(context, podcastUrl), downloadId);
    }

    public static void deleteFile(Context context, String podcastUrl, String extension) {
        // A missing file is ignored, because delete just returns false.
        new File(context.getFilesDir().getPath() + "/" + podcastUrl + extension).delete();
    }

    /**
     * The cursor on the podcast's recorded download, moved to its row, or null when none is known.
     */
    private static Cursor query(Context context, String podcastUrl) {
        String filepath = getFilepath(context, podcastUrl);
        long downloadId = Globals.getInstance().getPodcastDownloadId(filepath);
        // 0 means "none recorded" to Globals but is also a valid id (Robolectric's first), so the
        // id must map back to this path.
        if (!Globals.getInstance().getFilepathByDownloadId(downloadId).equals(filepath))
            return null;
        return query(context, downloadId);
    }

    private static Cursor query(Context context, long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor.moveToFirst())
            return cursor;
        cursor.close();
        return null;
    }

    /**
     * Receives DownloadManager.ACTION_DOWNLOAD_COMPLETE (declared in the manifest). A successful
     * podcast download is copied to its path in filesDir, then removed from DownloadManager, which
     * also deletes the external copy.
     */
    public static class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 when the intent carries no id.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            String filepath = Globals.getInstance().getFilepathByDownloadId(downloadId);
            // Downloads this app has no path for are left alone.
            if (filepath.isEmpty())
                return;
            Cursor cursor = query(context, downloadId);
            if (cursor == null)
                return;
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            // Both values are read before the cursor closes.
            cursor.close();
            // A failed download stays in DownloadManager and is not copied.
            if (status != DownloadManager.STATUS_SUCCESSFUL)
                return;
            try {
                // Copy first and remove only after the copy succeeds, because remove also deletes
                // the source file. If the copy throws, the download and its file are kept.
                copy(new File(Uri.parse(localUri).getPath()), new File(filepath));
                ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).remove(downloadId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private static void copy(File source, File target) throws Exception {
            // Both streams close even if a read or write throws.
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                // The file is copied 8 KB at a time and is never held whole in memory.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1)
                    out.write(buffer, 0, read);
            }
        }
    }
}
