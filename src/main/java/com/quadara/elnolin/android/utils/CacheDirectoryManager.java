/*
 * Works out and creates the app's storage folders, keeps their paths in static fields, and hands
 * them out through a single shared instance. Each getter checks its own field, and while it is
 * null it calls initAppStoragePath with AppType.SDK. That call runs initRootPath, which picks the
 * three roots, and then initCommonCache, which builds and creates the subfolders under those
 * roots. The per-user image, video and audio folders are filled only by initUserFileDirectory.
 * Every instance shares the static fields, including mContext, so a new instance from getInstance
 * sees the paths that earlier calls already set.
 */
package com.quadara.elnolin.android.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.quadara.elnolin.android.ElnolinSdk2;

import java.io.File;

/**
 * 用于管理整个App本地目录的一个类， 目录层次结构如下
 *
 * 应用外部文件目录  →      image
 *                         webview
 *                         normal-Log
 *
 * sdcard(外部存储)  →      error
 *                         download
 *
 */
public class CacheDirectoryManager {


    private static final String TAG = CacheDirectoryManager.class.getSimpleName();

    //缓存根目录
    private static String cacheFileRootPath;

    //应用外部文件根目录
    private static String externCacheFileRootPath;


    //sdcard根目录
    private static String customExternFileRootPath;

    //图片缓存文件夹
    private static String externCacheImagePath;

    //WebView 缓存文件夹
    private static String webviewCachePath;

    //错误文件缓存目录
    private static String crashLogPath;

    //普通日志缓存目录
    private static String normalLogPath;

    //下载文件存储文件夹
    private static String resourceDownloadPath;

    //个人音频文件存放文件夹
    private static String userStorageAudioPath;

    //个人图片文件存放文件夹
    private static String userStorageImagePath;

    //个人视屏文件存放地址
    private static String userStorageVideoPath;



    // 各app的子目录名
    private static String appPath;

    /**
     * Static, so the private constructor overwrites it for every instance. initRootPath skips
     * setting the roots while it is null.
     */
    private static Context mContext;

    private static CacheDirectoryManager cacheDirectoryManager;

    public String getCacheFileRootPath() {
        if (cacheFileRootPath == null) {
            // If mContext is null, initRootPath leaves the roots null, and initCommonCache then
            // builds paths such as "null/image/". makedirs rejects those paths with a
            // NullPointerException.
            initAppStoragePath(mContext, AppType.SDK);
        }
        return cacheFileRootPath;
    }

    public String getExternCacheFileRootPath() {
        if (externCacheFileRootPath == null) {
            initAppStoragePath(mContext, AppType.SDK);
        }
        return externCacheFileRootPath;
    }

    public String getWebviewCachePath() {
        if (webviewCachePath == null) {
            initAppStoragePath(mContext, AppType.SDK);
        }
        return webviewCachePath;
    }

    public String getCustomExternFileRootPath() {
        if (customExternFileRootPath == null) {
            initAppStoragePath(mContext, AppType.SDK);
        }
        return customExternFileRootPath;
    }

    public String getCrashLogPath() {
        if (crashLogPath == null) {
            initAppStoragePath(mContext, AppType.SDK);
        }
        return crashLogPath;
    }

    public String getResourceDownloadPath() {
        if (resourceDownloadPath == null) {
            initAppStoragePath(mContext, AppType.SDK);
        }
        return resourceDownloadPath;
    }

    /**
     * initAppStoragePath never sets the user paths, so this getter and the user image and video
     * getters only fill the roots, when not yet set, and return null until initUserFileDirectory
     * has run.
     */
    public String getUserStorageAudioPath() {
        if (customExternFileRootPath == null) {
            initAppStoragePath(mContext, AppType.SDK);
        }
        return userStorageAudioPath;
    }

    public String getUserStorageImagePath() {
        if (customExternFileRootPath == null) {
            initAppStoragePath(mContext, AppType.SDK);
        }
        return userStorageImagePath;
    }

    public String getUserStorageVideoPath() {
        if (customExternFileRootPath == null) {
            initAppStoragePath(mContext, AppType.SDK);
        }
        return userStorageVideoPath;
    }

    public String getExternCacheImagePath() {
        if (externCacheImagePath == null) {
            initAppStoragePath(mContext, AppType.SDK);
        }
        return externCacheImagePath;
    }

