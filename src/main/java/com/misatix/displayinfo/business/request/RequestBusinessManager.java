/*
 * Keeps local user and clock-in data and the on-screen state in step with a server, using a
 * WebSocket for pushes and periodic HTTP requests. init wires in the display and database
 * managers, builds the two loaders, starts the WebSocket and registers a connectivity receiver.
 * notifySyncData then starts a background loop that checks the network on every pass and, once the
 * configured HTTP interval has passed, runs the user loader, the last-clock-record loader, the
 * project info request and the user increment request. WebSocket pushes arrive in onMessage and
 * are routed by command path to immediate clock-ins, worker entry and exit, and head-count
 * updates. Results go to the database and display managers, which destroy sets to null, so the
 * code checks them before each use.
 */
package com.misatix.displayinfo.business.request;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.misatix.displayinfo.business.DBBusinessManager;
import com.misatix.displayinfo.business.display.DisplayBusinessManager;
import com.misatix.displayinfo.common.Api;
import com.misatix.displayinfo.common.App;
import com.misatix.displayinfo.common.AppDataCache;
import com.misatix.displayinfo.common.CommonEntity;
import com.misatix.displayinfo.common.Config;
import com.misatix.displayinfo.common.WSHelper;
import com.misatix.displayinfo.db.ClockRecord;
import com.misatix.displayinfo.db.User;
import com.misatix.displayinfo.model.ProjectInfoEntity;
import com.misatix.displayinfo.model.ProjectUserIncrementEntity;
import com.misatix.displayinfo.model.TeamInfoEntity;
import com.misatix.displayinfo.util.DateUtil;
import com.misatix.displayinfo.util.HTTPUtils;
import com.misatix.displayinfo.util.LogUtil;
import com.misatix.displayinfo.util.Utils;
import com.misatix.websocket.SimpleListener;
import com.misatix.websocket.WebSocketHandler;
import com.misatix.websocket.WebSocketSetting;
import com.misatix.websocket.util.PermissionUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Extends the WebSocket SimpleListener so that initWebSocket can register this instance with the
 * default WebSocketHandler and receive pushes through onMessage; destroy removes it again.
 */
public class RequestBusinessManager extends SimpleListener {

    private static final String TAG = "RequestBusinessManager";

    private DisplayBusinessManager mDisplayManager;//使用业务管理者更新前台UI
    private DBBusinessManager mDBManager;//使用本地数据库更新业务数据

    /**
     * Null when no sync loop runs; notifySyncData starts a thread only while this is null, and
     * stopSyncData and destroy clear it after quitting the thread.
     */
    private RequestThread mRequestThread;

    /**
     * Per-thread formatters, since SimpleDateFormat keeps mutable state; this one stamps pushed
     * clock-ins and the next compares stored and fetched clock times. Each is created lazily on
     * its first use in a thread.
     */
    private ThreadLocal<SimpleDateFormat> mClockDateFormat = new ThreadLocal<>();
    private ThreadLocal<SimpleDateFormat> mLastClockRecordTimeFormat = new ThreadLocal<>();

    /**
     * One reused Date that getCurrentDate resets to the current time on each call instead of
     * allocating a new one.
     */
    private Date mCurrentDate;

    //全量用户加载
    private UpdateAllUserLoader mUpdateAllUserLoader;

    //最后一次打卡记录的加载
    private LastClockRecordLoader mLastClockRecordLoader;

    //网络状态监听
    private NetworkChangedReceiver networkChangedReceiver;
    //广播接受者是否注册成功
    private boolean networkReceiverRegistered = false;

    public RequestBusinessManager() {

    }

