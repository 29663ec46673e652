/*
 * Sets up the process at startup. It tries to load the native library "mgpbase", continuing if
 * that fails, and configures the global ImageLoader. It also holds a MainActivity.MyHandler
 * reference and a static battery level that other components set and read.
 */
package com.p1001.activity;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class MyApplication extends Application{
    
    /**
     * Static, so it is shared across the process regardless of instance; it reads 5 until
     * setBatteryLevel is called.
     */
    private static int batteryLevel = 5;
    private MainActivity.MyHandler handler = null;
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // The UnsatisfiedLinkError is caught so the app still starts without the native
            // library.
            System.loadLibrary("mgpbase");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        initImageLoader(getApplicationContext());        
    }

    /**
     * Runs from onCreate so the ImageLoader singleton is configured before any screen uses it.
     * Images are cached on disk under "1001p/images" with MD5 file names and no size limit. Three
     * loader threads run below normal priority, and LIFO order serves the latest requests first.
     */
    public void initImageLoader(Context context) {
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "1001p/images");
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .threadPoolSize(3)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }
    /**
     * The handler stays null until a caller sets it.
     */
    public void setHandler(MainActivity.MyHandler handler){
        this.handler = handler;
    }
    public MainActivity.MyHandler getHandler(){
        return this.handler;
    }
    
    public static int getBatteryLevel() {
        return batteryLevel;
    }
    public static void setBatteryLevel(int batteryLevel) {
        MyApplication.batteryLevel = batteryLevel;
    }
    
}
