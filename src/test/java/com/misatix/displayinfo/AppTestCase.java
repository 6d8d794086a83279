package com.misatix.displayinfo;

import android.app.Activity;
import android.app.Application;

import com.misatix.displayinfo.business.BusinessManager;
import com.misatix.displayinfo.common.AppDataCache;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Field;
import java.time.Instant;
import java.util.function.Supplier;

import start.Launcher;

/**
 * Starts the app as the launcher does, with the app's static state as a fresh process has it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTestCase {
    protected Application app;
    protected Activity screen;

    @Before
    public void startApp() throws Exception {
        setStatic(BusinessManager.class, "instance", null);
        for (String name : new String[]{"sharedPreferences", "sid", "mModifyTime", "mLastClearClockRecordTime", "teamInfoEntity", "teamData"}) {
            setStatic(AppDataCache.class, name, null);
        }
        setStatic(AppDataCache.class, "mProjectId", -1);
        app = Launcher.install();
        screen = Launcher.launch();
    }

    @After
    public void stopApp() {
        BusinessManager.getInstance().getRequestManager().destroy();
    }

    /**
     * Runs the app until the value is there (not null, not false), at most ten seconds.
     */
    protected <T> T await(Supplier<T> value) throws Exception {
        long end = Instant.now().toEpochMilli() + 10000;
        T result = null;
        while (Instant.now().toEpochMilli() < end) {
            screen = Launcher.pump();
            result = value.get();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("not shown in time: " + result + "\n" + Launcher.screen());
    }

    protected String text(int id) {
        android.view.View view = screen.findViewById(id);
        return view instanceof android.widget.TextView ? ((android.widget.TextView) view).getText().toString() : null;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