    /**
     * Must run before notifySyncData, because the sync thread and the push handler read the
     * managers and loaders set here. The null checks keep existing loaders across repeated calls,
     * but initWebSocket and the receiver registration run again on every call.
     */
    public void init(DisplayBusinessManager displayManager, DBBusinessManager dbManager) {
        mDisplayManager = displayManager;
        mDBManager = dbManager;

        if (mUpdateAllUserLoader == null) {
            // When a full user load completes, the local user table is replaced wholesale and both
            // the full-load and last-update times are set to now; if the database manager has
            // already been released, the list is dropped and neither time changes.
            mUpdateAllUserLoader = new UpdateAllUserLoader(list -> {
                if (mDBManager != null) {
                    mDBManager.clearAndInsertUsers(list);
                    AppDataCache.setLastFullLoadUser(System.currentTimeMillis());
                    AppDataCache.setLastUpdateUserTime(System.currentTimeMillis());
                }
            });
        }

        if (mLastClockRecordLoader == null) {
            // Fetched clock records are not written directly but merged against stored ones by
            // onClockRecordChanged.
            mLastClockRecordLoader = new LastClockRecordLoader((currentDate, list) -> onClockRecordChanged(currentDate, list));
        }

        initWebSocket();

        //注册网络状态监听广播
        try {
            App app = App.getInstance();
            // Without ACCESS_NETWORK_STATE the receiver is never registered and
            // networkReceiverRegistered stays false, which tells destroy not to unregister it.
            if (PermissionUtil.checkPermission(app, Manifest.permission.ACCESS_NETWORK_STATE)) {
                if (networkChangedReceiver == null) {
                    networkChangedReceiver = new NetworkChangedReceiver();
                }
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                app.registerReceiver(networkChangedReceiver, intentFilter);
                networkReceiverRegistered = true;
            } else {
                LogUtil.e(TAG, "未获取到网络状态权限，广播监听器无法注册");
            }
        } catch (Exception e) {
            // A registration failure is only logged; the WebSocket started above keeps running.
            LogUtil.e(TAG, "广播监听器注册失败：", e);
        }
    }

    //手动通知同步数据
    public synchronized void notifySyncData() {
        // A call while a thread already runs does nothing, so repeated sync requests never start a
        // second loop from here.
        if (mRequestThread == null) {
            mRequestThread = new RequestThread();
            mRequestThread.start();
        }
    }

    //项目切换时停止同步，下次登录时重新同步新项目的数据
    public synchronized void stopSyncData() {
        // Unlike destroy, this keeps the managers, the user loader and the WebSocket listener, so
        // a later notifySyncData can resume syncing.
        if (mRequestThread != null) {
            mRequestThread.quit();
            mRequestThread = null;
        }
        // The clock record loader is destroyed and rebuilt with the same callback; it is rebuilt
        // only if one existed, so after destroy it stays null.
        if (mLastClockRecordLoader != null) {
            mLastClockRecordLoader.destroy();
            mLastClockRecordLoader = new LastClockRecordLoader(this::onClockRecordChanged);
        }
    }

    void onConnectInternetSuccess() {
        if (mDisplayManager != null) {
            // Status 2 is the same value checkInternet reports when the WebSocket is connected;
            // onConnectInternetError passes 1 and checkNetwork passes 0 for no connection.
            mDisplayManager.onNetworkStatusChanged(2);
        }
    }

    void onConnectInternetError() {
        if (mDisplayManager != null) {
            mDisplayManager.onNetworkStatusChanged(1);
        }
    }

    /**
     * Tears down what init and notifySyncData set up. After it the managers are null, so the null
     * checks make later HTTP callbacks and receiver broadcasts skip database and display updates,
     * though a project info response still reaches the static cache.
     */
    public void destroy() {
        if (mRequestThread != null) {
            mRequestThread.quit();
            mRequestThread = null;
        }

        if (mUpdateAllUserLoader != null) {
            mUpdateAllUserLoader.destroy();
            mUpdateAllUserLoader = null;
        }

        if (mLastClockRecordLoader != null) {
            mLastClockRecordLoader.destroy();
            mLastClockRecordLoader = null;
        }

        mDisplayManager = null;
        mDBManager = null;


        WebSocketHandler.getDefault()
                .removeListener(this);

        // The receiver is unregistered only if registration succeeded; a failure here is logged
        // and ignored.
        if (networkChangedReceiver != null && networkReceiverRegistered) {
            try {
                App.getInstance().unregisterReceiver(networkChangedReceiver);
            } catch (Exception e) {
                LogUtil.e(TAG, "网络监听广播解除注册失败：" + e);
            }
        }

    }

