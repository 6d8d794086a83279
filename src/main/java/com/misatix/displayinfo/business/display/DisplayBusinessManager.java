/*
 * Fans display-side events out to registered DisplayListener instances and keeps its own copies of
 * the users and clock records read through a DBBusinessManager. Call init before checkoutData or
 * the change callbacks, because the refresh methods read through mDBManager. Each user or
 * clock-record refresh feeds both cached lists into the compress strategy, taking the user lock
 * before the record lock. It then pushes the head count and the team and work-type totals to the
 * listeners. Immediate clock events are checked against recently seen events and a 30-second
 * window before dispatch, and the gate count counts gates with a heartbeat in the last 60 seconds.
 */
package com.misatix.displayinfo.business.display;

import android.text.TextUtils;
import android.util.LongSparseArray;

import com.misatix.displayinfo.business.DBBusinessManager;
import com.misatix.displayinfo.business.DisplayListener;
import com.misatix.displayinfo.db.ClockRecord;
import com.misatix.displayinfo.db.GateInfo;
import com.misatix.displayinfo.db.User;
import com.misatix.displayinfo.model.ProjectInfoEntity;
import com.misatix.displayinfo.util.LimitQueue;
import com.misatix.displayinfo.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 仅用于展示端的事件分发，本身不对任何数据有操作
 */
public class DisplayBusinessManager {
    private static final String TAG = "DisplayBusinessManager";
    /**
     * Guarded by its own monitor; any code holding both list locks takes this one first and
     * mClockRecordList second, which keeps the two refresh methods from deadlocking each other.
     */
    private final List<User> mUserList = new ArrayList<>();
    private final List<ClockRecord> mClockRecordList = new ArrayList<>();

    private DBBusinessManager mDBManager;

    /**
     * Created on the first user refresh and rebuilt on each later one; until then
     * getFaceImageWithId returns an empty string.
     */
    private LongSparseArray<String> mIdToFaceImageArray;
    private final List<DisplayListener> mDisplayListener = new CopyOnWriteArrayList<>();

    /**
     * SimpleDateFormat is not thread-safe, so getClockTimeFormat gives each calling thread its own
     * instance.
     */
    private ThreadLocal<SimpleDateFormat> mClockShowTimeFormat = new ThreadLocal<>();

    private final int IMMEDIATE_CLOCK_LAST_RECORD_LENGTH = 5;
    /**
     * Holds the (userId, time, entrance) keys of recently accepted immediate clock events;
     * onImmediateClock drops an event whose key is already in here.
     */
    private final LimitQueue<ImmediateClockEntity> mLastImmediateClockQueue = new LimitQueue<>(IMMEDIATE_CLOCK_LAST_RECORD_LENGTH);

    private TeamWorkTypeTotalCompressStrategy mCompressStrategy;

    public DisplayBusinessManager() {
        //策略选择
        mCompressStrategy = new TeamWorkTypeTotalCompressStrategy();
    }

    /**
     * Only reloads the two cached lists; it builds no face map, runs no strategy and notifies no
     * listener, which is left to checkoutData and the change callbacks.
     */
    public void init(DBBusinessManager dbManager) {
        mDBManager = dbManager;

        synchronized (mUserList) {
            if (!mUserList.isEmpty()) {
                mUserList.clear();
            }
            mUserList.addAll(mDBManager.readAllUsers());
        }

        synchronized (mClockRecordList) {
            if (!mClockRecordList.isEmpty()) {
                mClockRecordList.clear();
            }
            mClockRecordList.addAll(mDBManager.readAllClockRecord());
        }
    }

    /**
     * 添加数据监听器
     *
     * @param listener 数据监听器
     */
    public void addDisplayListener(DisplayListener listener) {
        // A listener already registered is not added again, so it receives each event once.
        if (!mDisplayListener.contains(listener)) {
            //加同步锁，保证添加线程安全
            synchronized (mDisplayListener) {
                mDisplayListener.add(listener);
            }
        }
    }

    /**
     * 移除数据监听器
     *
     * @param listener 数据监听器
     */
    public void removeDisplayListener(DisplayListener listener) {
        synchronized (mDisplayListener) {
            mDisplayListener.remove(listener);
        }
    }

    /**
     * 主动请求所有数据
     */
    public void checkoutData() {
        // The clock records are refreshed before the users, and the user refresh also rebuilds the
        // face-image map; each refresh recomputes the strategy and notifies, so listeners get
        // onCurrentTeamAndWorkTypeChanged twice here.
        updateActiveGateCount();

        updateAndResetClockRecordData();
        updateAndResetUserData();

        //初始化项目数据
        ProjectInfoEntity entity = ProjectInfoEntity.getCacheEntity();
        if (entity != null) {
            onProjectInfoUpdate(entity);
        }
    }

