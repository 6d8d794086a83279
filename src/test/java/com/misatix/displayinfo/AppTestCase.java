/*
 * Base for the app's Robolectric tests. Before each test it starts a local company server from a
 * JSON file and a PKCS12 key store, resets the app's static singleton and cache fields by
 * reflection, then installs and launches the app through Launcher. The helpers drive the app in
 * real time: await pumps the main looper until a condition holds, scan logs in through the server,
 * and gate sends HTTP requests to the app's own gate server on the port it logs. After each test
 * the request manager is destroyed and the server stopped.
 */
package com.misatix.displayinfo;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misatix.displayinfo.business.BusinessManager;
import com.misatix.displayinfo.common.AppDataCache;
import com.misatix.displayinfo.util.HTTPUtils;
import com.misatix.displayinfo.view.display.DisplayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import server.CompanyServer;
import start.Launcher;

/**
 * Starts the app as the launcher does, with the app's static state as a fresh process has it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTestCase {
    protected Application app;
    /**
     * Replaced on every pump in await, so it follows activity switches such as login opening the
     * board.
     */
    protected Activity screen;
    protected CompanyServer server;

    @Before
    public void startApp() throws Exception {
        //公司服务器的替身先于应用启动
        server = new CompanyServer(new File("stubs/server/company.json"), new File("target/tls/server.p12"), System.getProperty("javax.net.ssl.trustStorePassword"));
        server.start(0, true);
        // Static fields outlive a test in the same JVM, so the singleton and the cached login,
        // project and team values are cleared before the app starts; otherwise one test's state
        // would carry into the next.
        setStatic(BusinessManager.class, "instance", null);
        for (String name : new String[]{"sharedPreferences", "sid", "mModifyTime", "mLastClearClockRecordTime", "teamInfoEntity", "teamData"}) {
            setStatic(AppDataCache.class, name, null);
        }
        setStatic(AppDataCache.class, "mProjectId", -1);
        // Order matters: install grants permissions and creates the application before launch
        // starts the launcher activity.
        app = Launcher.install();
        screen = Launcher.launch();
    }

    @After
    public void stopApp() {
        BusinessManager.getInstance().getRequestManager().destroy();
        server.stop();
    }

    /**
     * Logs in as a phone scanning the QR code shown does, and waits for the board.
     */
    protected void scan() throws Exception {
        ImageView qrCode = screen.findViewById(R.id.img_qr_login);
        // Waits until the QR image is set, meaning the app has a login code, before the server is
        // told to scan it.
        await(() -> qrCode.getDrawable());
        assertTrue(server.command("scan").startsWith("scanned"));
        // Turns true only on a later pump, once the app has switched to DisplayActivity.
        await(() -> screen instanceof DisplayActivity);
    }

    /**
     * Whether the screen shows these lines, as the launcher prints them.
     */
    protected boolean shows(String lines) {
        // Lines are matched whole: wrapping in newlines keeps "tv_in_area_count: 1" from matching
        // a line "tv_in_area_count: 10".
        return Launcher.screen().contains("\n" + lines + "\n");
    }

    /**
     * Runs the app until the value is there (not null, not false), at most ten seconds.
     */
    protected <T> T await(Callable<T> value) throws Exception {
        // The deadline is wall-clock time, since pump advances the looper to match real time; each
        // try pumps, checks, then sleeps 20 ms.
        long end = Instant.now().toEpochMilli() + 10000;
        T result = null;
        while (Instant.now().toEpochMilli() < end) {
            screen = Launcher.pump();
            result = value.call();
            // Boolean false counts as not there, so a condition may return true or false as well
            // as a value that starts as null.
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(20);
        }
        // On timeout the last value and the current screen go into the message, showing what was
        // there instead.
        throw new AssertionError("not shown in time: " + result + "\n" + Launcher.screen());
    }

    /**
     * The port of the gate server, from the line the app logs when it starts it.
     */
    protected int gatePort() throws Exception {
        // Looks for a BusinessManager log line ending in a full-width colon and digits, waiting up
        // to ten seconds for it.
        String line = await(() -> ShadowLog.getLogsForTag("BusinessManager").stream().map(item -> item.msg)
                .filter(msg -> msg.matches(".*：\\d+")).findFirst().orElse(null));
        // Drops everything up to the last full-width colon: a line ending in "：8080" gives 8080.
        return Integer.parseInt(line.replaceAll(".*：", ""));
    }

    /**
     * Sends a request to the gate server as a gate does, with the app's own HTTP client.
     *
     * @return the status code and the body
     */
    protected String gate(String method, String path, Map<String, String> headers, Object body) throws Exception {
        String url = "http://127.0.0.1:" + gatePort() + path;
        StringBuilder result = new StringBuilder();
        // Both callbacks write the same way, so success and error both come back as code, space
        // and body; an empty body leaves "204 ".
        HTTPUtils.OnHTTPCallbackListener listener = new HTTPUtils.OnHTTPCallbackListener() {
            @Override
            public void onSuccess(int code, String text) {
                result.append(code).append(' ').append(text);
            }

            @Override
            public void onError(int code, String text, Throwable throwable) {
                result.append(code).append(' ').append(text);
            }
        };
        // The body's type picks the request: a File goes up under the field name file, a String as
        // the raw body, otherwise a body-less POST or a GET, by method.
        if (body instanceof File) {
            HTTPUtils.postFilesWithHeader(url, headers, Collections.singletonMap("file", (File) body), listener);
        } else if (body instanceof String) {
            HTTPUtils.post(url, headers, (String) body, listener);
        } else if ("POST".equals(method)) {
            HTTPUtils.post(url, headers, listener);
        } else {
            HTTPUtils.get(url, headers, listener);
        }
        // Read as soon as the call returns, so it holds only what the listener wrote by then.
        return result.toString();
    }

    protected File file(String text) throws Exception {
        File file = File.createTempFile("upload", ".json");
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    protected String text(int id) {
        View view = screen.findViewById(id);
        // Null both when no view has the id and when it is not a TextView, so equals checks in
        // await simply stay false until the text appears.
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null target writes the static field.
        field.set(null, value);
    }
}
