/*
 * Feeds raw server texts to the app's WebSocketResponseDispatcher and records what a
 * ResponseDelivery passes to its listener. The test checks which codes reach the listener as
 * messages and which come back as send errors.
 */
package com.misatix.displayinfo;

import static org.junit.Assert.assertEquals;

import com.misatix.displayinfo.business.request.WebSocketResponseDispatcher;
import com.misatix.displayinfo.common.CommonEntity;
import com.misatix.displayinfo.common.WSHelper;
import com.misatix.websocket.SimpleListener;
import com.misatix.websocket.dispatcher.ResponseDelivery;
import com.misatix.websocket.response.ErrorResponse;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class WebSocketResponseDispatcherTest extends AppTestCase {
    @Test
    public void onlyCodesFrom1000To1999AreMessages() {
        List<String> received = new ArrayList<>();
        // With true, this delivery runs the listeners on the calling thread, so received is filled
        // before the assertion runs.
        ResponseDelivery delivery = new ResponseDelivery(true);
        delivery.addListener(new SimpleListener() {
            @Override
            public <T> void onMessage(String message, T data) {
                received.add("message " + ((CommonEntity<?>) data).getCode());
            }

            @Override
            public void onSendDataError(ErrorResponse error) {
                received.add("error " + error.getErrorCode() + " " + WSHelper.getPathFromErrorResponse(error));
            }
        });
        WebSocketResponseDispatcher dispatcher = new WebSocketResponseDispatcher();
        for (int code : new int[]{999, 1000, 1999, 2000}) {
            dispatcher.onMessage("{\"command\":{\"path\":\"employee.consumer.QRLogin\"},\"code\":" + code + ",\"data\":{}}", delivery);
        }
        dispatcher.onMessage("not json", delivery);
        // Codes 999 and 2000 lie just outside 1000–1999 and come back as error 12 carrying the
        // command's path. Text that is not JSON gives error 11, with no path to read.
        assertEquals("[error 12 employee.consumer.QRLogin, message 1000, message 1999, error 12 employee.consumer.QRLogin, error 11 null]", received.toString());
    }
}