    /**
     * An empty clockTime is ignored. Otherwise the event is dispatched only if its key is new and
     * its time parses to within 30 s of now. The key is recorded before the time check, so a stale
     * event still takes a queue slot.
     */
    public void onImmediateClock(long userId, String userName, String workTypeName, String teamName, String faceImage, boolean isEntrance, String clockTime) {
        if (!TextUtils.isEmpty(clockTime)) {
            boolean isCanShow = true;
            //检查是否重复
            if (mLastImmediateClockQueue.isEmpty()) {
                mLastImmediateClockQueue.add(new ImmediateClockEntity(userId, clockTime, isEntrance));
                isCanShow = true;
            } else {
                synchronized (mLastImmediateClockQueue) {
                    for (ImmediateClockEntity entity : mLastImmediateClockQueue) {
                        // An event is a duplicate only when user, time string and direction all
                        // match; the same user clocking out at the same second is still shown.
                        if (entity.userId == userId && TextUtils.equals(clockTime, entity.time) && entity.entrance == isEntrance) {
                            isCanShow = false;

                            break;
                        }
                    }
                }

                if (isCanShow) {
                    mLastImmediateClockQueue.add(new ImmediateClockEntity(userId, clockTime, isEntrance));
                }
            }

            //检查打卡时间是否和当前时间间隔过长
            if (isCanShow) {
                try {
                    Date clockDate = getClockTimeFormat().parse(clockTime);
                    long curTime = System.currentTimeMillis();
                    long delta = Math.abs(curTime - clockDate.getTime());
                    // Because of Math.abs the window applies both ways: a clock time 45 s in the
                    // past or in the future gives delta 45000 > 30000 and is not shown.
                    if (delta > 30 * 1000) {
                        isCanShow = false;
                    }
                } catch (Exception e) {
                    // A clockTime that fails to parse is logged and isCanShow stays true, so the
                    // event is still dispatched.
                    LogUtil.e(TAG, "onImmediateClock", e);
                }
            }

            //分发实时打卡事件
            if (isCanShow) {
                if (!mDisplayListener.isEmpty()) {
                    for (DisplayListener listener : mDisplayListener) {
                        listener.onImmediateClock(userName, workTypeName, teamName, faceImage, isEntrance, clockTime);
                    }
                }
            }
        }
    }

    /**
     * 上报线上项目信息
     *
     * @param entity 线上项目信息
     */
    public void onProjectInfoUpdate(ProjectInfoEntity entity) {
        //分发项目信息更新事件
        if (!mDisplayListener.isEmpty()) {
            for (DisplayListener listener : mDisplayListener) {
                listener.setupProjectInfo(entity);
            }
        }
    }

    /**
     * 用户信息被修改
     */
    public void onUserChanged() {
        updateAndResetUserData();
    }

    /**
     * 用户打卡记录信息被修改
     */
    public void onClockRecordChanged() {
        updateAndResetClockRecordData();
    }

    /**
     * 获取在线平板数量
     */
    public void onGateInfoChanged() {
        updateActiveGateCount();
    }

    /**
     * 检查激活平板数量
     */
    public void checkActiveGateCount() {
        updateActiveGateCount();
    }

    /**
     * 项目被切换
     */
    public void notifyProjectChanged() {
        if (!mDisplayListener.isEmpty()) {
            for (DisplayListener listener : mDisplayListener) {
                listener.onProjectChanged();
            }
        }
    }

    public void onGateHeartbeat() {
        if (!mDisplayListener.isEmpty()) {
            for (DisplayListener listener : mDisplayListener) {
                listener.onGateHeartbeat();
            }
        }
    }

    /**
     * 根据id获取匹配的人脸照片
     *
     * @param id 用户id
     * @return 用户人脸照片数据
     */
    public String getFaceImageWithId(long id) {
        // LongSparseArray.get returns null for an id that is absent from a non-empty map, while an
        // absent or empty map yields an empty string.
        return mIdToFaceImageArray != null && mIdToFaceImageArray.size() > 0 ? mIdToFaceImageArray.get(id) : "";
    }

    public void onNetworkStatusChanged(int onlineStatus) {
        if (!mDisplayListener.isEmpty()) {
            for (DisplayListener listener : mDisplayListener) {
                listener.onNetworkStatusChanged(onlineStatus);
            }
        }
    }

