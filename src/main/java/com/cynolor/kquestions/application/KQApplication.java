/*
 * Sets up process-wide services when the app starts and then acts as a shared hub that screens
 * reach through getInstance. onCreate runs in a fixed order: xUtils, the static instance, the
 * cache directory, the video SDK client, then the image loader. A list of open activities is kept
 * so that exit, finishActivity() and loginOut can finish them all together. Tokens, the user,
 * first-start flags, the app version and collection JSON are kept in one lazily created ACache,
 * and every accessor calls getaCacheInit before using it. One wait dialog is tied to the last
 * context passed to setShowDialogContext and closes itself 5000 ms after it is shown.
 */
package com.cynolor.kquestions.application;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easefun.polyvsdk.PolyvDevMountInfo;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.cynolor.kquestions.R;
import com.cynolor.kquestions.entity.CollectionBean;
import com.cynolor.kquestions.entity.RequestResult;
import com.cynolor.kquestions.entity.TokenBean;
import com.cynolor.kquestions.entity.User;
import com.cynolor.kquestions.services.PolyvDemoService;
import com.cynolor.kquestions.utils.ActivityIntentCon;
import com.cynolor.kquestions.utils.Consts;
import com.cynolor.kquestions.utils.Utils;
import com.cynolor.kquestions.view.KQToast;
import com.talnodex.library.utils.ACache;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * Application
 */
public class KQApplication extends Application {
    private boolean hasNewOrder = false;//判断有没有新订单
    /**
     * Assigned in onCreate, so getInstance returns null for any caller that runs before onCreate.
     */
    private static KQApplication mInstance;          //获取实例
    private ServiceStartErrorBroadcastReceiver serviceStartErrorBroadcastReceiver = null;
    private String aeskey = "YOUR_POLYV_AES_KEY";
    private String iv = "YOUR_POLYV_IV";
    /**
     * Screens join it through addActivity and leave through removeActivity or
     * finishActivity(Activity); exit, finishActivity() and loginOut finish every non-null entry in
     * insertion order.
     */
    private List<Activity> activities = new ArrayList<Activity>();// activity集合
    /**
     * Relative to the storage root that StorageUtils picks; createFile nests its argument under
     * this path.
     */
    private static String CACHFILE = "KQschool/Cache";// 缓存目录
    public File cacheDir = null;// 缓存文件全目录
    /**
     * Stays null until getaCacheInit runs, which is why each cache accessor calls that method
     * first.
     */
    ACache aCache;
    private static IWXAPI WXapi;
    /**
     * Built once by getOptions and shared by every caller; onTerminate sets it back to null so the
     * next call builds it again.
     */
    private static DisplayImageOptions options;
    /**
     * Holds the last id getUserId read successfully and is returned when a later read fails; it
     * stays 0 until a read succeeds.
     */
    int userId;
    public static String res_name;
    public static String uptoken;
    /**
     * Belongs to showDialogContext: setShowDialogContext drops it when the context changes, and
     * showWaitDialog rebuilds it on the next call.
     */
    private Dialog loadingDialog;
    private Context showDialogContext;

