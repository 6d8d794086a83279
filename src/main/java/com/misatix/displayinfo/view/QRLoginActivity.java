/*
 * Runs the scan-to-login screen that shows a clock, a network status icon, the gate count and a QR
 * image supplied by the presenter. In initView a display listener is registered with the business
 * display manager, and it is removed again in onDestroy. While the screen is resumed, a TimeThread
 * refreshes the clock each pass and asks the presenter to check the QR sid. The screen is replaced
 * by the display page either on a gate heartbeat or on a successful QR login.
 */
package com.misatix.displayinfo.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.misatix.displayinfo.R;
import com.misatix.displayinfo.base.BaseActivity;
import com.misatix.displayinfo.business.BusinessManager;
import com.misatix.displayinfo.business.SimpleDisplayListener;
import com.misatix.displayinfo.business.display.DisplayBusinessManager;
import com.misatix.displayinfo.business.request.SubscribeApi;
import com.misatix.displayinfo.common.LoopThread;
import com.misatix.displayinfo.presenter.login.QRLoginContract;
import com.misatix.displayinfo.presenter.login.QRLoginPresenter;
import com.misatix.displayinfo.util.StringFormatUtil;
import com.misatix.displayinfo.view.display.DisplayActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 扫码登录页面
 */
public class QRLoginActivity extends BaseActivity implements QRLoginContract.View {

    private TextView tvTitleTime;
    private ImageView imgStatusNetwork;
    private TextView tvGateCount;
    private ImageView imgQrLogin;

    private RequestManager mRequestManager;

    private QRLoginContract.Presenter qrLoginPresenter;

    /**
     * SimpleDateFormat is not thread-safe, so each thread that calls getFormat gets its own
     * instance.
     */
    private ThreadLocal<SimpleDateFormat> mTimeFormat = new ThreadLocal<>();
    private TimeThread mTimeThread;
    /**
     * Created on the first tick and then reset with setTime, so later ticks reuse one Date object.
     */
    private Date mDate;

    private SimpleDisplayListener displayListener;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_qr_login;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        tvTitleTime = findViewById(R.id.tv_title_time);
        imgStatusNetwork = findViewById(R.id.img_status_network);
        tvGateCount = findViewById(R.id.tv_gate_count);
        imgQrLogin = findViewById(R.id.img_qr_login);
        TextView tvTip = findViewById(R.id.tv_tip);
        // The whole tip is rendered with only the app-name substring coloured by the opaque ARGB
        // value 0xff1be4f0.
        tvTip.setText(StringFormatUtil.formatStringColor("打开建筑人企业版app\n扫一扫登录","建筑人企业版app",0xff1be4f0));
        //初始化glide
        mRequestManager = Glide.with(this);
        DisplayBusinessManager displayManager = BusinessManager.getInstance().getDisplayManager();
        // Each callback that touches views wraps that work in runOnUiThread.
        displayListener = new SimpleDisplayListener() {

            @Override
            public void onGateCountChanged(int count) {
                super.onGateCountChanged(count);
                runOnUiThread(() -> tvGateCount.setText(String.valueOf(count)));
            }

            @Override
            public void onGateHeartbeat() {
                super.onGateHeartbeat();
                // On a heartbeat, subscribe is called first and then the display page opens,
                // skipping the QR login.
                SubscribeApi.subscribe();
                runOnUiThread(() -> {
                    //打开显示页面
                    openDisplayActivity();
                });
            }

            @Override
            public void onNetworkStatusChanged(int networkStatus) {
                runOnUiThread(() -> {
                    // Values other than 0, 1 and 2 leave the current icon unchanged.
                    switch (networkStatus){
                        case 0:
                            //无网络
                            mRequestManager.load(R.drawable.no_network).into(imgStatusNetwork);
                            break;
                        case 1:
                            //无法访问互联网
                            mRequestManager.load(R.drawable.no_internet).into(imgStatusNetwork);
                            break;
                        case 2:
                            //网络正常
                            mRequestManager.load(R.drawable.network_normal).into(imgStatusNetwork);
                            break;
                    }
                });
            }
        };
        displayManager.addDisplayListener(displayListener);
        //查询道闸数量
        displayManager.checkActiveGateCount();

        qrLoginPresenter = new QRLoginPresenter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any earlier thread is quit before a new one starts, so only one clock-and-poll loop runs
        // at a time.
        if(mTimeThread != null){
            mTimeThread.quit();
            mTimeThread = null;
        }
        mTimeThread = new TimeThread();
        mTimeThread.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here means the clock and the sid polling do not run while the screen is paused.
        if(mTimeThread != null){
            mTimeThread.quit();
            mTimeThread = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //释放状态监听
        if(displayListener != null){
            BusinessManager.getInstance().getDisplayManager().removeDisplayListener(displayListener);
            displayListener = null;
        }
        if(qrLoginPresenter != null){
            qrLoginPresenter.destroy();
            qrLoginPresenter = null;
        }
    }

    @Override
    public void setupQRImage(Bitmap bitmap) {
        imgQrLogin.setImageBitmap(bitmap);
    }

    @Override
    public void qrLoginSuccess() {
        //扫码登录成功
        openDisplayActivity();
    }

    /**
     * 打开显示页面
     */
    private void openDisplayActivity() {
        DisplayActivity.open(this);
        finish();
    }

    /**
     * Lazily creates the format the first time a thread asks for it, with a pattern that gives
     * output like 2024年05月01日 08:30:00.
     */
    private SimpleDateFormat getFormat() {
        SimpleDateFormat format = mTimeFormat.get();
        if (format == null) {
            format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.CHINA);
            mTimeFormat.set(format);
        }
        return format;
    }

    private class TimeThread extends LoopThread {

        @Override
        protected void doRun() throws InterruptedException{
            //刷新时间
            mHandler.post(() ->{
                // The runnable touches only tvTitleTime, and it skips the update while that view
                // is still null.
                if(tvTitleTime != null){
                    if(mDate == null){
                        mDate = new Date();
                    }else{
                        mDate.setTime(System.currentTimeMillis());
                    }
                    tvTitleTime.setText(getFormat().format(mDate));
                }
            });
            //检测登录状态
            if(qrLoginPresenter != null){
                qrLoginPresenter.checkQRSid();
            }
            // Sleeping 1000 ms at the end spaces the passes about one second apart; an interrupt
            // during the sleep throws InterruptedException out of doRun.
            Thread.sleep(1000);
        }
    }
}
