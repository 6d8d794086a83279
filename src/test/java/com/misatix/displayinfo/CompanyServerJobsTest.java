/*
 * Drives the app against the local company server. Each test logs in by scanning, sends server
 * commands such as clock, enter and leave, and waits until the board shows the effect. The checks
 * cover the sid and project kept in AppDataCache, project info, the signed-up and in-area counts,
 * team and work-type rows, live clock display, user rows in the database and the network icon.
 */
package com.misatix.displayinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import com.misatix.displayinfo.common.AppDataCache;
import com.misatix.displayinfo.db.DBManager;
import com.misatix.displayinfo.view.display.DisplayActivity;

import org.junit.Test;

public class CompanyServerJobsTest extends AppTestCase {
    @Test
    public void qrLoginKeepsTheSidAndProjectAndOpensTheBoard() throws Exception {
        ImageView qrCode = screen.findViewById(R.id.img_qr_login);
        // The QR bitmap must be 400 pixels wide; await returns the drawable once it is set.
        assertEquals(400, ((BitmapDrawable) await(() -> qrCode.getDrawable())).getBitmap().getWidth());
        // The scan reply carries the sid after a fixed prefix, and the app must cache that same
        // sid.
        String sid = server.command("scan").replace("scanned, sid ", "");
        await(() -> screen instanceof DisplayActivity);
        assertEquals(sid, AppDataCache.getSid());
        assertEquals(3, AppDataCache.getProjectId());
    }

    @Test
    public void boardShowsTheProjectInfo() throws Exception {
        scan();
        await(() -> "龙岗中心城综合楼项目".equals(text(R.id.tv_project_name)));
        assertEquals("项目经理：王建国        安全员：李安", text(R.id.tv_project_manager));
        String rights = text(R.id.tv_rights);
        // split gives one more part than there are matches, so 3 means the text holds that string
        // exactly three times.
        assertEquals(3, rights.split("0755-2678000").length - 1);
        assertTrue(rights.contains("安全部门：0755-26780002"));
    }

    @Test
    public void syncFillsTheCountsAndTheTeamAndWorkTypeLists() throws Exception {
        // Clocks made before login must still show after the sync: 101 in and 104 out leave one
        // person in area.
        server.command("clock 101 in");
        server.command("clock 104 out");
        scan();
        await(() -> "累计签约人数 10 人".equals(text(R.id.tv_total_count)));
        await(() -> shows("tv_in_area_count: 1"));
        // A team row shows in-area over team total, 1/3 here; a work type with nobody in area
        // shows 0/1.
        await(() -> shows("tv_team_name: 外墙一队\ntv_number: 1/3"));
        await(() -> shows("tv_name: 其它\ntv_count: 0/1"));
    }

    @Test
    public void liveClockShowsThePersonAndMovesTheCount() throws Exception {
        scan();
        await(() -> "累计签约人数 10 人".equals(text(R.id.tv_total_count)));
        server.command("clock 102 in");
        await(() -> "姓名：刘强".equals(text(R.id.tv_clock_name)));
        assertEquals("进入工地", text(R.id.tv_clock_in_out_area));
        assertEquals("班组：外墙一队   工种：木工", text(R.id.tv_clock_team_wt));
        await(() -> shows("tv_in_area_count: 1"));
        server.command("clock 102 out");
        await(() -> "离开工地".equals(text(R.id.tv_clock_in_out_area)));
        // The same person entering then leaving moves the in-area count from 1 back to 0.
        await(() -> shows("tv_in_area_count: 0"));
    }

    @Test
    public void workerEnteringOrLeavingChangesTheUsers() throws Exception {
        scan();
        await(() -> "累计签约人数 10 人".equals(text(R.id.tv_total_count)));
        server.command("enter 111");
        await(() -> "累计签约人数 11 人".equals(text(R.id.tv_total_count)));
        // Entering adds the user row as well as raising the total to 11; leaving deletes the row
        // and lowers it to 10.
        assertEquals("马超", DBManager.getInstance().getUserDao().load(111L).getUserName());
        server.command("leave 101");
        await(() -> "累计签约人数 10 人".equals(text(R.id.tv_total_count)));
        assertNull(DBManager.getInstance().getUserDao().load(101L));
    }

    @Test
    public void liveTeamNumbersGiveTheTeamTotals() throws Exception {
        scan();
        await(() -> "累计签约人数 10 人".equals(text(R.id.tv_total_count)));
        //本地只有外墙一队的一人，班组总数以服务器推送为准
        gate("POST", "/project_all_user", null, file("[{\"userId\":101,\"userName\":\"张伟\",\"team\":\"外墙一队\",\"workerType\":\"钢筋工\"}]"));
        // The upload replaces local users with one, so the total drops to 1.
        await(() -> "累计签约人数 1 人".equals(text(R.id.tv_total_count)));
        server.command("clock 101 in");
        // The team row still shows 3 as its total, although only one local user is in that team.
        await(() -> shows("tv_team_name: 外墙一队\ntv_number: 1/3"));
        assertNotNull(AppDataCache.getTeamInfoEntity());
    }

    @Test
    public void networkStateIcon() throws Exception {
        scan();
        ImageView network = screen.findViewById(R.id.img_status_network);
        server.command("clock 101 in");
        // The clock command makes the app talk to the server; the icon is identified by the
        // resource id its drawable came from.
        await(() -> network.getDrawable() != null && shadowOf(network.getDrawable()).getCreatedFromResId() == R.drawable.network_normal);

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, the connectivity broadcast makes the app switch to the
        // no-network icon.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> shadowOf(network.getDrawable()).getCreatedFromResId() == R.drawable.no_network);
    }
}
