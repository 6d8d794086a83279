/*
 * Checks the first screen after start: the QR login page shows the time in 年月日 form, a gate count
 * of 0 and, once it is set, a drawable for the network status icon.
 */
package com.misatix.displayinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.misatix.displayinfo.view.QRLoginActivity;

import org.junit.Test;

public class StartTest extends AppTestCase {
    @Test
    public void qrScreenShowsTimeNetworkStateAndGateCount() throws Exception {
        assertTrue(screen instanceof QRLoginActivity);
        assertTrue(await(() -> text(R.id.tv_title_time).matches("\\d{4}年\\d{2}月\\d{2}日 \\d{2}:\\d{2}:\\d{2}")));
        assertEquals("0", text(R.id.tv_gate_count));
        ImageView network = screen.findViewById(R.id.img_status_network);
        await(() -> network.getDrawable());
    }
}
