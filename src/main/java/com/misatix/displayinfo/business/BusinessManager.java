/*
 * Lazily created singleton that wires the display, database and request managers together and
 * handles callbacks from the local HTTP server that gate devices post to. The constructor builds
 * the display manager first, hands it to the database manager, and then gives both to the request
 * manager. It also registers a LAN service, and the callback for that registration starts the HTTP
 * server on the given port. Heartbeats copy the device's sid and project id into AppDataCache and
 * start syncing, while clock, user and project callbacks write to the database or cache and pass
 * the data to the display.
 */
package com.misatix.displayinfo.business;

import com.misatix.displayinfo.business.display.DisplayBusinessManager;
import com.misatix.displayinfo.business.request.RequestBusinessManager;
import com.misatix.displayinfo.common.App;
import com.misatix.displayinfo.common.AppDataCache;
import com.misatix.displayinfo.db.ClockRecord;
import com.misatix.displayinfo.db.GateInfo;
import com.misatix.displayinfo.db.User;
import com.misatix.displayinfo.httpserver.ApiCallbackListener;
import com.misatix.displayinfo.httpserver.AppHttpServer;
import com.misatix.displayinfo.httpserver.TVSeverDiscovery;
import com.misatix.displayinfo.httpserver.model.ClockEntity;
import com.misatix.displayinfo.httpserver.model.OfflineClockEntity;
import com.misatix.displayinfo.model.ProjectInfoEntity;
import com.misatix.displayinfo.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 业务管理者：组装数据库、展示、网络请求三部分，并接收局域网内闸机上传的数据
 */
public class BusinessManager implements ApiCallbackListener, TVSeverDiscovery.OnServiceRegisteredListener {
    private static final String TAG = "BusinessManager";
    private static BusinessManager instance;

    private final DisplayBusinessManager mDisplayManager;
    private final DBBusinessManager mDBManager;
    private final RequestBusinessManager mRequestManager;

    /**
     * Synchronized so that concurrent first calls build only one instance, which means the service
     * registration in the constructor runs only once.
     */
    public static synchronized BusinessManager getInstance() {
        if (instance == null) {
            instance = new BusinessManager();
        }
        return instance;
    }

    private BusinessManager() {
        mDisplayManager = new DisplayBusinessManager();
        mDBManager = new DBBusinessManager(mDisplayManager);
        // The display and database managers refer to each other, so the display is initialized
        // only after the database manager exists.
        mDisplayManager.init(mDBManager);
        mRequestManager = new RequestBusinessManager();
        mRequestManager.init(mDisplayManager, mDBManager);
        //注册局域网服务，供闸机发现
        new TVSeverDiscovery(this).registerService(App.getInstance());
    }

    public DisplayBusinessManager getDisplayManager() {
        return mDisplayManager;
    }

    public RequestBusinessManager getRequestManager() {
        return mRequestManager;
    }

    /**
     * 登录成功，开始同步数据
     */
    public void loginSuccess() {
        mRequestManager.notifySyncData();
    }

    /**
     * 项目被切换，停止旧项目的同步，清除旧项目的数据
     */
    public void onProjectChanged() {
        // Sync is stopped before the cached project, users, clock records and sync markers are
        // cleared. The display is told last, once the old data is gone.
        mRequestManager.stopSyncData();
        ProjectInfoEntity.setCacheEntity(null);
        // An empty list clears the user table through the same path as a full user reload.
        mDBManager.clearAndInsertUsers(Collections.emptyList());
        mDBManager.clearClockRecord();
        AppDataCache.setModifyTime("");
        AppDataCache.setLastFullLoadUser(0);
        AppDataCache.setLastUpdateUserTime(0);
        mDisplayManager.notifyProjectChanged();
    }

    @Override
    public void onRegistered(int port) {
        // If start fails, the error is only logged; there is no retry and the display is not told.
        try {
            new AppHttpServer(this, port).start();
            LogUtil.i(TAG, "闸机数据服务已启动，端口：" + port);
        } catch (IOException e) {
            LogUtil.e(TAG, "闸机数据服务启动失败", e);
        }
    }

    @Override
    public void onHeartBeat(String deviceID, String sid, int projectID) {
        // Stores the device's last-seen time under its id, replacing any earlier row for that
        // device.
        mDBManager.insertOrReplaceGateInfo(new GateInfo(deviceID, System.currentTimeMillis()));
        //闸机的登录信息即为本机的登录信息
        if (AppDataCache.getProjectId() > 0 && projectID != AppDataCache.getProjectId()) {
            onProjectChanged();
        }
        AppDataCache.setSid(sid);
        AppDataCache.setProjectId(projectID);
        // This runs on every heartbeat, so notifySyncData is called again each time.
        loginSuccess();
        mDisplayManager.onGateHeartbeat();
    }

    @Override
    public void onOfflineClock(List<OfflineClockEntity> list) {
        // Each offline entry maps one to one onto a ClockRecord. These records go only to the
        // database and are not shown on the display.
        List<ClockRecord> records = new ArrayList<>(list.size());
        for (OfflineClockEntity entity : list) {
            records.add(new ClockRecord(entity.getUserId(), entity.getStatus(), entity.getClockTime()));
        }
        mDBManager.insertOrReplaceClockRecord(records);
    }

    @Override
    public void onAllUser(List<User> list) {
        mDBManager.clearAndInsertUsers(list);
        // The timestamp is set only after the table has been replaced.
        AppDataCache.setLastUpdateUserTime(System.currentTimeMillis());
    }

    @Override
    public void onClock(ClockEntity entity) {
        mDBManager.insertOrReplaceClockRecord(entity.getUserId(), entity.getStatus(), entity.getClockTime());
        // Status 1 counts as an entrance and every other value as an exit. The face image is
        // looked up locally by user id rather than taken from the upload.
        mDisplayManager.onImmediateClock(entity.getUserId(), entity.getUserName(), entity.getWorkerType(), entity.getTeam(),
                mDisplayManager.getFaceImageWithId(entity.getUserId()), entity.getStatus() == 1, entity.getClockTime());
    }

    @Override
    public void onProjectInfo(ProjectInfoEntity entity) {
        // The entity is cached before the display is updated, so the display can read the cache
        // while handling the update.
        ProjectInfoEntity.setCacheEntity(entity);
        mDisplayManager.onProjectInfoUpdate(entity);
    }
}
