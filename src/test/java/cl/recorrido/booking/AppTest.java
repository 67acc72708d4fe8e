package cl.recorrido.booking;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;
import org.androidannotations.api.BackgroundExecutor;
import cl.recorrido.booking.models.Infos_;
import cl.recorrido.booking.util.settings.SettingSrv_;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh API stand-in per test, the app pointed at it, and the app's
 * singletons (AndroidAnnotations beans kept in statics) dropped so that each test starts clean.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ApiServer api;
    protected RecorridoApp app;
    private ScheduledExecutorService background;

    @Before
    public void startApi() throws Exception {
        resetStatics(new File(RecorridoApp.class.getResource("RecorridoApp.class").toURI()).getParentFile(), "cl.recorrido.booking");
        System.clearProperty("stubs.facebook.token");
        System.clearProperty("stubs.google.idToken");
        // Each test gets its own threads, so that work left running by an earlier test can't hold up its own.
        background = Executors.newScheduledThreadPool(2 * Runtime.getRuntime().availableProcessors());
        BackgroundExecutor.setExecutor(background);
        api = ApiServer.start(0);
        app = (RecorridoApp) RuntimeEnvironment.getApplication();
        app.infos = Infos_.getInstance_(app);
        SettingSrv_.getInstance_(app).save("api_base_url", api.getBaseUrl());
    }

    @After
    public void stopApi() {
        // Background calls still queued would hold up the next test's (they share one serial queue).
        BackgroundExecutor.cancelAll("", true);
        background.shutdownNow();
        api.stop();
    }

    /** Nulls the static instance_ of every AndroidAnnotations singleton bean. */
    private static void resetStatics(File dir, String pkg) throws Exception {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            String name = f.getName();
            if (f.isDirectory()) {
                resetStatics(f, pkg + "." + name);
            } else if (name.endsWith("_.class")) {
                Class<?> c = Class.forName(pkg + "." + name.substring(0, name.length() - 6), false, AppTest.class.getClassLoader());
                for (Field field : c.getDeclaredFields()) {
                    if (field.getName().equals("instance_") && Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        }
    }

    /** Runs the main looper and waits for background work until the condition holds (30 s at most). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        shadowOf(Looper.getMainLooper()).idle(); // what the UI thread has been handed comes first
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // What the background threads were doing, for the report.
                Thread.getAllStackTraces().forEach((t, stack) -> {
                    if (t.getName().startsWith("pool-")) System.err.println(t + " " + java.util.Arrays.toString(stack));
                });
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until no background call is running or queued. The app's tables close the shared
     * database after each call, so a test reads them only once the app's own calls are done.
     */
    protected void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) background;
        waitUntil("the background calls", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    /** Starts the launcher activity and returns the intent of the screen the splash opens. */
    protected Intent startApp() {
        return startApp(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    protected Intent startApp(Intent launch) {
        launch.setClass(app, SplashAct_.class);
        ActivityController<SplashAct_> splash = Robolectric.buildActivity(SplashAct_.class, launch).setup();
        return nextStarted(splash.get());
    }

    /** Waits for the activity to start another one and returns its intent. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil("a started activity", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }

    /** Opens the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(c, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
