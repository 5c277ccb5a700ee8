/*
 * Runs each download request sent by DownloadHelper on a thread pool and reacts to the task
 * callbacks. onStartCommand reads the serialized RequestInfo list from the intent extra. For each
 * request, executeDownload adds one to running, wraps it in a DownloadSingleTask that reports back
 * to this service, and hands it to the executor. Completion saves the status and path in
 * DownloadSp, and an error deletes the file and clears the stored values. When the count reaches
 * zero the service stops itself, and canRequest, set in onCreate and cleared in onDestroy, decides
 * whether start commands are processed.
 */
package com.mibeto.download.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.mibeto.download.FileInfo;
import com.mibeto.download.bean.DownloadInfo;
import com.mibeto.download.bean.RequestInfo;
import com.mibeto.download.execute.DownloadExecutor;
import com.mibeto.download.execute.DownloadSingleTask;
import com.mibeto.download.interfaces.ICallbackDowload;
import com.mibeto.download.sharedpreferences.DownloadSp;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载单文件服务
 */
public class DownloadSingleService extends Service implements ICallbackDowload {



    public static final String TAG="TAG";
    public static boolean canRequest;
    private RequestInfo requestInfo;



    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * There are at least 3 core threads; with 8 processors, for example, CORE_POOL_SIZE is 4 and
     * MAX_POOL_SIZE is 8.
     */
    private static final int CORE_POOL_SIZE = Math.max(3, CPU_COUNT / 2);
    private static final int MAX_POOL_SIZE = CORE_POOL_SIZE * 2;
    private static final long KEEP_ALIVE_TIME = 0L;

    /**
     * Downloads submitted and not yet complete or failed; the service stops when it falls to 0.
     */
    private final AtomicInteger running = new AtomicInteger();

    private DownloadExecutor mExecutor = new DownloadExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
            KEEP_ALIVE_TIME, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>());

    @Override
    public void onCreate() {
        super.onCreate();
        DownloadSingleService.canRequest=true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG,"启动服务"+canRequest);
        // onCreate sets this flag before any start command reaches this instance, so it is
        // normally true here; only onDestroy turns it false.
        if(canRequest){

            Log.e(TAG,"启动服务进来了="+canRequest);

            Log.e(TAG,"onStartCommand() -> 启动了service服务 intent=" + intent + "\t this=" + this);
            if (intent != null && intent.hasExtra("service_intent_extra")) {
                try{
                    ArrayList<RequestInfo> requests = (ArrayList<RequestInfo>)intent.getSerializableExtra("service_intent_extra");
                    // A null or empty list starts nothing and leaves the running count unchanged,
                    // so the service is not stopped by this command.
                    if (requests != null && requests.size() > 0) {
                        // 执行下载请求
                        for (RequestInfo requestInfo : requests) {
                            executeDownload(requestInfo);
                        }
                    }
                }catch (Exception e){
                    Log.e(TAG,"onStartCommand()-> 接受数据,启动线程中发生异常");
                    // requestInfo is the field set by the last executeDownload call, not the loop
                    // variable; its file is the one deleted here.
                    File file = requestInfo.getDownloadInfo().getFile();
                    if(file!=null &&file.exists()){
                        file.delete();
                    }
                    this.stopSelf();
                    e.printStackTrace();
                }
            }

        }

        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * 执行多线程区分任务
     * @param requestInfo
     */
    private synchronized void executeDownload(RequestInfo requestInfo) {

        // Only the latest request is kept. The catch block in onStartCommand deletes the file of
        // this one; downLoadError deletes the file of the download that failed.
        this.requestInfo=requestInfo;
        running.incrementAndGet();
        DownloadInfo downloadInfo = requestInfo.getDownloadInfo();
        DownloadSingleTask task = new DownloadSingleTask(this,downloadInfo,this);
        performTask(task);
    }

    private void performTask(DownloadSingleTask task) {

        mExecutor.executeTask(task);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void downLoadPrepare(FileInfo info) {
        Log.e(TAG,"downLoadPrepare准备下载="+info.toString());

    }

    @Override
    public void downLoadStart(FileInfo info) {
        Log.e(TAG,"downLoadStart="+info.getDownloadStatus()+"  正在下载=="+info.getDownloadLocation()+"/"+info.getSize());
    }

    @Override
    public void downLoadComplete(FileInfo info) {
        // The final status is stored against the file path before the count is lowered, so it is
        // saved even if the service then stops.
        DownloadSp.getSingleDownloadSp(this).saveDownloadState(info.getDownloadStatus(),info.getFilePath());
        Log.e(TAG,"downLoadComplete="+info.getDownloadStatus()+"  下载完成="+info.getDownloadLocation()+"/"+info.getSize());
        // Stops the whole service when the last running task completes. onDestroy then clears
        // canRequest.
        if (running.decrementAndGet() == 0) DownloadSingleService.this.stopSelf();
    }

    @Override
    public void downLoadError(FileInfo info) {
        //清理原来的记录和文件
        File file = new File(info.getFilePath());
        if(file!=null &&file.exists()){
            file.delete();
        }
        //清除文件总数值和下载状态值
        DownloadSp.getSingleDownloadSp(this).clearDownloadValue();
        Log.e(TAG,"downLoadError="+info.getDownloadStatus()+"  下载出错="+info.getDownloadLocation()+"/"+info.getSize());
        // A failure lowers the count like a completion does, so the service still stops once every
        // submitted task has either finished or failed.
        if (running.decrementAndGet() == 0) DownloadSingleService.this.stopSelf();
    }

    /**
     * Pausing leaves running unchanged, so a paused task keeps the service alive.
     */
    @Override
    public void downLoadPause(FileInfo info) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DownloadSingleService.canRequest=false;
        Log.e(TAG,"服务被停掉");
    }
}