    /**
     * The first call builds the options and later calls return the same object. Loading, empty-URI
     * and failed images all show video_default, disk caching is on, and RGB_565 stores 2 bytes per
     * pixel instead of the 4 used by ARGB_8888.
     */
    public static DisplayImageOptions getOptions() {
        if (options != null) {
            return options;
        } else {
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.video_default) // 设置正在加载图片
                    .showImageForEmptyUri(R.mipmap.video_default) // 设置空图片
                    .showImageOnFail(R.mipmap.video_default) // 设置错误图片
                    .cacheOnDisk(true) // 启用磁盘缓存
                    .considerExifParams(true) // 启用exif信息
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true) // 重置会imageAware
                    .displayer(new FadeInBitmapDisplayer(100))
                    .build();
            return options;
        }
    }

    public static KQApplication getInstance() {
        return mInstance;
    }

    public void onCreate() {
        super.onCreate();
        // xUtils is set up before anything else in the app can use it.
        initXutils();
        mInstance = this;
        // Must run before inintImageLoader, whose disk cache is built in cacheDir.
        reloadCachPath();
        // Registers the start-error receiver before the SDK service is started, so an error from
        // that start is logged.
        initPolyvCilent();
        inintImageLoader();
    }

    /**
     * StorageUtils resolves the KQschool/Cache directory and cacheDir keeps it; the image loader's
     * disk cache lives in an images folder inside it.
     */
    public void reloadCachPath() {
        cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(),
                CACHFILE);
    }

    @Override
    public void onTerminate() {
        Log.d("ContentValues", "onTerminate");
        super.onTerminate();
        // Drops the shared image options and the activity list. After this, any addActivity, exit
        // or loginOut call would meet a null list.
        options = null;
        if (activities != null) {
            activities.clear();
        }
        activities = null;
        serviceStartErrorBroadcastReceiver = null;
    }

    @Override
    public void onLowMemory() {
        Log.d("ContentValues", "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        Log.d("ContentValues", "onTrimMemory");
        super.onTrimMemory(level);
    }

    /**
     * Returns a directory rather than a file: createFile("ar") resolves KQschool/Cache/ar through
     * the same StorageUtils call as cacheDir.
     */
    public File createFile(String file) {
        return StorageUtils.getOwnCacheDirectory(getApplicationContext(),
                CACHFILE + "/" + file);
    }

    private void initXutils() {
        x.Ext.init(this);
        x.Ext.setDebug(false);
    }

    public boolean isLogin() {
        String uid = "";
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        return true;
    }

    /**
     * Uses the external cache directory when external storage is mounted or cannot be removed, and
     * the internal cache directory otherwise; the result is the path string.
     */
    public static String getDiskCacheDir(Context context) {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

    // 添加Activity
    public void addActivity(Activity activity) {
        // Activities stay in the list until removeActivity or finishActivity(Activity) takes them
        // out. Adding the same one twice stores it twice, and remove drops only the first copy.
        activities.add(activity);
    }

    // 删除Activity
    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    // 删除Activity，并关闭
    public void finishActivity(Activity activity) {
        // A null argument is ignored. The activity leaves the list before it is finished, so later
        // bulk finishes skip it.
        if (activity != null) {
            activities.remove(activity);
            activity.finish();
        }
    }

    // 关闭activities
    public void exit() {
        // Null entries are skipped. The list is not cleared, because System.exit(0) then ends the
        // whole VM.
        for (Activity activity : activities) {
            if (activity != null) {
                activity.finish();
            }
        }
        System.exit(0);
    }

    // 关闭activities
    public void finishActivity() {
        // Does the same as exit, but ends the app by killing its own process id instead of calling
        // System.exit.
        for (Activity activity : activities) {
            if (activity != null) {
                activity.finish();
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void initPolyvCilent() {
        // Only broadcasts sent through LocalBroadcastManager with this action and the default
        // category reach ServiceStartErrorBroadcastReceiver.
        IntentFilter statusIntentFilter = new IntentFilter(
                "com.easefun.polyvsdk.server.SERVICE_START_ERROR_BROADCAST");
        statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        serviceStartErrorBroadcastReceiver = new ServiceStartErrorBroadcastReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(
                serviceStartErrorBroadcastReceiver, statusIntentFilter);
        PolyvSDKClient client = PolyvSDKClient.getInstance();
        // Configures the SDK client with the config string, aeskey and iv. The database service is
        // then set up and PolyvDemoService is started, in that order.
        client.setConfig(
                "YOUR_POLYV_CONFIG",
                aeskey, iv, getApplicationContext());
        client.initDatabaseService(this);
        client.startService(getApplicationContext(), PolyvDemoService.class);

        // The callback runs once the SDK has loaded mount information; only then is the download
        // directory chosen.
        PolyvDevMountInfo.getInstance().init(this,
                new PolyvDevMountInfo.OnLoadCallback() {
                    public void callback() {
                        // With no usable storage the method returns early, so setDownloadDir is
                        // never called.
                        if (!PolyvDevMountInfo.getInstance()
                                .isSDCardAvaiable()) {
                            Log.e("ContentValues", "没有可用的存储设备");
                            return;
                        }
                        StringBuilder sb = new StringBuilder();
                        sb.append(
                                PolyvDevMountInfo.getInstance().getSDCardPath())
                                .append(File.separator)
                                .append("polyvdownload");
                        File f = new File(sb.toString());
                        // mkdir creates only the last path level. The second exists check tells
                        // whether that worked, and if not, the app-specific path below is used.
                        if (!f.exists()) {
                            f.mkdir();
                        }
                        if (!f.exists()) {
                            sb.delete(0, sb.length());
                            sb.append(
                                    PolyvDevMountInfo.getInstance()
                                            .getSDCardPath())
                                    .append(File.separator).append("Android")
                                    .append(File.separator).append("data")
                                    .append(File.separator)
                                    .append(getPackageName())
                                    .append(File.separator)
                                    .append("polyvdownload");
                            f = new File(sb.toString());
                            // Called for its side effect: asking for the app's external files
                            // directory makes the platform create the Android/data/<package> tree,
                            // so the mkdirs below can succeed.
                            getExternalFilesDir(null);
                            f.mkdirs();
                        }
                        // 设置下载后的文件路径
                        PolyvSDKClient.getInstance().setDownloadDir(f);
                    }
                });
    }

    private void inintImageLoader() {
        // Two loader threads run below normal priority, and each image is kept in memory at one
        // size only. LIFO order loads the newest requests first. 50 * 1024 * 1024 is 52,428,800
        // bytes of disk cache.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).threadPoolSize(2)
                .threadPriority(Thread.NORM_PRIORITY - 2)// 线程优先级
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb sd卡(本地)缓存的最大值
                .discCacheFileNameGenerator(new Md5FileNameGenerator())// 将保存的时候的URI名称用MD5
                // 加密
                .tasksProcessingOrder(QueueProcessingType.LIFO).diskCacheFileCount(
                        100) // 可以缓存的文件数量
                // A cache of its own folder keeps to the size and count above; it empties that
                // folder when its journal is lost, so the AR files beside it stay out of it.
                .diskCache(new LruDiscCache(new File(cacheDir, "images"), new Md5FileNameGenerator(), 50 * 1024 * 1024, 100))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .writeDebugLogs().build();
        // The ImageLoader singleton must be initialised before any screen asks it to load an
        // image; onCreate does this last, after cacheDir is set.
        ImageLoader.getInstance().init(config);
    }

    private ACache getaCacheInit() {
        // Created on first use with the application context and then reused by every accessor
        // below.
        if (aCache == null) {
            aCache = ACache.get(getApplicationContext());
        }
        return aCache;
    }

    /**
     * Never returns null: when no token has been stored, a new empty TokenBean is returned. That
     * bean is not saved until saveTokenInfo writes it.
     */
    private TokenBean getTokenInfo() {
        getaCacheInit();
        TokenBean tokenBean = (TokenBean) aCache.getAsObject(Consts.TOKENCACHE);
        if (tokenBean == null) {
            tokenBean = new TokenBean();
        }
        return tokenBean;
    }

    /**
     * Returns null when no token is stored; any exception from the getter is swallowed and also
     * gives null.
     */
    public String getAccess_token() {
        TokenBean tokenBean = getTokenInfo();
        String access_token = null;
        try {
            access_token = tokenBean.getAccess_token();
        } catch (Exception e) {
        }
        return access_token;
    }

    /**
     * Being logged in means a non-empty stored access token; null and "" both count as logged out.
     */
    public boolean checkLogin() {
        TokenBean tokenBean = getTokenInfo();
        String access_token = null;
        try {
            access_token = tokenBean.getAccess_token();
        } catch (Exception e) {
        }
        return !TextUtils.isEmpty(access_token);
    }

    /**
     * Both expiry strings are parsed as long values by checkRefreshToken.
     */
    public String getAccessTokenExp() {
        TokenBean tokenBean = getTokenInfo();
        String access_exp = null;
        try {
            access_exp = tokenBean.getAccess_exp();
        } catch (Exception e) {
        }
        return access_exp;
    }

    public String getRefreshTokenExp() {
        TokenBean tokenBean = getTokenInfo();
        String refresh_exp = null;
        try {
            refresh_exp = tokenBean.getRefresh_exp();
        } catch (Exception e) {
        }
        return refresh_exp;
    }

    public String getRefreshToken() {
        TokenBean tokenBean = getTokenInfo();
        String refresh_token = null;
        try {
            refresh_token = tokenBean.getRefresh_token();
        } catch (Exception e) {
        }
        return refresh_token;
    }

    /**
     * Stores only when both the response and its user are non-null; otherwise the earlier stored
     * user is left as it was and false is returned.
     */
    public boolean saveUserInfo(RequestResult result) {
        if (result != null) {
            User user = result.getUser();
            if (user != null) {
                getaCacheInit();
                aCache.put(Consts.USERCACHE, user);
                return true;
            }
        }
        return false;
    }

    public boolean saveUserInfo(User user) {
        if (user != null) {
            getaCacheInit();
            aCache.put(Consts.USERCACHE, user);
            return true;
        }
        return false;
    }

    /**
     * Any non-empty stored value counts as already started. Because clearCache also wipes this
     * key, the flag reads true again after loginOut.
     */
    public boolean isFirstStart() {
        getaCacheInit();
        String tips = aCache.getAsString(Consts.FIRSTSTART);
        if (TextUtils.isEmpty(tips)) {
            return true;
        }
        return false;
    }

    public boolean changeFirstStart() {
        getaCacheInit();
        aCache.put(Consts.FIRSTSTART, "false");
        return true;
    }

    /**
     * Works like isFirstStart but keeps its flag under a separate key, so the two flags are set
     * independently.
     */
    public boolean arIsFirstStart() {
        getaCacheInit();
        String tips = aCache.getAsString(Consts.AR_FIRSTSTART);
        if (TextUtils.isEmpty(tips)) {
            return true;
        }
        return false;
    }

    public boolean changeARFirstStart() {
        getaCacheInit();
        aCache.put(Consts.AR_FIRSTSTART, "false");
        return true;
    }

    /**
     * Returns null when no user is stored or the stored object cannot be cast; the exception is
     * swallowed.
     */
    public User getUserInfo() {
        getaCacheInit();
        User user = null;
        try {
            user = (User) aCache.getAsObject(Consts.USERCACHE);
        } catch (Exception e) {
        }
        return user;
    }

    /**
     * If no user is stored, user.getId() throws, the exception is caught, and the last successful
     * id (0 at first) is returned.
     */
    public int getUserId() {
        getaCacheInit();
        try {
            User user = (User) aCache.getAsObject(Consts.USERCACHE);
            userId = user.getId();
            return user.getId();
        } catch (Exception e) {
        }
        return userId;
    }

    /**
     * Merges the response into the stored bean. The access token and its expiry are always
     * overwritten, even with null. The refresh pair is replaced only when both values are
     * non-empty, so a response carrying only an access token keeps the earlier refresh token.
     */
    public boolean saveTokenInfo(RequestResult result) {
        if (result != null) {
            getaCacheInit();
            TokenBean tokenBean = getTokenInfo();
            tokenBean.setAccess_exp(result.getAccess_exp());
            tokenBean.setAccess_token(result.getAccess_token());
            if (!TextUtils.isEmpty(result.getRefresh_token())
                    && !TextUtils.isEmpty(result.getRefresh_exp())) {
                tokenBean.setRefresh_token(result.getRefresh_token());
                tokenBean.setRefresh_exp(result.getRefresh_exp());
            }
            aCache.put(Consts.TOKENCACHE, tokenBean);
            return true;
        }
        return false;
    }

    /**
     * On first use the current version name is stored and false is returned. Later, a different
     * version (for example stored 1.2 and running 1.3) logs the user out, stores 1.3 and returns
     * true.
     */
    public boolean updateVersion() {
        getaCacheInit();
        String key = Consts.UPDATEVERSION;
        String updateversion = aCache.getAsString(key);
        boolean isloginout = false;
        if (TextUtils.isEmpty(updateversion)) {
            aCache.put(key, getAppVersionName());
            isloginout = false;
        } else {
            // Starting from "" means the comparison in finally still has a string if reading the
            // version throws.
            String version = "";
            try {
                version = getAppVersionName();
            } catch (Exception e) {
            } finally {
                if (!version.equals(updateversion)) {
                    // loginOut clears the whole cache, so the version key is written after it;
                    // written the other way round, the new version would be erased.
                    loginOut();
                    isloginout = true;
                    aCache.put(key, version);
                }
            }
        }
        return isloginout;
    }

    public boolean saveCollection(String result) {
        if (result != null) {
            getaCacheInit();
            aCache.put(Consts.COLLECTIONCACHE, result);
            return true;
        }
        return false;
    }

    /**
     * Parses the stored JSON list and appends it to the caller's list, which is returned. Missing
     * or unparsable JSON leaves that list unchanged. The parsed list is cleared afterwards, but
     * the caller's list keeps the elements because addAll already copied them.
     */
    public List<CollectionBean> getCollection(List<CollectionBean> result) {
        getaCacheInit();
        Gson gson = new Gson();
        List<CollectionBean> colletions = null;
        try {
            String res = aCache.getAsString(Consts.COLLECTIONCACHE);
            colletions = gson.fromJson(res,
                    new TypeToken<List<CollectionBean>>() {
                    }.getType());
            if (colletions != null) {
                result.addAll(colletions);
            }
        } catch (Exception e) {
        } finally {
            if (colletions != null) {
                colletions.clear();
            }
        }
        return result;
    }

    /**
     * Wipes every key in the cache: tokens, user, first-start flags, version and collection.
     */
    public void clearCache() {
        getaCacheInit();
        aCache.clear();
    }

    public void loginAgin() {
        loginOut();
        Intent intent = new Intent(ActivityIntentCon.LOGIN);
        // NEW_TASK is required because the login screen is started from the application context
        // rather than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
    }

    public void loginOut() {
        clearCache();
        // Activities are finished but not removed from the list.
        for (Activity activity : activities) {
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Unlike loginAgin, this does not clear the cache. A failure to start the login screen is
     * swallowed after the toast is shown.
     */
    public void showLoginOther() {
        KQToast.makeText(getApplicationContext(), "此账号在其他设备登录").show();
        try {
            Intent intent = new Intent(ActivityIntentCon.LOGIN);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * A width of 0 means the screen width. For example, pic.png with 300 becomes
     * pic.png?imageView2/2/w/300, and pic.png?a=1 becomes pic.png?a=1&imageView2/2/w/300.
     */
    public String getWindowWidthByUrl(String url, int width) {
        // An empty or missing URL is returned unchanged, with no size suffix.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        StringBuffer resutl = new StringBuffer(url);
        if (url.indexOf("?") > -1) {
            resutl.append("&");
        } else {
            resutl.append("?");
        }
        resutl.append("imageView2/2/w/"
                + (width == 0 ? getWindowWidth() : width));
        return resutl.toString();
    }

    public int getWindowWidth() {
        // 720 is returned if the display metrics cannot be read.
        int width = 720;
        try {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            width = metrics.widthPixels;
        } catch (Exception e) {
        }
        return width;
    }

    /**
     * Uses integer division, so a 1081 pixel screen gives 540.
     */
    public int getSmallImgWidth() {
        return getWindowWidth() / 2;
    }

    // 判断刷新token是否过期
    // 2：未登录,0刷新过期，1未过期
    public int checkRefreshToken() {
        // Status stays 2 when either expiry is missing. A non-numeric stored value makes
        // Long.parseLong throw, and nothing here catches it.
        int status = 2;// 未登录
        String access_exp = KQApplication.getInstance().getAccessTokenExp();
        String refresh_exp = KQApplication.getInstance().getRefreshTokenExp();
        if (!TextUtils.isEmpty(access_exp) && !TextUtils.isEmpty(refresh_exp)) {
            long accesstime = Long.parseLong(access_exp);
            long refreshtime = Long.parseLong(refresh_exp);
            // Returns 1 when the access time does not need a refresh and 0 when both times do. If
            // only the access time needs one, status stays 2.
            if (!Utils.compareTime(accesstime)) {// 判断是否需要刷新access_token
                status = 1;// 不用刷新
            } else {
                if (Utils.compareTime(refreshtime)) { // 判断是否需要刷新refresh_token
                    status = 0;// 要刷新
                }
            }
        }
        return status;
    }

    public String getGradeInfo() {
        getaCacheInit();
        User user = getUserInfo();
        String[] grade = getApplicationContext().getResources().getStringArray(
                R.array.grade);
        StringBuffer result = new StringBuffer();
        // grade_type indexes the grade array, and -1 means no grade, which gives "". Type 0 gets
        // no year. For other types a year other than -1 is appended, followed by 年入学.
        Integer gradetype = user.getGrade_type();
        if (gradetype != -1) {
            result.append(grade[gradetype]);
            if (gradetype != 0) {
                Integer year = user.getGrade_year();
                if (year != -1) {
                    result.append(year + "年入学");
                }
            }
        } else {
            return "";
        }
        return result.toString();
    }

    /**
     * True only when the stored user has at least one subscription.
     */
    public boolean checkUserRole() {
        getaCacheInit();
        User user = getUserInfo();
        if (user.getSubscriptions() == null
                || user.getSubscriptions().size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    public boolean addCollection(int lesson_id) {
        return false;
    }

    public void userBanned() {
        KQToast.makeText(this, getString(R.string.userbanned)).show();
    }

    public void userMuted() {
        KQToast.makeText(this, getString(R.string.usermuted)).show();
    }

    public void checkNet() {
        KQToast.makeText(this, getString(R.string.checkyounet)).show();
    }

    /**
     * A new screen gets a new wait dialog: the one built on the previous screen is closed and
     * dropped with it.
     */
    public void setShowDialogContext(Context context) {
        // Compared by identity, so passing the same context again keeps the existing dialog.
        if (context != showDialogContext) {
            closeDialog();
            loadingDialog = null;
        }
        this.showDialogContext = context;
    }

    /**
     * Created when the Application object is built, so the close runnable is posted to the thread
     * that built the application.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            closeDialog();
        }
    };

    /**
     * Does nothing until setShowDialogContext is called. The dialog is created with the current
     * context and reused until another screen sets its own.
     */
    public void showWaitDialog(String message) {
        if (showDialogContext == null)
            return;
        // The dialog is created once per context and reused by later calls.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(showDialogContext, R.style.MyDialogStyle);
        }
        // If the dialog is already showing, the new message is ignored and the 5000 ms close timer
        // is not restarted.
        if (!loadingDialog.isShowing()) {
            if (TextUtils.isEmpty(message))
                message = getString(R.string.isconnectioning_str);
            try {
                // 得到加载view
                LayoutInflater inflater = LayoutInflater
                        .from(showDialogContext);
                View v = inflater.inflate(R.layout.loading_layout, null);// 得到加载view
                LinearLayout layout = (LinearLayout) v
                        .findViewById(R.id.dialog_loading_view);// 加载布局
                TextView tipTextView = (TextView) v
                        .findViewById(R.id.tipTextView);// 提示文字
                tipTextView.setText(message);// 设置加载信息
                // The back key closes the dialog, but a touch outside it does not.
                loadingDialog.setCancelable(true);// 可以用“返回键”取消
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                Window window = loadingDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
                lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                window.setGravity(Gravity.CENTER);
                window.setAttributes(lp);
                window.setWindowAnimations(R.style.PopWindowAnimStyle);
                loadingDialog.show();
                // Each dialog shown is closed again after 5000 ms through closeDialog; an earlier
                // dialog's pending close is dropped so it cannot end this one early.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 5000);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The dialog object is kept so showWaitDialog can reuse it; exceptions from dismissing are
     * swallowed.
     */
    public void closeDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the flag from the stored user rather than from the hasNewOrder field, and gives false
     * when no user is stored.
     */
    public boolean isHasNewOrder() {
        User user = getUserInfo();
        return user != null ? user.isHasNewOrder() : false;
    }

    /**
     * The change only lasts because the user is saved back; with no stored user,
     * saveUserInfo(null) stores nothing.
     */
    public void setHasNewOrder(boolean hasNewOrder) {
        User user = getUserInfo();
        if (user != null) {
            user.setHasNewOrder(hasNewOrder);
        }
        saveUserInfo(user);
    }

    public Context getShowDialogContext() {
        return showDialogContext;
    }

    /**
     * False only when a stored user has an empty user type; having no user at all also returns
     * true.
     */
    public boolean choseRole() {
        User user = getUserInfo();
        if (user == null ||
                !TextUtils.isEmpty(user.getUtype())) {//没有用户信息或已经选择了用户角色
            return true;
        }
        return false;
    }

    public IWXAPI getWXapi() {
        // Created once with the application instance and shared through the static field.
        if (WXapi == null) {
            WXapi = WXAPIFactory.createWXAPI(mInstance,
                    "YOUR_WECHAT_APP_ID", false);
        }
        // Returns null after a toast when the app is not installed, so callers must check for
        // null. Otherwise registerApp is called again on every call.
        if (!WXapi.isWXAppInstalled()) {
            KQToast.makeText(mInstance, mInstance.getString(R.string.nowechart_app)
            ).show();
            return null;
        }else{
            WXapi.registerApp("YOUR_WECHAT_APP_ID");
            return WXapi;
        }
    }

    /**
     * 获得应用程序的版本号
     */
    public int getAppVersionCode() {
        // Returns 0 when the package info cannot be read; Throwable is caught as well as
        // Exception.
        int versioncode = 0;
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versioncode = pi.versionCode;
        } catch (Exception e) {
        } catch (Throwable e) {
        }
        return versioncode;
    }

    /*
     * 获得应用程序的版本名称
     */
    public String getAppVersionName() {
        // Returns "" when the package info cannot be read.
        String versionName = "";
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
        } catch (Throwable e) {
        }
        return versionName;
    }

    public static boolean isPad(Context context) {
        // Large and xlarge screens count as pads.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    /**
     * 接收到服务启动错误的广播后，记录错误信息。
     */
    private class ServiceStartErrorBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra may be absent, and Log.e takes no null message.
            final String msg = intent.getStringExtra("msg");
            Log.e("ContentValues", String.valueOf(msg));
        }

    }

}
