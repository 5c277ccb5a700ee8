/*
 * Collects download requests in a static list and passes them to DownloadSingleService in one
 * batch. Callers chain addTask for each URL path and target file, then call submit with a Context.
 * submit copies the pending list into the start intent, starts the service and empties the list,
 * so a later submit sends only the tasks added after it.
 */
package com.mibeto.download;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.mibeto.download.bean.DownloadInfo;
import com.mibeto.download.bean.RequestInfo;
import com.mibeto.download.service.DownloadSingleService;

import java.io.File;
import java.util.ArrayList;

public class DownloadHelper {

    private static volatile DownloadHelper SINGLETANCE;
    private static ArrayList<RequestInfo> requests = new ArrayList<>();
    public static final String TAG="DownloadHelper";
    private DownloadHelper(){

    }

    public static DownloadHelper getInstance(){
        if(SINGLETANCE==null){
            synchronized (DownloadHelper.class){
                if(SINGLETANCE==null){
                    SINGLETANCE=new DownloadHelper();
                }
            }
        }

        return SINGLETANCE;

    }


    /**
     * 提交请求
     * @param context
     */
    public synchronized void  submit(Context context){
        // With nothing queued no service is started, so two submits in a row start it only once.
        if(requests.isEmpty()){

            return;
        }
        Intent intent=new Intent(context, DownloadSingleService.class);
        // This key must match the one DownloadSingleService reads. A copy is sent because the
        // list is cleared below, and an intent that is not parcelled (Robolectric) keeps the reference.
        intent.putExtra("service_intent_extra",new ArrayList<>(requests));
        context.startService(intent);
        requests.clear();
    }


    /**
     * 添加请求
     * @param path
     * @return
     */
    public DownloadHelper addTask(String path, File target ,@Nullable String md5){

        RequestInfo request = createRequest(path,target, md5, 10);
        requests.add(request);
        return this;
    }


    /**
     * Every request from addTask carries dictate 10 and wraps path, file and md5 in a
     * DownloadInfo.
     */
    private  RequestInfo createRequest(String path, File file, String md5, int dictate){

        RequestInfo request = new RequestInfo();
        request.setDictate(dictate);
        request.setDownloadInfo(new DownloadInfo(path,file,md5));
        return request;
    }
}
