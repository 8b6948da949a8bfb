package com.pellezo.card.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pellezo.card.controller.socket.SocketController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.http.model.CachedContact;
import com.pellezo.card.network.NetworkReceiver;
import com.pellezo.card.receiver.CompletedReceiver;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.SystemInfo;
import com.pellezo.card.tracker.ExceptionHandler;
import com.yn.framework.system.BuildConfig;
import com.yn.framework.system.ContextManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * 应用入口。启动时：设置 com.yn.framework.system.BuildConfig（系统属性 pellezo.host 给出时，
 * 以它代替 com.pellezo.card.BuildConfig.HOST，五个域名以 "@@" 分隔）和 SysConstants 的地址，初始化图片加载器，
 * 记录当前显示的 Activity，注册联网广播和登录事件广播，安装异常处理。
 */
public class JwApplication extends Application {

    public static final String HOST_PROPERTY = "pellezo.host";

    public static JwApplication mJwApplication;
    public static Context mContext;
    /** 切换语言后置为 true，BaseActivity 据此刷新界面 */
    public static boolean isChangeLanguage;
    /** 被替换的我的名片 */
    public static Card s_gReplacecard;

    private static Card sMyCard;
    private static SystemInfo sSystemInfo;
    private static Handler sMainHandler;
    private static WeakReference<Activity> sActivityReference = new WeakReference<Activity>(null);
    private static int sVisibleActivities;

    /** 在通讯录中找到的名片用户的提示，TemplateListActivity 显示一次后清空 */
    public String tipFindCardUserFromContacts;
    /** 待交换名片的通讯录联系人 */
    public List<CachedContact> swapList;

    private SocketController mSocketController;
    private final HashMap<String, String> mOld2NewCardIdsMap = new HashMap<String, String>();
    private int mLoginState;
    private boolean mTakeMycardSuccess;
    private int mJwMsgCount;
    private int mJwMsgCenterCount;
    private String mUserId;
    private String mUserName;

    @Override
    public void onCreate() {
        super.onCreate();
        ContextManager.init(this);
        mJwApplication = this;
        mContext = getApplicationContext();
        sMyCard = null;
        sSystemInfo = null;
        sVisibleActivities = 0;
        setupBuildConfig();
        SysConstants.updateServer();
        mLoginState = parseLoginMode(PreferenceWrapper.get("loginMode", "0"));
        // logins, registrations and bindings store a new "loginMode"; the login state follows it
        PreferenceWrapper.registerOnSharedPreferenceChangeListener(new LoginModeChangedListener());

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        registerActivityLifecycleCallbacks(new CurrentActivityCallbacks());
        registerReceiver(new NetworkReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        IntentFilter loginEvents = new IntentFilter();
        loginEvents.addAction("EVENT_THIRD_LOGIN_HAS_NOT_PASSWORD");
        loginEvents.addAction("EVENT_ON_E_MAIL_LOGIN_COMPLETED");
        loginEvents.addAction("EVENT_THIRD_LOGIN_NOT_BIND_PHONE");
        LocalBroadcastManager.getInstance(this).registerReceiver(new CompletedReceiver(this),
                loginEvents);
        // the URL is where submitStackTraces also posts each report (G.URL): the app's report address
        ExceptionHandler.register(this, SysConstants.REQUEST_SUGGEST);
    }

    /**
     * 框架的 BuildConfig 取自应用的 BuildConfig；系统属性 pellezo.host 给出时代替所有域名
     */
    private static void setupBuildConfig() {
        String host = System.getProperty(HOST_PROPERTY);
        BuildConfig.HOST = TextUtils.isEmpty(host) ? com.pellezo.card.BuildConfig.HOST : host;
        BuildConfig.HOSTS = null;
        BuildConfig.ENVIRONMENT = com.pellezo.card.BuildConfig.ENVIRONMENT;
        BuildConfig.APPLICATION_ID = com.pellezo.card.BuildConfig.APPLICATION_ID;
        BuildConfig.VERSION_CODE = String.valueOf(com.pellezo.card.BuildConfig.VERSION_CODE);
        BuildConfig.VERSION_NAME = com.pellezo.card.BuildConfig.VERSION_NAME;
        BuildConfig.DOWN_FROM = com.pellezo.card.BuildConfig.FLAVOR;
    }

    static int parseLoginMode(String loginMode) {
        try {
            return Integer.parseInt(loginMode);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static Context getAppContext() {
        return mContext;
    }

    public static synchronized Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    public static synchronized SystemInfo getSystemInfo() {
        if (sSystemInfo == null) {
            sSystemInfo = new SystemInfo(mContext);
        }
        return sSystemInfo;
    }

    /**
     * 我的名片，未设置时是一张空名片
     */
    public static synchronized Card getMyCard() {
        if (sMyCard == null) {
            sMyCard = new Card();
        }
        return sMyCard;
    }

    public static synchronized void setMyCard(Card card) {
        sMyCard = card;
    }

    /**
     * 当前处于前台的 Activity；没有时 get() 返回 null
     */
    public static WeakReference<Activity> getmActivityReference() {
        return sActivityReference;
    }

    public static void activityResume() {
        sVisibleActivities++;
    }

    public static void activityPaused() {
        if (sVisibleActivities > 0) {
            sVisibleActivities--;
        }
    }

    /**
     * 是否有调用了 activityResume() 而还没有 activityPaused() 的界面
     */
    public static boolean isActivityVisible() {
        return sVisibleActivities > 0;
    }

    /**
     * 应用共用的长连接，第一次取时建立并连接
     */
    public synchronized SocketController getSocket() {
        if (mSocketController == null) {
            mSocketController = new SocketController();
            mSocketController.startSocket();
        }
        return mSocketController;
    }

    /**
     * 退出登录时断开长连接，下次 getSocket() 重新建立
     */
    public synchronized void closeSocket() {
        if (mSocketController != null) {
            mSocketController.logout();
            mSocketController = null;
        }
    }

    /**
     * 本地名片 id 到服务器分配的新 id
     */
    public HashMap<String, String> getOld2NewCardIdsMap() {
        return mOld2NewCardIdsMap;
    }

    public int getmLoginState() {
        return mLoginState;
    }

    public void setmLoginState(int loginState) {
        mLoginState = loginState;
    }

    public boolean isTakeMycardSuccess() {
        return mTakeMycardSuccess;
    }

    public void setTakeMycardSuccess(boolean takeMycardSuccess) {
        mTakeMycardSuccess = takeMycardSuccess;
    }

    public int getJwMsgCount() {
        return mJwMsgCount;
    }

    public void setJwMsgCount(int count) {
        mJwMsgCount = count;
    }

    public void setJwMsgCenterCount(int count) {
        mJwMsgCenterCount = count;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    /**
     * 上传通讯录之后，从 triggerAtMillis 起每天一次让 MessageService 同步名片，
     * 取回服务器按通讯录匹配到的名片
     */
    public void setupContactsUpdateTimer(long triggerAtMillis) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC, triggerAtMillis,
                AlarmManager.INTERVAL_DAY, contactsUpdateIntent());
    }

    public void removeContactsUpdateTimer() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(contactsUpdateIntent());
    }

    private PendingIntent contactsUpdateIntent() {
        Intent intent = new Intent(this, MessageService.class);
        intent.setAction(MessageService.ACTION_QUERY_UPDATE);
        return PendingIntent.getService(this, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * 记录处于前台的 Activity
     */
    private static class CurrentActivityCallbacks implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            sActivityReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (sActivityReference.get() == activity) {
                sActivityReference = new WeakReference<Activity>(null);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
