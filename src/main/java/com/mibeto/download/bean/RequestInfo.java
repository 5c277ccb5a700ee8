package com.mibeto.download.bean;

import java.io.Serializable;

/**
 * A request handed to DownloadSingleService: the command (dictate) and the download it concerns.
 */
public class RequestInfo implements Serializable {

    private int dictate;
    private DownloadInfo downloadInfo;

    public void setDictate(int dictate) {
        this.dictate = dictate;
    }

    public void setDownloadInfo(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }
}
