/*
 * Progress record for a single download run. DownloadSingleTask creates one instance per run,
 * updates its status, byte count and size as the transfer goes, and passes that same object to
 * every ICallbackDowload call.
 */
package com.mibeto.download;

/**
 * State of one download as the task reports it to ICallbackDowload: status, bytes written so far
 * (downloadLocation), total bytes (size, -1 while unknown) and the target file path.
 */
public class FileInfo {

    /**
     * Values of downloadStatus. A run moves from PREPARE to START, then ends in COMPLETE, ERROR or
     * PAUSE; a failure before the response arrives goes straight from PREPARE to ERROR.
     */
    public static final int STATUS_PREPARE = 0;
    public static final int STATUS_START = 1;
    public static final int STATUS_COMPLETE = 2;
    public static final int STATUS_ERROR = 3;
    public static final int STATUS_PAUSE = 4;

    private final String url;
    private final String filePath;
    private int downloadStatus = STATUS_PREPARE;
    /**
     * Grows by the length of each chunk written, so it equals the file's size so far.
     */
    private long downloadLocation;
    /**
     * Stays -1 when the server sends no length, because getContentLengthLong also returns -1 then.
     */
    private long size = -1;

    public FileInfo(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public long getDownloadLocation() {
        return downloadLocation;
    }

    public void setDownloadLocation(long downloadLocation) {
        this.downloadLocation = downloadLocation;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public String toString() {
        return "FileInfo{url='" + url + "', filePath='" + filePath + "', downloadStatus=" + downloadStatus
                + ", downloadLocation=" + downloadLocation + ", size=" + size + '}';
    }
}
