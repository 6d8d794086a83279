/*
 * Sits between the WebSocket library and the app: it forwards each connection event and frame to
 * the ResponseDelivery, checks text messages for a parseable body and a business code, and tracks
 * connection health. connectFailedTime counts connect failures and disconnects since the last good
 * event and is reset to zero by a successful connect or any received frame. After each event,
 * onWebSocketConnectStatusChanged reports an internet error to the request manager once the count
 * exceeds five, and reports internet success whenever it is zero. A successful connect also
 * re-sends all subscriptions.
 */
package com.misatix.displayinfo.business.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.TypeReference;
import com.misatix.displayinfo.business.BusinessManager;
import com.misatix.displayinfo.common.CommonEntity;
import com.misatix.websocket.dispatcher.IResponseDispatcher;
import com.misatix.websocket.dispatcher.ResponseDelivery;
import com.misatix.websocket.response.ErrorResponse;
import com.misatix.websocket.response.Response;
import com.misatix.websocket.response.ResponseFactory;

import java.nio.ByteBuffer;

import org.java_websocket.framing.Framedata;

public class WebSocketResponseDispatcher implements IResponseDispatcher {

    /**
     * Local error codes for an unparseable body and an out-of-range business code; onSendDataError
     * gives them descriptions alongside codes 0, 1 and 2.
     */
    private static final int JSON_ERROR = 11;
    private static final int CODE_ERROR = 12;
    //记录是否大范围的网络断连，不包括瞬间波动
    private int connectFailedTime = 0;

    @Override
    public void onConnected(ResponseDelivery delivery) {
        connectFailedTime = 0;
        delivery.onConnected();
        // Subscribing after delivery.onConnected means every reconnect registers again for server
        // pushes.
        SubscribeApi.subscribe();
        //连接成功后通知
        onWebSocketConnectStatusChanged();
    }

    @Override
    public void onConnectFailed(Throwable cause, ResponseDelivery delivery) {
        // Example: six failures or disconnects in a row bring the count to 6, the first value
        // above five, and from then on each further failure reports an internet error again.
        connectFailedTime++;
        delivery.onConnectFailed(cause);
        //连接失败后通知
        onWebSocketConnectStatusChanged();
    }

    @Override
    public void onDisconnect(ResponseDelivery delivery) {
        connectFailedTime++;
        delivery.onDisconnect();
        //断开连接后通知
        onWebSocketConnectStatusChanged();
    }

    @Override
    public void onMessage(ByteBuffer bytes, ResponseDelivery delivery) {
        delivery.onMessage(bytes, null);
        connectFailedTime = 0;
        //收到消息后通知
        onWebSocketConnectStatusChanged();
    }

    @Override
    public void onPing(Framedata f, ResponseDelivery delivery) {
        delivery.onPing(f);
        connectFailedTime = 0;
        //收到ping后通知
        onWebSocketConnectStatusChanged();
    }

    @Override
    public void onPong(Framedata f, ResponseDelivery delivery) {
        delivery.onPong(f);
        connectFailedTime = 0;
        //收到pong后通知
        onWebSocketConnectStatusChanged();
    }

    @Override
    public void onMessage(String data, ResponseDelivery delivery) {
        try {
            CommonEntity<String> entity = JSON.parseObject(data, new TypeReference<CommonEntity<String>>() {
            });
            // Only codes 1000 to 1999 count as success; 1000 and 1999 pass, while 999 or 2000
            // become a CODE_ERROR response carrying the raw text, the server message and the
            // parsed entity.
            if (entity.getCode() < 1000 || entity.getCode() >= 2000) {
                ErrorResponse response = ResponseFactory.createErrorResponse();
                response.setErrorCode(CODE_ERROR);
                Response<String> textResponse = ResponseFactory.createTextResponse();
                textResponse.setResponseData(data);
                response.setResponseData(textResponse);
                response.setDescription(entity.getMsg());
                response.setReserved(entity);
                onSendDataError(response, delivery);
            } else {
                //这里传入的是一次json转换后的对象，后续还需要一次转换才能得到真正的数据实体
                delivery.onMessage(data, entity);
            }
        } catch (JSONException e) {
            // A body that fails to parse is wrapped with its raw text and the exception as a
            // JSON_ERROR.
            ErrorResponse response = ResponseFactory.createErrorResponse();
            Response<String> textResponse = ResponseFactory.createTextResponse();
            textResponse.setResponseData(data);
            response.setResponseData(textResponse);
            response.setErrorCode(JSON_ERROR);
            response.setCause(e);
            onSendDataError(response, delivery);
        }
        // Reaching here means a frame arrived, so the link counts as healthy even when its content
        // was rejected.
        connectFailedTime = 0;
        //收到消息后通知
        onWebSocketConnectStatusChanged();
    }

    @Override
    public void onSendDataError(ErrorResponse error, ResponseDelivery delivery) {
        // Only the description is filled in; codes not listed keep whatever description they
        // already had.
        switch (error.getErrorCode()) {
            case 0:
                error.setDescription("网络错误");
                break;
            case 1:
                error.setDescription("未知错误");
                break;
            case 2:
                error.setDescription("连接未初始化");
                break;
            case JSON_ERROR:
                error.setDescription("数据格式异常");
                break;
            case CODE_ERROR:
                error.setDescription("响应码错误");
                break;
            default:
                break;
        }
        delivery.onSendDataError(error);
    }

    /**
     * 连接状态已改变(连续失败超过五次，认为是大范围的网络断连)
     */
    private void onWebSocketConnectStatusChanged() {
        // Counts 1 to 5 match neither branch, so brief drops stay silent; because a count of 0
        // reports success, every received frame sends the success notice again.
        if (connectFailedTime > 5) {
            //大于了，则通知业务线程进行处理
            RequestBusinessManager requestBusinessManager = BusinessManager.getInstance().getRequestManager();
            // When BusinessManager has no request manager, the notice is dropped.
            if (requestBusinessManager != null) {
                requestBusinessManager.onConnectInternetError();
            }
        } else if (connectFailedTime == 0) {
            //等于0，则表明可以正常联网了
            RequestBusinessManager requestBusinessManager = BusinessManager.getInstance().getRequestManager();
            if (requestBusinessManager != null) {
                requestBusinessManager.onConnectInternetSuccess();
            }
        }
    }

}
