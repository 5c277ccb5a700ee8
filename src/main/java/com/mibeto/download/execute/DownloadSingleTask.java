/*
 * Downloads one URL into a file on a pool thread and reports each stage through one FileInfo. run
 * reports prepare, opens the connection and requires HTTP 200, then reports start with the content
 * length. It then copies the body in 8 KB chunks while counting bytes, checks the MD5 if one is
 * given, and reports complete. Any IOException, including a bad status or a digest mismatch,
 * reports error instead. An interrupt seen between chunks reports pause and returns.
 */
package com.mibeto.download.execute;

import android.content.Context;

import com.mibeto.download.FileInfo;
import com.mibeto.download.bean.DownloadInfo;
import com.mibeto.download.interfaces.ICallbackDowload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Fetches one file over HTTP into DownloadInfo.getFile(), reporting prepare, start, then complete,
 * error, or pause when its thread is interrupted (the partial file is kept).
 */
public class DownloadSingleTask implements Runnable {

    private final DownloadInfo downloadInfo;
    private final ICallbackDowload callback;

    /**
     * The context is taken but not kept.
     */
    public DownloadSingleTask(Context context, DownloadInfo downloadInfo, ICallbackDowload callback) {
        this.downloadInfo = downloadInfo;
        this.callback = callback;
    }

    @Override
    public void run() {
        File file = downloadInfo.getFile();
        FileInfo info = new FileInfo(downloadInfo.getPath(), file.getPath());
        callback.downLoadPrepare(info);
        HttpURLConnection connection = null;
        try {
            File parent = file.getParentFile();
            // Missing parent directories are created so that FileOutputStream can open the file.
            if (parent != null && !parent.exists()) parent.mkdirs();
            connection = (HttpURLConnection) new URL(downloadInfo.getPath()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Only 200 counts as success, so a 206 or an unfollowed redirect also ends in
            // downLoadError.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            info.setSize(connection.getContentLengthLong());
            info.setDownloadStatus(FileInfo.STATUS_START);
            callback.downLoadStart(info);
            // The file is opened anew, so an earlier partial file is overwritten, not resumed.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Checked only after a read returns; the chunk just read is dropped, and
                    // try-with-resources still closes both streams.
                    if (Thread.currentThread().isInterrupted()) {
                        info.setDownloadStatus(FileInfo.STATUS_PAUSE);
                        callback.downLoadPause(info);
                        return;
                    }
                    out.write(buffer, 0, read);
                    info.setDownloadLocation(info.getDownloadLocation() + read);
                }
            }
            // A null MD5 skips the check. The case-insensitive compare matters because md5()
            // returns lowercase hex.
            if (downloadInfo.getMd5() != null && !downloadInfo.getMd5().equalsIgnoreCase(md5(file))) {
                throw new IOException("MD5 mismatch for " + file);
            }
            info.setDownloadStatus(FileInfo.STATUS_COMPLETE);
            callback.downLoadComplete(info);
        } catch (IOException e) {
            info.setDownloadStatus(FileInfo.STATUS_ERROR);
            callback.downLoadError(info);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static String md5(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) digest.update(buffer, 0, read);
            // Signum 1 keeps the digest positive, and %032x restores leading zeros that BigInteger
            // drops, so the result is always 32 characters.
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (NoSuchAlgorithmException e) {
            // Wrapped so that run's single IOException handler reports it as an error.
            throw new IOException(e);
        }
    }
}
