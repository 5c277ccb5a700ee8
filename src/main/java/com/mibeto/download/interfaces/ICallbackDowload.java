package com.mibeto.download.interfaces;

import com.mibeto.download.FileInfo;

/**
 * Progress of a download task, called on the task's thread.
 */
public interface ICallbackDowload {

    void downLoadPrepare(FileInfo info);

    void downLoadStart(FileInfo info);

    void downLoadComplete(FileInfo info);

    void downLoadError(FileInfo info);

    void downLoadPause(FileInfo info);
}
