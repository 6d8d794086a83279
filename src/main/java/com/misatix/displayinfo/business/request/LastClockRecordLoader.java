/*
 * Downloads today's attendance clock records page by page and hands the full list to a listener,
 * at most once an hour. checkAndLoad resets the page counter and shared list, builds the base URL
 * and auth header, then calls executeRequest. Each successful page is appended to mListData, and
 * while the response names a next page, executeRequest calls itself with page incremented. A page
 * with no results, or no next link, ends the run through onLoadSuccess, which stamps the success
 * time and passes the date and list to the listener. A network or parse error ends it through
 * onLoadFailed, which clears the list without stamping the time.
 */
package com.misatix.displayinfo.business.request;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.misatix.displayinfo.common.Api;
import com.misatix.displayinfo.common.AppDataCache;
import com.misatix.displayinfo.util.HTTPUtils;
import com.misatix.displayinfo.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

class LastClockRecordLoader {

    private final static String TAG = "LastClockRecordLoader";
    //记录最后一次加载成功的时间，避免频繁加载
    private long lastLoadSuccessTime;
    /**
     * Reused across runs; each checkAndLoad overwrites the Authorization entry with the current
     * session id.
     */
    private HashMap<String, String> header = new HashMap<>();
    private int page;
    /**
     * Base URL without page and day; executeRequest appends those for each request.
     */
    private String url;
    //正在加载中
    private volatile boolean loading;
    /**
     * 按天进行加载的日期
     */
    private String today;
    private OnLoadSuccessListener onLoadSuccessListener;
    /**
     * Collects the results of every page of one run and is guarded by synchronizing on the list
     * itself; the listener receives this same instance.
     */
    private final List<LastClockEntity.ResultsBean> mListData = new ArrayList<>();

    LastClockRecordLoader(OnLoadSuccessListener onLoadSuccessListener) {
        this.onLoadSuccessListener = onLoadSuccessListener;
        //初始为0，保证一开始就能进行加载
        lastLoadSuccessTime = 0;
    }

    /**
     * 检查时间差，如果符合要求则进行加载，一小时加载一次
     */
    synchronized void checkAndLoad() {
        long current = System.currentTimeMillis();
        //时间差不超过一小时就不进行加载
        if (current - lastLoadSuccessTime <= DateUtils.HOUR_IN_MILLIS) {
            return;
        }
        // The flag is set only after the hour check and cleared by either ending path, so calls
        // that arrive during a multi-page run are rejected.
        if (loading) {
            LogUtil.e(TAG, "最后一次考勤记录列表正在加载，请勿重试");
            return;
        }
        page = 1;
        if (!mListData.isEmpty()) {
            synchronized (mListData) {
                mListData.clear();
            }
        }
        //加载当天数据
        today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        //每页加载100条
        url = String.format("%s%s?project_id=%s&page_size=100", Api.HTTP_URL, Api.LAST_CLOCK, AppDataCache.getProjectId());
        header.put("Authorization", "SID " + AppDataCache.getSid());
        loading = true;
        executeRequest();
    }

    void destroy() {
        // A run already in progress still completes, but onLoadSuccess then skips the callback.
        onLoadSuccessListener = null;
    }

    /**
     * 加载数据，可递归调用
     */
    private void executeRequest() {
        LogUtil.i(TAG, String.format("开始加载第%s页数据", page));
        // Example: on page 2 the request is the base URL followed by &page=2&day= and the run's
        // date.
        HTTPUtils.get(String.format("%s&page=%s&day=%s", url, page, today), header, new HTTPUtils.OnHTTPCallbackListener() {
            @Override
            public void onSuccess(int code, String data) {
                LogUtil.i(TAG, String.format("第%s页数据加载成功", page));
                try {
                    LastClockEntity entity = JSON.parseObject(data, new TypeReference<LastClockEntity>() {
                    });
                    //判断当前结果是否为空
                    if (entity.getResults() == null || entity.getResults().isEmpty()) {
                        //主动进行加载成功回调
                        onLoadSuccess();
                        return;
                    }
                    synchronized (mListData) {
                        mListData.addAll(entity.getResults());
                    }
                    //判断是否还有下一页
                    if (!TextUtils.isEmpty(entity.getNext())) {
                        page++;
                        executeRequest();
                    } else {
                        //主动进行加载成功回调
                        onLoadSuccess();
                    }
                } catch (Exception e) {
                    //解析失败则进行加载失败处理
                    LogUtil.e(TAG, "executeRequest()->onSuccess()", e);
                    onLoadFailed();
                }
            }

            @Override
            public void onError(int code, String errorMsg, Throwable throwable) {
                LogUtil.e(TAG, String.format("第%s页数据加载失败:%s", page, errorMsg));
                onLoadFailed();
            }
        });
    }

    private void onLoadSuccess() {
        loading = false;
        //记录加载成功时间
        lastLoadSuccessTime = System.currentTimeMillis();
        if (onLoadSuccessListener != null) {
            synchronized (mListData) {
                onLoadSuccessListener.loadSuccess(today, mListData);
            }
        }
    }

    private void onLoadFailed() {
        loading = false;
        //加载失败就先清空数据
        if (!mListData.isEmpty()) {
            synchronized (mListData) {
                mListData.clear();
            }
        }
    }

    interface OnLoadSuccessListener {

        void loadSuccess(String date, List<LastClockEntity.ResultsBean> data);

    }

}