    /**
     * After this, updateActiveGateCount does nothing because mDBManager is null, and listeners
     * must register again to receive events.
     */
    public void destroy() {
        mDBManager = null;

        if (!mDisplayListener.isEmpty()) {
            mDisplayListener.clear();
        }

        synchronized (mUserList) {
            mUserList.clear();
        }

        synchronized (mClockRecordList) {
            mClockRecordList.clear();
        }
    }

    /**
     * Holds the user lock across the reload, the map rebuild and the strategy run, so users and
     * records are never mixed from different refreshes; notification happens after both locks are
     * released.
     */
    private void updateAndResetUserData() {
        synchronized (mUserList) {
            if (!mUserList.isEmpty()) {
                mUserList.clear();
            }
            mUserList.addAll(mDBManager.readAllUsers());

            //更新id和人脸的列表
            if (mIdToFaceImageArray == null) {
                mIdToFaceImageArray = new LongSparseArray<>(mUserList.size());
            }

            if (mIdToFaceImageArray.size() > 0) {
                mIdToFaceImageArray.clear();
            }

            for (User user : mUserList) {
                // append is cheapest when ids arrive in ascending order and otherwise behaves like
                // put, so a repeated userId keeps the later face image.
                mIdToFaceImageArray.append(user.getUserId(), user.getFaceImage());
            }

            synchronized (mClockRecordList) {
                mCompressStrategy.updateCurrentStatus(mUserList, mClockRecordList);
            }
        }

        //通知更新人数、班组、工种数据
        notifyViewUpdateCurrentData();
    }

    private void updateAndResetClockRecordData() {
        //与人员数据相同的加锁顺序：先人员，后打卡记录
        synchronized (mUserList) {
            synchronized (mClockRecordList) {
                if (!mClockRecordList.isEmpty()) {
                    mClockRecordList.clear();
                }
                mClockRecordList.addAll(mDBManager.readAllClockRecord());
                // Recomputed with the current user list so in-area counts are resolved against the
                // same users the totals come from.
                mCompressStrategy.updateCurrentStatus(mUserList, mClockRecordList);
            }
        }

        //通知更新人数、班组、工种数据
        notifyViewUpdateCurrentData();
    }

    private void updateActiveGateCount() {
        LogUtil.i(TAG, "更新当前在线平板数量");
        // Skipped when nobody is listening and when init has not run or destroy has cleared
        // mDBManager.
        if (!mDisplayListener.isEmpty() && mDBManager != null) {
            List<GateInfo> gateInfos = mDBManager.getGateInfoList();
            int activeCount = 0;
            for (GateInfo gate : gateInfos) {
                // For example, a last heartbeat 45 s ago gives 45000 <= 60000 and the gate counts
                // as active; one 61 s ago does not.
                if (System.currentTimeMillis() - gate.getLastHeartbeatTime() <= 1000 * 60) {//60秒内有心跳包
                    activeCount++;
                }
            }

            for (DisplayListener listener : mDisplayListener) {
                listener.onGateCountChanged(activeCount);
            }
        }
    }

    private void notifyViewUpdateCurrentData() {
        LogUtil.i(TAG, "更新当前在场工人、班组、工种相关数据");
        if (!mDisplayListener.isEmpty()) {
            for (DisplayListener listener : mDisplayListener) {
                // The first argument is the number of users, not of records; the two lists are the
                // strategy's own instances, which its next update clears and refills.
                listener.onCurrentTeamAndWorkTypeChanged(mUserList.size(), mCompressStrategy.getCurrentInArea(), mCompressStrategy.getCurrentTeamList(), mCompressStrategy.getCurrentWorkTypeList());
            }
        }
    }

    private SimpleDateFormat getClockTimeFormat() {
        SimpleDateFormat format = mClockShowTimeFormat.get();
        if (format == null) {
            // clockTime strings in onImmediateClock must match this pattern or the time check is
            // skipped.
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            mClockShowTimeFormat.set(format);
        }
        return format;
    }

    /**
     * Dedupe key stored in mLastImmediateClockQueue.
     */
    private class ImmediateClockEntity {
        long userId;
        String time;
        boolean entrance;

        ImmediateClockEntity(long userId, String time, boolean entrance) {
            this.userId = userId;
            this.time = time;
            this.entrance = entrance;
        }
    }

    /**
     * One row of the team or work-type summary: a name, how many of its users are in the area, and
     * how many users it has in total.
     */
    public static class InTotalEntity {
        private String name;
        private int inArea = 0;
        private int total = 0;

        public InTotalEntity(String name, int inArea, int total) {
            this.name = name;
            this.inArea = inArea;
            this.total = total;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getInArea() {
            return inArea;
        }

        public void setInArea(int inArea) {
            this.inArea = inArea;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }
}
