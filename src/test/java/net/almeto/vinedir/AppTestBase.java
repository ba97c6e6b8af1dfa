/*
 * Base for Robolectric tests that run the real activities against a local BackendServer loaded
 * from the clips file. Before each test it points the JVM's HTTP proxy properties at the server's
 * port and resets the shared Config flags. After each test it waits for the app's util-package
 * threads to end, stops the server and restores the saved proxy values. Subclasses drive the app
 * through launch, follow and startPlayer, then poll with waitFor, which both sleeps and drains the
 * main looper so results posted by background threads are delivered.
 */
package net.almeto.vinedir;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import backend.BackendServer;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.almeto.vinedir.util.Config;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Runs the app as Android would: the backend stand-in answers for the app's hosts through the JVM's
 * proxy settings, the launcher activity starts, and each started activity is followed.
 */
public abstract class AppTestBase {

    protected BackendServer backend;
    private String proxyHost;
    private String proxyPort;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer("stubs/backend/clips.txt");
        // The previous values are saved so stopBackend can restore them, or clear them if they
        // were unset, leaving later tests unaffected.
        proxyHost = System.getProperty("http.proxyHost");
        proxyPort = System.getProperty("http.proxyPort");
        // HttpURLConnection reads these system properties for every plain http request, so each
        // app request reaches the local server whatever host it names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        // app-wide state lives as long as the process, which here spans the tests
        Config.listRequested = false;
        Config.clipsSinceAd = 0;
    }

    @After
    public void stopBackend() throws Exception {
        // the app's loaders deliver their results in the test that started them, not in the next
        waitForThreads(t -> t.getClass().getPackage() == Config.class.getPackage());
        // The server stops only after the app's threads are gone, so none of them meets a refused
        // connection. The wait fails the test if they are still running after about ten seconds.
        backend.stop();
        restore("http.proxyHost", proxyHost);
        restore("http.proxyPort", proxyPort);
    }

    private static void restore(String name, String value) {
        // A null saved value means the property was unset. System.setProperty rejects a null
        // value, so clearing is the only way back.
        if (value == null) {
            System.clearProperty(name);
        } else {
            System.setProperty(name, value);
        }
    }

    /** Starts the activity that the launcher starts. */
    protected Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the manifest's launcher activity, and get returns
        // that activity once setup has run.
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).get();
    }

    /** Starts the activity that the given one asked for last. */
    protected <T extends Activity> ActivityController<T> follow(Activity from) throws Exception {
        // getNextStartedActivity consumes the recorded intent, so each started activity can be
        // followed only once.
        return start(shadowOf(from).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
        // The class is loaded from the intent's component name, so the intent must be explicit.
        // The unchecked cast relies on the caller's T matching that class.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup runs the activity through create, start, resume and visible. A window-focus gain
        // is then delivered, as a device would after the window appears.
        return Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
    }

    /** Launches the app with or without external storage and follows the splash to the player. */
    protected ActivityController<Activity02_Vine> startPlayer(boolean storage) throws Exception {
        if (storage) {
            // startPlayer(false) skips this call and keeps Robolectric's default storage state,
            // under which the tests expect the no-storage path.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        }
        Activity splash = launch();
        // The splash starts the player only after its background work, so the test polls for the
        // started intent. peek leaves the intent queued for follow to take.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return follow(splash);
    }

    /** Lets the background threads work and the main looper run until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds. Each round sleeps so worker threads can
        // progress, then idles the main looper so the messages they posted run.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop so that a timeout fails the test
        // instead of returning silently.
        assertTrue(condition.getAsBoolean());
    }

    /** Waits until no running thread matches. */
    protected static void waitForThreads(Predicate<Thread> running) throws InterruptedException {
        // getAllStackTraces lists only live threads, so a thread that has finished no longer
        // matches.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(running));
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The drawable resource that an ImageView shows. */
    protected static int art(Activity activity, int id) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so tests can
        // compare it with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static Bitmap bitmap(Activity activity, int id) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable();
        // A view showing no image gives null. A drawable that is not a BitmapDrawable would fail
        // the cast.
        return drawable == null ? null : drawable.getBitmap();
    }

}
