package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.misatix.displayinfo.widget.ScoreboardTextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start: runs the app as a device would, with Robolectric as the host. It grants the permissions the
 * manifest declares (all of them normal ones, granted at install), creates the application the manifest
 * names, starts its launcher activity and each activity the app starts after it (the old one goes when
 * the app finishes it), keeps the main looper running in real time until standard input closes, and
 * prints what the screen shows whenever it changes, and the line that names the gate server's port.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Launcher {
    private static ActivityController<? extends Activity> current;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Thread input = new Thread(() -> {
            try {
                while (System.in.read() != -1) {
                    //直到输入关闭
                }
            } catch (IOException ignored) {
            }
        });
        input.start();
        install();
        launch();
        String shown = "";
        int logs = 0;
        while (input.isAlive()) {
            pump();
            List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("BusinessManager");
            for (; logs < items.size(); logs++) {
                System.out.println(items.get(logs).msg);
            }
            String screen = screen();
            if (!screen.equals(shown)) {
                System.out.println(screen);
                shown = screen;
            }
            Thread.sleep(50);
        }
    }

    /**
     * Installs the app: grants the permissions its manifest declares, sets the host's clock to the real
     * time and creates the application.
     */
    public static Application install() throws Exception {
        Properties config = new Properties();
        try (InputStream in = Launcher.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        String manifest = new String(Files.readAllBytes(Paths.get(config.getProperty("android_merged_manifest"))), StandardCharsets.UTF_8);
        List<String> permissions = new ArrayList<>();
        Matcher matcher = Pattern.compile("<uses-permission\\s+android:name=\"([^\"]+)\"").matcher(manifest);
        while (matcher.find()) {
            permissions.add(matcher.group(1));
        }
        Method grant = ShadowInstrumentation.class.getDeclaredMethod("grantPermissions", String[].class);
        grant.setAccessible(true);
        grant.invoke(Shadow.extract(InstrumentationRegistry.getInstrumentation()), (Object) permissions.toArray(new String[0]));
        SystemClock.setCurrentTimeMillis(now());
        current = null;
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the launcher activity of the manifest, as the home screen does.
     */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return current.get();
    }

    /**
     * Runs what is due on the main looper, the host's clock kept at the real time, and brings up the
     * activity the app started, if any.
     *
     * @return the activity on the screen
     */
    public static Activity pump() throws Exception {
        long lag = now() - SystemClock.uptimeMillis();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        if (lag > 0) {
            looper.idleFor(Duration.ofMillis(lag));
        } else {
            looper.idle();
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null) {
            ActivityController<? extends Activity> old = current;
            if (old != null && old.get().isFinishing()) {
                old.pause();
            }
            show(next);
            if (old != null && old.get().isFinishing()) {
                old.stop().destroy();
            }
        }
        return current == null ? null : current.get();
    }

    /**
     * What the screen shows: the visible texts, and for each image whether one is set.
     */
    public static String screen() {
        if (current == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder("== ").append(current.get().getClass().getSimpleName()).append('\n');
        describe(current.get().getWindow().getDecorView(), builder);
        return builder.toString();
    }

    private static void show(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        current = Robolectric.buildActivity(type, intent).setup();
    }

    private static void describe(View view, StringBuilder builder) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getClass().getSimpleName();
        if (view.getId() > 0 && (view.getId() >>> 24) != 0) {
            try {
                name = view.getResources().getResourceEntryName(view.getId());
            } catch (Exception ignored) {
                //没有名称的 id
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            builder.append(name).append(": ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ScoreboardTextView) {
            builder.append(name).append(": ").append(field(view, "mText")).append('\n');
        } else if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            builder.append(name).append(": ");
            if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                builder.append("image ").append(bitmap.getWidth()).append('x').append(bitmap.getHeight()).append('\n');
            } else {
                builder.append(drawable == null ? "no image\n" : "image\n");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), builder);
            }
        }
    }

    private static Object field(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            return e.toString();
        }
    }

    private static long now() {
        return Instant.now().toEpochMilli();
    }
}