    public String getNormalLogPath() {
        if (normalLogPath == null) {
            initAppStoragePath(mContext, AppType.SDK);
        }
        return normalLogPath;
    }

    private CacheDirectoryManager(Context context){
        mContext = context;
    }

    /**
     * initAppPath maps each value to a folder name, which getStorageDirs appends under "elnolin".
     */
    public enum AppType {
        ELNOLIN,
        YOBBY,
        YOCO,
        HAWA,
        SDK
    }

    /**
     * A new instance is built whenever mContext or the instance is null, taking the context from
     * ElnolinSdk2.
     */
    public static CacheDirectoryManager getInstance() {
        synchronized (CacheDirectoryManager.class) {
            // A new instance is also built when mContext is null, so the context is fetched again
            // from ElnolinSdk2 on the next call.
            if (mContext == null || cacheDirectoryManager == null) {
                cacheDirectoryManager = new CacheDirectoryManager(ElnolinSdk2.getInstance().getApplicationContext());
            }
            return cacheDirectoryManager;
        }
    }

    /**
     * The value holds until the next initAppStoragePath, because initCommonCache overwrites
     * normalLogPath.
     */
    public static void setNormalLogPath(String normalLogPath) {
        CacheDirectoryManager.normalLogPath = normalLogPath;
    }

    /**
     * The roots must be set before initCommonCache runs, because every common path is built by
     * appending to a root.
     */
    public synchronized void initAppStoragePath(Context context, AppType appType) {
        initRootPath(appType);
        initCommonCache(context);
    }


    private void initRootPath(AppType appType) {

        // Must run before getStorageDirs, which appends the static appPath to the storage folder.
        initAppPath(appType);

        if (mContext != null) {
            cacheFileRootPath = mContext.getFilesDir().toString();

            // Uses the app-specific external files folder, or the result of getStorageDirs when
            // the system gives none.
            externCacheFileRootPath = getExternCacheFileRootPath(mContext);

            customExternFileRootPath = getStorageDirs(mContext);
        }
    }

    private void initAppPath(AppType appType) {
        switch (appType) {
            case ELNOLIN:
                appPath = "elnolin";
                break;
            case YOBBY:
                appPath = "yoby";
                break;
            case YOCO:
                appPath = "yoco";
                break;
            case HAWA:
                appPath = "hawa";
                break;
            case SDK:
                appPath = "gamesdk";
                break;
            default:
                appPath = "default";
                break;
        }
    }


    /**
     * When getExternalFilesDir returns null, this falls back to getStorageDirs. If appPath has not
     * been set yet, that builds ".../elnolin/null", and makedirs throws.
     */
    public static String getExternCacheFileRootPath(Context context){

        File f = context.getExternalFilesDir(null);

        String storageDirectory;

        if (f == null) {
            storageDirectory = getStorageDirs(context);
        } else {
            storageDirectory = f.getAbsolutePath();
            Log.i(TAG,"项目存储路径采用系统给的路径地址  storageDirectory:" + storageDirectory);
        }
        return storageDirectory;

    }

    /**
     * The app folder goes under "elnolin" in the root: "/storage/emulated/0" gives
     * "/storage/emulated/0/elnolin/gamesdk" for AppType.SDK.
     */
    public static String getStorageDirs(Context context) {
        String storageDirectory = Environment.getExternalStorageDirectory().toString();
        File fDir = new File(storageDirectory);
        // A readable but unwritable storage root sends the search to getSDCardDir for another
        // volume.
        if (!fDir.canWrite()) {
            storageDirectory = getSDCardDir();
            if (storageDirectory != null) {
                String subappdir = storageDirectory + File.separator + "elnolin";
                makedirs(subappdir);

                storageDirectory = subappdir + File.separator + appPath;

                makedirs(storageDirectory);

                Log.i(TAG,"项目存储路径采用自动找寻可用存储空间的方式   storageDirectory:" + storageDirectory);
            } else {
                Log.e(TAG,"没有找到可用的存储路径  采用FilesDir" );
                // In this fallback the internal files folder is returned as it is, with no
                // "elnolin" subfolders made.
                storageDirectory = context.getFilesDir().toString();
            }
        } else{
            String subappdir = storageDirectory + File.separator + "elnolin";
            makedirs(subappdir);

            storageDirectory = subappdir + File.separator + appPath;

            makedirs(storageDirectory);
            Log.i(TAG,"项目存储路径采用sdcard的地址   storageDirectory:" + storageDirectory);
        }
        return storageDirectory;
    }

