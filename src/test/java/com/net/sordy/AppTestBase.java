/*
 * Shared setup for the app tests: a fresh shop server per test, helpers that run the main looper
 * until background HTTP answers are handled, and helpers that act as a user would: launch, sign
 * in, follow a started activity, pull a list, post a form. Tests call launch first; follow then
 * picks up what an activity started. Conditions are checked between looper runs because answers
 * come from other threads and are handled on the main one.
 */
package com.net.sordy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.net.sordy.activity.MainActivity;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.utils.DBUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Starts the shop server stand-in for each test and drives the app as it starts itself: MyApp from the manifest, then the launcher. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Replaced when pullUpWhileServerIsDown restarts the server, so stopServer stops the one
     * running.
     */
    protected ShopServer server;

    @Before
    public void startServer() throws Exception {
        // The account name is static and outlives a test; clearing it makes each test start on the
        // "" cart with no account.
        IntelComInfo.username = "";
        server = ShopServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (answers come from background threads). */
    protected void waitFor(String what, Callable<Boolean> condition) {
        // A 15 s limit; a condition that never holds ends in fail, naming what was awaited.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                // Runs every message already posted to the main thread, such as answer callbacks.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                // Gives the network threads time to post more.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception from the condition fails at once, labeled with what.
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /** Keeps the main looper running for a while, so that answers in flight arrive. */
    protected void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Matches the latest toast exactly; earlier toasts do not count.
     */
    protected void waitForToast(final String text) {
        waitFor("toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Starts the app as the launcher does: the manifest's launcher activity, in the application the manifest names. */
    protected MainActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        // The same intent a launcher uses, so the manifest decides which activity starts.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create, start and resume; the cast fails if the launcher activity is
            // not MainActivity.
            return (MainActivity) Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Saves an account the way LoginActivity does. */
    protected void signIn(String user, String pwd) {
        DBUtils.saveUserInfo(user, pwd);
        // saveUserInfo leaves the static name alone, so it is set here for the cart calls.
        IntelComInfo.username = user;
    }

    /** Takes the activity that {@code from} started, checks its class and starts it. */
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so each started activity is
        // followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * A finger's pull on a pull-to-refresh view: drags up (or down) until the list or scroll view inside is at its
     * end (or top) and the drag becomes the pull that shows the loading row and calls the refresh listener.
     * Says whether a pull started.
     */
    protected static boolean pull(PullToRefreshBase<?> view, boolean up) {
        // Up to 20 drags, since a drag may only scroll the inner list nearer its end before a
        // later one turns into a pull.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // an earlier refresh ends, a fling stops
            long t = SystemClock.uptimeMillis();
            // Drags from the center in 20 px steps, upward when up is true; in an 800 px high view
            // the finger goes from y 400 to 200.
            float x = view.getWidth() / 2f, y = view.getHeight() / 2f, step = up ? -20 : 20;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int s = 1; s <= 10; s++) {
                // Ten moves 50 ms apart, 200 px in all over 500 ms; the finger lifts at 600 ms.
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * s, MotionEvent.ACTION_MOVE, x, y + step * s, 0));
            }
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y + step * 10, 0));
            // Only a drag that started a refresh counts.
            if (view.isRefreshing()) {
                return true;
            }
        }
        return false;
    }

    /** A pull up while the server is down: the list says "网络不给力"; then the server is started again. */
    protected void pullUpWhileServerIsDown(PullToRefreshBase<?> view) throws Exception {
        // Stopping first makes the refresh this pull starts fail.
        server.stop();
        assertTrue(pull(view, true));
        waitFor("network toast", new Callable<Boolean>() {
            public Boolean call() {
                // String.valueOf turns a missing toast into "null" instead of throwing; startsWith
                // allows text after the message.
                return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("网络不给力");
            }
        });
        // The new server replaces the field, so later requests and stopServer use it.
        server = ShopServer.start();
    }

    /** A form POST to the shop server stand-in, as the app sends it; returns the answer. */
    protected static String post(String path, String... namesAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        // The arguments are name, value pairs; values are URL-encoded as UTF-8, so "q", "a b"
        // gives q=a+b.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            form.append(i > 0 ? "&" : "").append(namesAndValues[i]).append('=')
                    .append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://shop.example:10101" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = c.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until the stream ends.
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        in.close();
        // Decoded as UTF-8, like the request.
        return body.toString("UTF-8");
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