    /**
     * Routes each WebSocket push by its command path; a response with no entity, no command or an
     * empty path is ignored.
     */
    @Override
    public <T> void onMessage(String message, T data) {
        super.onMessage(message, data);

        //收到返回信息
        CommonEntity<String> entity = WSHelper.getEntityFromResponse(data);
        if (entity != null && entity.getCommand() != null && !TextUtils.isEmpty(entity.getCommand().getPath())) {

            String path = entity.getCommand().getPath();

            //操作人员立即打卡
            if (TextUtils.equals(path, Api.CLOCK_ADD)) {
                try {
                    String resultJson = entity.getData();
                    IMClockPushEntity immediateClockEntity = JSON.parseObject(resultJson, new TypeReference<IMClockPushEntity>() {
                    });

                    if (immediateClockEntity != null && immediateClockEntity.getReturn_list() != null && !immediateClockEntity.getReturn_list().isEmpty()) {
                        IMClockPushEntity.ReturnListBean pushBean = immediateClockEntity.getReturn_list().get(0);

                        if (pushBean != null) {

                            String clockTime = getCurrentDate();

                            //对前台数据做更新
                            if (mDisplayManager != null) {
                                // A type of 1 is passed to the display as true, while the raw type
                                // value goes to the database; the face image is looked up by user
                                // id from the display manager.
                                mDisplayManager.onImmediateClock(pushBean.getUser_id(),
                                        pushBean.getRealname(),
                                        pushBean.getWork_type_name(),
                                        pushBean.getTeam_name(),
                                        mDisplayManager.getFaceImageWithId(pushBean.getUser_id()),
                                        pushBean.getType() == 1,
                                        clockTime);
                            }

                            //同步更新到数据库
                            if (mDBManager != null) {
                                mDBManager.insertOrReplaceClockRecord(pushBean.getUser_id(),
                                        pushBean.getType(),
                                        clockTime);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "onMessage()", e);
                }
            }
            //工人入场消息
            else if (TextUtils.equals(path, Api.SUBSCRIBE_WORKER_IN)) {
                // The two subscription acknowledgements are only logged; they change no state.
                LogUtil.i(TAG, "工人入场消息订阅成功");
            }
            //工人离场消息
            else if (TextUtils.equals(path, Api.SUBSCRIBE_WORKER_OUT)) {
                LogUtil.i(TAG, "工人离场消息订阅成功");
            }
            //收到工人入场消息
            else if (TextUtils.equals(path, Api.WORKER_IN)) {
                //开始检测新入场员工，加载新员工
                LogUtil.i(TAG, "接收到工人入场消息：" + entity.getData());
                try {
                    JSONObject entryMessage = JSON.parseObject(entity.getData());
                    // Messages without user_id are ignored, and a body that is not JSON ends in
                    // the catch below.
                    if (entryMessage.containsKey("user_id")) {
                        long userId = entryMessage.getLong("user_id");
                        // Passing isInsertToDb true and a null modifyTime makes loadUserWithID
                        // store the user without touching the last-update time or the saved modify
                        // time.
                        loadUserWithID(Collections.singletonList(userId), true, null, new AtomicBoolean(true));
                    }

                } catch (Exception e) {
                    LogUtil.e(TAG, "onMessage", e);
                }
            }
            //收到工人离场消息
            else if (TextUtils.equals(path, Api.WORKER_OUT)) {
                //删除对应的离场用户
                LogUtil.i(TAG, "接收到工人离场消息：" + entity.getData());

                try {
                    JSONObject leaveMessage = JSON.parseObject(entity.getData());
                    if (leaveMessage.containsKey("user_id")) {
                        // Removes the user from the local database only; unlike the incremental
                        // sync path, the last-update time is not changed.
                        int userId = leaveMessage.getInteger("user_id");
                        if (mDBManager != null) {
                            mDBManager.deleteUser(userId);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "onMessage", e);
                }
            }
            //实时在场消息推送
            else if (TextUtils.equals(path, Api.REAL_TIME_PEOPLE_NUM)) {
                TeamInfoEntity teamInfoEntity = JSON.parseObject(entity.getData(), new TypeReference<TeamInfoEntity>() {
                });

                if (teamInfoEntity != null) {
                    // The latest head-count entity replaces the cached one; a null parse result
                    // leaves the cache as it was.
                    AppDataCache.setTeamInfoEntity(teamInfoEntity);
                }
            }
        }
    }

    private void initWebSocket() {
        //初始化WebSocket监听管理者
        WebSocketSetting webSocketSetting = new WebSocketSetting();
        // Configures the shared WebSocketHandler with the custom response dispatcher and
        // network-change reconnects, starts it, registers its own network receiver on the
        // application, and adds this class as a listener so pushes reach onMessage.
        webSocketSetting.setConnectUrl(Api.WS_URL);//设置连接的url
        webSocketSetting.setReconnectFrequency(100);//设置掉线后的重连频率
        webSocketSetting.setProcessDataOnBackground(false);
        webSocketSetting.setReconnectWithNetworkChanged(true);//是否在网络改变时重连
        webSocketSetting.setResponseProcessDispatcher(new WebSocketResponseDispatcher());

        WebSocketHandler.init(webSocketSetting).start();
        WebSocketHandler.registerNetworkChangedReceiver(App.getInstance());
        WebSocketHandler.getDefault().addListener(this);
    }


    /**
     * 每分钟检测一次网络，每20分钟同步一次用户、考勤记录及工程信息，跨天时清空考勤记录
     */
    private class RequestThread extends Thread {

        /**
         * Time of the last pass on which both project requests reported success; starting at 0
         * lets the first pass run the full sync.
         */
        private long lastSyncData = 0;

        //是否停止
        private boolean stop;

        /**
         * Day of month when the thread was created; each pass compares the current day against it.
         * Day-of-month alone detects a change across month ends too, since consecutive days always
         * differ, for example 31 followed by 1.
         */
        private Calendar mCalendar = Calendar.getInstance();
        private int lastDay = mCalendar.get(Calendar.DAY_OF_MONTH);

        RequestThread() {

        }

        @Override
        public synchronized void start() {
            stop = false;
            super.start();
        }

        @Override
        public void run() {
            super.run();
            // Each pass checks the network, runs the interval-gated sync, checks for a date change
            // and then sleeps for the network check interval, so sync timing is only as fine as
            // that sleep.
            while (!stop) {
                try {
                    //1,网络状态验证
                    checkNetwork();


                    //以下每20分钟执行依次
                    if (System.currentTimeMillis() - lastSyncData > Config.HTTP_REQUEST_INTERVAL) {

                        //2,用户信息更新
                        if (mUpdateAllUserLoader != null) {
                            // The loaders are called on every pass while lastSyncData is stale,
                            // not just once per interval.
                            mUpdateAllUserLoader.checkAndStartUpdate();
                        }

                        //3，最后一次考勤记录获取
                        if (mLastClockRecordLoader != null) {
                            mLastClockRecordLoader.checkAndLoad();
                        }

                        //4,工程信息及增量人员信息获取
                        AtomicBoolean isProjectInfoSuccess = new AtomicBoolean(false);
                        AtomicBoolean isProjectIncrementSuccess = new AtomicBoolean(false);
                        performProjectInfoRequest(isProjectInfoSuccess);
                        performProjectIncrementUser(isProjectIncrementSuccess);

                        // lastSyncData advances only when both flags read true at this point; a
                        // flag left false makes the next pass repeat the whole group, loaders
                        // included.
                        if (isProjectInfoSuccess.get() && isProjectIncrementSuccess.get()) {
                            lastSyncData = System.currentTimeMillis();
                            LogUtil.i(TAG, "工程信息及增量人员信息获取成功");
                        }
                    }

                    //数据库定时清空考勤记录
                    if (mDBManager != null) {
                        // Example: lastDay is 14 and a pass after midnight reads 15, so clock
                        // records are cleared and the clear time cached, then lastDay becomes 15.
                        // The whole check is skipped while mDBManager is null, leaving lastDay
                        // unchanged.
                        mCalendar.setTimeInMillis(System.currentTimeMillis());
                        int day = mCalendar.get(Calendar.DAY_OF_MONTH);
                        if (day != lastDay) {
                            //执行清空数据
                            LogUtil.i(TAG, "零点左右，开始清空考勤数据");
                            mDBManager.clearClockRecord();
                            AppDataCache.setLastClearClockRecordTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
                        }
                        lastDay = day;
                    }

                    // quit interrupts this sleep; the resulting InterruptedException reaches the
                    // catch, which leaves the loop because stop is already true.
                    Thread.sleep(Config.CHECK_NETWORK_STATUS_INTERVAL);

                } catch (Exception e) {
                    LogUtil.e(TAG, "RequestThread", e);

                    // Any other failure is logged and the loop continues, skipping the sleep on
                    // that pass.
                    if (stop) {
                        break;
                    }
                }
            }
        }

        void quit() {
            // stop is set before the interrupt so that the catch in run sees it; the thread is not
            // joined and ends on its own.
            stop = true;
            interrupt();
        }
    }

    //检测网络
    private void checkNetwork() {
        // Reports 0 to the display when the permission is missing or Utils.getNetworkConnectState
        // returns 0; otherwise it hands over to checkInternet, which either reconnects the
        // WebSocket or reports 2.
        try {
            boolean isNetworkOk = false;
            App app = App.getInstance();
            if (PermissionUtil.checkPermission(app, Manifest.permission.ACCESS_NETWORK_STATE)) {
                if (Utils.getNetworkConnectState(app) != 0) {
                    isNetworkOk = true;
                }
            }

            if (isNetworkOk) {
                //连接互联网
                checkInternet();
            } else {
                //无联网状态
                if (mDisplayManager != null) {
                    mDisplayManager.onNetworkStatusChanged(0);
                }
            }

        } catch (Exception e) {
            LogUtil.e(TAG, "checkNetwork()", e);
        }
    }

    //检测联网
    private void checkInternet() {
        // The WebSocket connection serves as the internet test: if it is down a reconnect is
        // requested and no status is reported on this pass, and if it is up status 2 is reported.
        if (!WebSocketHandler.getDefault().isConnect()) {
            WebSocketHandler.getDefault().reconnect();
        } else {
            if (mDisplayManager != null) {
                mDisplayManager.onNetworkStatusChanged(2);
            }
        }
    }

    //请求工程信息
    private void performProjectInfoRequest(final AtomicBoolean success) {

        final int projectId = AppDataCache.getProjectId();

        // A project id of -1 means no project is set, so no request is made and the flag is false.
        if (projectId != -1) {
            // The project id is substituted into Api.PROJECT_INFO with String.format and appended
            // to the HTTP base URL.
            final String url = Api.HTTP_URL + String.format(Api.PROJECT_INFO, projectId);
            LogUtil.i(TAG, "开始获取工程信息");

            Map<String, String> headers = new HashMap<>();
            // All three requests in this class send the session id as an Authorization header of
            // the form "SID <sid>".
            headers.put("Authorization", "SID " + AppDataCache.getSid());
            HTTPUtils.get(url, headers, new HTTPUtils.OnHTTPCallbackListener() {
                @Override
                public void onSuccess(int statusCode, String response) {
                    LogUtil.i(TAG, "工程信息获取成功：" + statusCode);
                    // The flag is set on any successful response, before parsing, so a body that
                    // fails to parse still counts toward lastSyncData.
                    success.set(true);
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            //工程信息解析
                            ProjectInfoEntity infoEntity = JSON.parseObject(response, new TypeReference<ProjectInfoEntity>() {});
                            onProjectInfoUpdate(infoEntity);
                        } catch (Exception e) {
                            LogUtil.e(TAG, "工程信息有误", e);
                        }
                    }
                }

                @Override
                public void onError(int statusCode, String response, Throwable error) {
                    LogUtil.i(TAG, "工程信息获取失败：" + statusCode);
                    success.set(false);
                }
            });
        }else {
            success.set(false);
        }

    }

    //请求工程下用户的增量更新/删除数据
    private void performProjectIncrementUser(final AtomicBoolean success) {

        final int projectId = AppDataCache.getProjectId();

        if (projectId != -1) {
            LogUtil.i(TAG, "开始获取工程下用户增量更新/删除数据");

            // Success is decided in layers: no manager gives false, an empty local user table
            // gives true without a request, and otherwise the response handling sets it.
            if (mDBManager == null) {
                LogUtil.i(TAG, "DBManager 为空，停止加载");
                success.set(false);
                return;
            }

            // Only the first page of ten users is read, just to test whether the table holds any
            // rows.
            List<User> userList = mDBManager.readUserPage(0, 10);
            if (userList.isEmpty()) {
                success.set(true);
                LogUtil.i(TAG, "本地用户数据库为空，不需要使用增量，停止加载");
                return;
            }

            // Example: project 7 with a saved modify time T gives HTTP_URL +
            // PROJECT_USER_INCREMENT + "?project_id=7&modify_time=T"; with no saved time only the
            // project id is sent.
            StringBuilder builder = new StringBuilder();
            builder.append(Api.HTTP_URL);
            builder.append(Api.PROJECT_USER_INCREMENT);
            builder.append("?project_id=").append(projectId);
            if (!TextUtils.isEmpty(AppDataCache.getModifyTime())) {
                builder.append("&modify_time=").append(AppDataCache.getModifyTime());
            }

            String url = builder.toString();

            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "SID " + AppDataCache.getSid());
            HTTPUtils.get(url, headers, new HTTPUtils.OnHTTPCallbackListener() {
                @Override
                public void onSuccess(int statusCode, String response) {
                    LogUtil.i(TAG, "工程下用户增量更新/删除数据获取成功:" + statusCode);

                    // An empty body or a parse error leaves the flag as it was, which is false for
                    // the fresh flag created by the loop.
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            List<ProjectUserIncrementEntity> list = JSON.parseObject(response, new TypeReference<List<ProjectUserIncrementEntity>>() {});
                            onProjectUserUpdate(list, success);
                        } catch (Exception e) {
                            LogUtil.e(TAG, "增量工人信息有误：", e);
                        }
                    }
                }

                @Override
                public void onError(int statusCode, String response, Throwable error) {
                    LogUtil.i(TAG, "工程下用户增量更新/删除数据获取失败:" + statusCode);
                    success.set(false);
                }
            });

        }else {
            success.set(false);
        }
    }


    //加载指定用户ID
    private void loadUserWithID(List<Long> userIds, final boolean isInsertToDb, final String modifyTime, final AtomicBoolean success) {
        // isInsertToDb false marks the incremental sync path: only then is the last-update time
        // set after users are stored and the modify time saved; a worker-in push skips both.
        LogUtil.i(TAG, "检测到有新用户，开始加载用户详情：" + userIds.size());

        StringBuilder builder = new StringBuilder();
        // Example: ids [12, 34] become "12,34", giving HTTP_URL + HP_FACE +
        // "&project_id=<id>&user_id=12,34".
        for (int i = 0; i < userIds.size(); i++) {
            builder.append(userIds.get(i));
            if (i < userIds.size() - 1) {
                builder.append(",");
            }
        }

        final String url = String.format("%s%s&project_id=%s&user_id=%s", Api.HTTP_URL, Api.HP_FACE, AppDataCache.getProjectId(), builder.toString());

        Map<String, String> header = new HashMap<>();
        header.put("Authorization", "SID " + AppDataCache.getSid());

        HTTPUtils.get(url, header, new HTTPUtils.OnHTTPCallbackListener() {
            @Override
            public void onSuccess(int statusCode, String response) {
                LogUtil.d(TAG, "用户列表数据加载成功");
                // Set as soon as a response arrives, before parsing, so a body that fails to parse
                // still counts as success.
                success.set(true);

                try {
                    if (mDBManager != null) {
                        //解析更新用户数据
                        FaceListEntity faceListEntity = JSON.parseObject(response, new TypeReference<FaceListEntity>() {});

                        if (faceListEntity.getResults() != null && !faceListEntity.getResults().isEmpty()) {
                            List<User> userList = new ArrayList<>();
                            for (FaceListEntity.ResultsBean bean : faceListEntity.getResults()) {
                                // Each result goes through the same static converter the full user
                                // loader uses, so both paths store users the same way.
                                userList.add(UpdateAllUserLoader.convertToUser(bean));
                            }

                            if (!userList.isEmpty()) {
                                mDBManager.insertOrReplaceUser(userList);

                                if (!isInsertToDb) {
                                    AppDataCache.setLastUpdateUserTime(System.currentTimeMillis());
                                }
                            }
                        }

                        // The modify time is saved even when no users came back, so the next
                        // increment request sends this newer value.
                        if (!isInsertToDb && !TextUtils.isEmpty(modifyTime)) {
                            //更新新的更新时间
                            AppDataCache.setModifyTime(modifyTime);
                        }
                    }

                } catch (Exception e) {
                    LogUtil.e(TAG, "", e);
                }
            }

            @Override
            public void onError(int statusCode, String response, Throwable error) {
                LogUtil.e(TAG, "用户列表数据加载失败：" + statusCode);
                success.set(false);
            }
        });

    }



    private void onProjectInfoUpdate(ProjectInfoEntity entity) {
        // The entity is cached statically before the display is told, so the cache updates even
        // after destroy has cleared the display manager.
        ProjectInfoEntity.setCacheEntity(entity);

        if (mDisplayManager != null) {
            mDisplayManager.onProjectInfoUpdate(entity);
        }
    }

    /**
     * @param list    工程下用户的入场/离场增量数据
     * @param success
     */
    private void onProjectUserUpdate(List<ProjectUserIncrementEntity> list, final AtomicBoolean success) {
        // Example: for project 5 and entries (5, user 1, entry), (9, user 2, exit), (5, user 3,
        // exit, time T), user 1 is fetched, user 3 deleted, user 2 skipped, and T saved once user
        // 1's details have loaded.
        if (list != null && !list.isEmpty()) {
            LogUtil.i(TAG, "工程下用户增量更新/删除数据有更新:" + list.size());

            int projectId = AppDataCache.getProjectId();
            List<Long> addList = new ArrayList<>();
            List<Long> deleteList = new ArrayList<>();
            String modifyTime = null;
            for (int i = 0; i < list.size(); i++) {
                ProjectUserIncrementEntity entity = list.get(i);
                //两个数据相等才做处理
                if (entity.getProject() == projectId) {
                    if (entity.isEntry()) {
                        //添加人员
                        addList.add(Long.valueOf(entity.getUser()));
                    } else {
                        //删除人员
                        deleteList.add(Long.valueOf(entity.getUser()));
                    }
                }

                // Only the last element's modify time is kept; if that one is empty, modifyTime
                // stays null even when earlier entries had one.
                if (i == list.size() - 1) {
                    //最后一条数据
                    if (!TextUtils.isEmpty(entity.getModify_time())) {
                        modifyTime = entity.getModify_time();
                    }
                }
            }

            //删除
            if (mDBManager != null) {
                // Deletions are applied at once and bump the last-update time; additions wait for
                // the user details request.
                if (!deleteList.isEmpty()) {
                    mDBManager.deleteUser(deleteList);
                    AppDataCache.setLastUpdateUserTime(System.currentTimeMillis());
                }
            }

            // With nothing to add the pass succeeds here and the modify time is saved directly;
            // otherwise both the flag and the saved time depend on loadUserWithID.
            if (addList.isEmpty()) {
                success.set(true);
                if (!TextUtils.isEmpty(modifyTime)) {
                    //更新新的更新时间
                    AppDataCache.setModifyTime(modifyTime);
                }
            } else {
                //更新
                loadUserWithID(addList, false, modifyTime, success);
            }

        }else {
            // A null or empty list counts as success and leaves the saved modify time unchanged.
            success.set(true);
            LogUtil.i(TAG, "工程下用户增量更新/删除数据无更新");
        }
    }

    private String getCurrentDate() {
        // Formats the current time as yyyy-MM-dd HH:mm:ss with the per-thread formatter;
        // mCurrentDate is a single object shared by every caller and reset on each call.
        SimpleDateFormat sdf = mClockDateFormat.get();
        if (sdf == null) {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            mClockDateFormat.set(sdf);
        }
        if (mCurrentDate == null) {
            mCurrentDate = new Date();
        } else {
            mCurrentDate.setTime(System.currentTimeMillis());
        }

        return sdf.format(mCurrentDate);
    }

    //获取到考勤记录变更
    private void onClockRecordChanged(String date, List<LastClockEntity.ResultsBean> list) {
        // Merges fetched last-clock records into the database: users with no stored record are
        // inserted, and users with one are written only when compareDate returns -1 for the stored
        // time against the fetched time, so other results keep the stored record, such as one
        // written by an immediate push.
        LogUtil.i(TAG, "获取到到考勤记录：" + list.size());

        if (mDBManager != null && !list.isEmpty()) {
            List<ClockRecord> dbRecords = mDBManager.readAllClockRecord();

            List<ClockRecord> records = new ArrayList<>(list.size());
            // Stored records are indexed by user id; if two rows share a user id, the one read
            // later wins.
            LongSparseArray<ClockRecord> sparseArray = new LongSparseArray<>(dbRecords.size());
            if (!dbRecords.isEmpty()) {
                for (ClockRecord record : dbRecords) {
                    sparseArray.put(record.getUserId(), record);
                }
            }

            //从中过滤需要插入的数据
            for (int i = 0; i < list.size(); i++) {
                try {
                    // A record that fails to convert is skipped, and an exception affects only
                    // that item, not the rest of the list.
                    ClockRecord clockRecord = convertToClockRecord(date, list.get(i));
                    if (clockRecord != null) {
                        ClockRecord dbRecord = sparseArray.get(clockRecord.getUserId());

                        if (dbRecord == null) {
                            //本地数据库中无此人的考勤记录，入库更新
                            records.add(clockRecord);
                        } else {
                            //本地数据库中有此人的考勤记录，需要对比时间，去除老数据

                            SimpleDateFormat sdf = mLastClockRecordTimeFormat.get();

                            if (sdf == null) {
                                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                                mLastClockRecordTimeFormat.set(sdf);
                            }

                            if (DateUtil.compareDate(sdf, dbRecord.getLastClockTime(), clockRecord.getLastClockTime()) == -1) {
                                records.add(clockRecord);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "onClockRecordChanged", e);
                }
            }

            // All accepted records are written in one batch call.
            if (!records.isEmpty()) {
                LogUtil.i(TAG, "向数据库中写入考勤记录：" + records.size());
                mDBManager.insertOrReplaceClockRecord(records);
            }

        }
    }

    private ClockRecord convertToClockRecord(String date, LastClockEntity.ResultsBean bean) {

        // ret must contain a dot and a comma and split into exactly two comma-separated parts.
        // Example: ret "08:15:30.120,1" with date D gives status 1 and time "D 08:15:30", the
        // first part being cut at its first dot. Any other shape, or a status that is not an
        // integer, yields null.
        String ret = bean.getRet();

        if (!TextUtils.isEmpty(ret) && ret.contains(".") && ret.contains(",")) {
            try {

                ClockRecord clockRecord = new ClockRecord();
                clockRecord.setUserId(bean.getUser_id());

                String[] split = ret.split(",");
                if (split.length == 2) {
                    clockRecord.setLastClockStatus(Integer.valueOf(split[1]));
                    clockRecord.setLastClockTime(date + " " + split[0].split("\\.")[0]);

                    return clockRecord;
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "convertToClockRecord", e);
            }
        }

        return null;
    }



    //网络状态监听广播接受者
    private class NetworkChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Repeats the checks of checkNetwork on each connectivity broadcast, so the display
            // updates without waiting for the next loop pass; unlike checkNetwork, a missing
            // permission reports nothing.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                App app = App.getInstance();
                if (PermissionUtil.checkPermission(app, Manifest.permission.ACCESS_NETWORK_STATE)) {
                    if (Utils.getNetworkConnectState(app) != 0) {
                        //有网络，需要检测互联网状态
                        checkInternet();
                    } else {
                        //无网络
                        if (mDisplayManager != null) {
                            mDisplayManager.onNetworkStatusChanged(0);
                        }
                    }
                }
            }
        }
    }

}
