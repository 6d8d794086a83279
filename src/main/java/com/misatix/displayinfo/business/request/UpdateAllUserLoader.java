/*
 * Fetches the whole project staff list with face images page by page on a thread pool, at most
 * once a week, and hands it to a listener as local User records. checkAndStartUpdate compares the
 * time stored in AppDataCache with now and calls startUpdate, which resets page and list, sets the
 * loading flag and runs getFaceList. Each page's results are appended to mUserList, and while a
 * next link is present, getFaceList schedules the next page. An empty page or a missing next link
 * leads to loadSuccessFinish, which converts the list and calls the listener; any error leads to
 * loadFailedFinish, which clears the state.
 */
package com.misatix.displayinfo.business.request;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.misatix.displayinfo.common.Api;
import com.misatix.displayinfo.common.AppDataCache;
import com.misatix.displayinfo.db.User;
import com.misatix.displayinfo.util.HTTPUtils;
import com.misatix.displayinfo.util.LogUtil;
import com.misatix.displayinfo.util.ThreadPool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

/**
 * 人员信息更新处理
 */
class UpdateAllUserLoader {

    private static final String TAG = "UpdateAllUserLoader";
    //接口返回的页数
    int page = 1;
    /**
     * Shared between pool tasks and HTTP callbacks; appends, clears and the final conversion are
     * wrapped in synchronized on the list.
     */
    final List<FaceListEntity.ResultsBean> mUserList = new ArrayList<>();
    //是否正在加载人员列表中
    private volatile boolean loading;
    private ThreadLocal<SimpleDateFormat> updateTimeFormat = new ThreadLocal<>();
    private OnUpdateListener mOnUpdateListener;

    UpdateAllUserLoader(OnUpdateListener onUpdateListener) {
        this.mOnUpdateListener = onUpdateListener;
        // Starts from page 1 with an empty list and the loading flag cleared.
        resetData();
    }

    /**
     * 检查最后一次全量加载时间，如果距离当前时间大于1周则进行加载
     */
    void checkAndStartUpdate() {
        long lastTime = AppDataCache.getLastFullLoadUser();
        // Example: a stored time eight days before now starts a full reload, while one six days
        // before does nothing.
        if (System.currentTimeMillis() - lastTime > DateUtils.WEEK_IN_MILLIS) {
            startUpdate();
        }
    }

    void destroy() {
        mOnUpdateListener = null;
    }

    /**
     * 开始进行人员列表加载
     */
    private void startUpdate() {
        // While a run is in progress, further calls are logged and dropped.
        if (loading) {
            LogUtil.e(TAG, "人脸列表正在加载，请勿重试。");
            return;
        }
        // resetData also clears loading, so the flag is set again right after it.
        resetData();
        loading = true;
        getFaceList();
    }

    private void resetData() {
        loading = false;
        page = 1;
        if (!mUserList.isEmpty()) {
            synchronized (mUserList) {
                mUserList.clear();
            }
        }
    }

    /**
     * Each call schedules one page fetch on the shared pool; page is read when the task runs, so
     * the URL uses the value incremented by the previous page's callback.
     */
    final void getFaceList() {
        try {
            //加入线程池进行加载
            ThreadPool.getInstance().getThreadPool().execute(() -> {
                try {
                    LogUtil.d(TAG, String.format("开始加载第%s页数据", page));
                    // Example: on the third page the query carries page=3 and page_size=80.
                    String url = String.format("%s%s&project_id=%s&page=%s&page_size=80", Api.HTTP_URL,
                            Api.HP_FACE,
                            AppDataCache.getProjectId(), page);
                    Map<String, String> header = new HashMap<>();
                    // The header is rebuilt for every page, so it carries the session id current
                    // at that moment.
                    header.put("Authorization", "SID " + AppDataCache.getSid());
                    HTTPUtils.get(url, header, new HTTPUtils.OnHTTPCallbackListener() {
                        @Override
                        public void onSuccess(int code, String data) {
                            LogUtil.d(TAG, String.format("第%s页数据加载成功", page));
                            try {
                                FaceListEntity entity = JSON.parseObject(data, new TypeReference<FaceListEntity>() {
                                });
                                //判断当前结果是否为空
                                if (entity.getResults() == null || entity.getResults().isEmpty()) {
                                    loadSuccessFinish();
                                    return;
                                }
                                //添加进人员列表
                                synchronized (mUserList) {
                                    mUserList.addAll(entity.getResults());
                                }
                                //判断是否还有下一页
                                if (!TextUtils.isEmpty(entity.getNext())) {
                                    page++;
                                    // The next page goes through the pool again as a separate task
                                    // instead of looping inline.
                                    getFaceList();
                                } else {
                                    loadSuccessFinish();
                                }
                            } catch (Exception e) {
                                LogUtil.e(TAG, "getFaceList()->onSuccess()", e);
                                loadFailedFinish();
                            }
                        }

                        @Override
                        public void onError(int code, String errorMsg, Throwable throwable) {
                            LogUtil.e(TAG, String.format("第%s页数据加载失败：%s", page, errorMsg));
                            loadFailedFinish();
                        }
                    });
                } catch (Exception e) {
                    LogUtil.e(TAG, "getFaceList()", e);
                    loadFailedFinish();
                }
            });
        } catch (RejectedExecutionException e) {
            loadFailedFinish();
            LogUtil.e(TAG, "线程池已满，禁止执行此次任务：" + e.toString());
        }
    }

    final void loadSuccessFinish() {
        try {
            // With no collected users the listener is not called at all, so an empty result
            // produces no update.
            if (!mUserList.isEmpty()) {
                LogUtil.d(TAG, "loadSuccessFinish()->工程人员列表加载成功:" + mUserList.size());
                // Conversion and the callback run under the list lock, so no pool task can change
                // the list while it is being read.
                synchronized (mUserList) {
                    List<User> users = new ArrayList<>();
                    for (FaceListEntity.ResultsBean bean : mUserList) {
                        users.add(convertToUser(bean));
                    }
                    //回调
                    if (mOnUpdateListener != null) {
                        mOnUpdateListener.allUserLoadSuccess(users);
                    }
                }
            } else {
                LogUtil.d(TAG, "loadSuccessFinish()->人脸列表加载成功，数据无更新。");
            }
        } finally {
            loading = false;
        }
    }

    final void loadFailedFinish() {
        loading = false;
        // resetData clears the list and sets page back to 1, so the next run starts from the first
        // page.
        resetData();
    }

    /**
     * 转换为本地人员信息
     *
     * @param bean 接口返回的人员信息
     * @return 本地人员信息
     */
    static User convertToUser(FaceListEntity.ResultsBean bean) {
        User user = new User();
        user.setUserId(bean.getUser_id());
        user.setUserName(bean.getVisitorName());
        user.setFaceImage(bean.getFaceImage());
        if (bean.getContract() != null) {
            FaceListEntity.Contract contract = bean.getContract();
            user.setTeam(contract.getTeam__name());
            user.setWorkerType(contract.getWorktype__name());
        }
        return user;
    }

    /**
     * 获取最后更新时间格式化对象
     *
     * @return 格式化对象
     */
    private SimpleDateFormat getUpdateTimeFormat() {
        SimpleDateFormat sdf = updateTimeFormat.get();
        if (sdf == null) {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            updateTimeFormat.set(sdf);
        }
        return sdf;
    }

    interface OnUpdateListener {

        void allUserLoadSuccess(List<User> users);

    }

}
