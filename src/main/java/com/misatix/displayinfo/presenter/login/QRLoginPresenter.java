/*
 * Drives QR-code login over the shared WebSocket. It requests a QR session id, turns it into a
 * bitmap for the view, and on a login push stores the sid and project id, subscribes, and notifies
 * the view and BusinessManager. loadingQRImage and qrSid are shared by the listener callbacks and
 * checkQRSid so that no second request is sent while one is pending. A ReconnectHandler loop
 * started in the constructor ticks every 60 seconds: it reconnects while disconnected and
 * otherwise requests a fresh SID. destroy must be called to detach the listener and stop that
 * loop.
 */
package com.misatix.displayinfo.presenter.login;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.zhangke.qrcodeview.QRCodeUtil;
import com.misatix.displayinfo.business.BusinessManager;
import com.misatix.displayinfo.business.request.SubscribeApi;
import com.misatix.displayinfo.common.Api;
import com.misatix.displayinfo.common.AppDataCache;
import com.misatix.displayinfo.common.CommonEntity;
import com.misatix.displayinfo.common.WSHelper;
import com.misatix.displayinfo.util.LogUtil;
import com.misatix.websocket.SimpleListener;
import com.misatix.websocket.WebSocketHandler;
import com.misatix.websocket.WebSocketManager;
import com.misatix.websocket.response.ErrorResponse;

import java.lang.ref.WeakReference;

public class QRLoginPresenter implements QRLoginContract.Presenter {
    private static final String TAG = "QRLoginPresenter";
    private QRLoginContract.View qrLoginView;
    /**
     * True from sending a GET_QR_SID request until its reply or send error arrives.
     */
    private boolean loadingQRImage;
    /**
     * Empty means no usable code is held; it is cleared on each reply, so checkQRSid can tell when
     * to fetch again.
     */
    private String qrSid;

    public QRLoginPresenter(QRLoginContract.View qrLoginView) {
        this.qrLoginView = qrLoginView;
        loadingQRImage = false;
        WebSocketManager webSocketManager = WebSocketHandler.getDefault();
        // Field initializers run before the constructor body, so listener and handler already
        // exist here.
        webSocketManager.addListener(listener);
        // If the socket is already connected, the SID is requested at once instead of waiting for
        // onConnected.
        if (webSocketManager.isConnect())
            getQR_SID();
        // Starts the loop. CODE_CONNECT_STATE matches no case in handleMessage, so the first tick
        // only reconnects if needed and then schedules CODE_GET_SID.
        handler.sendEmptyMessage(CODE_CONNECT_STATE);
    }

    @Override
    public void checkQRSid() {
        // Requests only when no SID is held and no request is in flight; both conditions must
        // hold.
        if (TextUtils.isEmpty(qrSid) && !loadingQRImage)
            getQR_SID();
    }

    @Override
    public void destroy() {
        qrLoginView = null;
        // Detaching the listener stops replies from reaching this presenter after the view is
        // gone.
        WebSocketHandler.getDefault().removeListener(listener);
        if (handler != null) {
            // Both message codes are removed, and the weak reference is cleared so that a tick
            // already queued cannot reach this presenter.
            handler.removeMessages(CODE_GET_SID);
            handler.removeMessages(CODE_CONNECT_STATE);
            handler.clearReference();
            handler = null;
        }
    }