    /**
     * Every path ends in a separator. The image, webview and normal-Log folders go under the
     * external files root, while download and error go under the custom root.
     */
    private void initCommonCache(Context context) {
        externCacheImagePath  = externCacheFileRootPath + File.separator + "image" + File.separator;
        makedirs(externCacheImagePath);

        webviewCachePath = externCacheFileRootPath + File.separator + "webview" + File.separator;
        makedirs(webviewCachePath);

        resourceDownloadPath = customExternFileRootPath + File.separator + "download" + File.separator;
        makedirs(resourceDownloadPath);

        crashLogPath = customExternFileRootPath + File.separator + "error" + File.separator;
        makedirs(crashLogPath);

        normalLogPath = externCacheFileRootPath + File.separator + "normal-Log" + File.separator;
        makedirs(normalLogPath);
    }

    public void initUserFileDirectory(String userName) {
        // A null, empty or space-containing name throws a NullPointerException. For example, "bob"
        // gives "<root>/bob/image/", "<root>/bob/video/" and "<root>/bob/audio/".
        if (userName == null || userName.equals("") || userName.contains(" ")) {
            throw new NullPointerException();
        }
        userStorageImagePath = customExternFileRootPath + File.separator + userName + File.separator +  "image" + File.separator;
        makedirs(userStorageImagePath);

        userStorageVideoPath = customExternFileRootPath + File.separator + userName + File.separator +  "video" + File.separator;
        makedirs(userStorageVideoPath);

        userStorageAudioPath = customExternFileRootPath + File.separator + userName + File.separator + "audio" + File.separator;
        makedirs(userStorageAudioPath);
    }

    private static void makedirs(String path) {

        // Any path containing the text "null" is rejected, whether it comes from a null root or
        // from a name such as "nullify".
        if (path.contains("null")) {
            throw new NullPointerException();
        }
        File file = new File(path);
        if (!file.exists()) {
            // The result of mkdirs is ignored, so the folder may still be missing after this call.
            file.mkdirs();
        }
    }

    /**
     * Scans the folders next to the external storage folder and returns the writable one with the
     * most free bytes. It returns null when the listing is empty or unreadable, or when no
     * writable folder reports more than zero free bytes, since the results 0 and -1 never beat the
     * starting maximum of 0.
     */
    private static String getSDCardDir() {
        File sdfile;
        File parentFile;
        File[] listFiles;
        String pathDir = null;
        sdfile = Environment.getExternalStorageDirectory(); // 外部存储卡目录(sdcard)
        parentFile = sdfile.getParentFile(); // 返回上一层目录(storage)

        listFiles = parentFile.listFiles(); // 子目录列表

        if(listFiles == null || listFiles.length == 0) {
            return null;
        }
        long freeSizeMax = 0;
        for (int i = 0; i < listFiles.length; i++) {
            if (listFiles[i].canWrite()) {
                String tempPathDir = listFiles[i].getAbsolutePath();

                long tempSize = getSDFreeSize(tempPathDir);

                if (tempSize > freeSizeMax) {
                    freeSizeMax = tempSize;
                    pathDir = tempPathDir;
                }
            }
        }

        return pathDir;
    }

    /**
     * 获取sd当前目录的可用空间
     *
     * @param filePath
     * @return 可用字节数，目录无法创建时为0，出错时为-1
     */
    public static long getSDFreeSize(String filePath)
    {
        long ret = 0;
        try {
            File file = new File(filePath);

            if (!file.exists()) {
                // Creates the folder as a side effect before it is measured, and reports 0 if it
                // cannot be created.
                if (!file.mkdirs()) {
                    return 0;
                }
            }

            StatFs statfs = new StatFs(filePath);
            // 获取SDCard上每个block的SIZE
            long nBlocSize = statfs.getBlockSize();
            // 获取可供程序使用的Block的数量
            ret = statfs.getAvailableBlocks();
            // The free size is the available blocks times the block size, worked out in long. For
            // example, 1000 blocks of 4096 bytes give 4,096,000 bytes.
            ret *= nBlocSize;

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.i(TAG,"httpFrame threadName:"+Thread.currentThread().getName() + " getSDFreeSize  无法计算文件夹大小 folderPath:" + filePath);
            return -1;
        }
        return ret;
    }
}
