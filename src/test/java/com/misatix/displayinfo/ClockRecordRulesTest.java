/*
 * Checks how the request manager turns last-clock results into stored clock records. It calls the
 * private onClockRecordChanged by reflection with a fixed day and a list of user and ret pairs,
 * then reads every stored record back as user, status and time.
 */
package com.misatix.displayinfo;

import static org.junit.Assert.assertEquals;

import com.misatix.displayinfo.business.BusinessManager;
import com.misatix.displayinfo.business.request.LastClockEntity;
import com.misatix.displayinfo.business.request.RequestBusinessManager;
import com.misatix.displayinfo.db.ClockRecord;
import com.misatix.displayinfo.db.DBManager;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ClockRecordRulesTest extends AppTestCase {
    @Test
    public void lastClockRecordsAreReadFromRetAndOnlyNewerOnesReplaceStoredOnes() throws Exception {
        // Only user 101 is stored, with a time carrying microseconds and one status; 102 lacks the
        // fraction, 103 lacks a status and 104 has an extra field, and none of them appear.
        load(101, "08:00:00.123456,1", 102, "08:01:00,1", 103, "08:02:00.5", 104, "08:03:00.1,1,2");
        assertEquals("[101 1 2026-12-10 08:00:00]", records());

        // The stored 08:00:00 stays for an earlier time, and also for 08:00:00.999999, which falls
        // in the same second; only 09:30:00 replaces it, with status 2.
        load(101, "07:59:59.000000,2");
        assertEquals("[101 1 2026-12-10 08:00:00]", records());
        load(101, "08:00:00.999999,2");
        assertEquals("[101 1 2026-12-10 08:00:00]", records());
        load(101, "09:30:00.000000,2");
        assertEquals("[101 2 2026-12-10 09:30:00]", records());
    }

    //经由同步加载的回调写入
    private void load(Object... userAndRet) throws Exception {
        List<LastClockEntity.ResultsBean> list = new ArrayList<>();
        for (int i = 0; i < userAndRet.length; i += 2) {
            LastClockEntity.ResultsBean bean = new LastClockEntity.ResultsBean();
            // Users are passed as int literals, boxed as Integer, so the cast is to Integer and
            // the value is widened to long.
            bean.setUser_id((Integer) userAndRet[i]);
            bean.setRet((String) userAndRet[i + 1]);
            list.add(bean);
        }
        // Private method, reached by reflection so the rules run without a network round trip.
        Method onClockRecordChanged = RequestBusinessManager.class.getDeclaredMethod("onClockRecordChanged", String.class, List.class);
        onClockRecordChanged.setAccessible(true);
        onClockRecordChanged.invoke(BusinessManager.getInstance().getRequestManager(), "2026-12-10", list);
    }

    private String records() {
        List<String> records = new ArrayList<>();
        for (ClockRecord record : DBManager.getInstance().getClockRecordDao().loadAll()) {
            records.add(record.getUserId() + " " + record.getLastClockStatus() + " " + record.getLastClockTime());
        }
        return records.toString();
    }
}