    // ==
    // 通讯
    // ==
    private SimpleListener listener = new SimpleListener() {
        @Override
        public void onConnected() {
            super.onConnected();

            // Skips the request if one is already pending, for example the one sent from the
            // constructor.
            if (!loadingQRImage)
                getQR_SID();
        }

        @Override
        public <T> void onMessage(String message, T data) {
            super.onMessage(message, data);
            CommonEntity<String> commonEntity = WSHelper.getEntityFromResponse(data);
            if (commonEntity == null || commonEntity.getCommand() == null)
                return;
            String path = commonEntity.getCommand().getPath();
            if (TextUtils.isEmpty(path))
                return;

            if (TextUtils.equals(path, Api.GET_QR_SID)) {
                // Flags are reset before parsing, so a parse failure leaves qrSid empty and a
                // later checkQRSid retries.
                loadingQRImage = false;
                qrSid = "";

                try {
                    JSONObject object = JSON.parseObject(commonEntity.getData());
                    qrSid = object.getString("qr_sid");
                    if (qrLoginView != null) {
                        qrLoginView.setupQRImage(QRCodeUtil.createQRCode(qrSid));
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "onMessage()", e);
                }
            } else if (TextUtils.equals(path, Api.QR_LOGIN_FOR_APP)){
                // A login push uses up the current code, so qrSid is emptied and checkQRSid will
                // fetch a new one.
                loadingQRImage = false;
                qrSid = "";
                try {
                    QRLoginForAppEntity response = JSON.parseObject(commonEntity.getData(), new TypeReference<QRLoginForAppEntity>(){});
                    // Returns without action if the sid is empty, the push message is missing or
                    // the project id is 0 or less.
                    if (TextUtils.isEmpty(response.getSid()) || response.getPush_message() == null
                            || response.getPush_message().getProject_id() <= 0){
                        return;
                    }

                    int project_id = response.getPush_message().getProject_id();
                    // onProjectChanged fires only when a previous project is cached and differs. A
                    // cached 3 with a pushed 5 triggers it; a cached 0 does not.
                    if (AppDataCache.getProjectId() > 0 && project_id != AppDataCache.getProjectId()){
                        BusinessManager.getInstance().onProjectChanged();
                    }
                    // The cache is updated before subscribe and the success callbacks, so any of
                    // them reading AppDataCache sees the new sid and project id.
                    AppDataCache.setSid(response.getSid());
                    AppDataCache.setProjectId(response.getPush_message().getProject_id());
                    SubscribeApi.subscribe();
                    if (qrLoginView != null){
                        qrLoginView.qrLoginSuccess();
                    }
                    BusinessManager.getInstance().loginSuccess();
                } catch (Exception e){
                    LogUtil.e(TAG, "onMessage()", e);
                }
            }
        }

        @Override
        public void onSendDataError(ErrorResponse error) {
            super.onSendDataError(error);
            String path = WSHelper.getPathFromErrorResponse(error);
            // A failed SID request only clears the flags, leaving the retry to checkQRSid or the
            // next handler tick; a failed login message requests a new SID at once.
            if (TextUtils.equals(Api.GET_QR_SID, path)){
                loadingQRImage = false;
                qrSid = "";
            } else if (TextUtils.equals(path, Api.QR_LOGIN_FOR_APP)){
                loadingQRImage = false;
                qrSid = "";
                getQR_SID();
            }
        }
    };

    private void getQR_SID() {
        WebSocketHandler.getDefault().send(WSHelper.buildRequest(Api.GET_QR_SID, null));
        // The flag is set after the send call and stays true until onMessage or onSendDataError
        // clears it.
        loadingQRImage = true;
    }

    private static final int CODE_GET_SID = 1002;
    private static final int CODE_CONNECT_STATE = 1000;
    /**
     * 60 * 1000 ms, that is one minute between loop ticks.
     */
    private static final int DELAY_TIME_GET_SID = 60 * 1000;
    private ReconnectHandler handler = new ReconnectHandler(this);

    /**
     * Static and holding only a weak reference, so messages still queued do not keep the presenter
     * alive.
     */
    static class ReconnectHandler extends Handler {
        WeakReference<QRLoginPresenter> weakReference;

        ReconnectHandler(QRLoginPresenter presenter) {
            this.weakReference = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WebSocketManager manager = WebSocketHandler.getDefault();
            if (manager.isConnect()) {
                switch (msg.what) {
                    case CODE_GET_SID:
                        if (weakReference == null)
                            return;
                        QRLoginPresenter presenter = weakReference.get();
                        if (presenter != null)
                            presenter.getQR_SID();
                        break;
                }
            } else {
                // A tick while disconnected only tries to reconnect; no SID is requested until a
                // later tick finds the socket connected.
                manager.reconnect();
            }

            // Reschedules on every tick whatever the state, so the loop runs until destroy removes
            // its messages.
            sendEmptyMessageDelayed(CODE_GET_SID, DELAY_TIME_GET_SID);
        }

        public void clearReference() {
            weakReference.clear();
        }
    }
}
