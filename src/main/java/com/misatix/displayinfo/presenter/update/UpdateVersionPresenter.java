/*
 * Starts an update check through XiaomiUpdateAgent with automatic popups turned on, then registers
 * a listener that logs each status it reports. For status 0 the listener also logs the update's
 * hash, path, log, size and version fields and calls arrange().
 */
package com.misatix.displayinfo.presenter.update;

import android.content.Context;
import android.util.Log;

import com.xiaomi.market.sdk.XiaomiUpdateAgent;

public class UpdateVersionPresenter implements IUpdateVersionContract.Presenter {
    private static final String TAG = UpdateVersionPresenter.class.getSimpleName();

    @Override
    public void init(Context context) {
        XiaomiUpdateAgent.update(context, true);
        XiaomiUpdateAgent.setUpdateAutoPopup(true);
        XiaomiUpdateAgent.setUpdateListener((updateStatus, updateInfo) -> {
            Log.e(TAG, "updateStatus......" + updateStatus);
            // 0: 有可用更新
            if (updateStatus == 0) {
                Log.e(TAG, "updateResponse..apkHash...."+updateInfo.apkHash);
                Log.e(TAG, "updateResponse..path...."+updateInfo.path);
                Log.e(TAG, "updateResponse..updateLog...."+updateInfo.updateLog);
                Log.e(TAG, "updateResponse..apkSize...."+updateInfo.apkSize);
                Log.e(TAG, "updateResponse..versionName...."+updateInfo.versionName);
                Log.e(TAG, "updateResponse..versionCode...."+updateInfo.versionCode);
                // Reached only for status 0, so any other status produces just the status log line
                // above.
                XiaomiUpdateAgent.arrange();
            }

        });
    }

    public void checkVersion(Context context) {


    }
}
