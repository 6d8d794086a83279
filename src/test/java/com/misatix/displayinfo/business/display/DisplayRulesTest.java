/*
 * Tests display rules without starting the app. One test checks how
 * TeamWorkTypeTotalCompressStrategy counts workers on site per team and per work type. Another
 * checks which live clock events DisplayBusinessManager passes to its listeners. A third checks
 * that a listener added from another thread during a dispatch neither hangs nor cuts short that
 * dispatch.
 */
package com.misatix.displayinfo.business.display;

import static org.junit.Assert.assertEquals;

import com.misatix.displayinfo.business.SimpleDisplayListener;
import com.misatix.displayinfo.db.ClockRecord;
import com.misatix.displayinfo.db.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Robolectric supplies the Android classes, and LazyApplication ON delays creating the Application
 * until something asks for it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DisplayRulesTest {
    @Test
    public void onlyClockStatusOneIsOnSiteAndEmptyTeamOrWorkTypeCountsAsOther() {
        TeamWorkTypeTotalCompressStrategy strategy = new TeamWorkTypeTotalCompressStrategy();
        // The records hold user id, then status. Users 1 and 3 have status 1 and user 2 has status
        // 2, so two workers are on site. User 3's null team and user 2's empty work type both
        // count as 其它. That gives 其它 1/1 and 外墙一队 1/2 for teams, and 其它 0/1 and 钢筋工 2/2 for work
        // types.
        strategy.updateCurrentStatus(Arrays.asList(
                new User(1, "张伟", "外墙一队", "钢筋工", null),
                new User(2, "刘强", "外墙一队", "", null),
                new User(3, "杨波", null, "钢筋工", null)),
                Arrays.asList(new ClockRecord(1, 1, "2026-12-10 08:00:00"), new ClockRecord(2, 2, "2026-12-10 08:00:00"),
                        new ClockRecord(3, 1, "2026-12-10 08:00:00")));
        assertEquals(2, strategy.getCurrentInArea());
        assertEquals("[其它 1/1, 外墙一队 1/2]", sorted(strategy.getCurrentTeamList()));
        assertEquals("[其它 0/1, 钢筋工 2/2]", sorted(strategy.getCurrentWorkTypeList()));
    }

    @Test
    public void aClockIsShownOnceAndOnlyWithinThirtySeconds() {
        DisplayBusinessManager manager = new DisplayBusinessManager();
        List<String> shown = new ArrayList<>();
        manager.addDisplayListener(new SimpleDisplayListener() {
            @Override
            public void onImmediateClock(String name, String workTypeName, String teamName, String faceImage, boolean isEntrance, String clockTime) {
                shown.add(name + (isEntrance ? " in" : " out"));
            }
        });
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String now = format.format(new Date());
        // Of the five events, two are shown. The repeat of user 1's entry with the same time is
        // dropped, but user 1's exit still shows. User 2's clock from 40 seconds ago is outside
        // the 30-second window, and the clock with an empty time is not shown.
        manager.onImmediateClock(1, "张伟", "钢筋工", "外墙一队", "", true, now);
        manager.onImmediateClock(1, "张伟", "钢筋工", "外墙一队", "", true, now);
        manager.onImmediateClock(1, "张伟", "钢筋工", "外墙一队", "", false, now);
        manager.onImmediateClock(2, "刘强", "木工", "外墙一队", "", true, format.format(new Date(new Date().getTime() - 40000)));
        manager.onImmediateClock(2, "刘强", "木工", "外墙一队", "", true, "");
        assertEquals("[张伟 in, 张伟 out]", shown.toString());
    }

    @Test
    public void aListenerAddedFromAnotherThreadDuringADispatchLetsTheDispatchFinish() {
        DisplayBusinessManager manager = new DisplayBusinessManager();
        List<String> told = new ArrayList<>();
        manager.addDisplayListener(new SimpleDisplayListener() {
            @Override
            public void onGateHeartbeat() {
                //如同登录页收到心跳后，主线程打开的展示页加入监听
                Thread main = new Thread(() -> manager.addDisplayListener(new SimpleDisplayListener()));
                // join waits inside the dispatch until the other thread's addDisplayListener
                // returns. If adding a listener had to wait for the dispatch to end, the test
                // would hang here.
                main.start();
                try {
                    main.join();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                told.add("login");
            }
        });
        manager.addDisplayListener(new SimpleDisplayListener() {
            @Override
            public void onGateHeartbeat() {
                told.add("board");
            }
        });
        manager.onGateHeartbeat();
        // The expected list only shows that the dispatch went on to the second listener. A call to
        // the listener added mid-dispatch would leave no trace in told.
        assertEquals("[login, board]", told.toString());
    }

    /**
     * Writes each entity as "name inArea/total" and sorts the strings in natural order
     * (sort(null)), so the order the strategy returns does not affect the assertion.
     */
    private static String sorted(List<DisplayBusinessManager.InTotalEntity> list) {
        List<String> items = new ArrayList<>();
        for (DisplayBusinessManager.InTotalEntity entity : list) {
            items.add(entity.getName() + " " + entity.getInArea() + "/" + entity.getTotal());
        }
        items.sort(null);
        return items.toString();
    }
}
