/*
 * Captures the current activity's window as a PNG on external storage and at once offers it to a
 * share chooser. activityShot writes the file and stores its path in imagePath, which shareImage
 * reads; shareImage acts only once that path is set.
 */
package com.zenbeno.bracelet.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 描述：截屏
 */
public class Screenshots {

    /**
     * Set by activityShot before sharing. The file name is fixed, so each capture overwrites the
     * previous one.
     */
    private String imagePath;

    /**
     * activity截屏
     * @param activity 当前activity
     */
    public void activityShot(Activity activity) {
        /* 获取windows中最顶层的view */
        View view = activity.getWindow().getDecorView();
        // The drawing cache must be enabled and built before getDrawingCache returns a bitmap of
        // the whole decor view; a null result skips both saving and sharing.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bmp = view.getDrawingCache();
        Log.e("TAG","获取bmp="+bmp);
        if (null != bmp) {
            Log.e("TAG","bmp="+bmp);
            try {
                imagePath = Environment.getExternalStorageDirectory().getPath() + File.separator +"test.png";
                Log.e("TAG","imagePath="+imagePath);
                File file = new  File(imagePath);
                FileOutputStream fos = new FileOutputStream(file);
                // The quality value is ignored for lossless PNG. Any IO failure goes to the catch
                // below and is only logged, so no share sheet appears.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                shareImage(activity);
            } catch (Exception e) {
                Log.e("TAG","截图报错="+e.getMessage());
            }
        }
    }

    /**
     * 发送图片.
     * @param activity 当前activity
     */
    private void shareImage(Activity activity) {
        if (imagePath != null) {
            Log.e("TAG","imagePath="+imagePath);
            Intent share = new Intent(Intent.ACTION_SEND);
            File imgFile = new  File(imagePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity,
                        "com.htstar.cnked.fileprovider",  imgFile));
            } else {
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imgFile));
            }
            share.setType("image/*");
            Intent chooser = Intent.createChooser(share, "Share screen shot");
            // The chooser starts only when some app can handle the send intent, which avoids
            // ActivityNotFoundException.
            if (share.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(chooser);
            }
        }
    }
}
