/*
 * Runs the app against a test server to check two local jobs. Stored clock records must be wiped
 * once the device's date passes into a new day. A heartbeat naming another SID and project must
 * send the app back to the QR login and drop the old project's data, and a later heartbeat must
 * sync a project again. Each test first clocks in worker 101 and scans, so the board has data to
 * lose.
 */
package com.misatix.displayinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.misatix.displayinfo.business.BusinessManager;
import com.misatix.displayinfo.common.AppDataCache;
import com.misatix.displayinfo.db.DBManager;
import com.misatix.displayinfo.view.QRLoginActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

public class LocalDataJobsTest extends AppTestCase {
    //请求线程读取设备（宿主）的时钟
    @Test
    @Config(instrumentedPackages = "com.misatix.displayinfo.business.request")
    public void clockRecordsAreClearedWhenTheDayChanges() throws Exception {
        server.command("clock 101 in");
        scan();
        await(() -> shows("tv_in_area_count: 1"));

        //设备的时钟跨过一天
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 24 * 3600 * 1000L);
        // The request manager's thread is reached by reflection under the field name
        // mRequestThread and interrupted, which ends any sleep or wait it is in; if the field is
        // renamed, getDeclaredField throws NoSuchFieldException.
        Field thread = BusinessManager.getInstance().getRequestManager().getClass().getDeclaredField("mRequestThread");
        thread.setAccessible(true);
        ((Thread) thread.get(BusinessManager.getInstance().getRequestManager())).interrupt();
        await(() -> shows("tv_in_area_count: 0"));
        // The clock record table itself must be empty, not just the count on screen. Only the
        // shape of the last-clear time is checked, because the clock was moved.
        assertTrue(DBManager.getInstance().getClockRecordDao().loadAll().isEmpty());
        assertTrue(AppDataCache.getLastClearClockRecordTime().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
    }

    @Test
    public void projectChangeDropsTheOldProjectAndSyncsTheNewOne() throws Exception {
        server.command("clock 101 in");
        scan();
        await(() -> "龙岗中心城综合楼项目".equals(text(R.id.tv_project_name)));
        String sid = AppDataCache.getSid();
        // A nonempty modify time is planted so the test can see the project change reset it to an
        // empty string.
        AppDataCache.setModifyTime("2026-12-01T08:00:00.000000");

        gate("GET", "/heartbeat?deviceID=gate-2&SID=sid-2&projectID=4", null, null);
        await(() -> screen instanceof QRLoginActivity);
        assertTrue(DBManager.getInstance().getUserDao().loadAll().isEmpty());
        assertEquals("", AppDataCache.getModifyTime());
        assertEquals("sid-2", AppDataCache.getSid());
        assertEquals(4, AppDataCache.getProjectId());
        // A second heartbeat for project 4 opens the board with zero signed workers and an empty
        // project name.
        gate("GET", "/heartbeat?deviceID=gate-2&SID=sid-2&projectID=4", null, null);
        await(() -> "累计签约人数 0 人".equals(text(R.id.tv_total_count)));
        assertEquals("", text(R.id.tv_project_name));

        //闸机的心跳即登录，开始同步新项目
        gate("GET", "/heartbeat?deviceID=gate-2&SID=" + sid + "&projectID=3", null, null);
        // Back on the first SID and project 3, the app passes through the login screen again
        // before the board shows the project's name, 10 signed workers and the worker clocked in
        // at the start.
        await(() -> screen instanceof QRLoginActivity);
        gate("GET", "/heartbeat?deviceID=gate-2&SID=" + sid + "&projectID=3", null, null);
        await(() -> "龙岗中心城综合楼项目".equals(text(R.id.tv_project_name)));
        await(() -> "累计签约人数 10 人".equals(text(R.id.tv_total_count)));
        await(() -> shows("tv_in_area_count: 1"));
    }
}
