package com.mibeto.download.bean;

import java.io.File;
import java.io.Serializable;

/**
 * One file to fetch: its URL, the file to write and an optional MD5 the result must match.
 */
public class DownloadInfo implements Serializable {

    private final String path;
    private final File file;
    private final String md5;

    public DownloadInfo(String path, File file, String md5) {
        this.path = path;
        this.file = file;
        this.md5 = md5;
    }

    public String getPath() {
        return path;
    }

    public File getFile() {
        return file;
    }

    public String getMd5() {
        return md5;
    }
}
