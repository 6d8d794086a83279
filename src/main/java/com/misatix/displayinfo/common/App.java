/*
 * Application subclass that stores itself in a static field on create, then initializes the
 * database and the business singleton in that order. debug() reports whether the installed app is
 * flagged debuggable.
 */
package com.misatix.displayinfo.common;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.misatix.displayinfo.business.BusinessManager;
import com.misatix.displayinfo.db.DBManager;

public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    /**
     * 调试版本连接测试服务器
     */
    public static boolean debug() {
        // Tests the debuggable bit in the app's flags, and returns false before onCreate has set
        // the instance.
        return instance != null && (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because building BusinessManager calls App.getInstance() to register its
        // service.
        instance = this;
        //数据库需在业务管理者之前初始化
        DBManager.getInstance().init(this);
        BusinessManager.getInstance();
    }
}
