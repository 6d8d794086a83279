/*
 * Acts as a gate talking to the app's built-in HTTP server. In the first test a heartbeat alone
 * logs the app in and opens the board, then user lists, live and offline clocks and project info
 * are posted, and each must show on screen. The second test sends malformed requests and checks
 * each status code and JSON message, and that nothing reached the database. Requests go through
 * the app's own HTTP client, except one raw socket request written in two pieces.
 */
package com.misatix.displayinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.misatix.displayinfo.common.AppDataCache;
import com.misatix.displayinfo.db.DBManager;
import com.misatix.displayinfo.model.ProjectInfoEntity;
import com.misatix.displayinfo.view.display.DisplayActivity;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class GateServerTest extends AppTestCase {
    /**
     * Three users across two teams; the third has an empty work type.
     */
    private static final String USERS = "[{\"userId\":1,\"userName\":\"张伟\",\"team\":\"外墙一队\",\"workerType\":\"钢筋工\"},"
            + "{\"userId\":2,\"userName\":\"刘强\",\"team\":\"外墙一队\",\"workerType\":\"木工\"},"
            + "{\"userId\":3,\"userName\":\"杨波\",\"team\":\"外墙二队\",\"workerType\":\"\"}]";

    @Test
    public void gateUploadsReachTheBoard() throws Exception {
        // 204 with an empty body; the heartbeat's sid and project become the app's login without
        // any QR scan.
        assertEquals("204 ", gate("GET", "/heartbeat?deviceID=gate-1&SID=sid-1&projectID=3", null, null));
        await(() -> screen instanceof DisplayActivity);
        assertEquals("sid-1", AppDataCache.getSid());
        assertEquals(3, AppDataCache.getProjectId());
        // Gate count shows 1 once the heartbeat's device counts as online.
        await(() -> "1".equals(text(R.id.tv_gate_count)));

        assertEquals("204 ", gate("POST", "/project_all_user", null, file(USERS)));
        await(() -> "累计签约人数 3 人".equals(text(R.id.tv_total_count)));
        String lastUpdate = gate("GET", "/get_last_update_user_time", null, null);
        // The reply must carry the last-update time the app cached when it stored the list.
        assertTrue(lastUpdate, lastUpdate.startsWith("200 ") && lastUpdate.contains(String.valueOf(AppDataCache.getLastUpdateUserTime())));

        // Clock time uses the yyyy-MM-dd HH:mm:ss format with the current time.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        assertEquals("204 ", gate("POST", "/clock", null, "{\"userId\":1,\"userName\":\"张伟\",\"team\":\"外墙一队\",\"workerType\":\"钢筋工\",\"status\":1,\"clockTime\":\"" + now + "\"}"));
        await(() -> "姓名：张伟".equals(text(R.id.tv_clock_name)));
        assertEquals("进入工地", text(R.id.tv_clock_in_out_area));
        await(() -> shows("tv_in_area_count: 1"));
        //请求体分两次到达
        byte[] clock = ("{\"userId\":2,\"userName\":\"刘强\",\"status\":1,\"clockTime\":\"" + now + "\"}").getBytes(StandardCharsets.UTF_8);
        try (Socket socket = new Socket("127.0.0.1", gatePort())) {
            // Writes the headers and the first 20 bytes, pauses 300 ms, then sends the rest; the
            // server must wait for all Content-Length bytes before it answers.
            socket.getOutputStream().write(("POST /clock HTTP/1.1\r\nContent-Length: " + clock.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            socket.getOutputStream().write(clock, 0, 20);
            Thread.sleep(300);
            socket.getOutputStream().write(clock, 20, clock.length - 20);
            // The status line is compared exactly, including the trailing space.
            assertEquals("HTTP/1.1 204 No Content ", new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
        }
        await(() -> "姓名：刘强".equals(text(R.id.tv_clock_name)));

        // User 2 is already in, so adding user 3 offline brings the in-area count to three.
        assertEquals("204 ", gate("POST", "/off_line_clock", null, file("[{\"userId\":2,\"status\":1,\"clockTime\":\"" + now + "\"},{\"userId\":3,\"status\":1,\"clockTime\":\"" + now + "\"}]")));
        await(() -> shows("tv_in_area_count: 3"));

        // Project info is taken when the projectid header matches the project the heartbeat set,
        // 3.
        assertEquals("204 ", gate("POST", "/project_info", Collections.singletonMap("projectid", "3"), "{\"name\":\"龙岗中心城\",\"project_manager\":\"王建国\",\"safety_manager\":\"李安\"}"));
        await(() -> "龙岗中心城".equals(text(R.id.tv_project_name)));
    }

    @Test
    public void gateServerRefusesBadRequests() throws Exception {
        // The method is checked per path: POST to heartbeat and GET to clock both give 404 bad
        // method, and an unknown path gives 404 unknown uri.
        assertEquals("404 {\"message\":\"bad method\"}", gate("POST", "/heartbeat", null, null));
        assertEquals("404 {\"message\":\"bad method\"}", gate("GET", "/clock", null, null));
        assertEquals("404 {\"message\":\"unknown uri\"}", gate("GET", "/reboot", null, null));
        assertEquals("400 {\"message\":\"request is empty\"}", gate("GET", "/heartbeat", null, null));
        // Each missing query parameter is named in its own 400 message.
        assertEquals("400 {\"message\":\"deviceID is empty\"}", gate("GET", "/heartbeat?SID=s&projectID=3", null, null));
        assertEquals("400 {\"message\":\"SID is empty\"}", gate("GET", "/heartbeat?deviceID=g&projectID=3", null, null));
        assertEquals("400 {\"message\":\"projectID is empty\"}", gate("GET", "/heartbeat?deviceID=g&SID=s", null, null));
        // A non-numeric projectID passes the empty checks and fails parsing, and the exception
        // text becomes the message.
        assertTrue(gate("GET", "/heartbeat?deviceID=g&SID=s&projectID=x", null, null).startsWith("400 {\"message\":\"java.lang.NumberFormatException"));
        assertEquals("400 {\"message\":\"files is empty\"}", gate("POST", "/project_all_user", null, null));
        assertEquals("400 {\"message\":\"file is empty\"}", gate("POST", "/off_line_clock", null, null));
        // An unparseable upload gives a 400 whose message is not pinned.
        assertTrue(gate("POST", "/project_all_user", null, file("not json")).startsWith("400 "));
        assertEquals("400 {\"message\":\"bad header\"}", gate("POST", "/project_info", null, null));
        // A projectid header of 0 is refused as bad, while a missing header gives bad header.
        assertEquals("400 {\"message\":\"bad projectID\"}", gate("POST", "/project_info", Collections.singletonMap("projectid", "0"), null));
        // None of the refused requests stored a gate or a user.
        assertTrue(DBManager.getInstance().getGateInfoDao().loadAll().isEmpty());
        assertTrue(DBManager.getInstance().getUserDao().loadAll().isEmpty());

        //其它项目的信息不被采用
        AppDataCache.setProjectId(3);
        // With project 3 set, info posted for project 4 still gets 204 but is not cached.
        assertEquals("204 ", gate("POST", "/project_info", Collections.singletonMap("projectid", "4"), "{\"name\":\"别的项目\"}"));
        assertNull(ProjectInfoEntity.getCacheEntity());
    }
}
