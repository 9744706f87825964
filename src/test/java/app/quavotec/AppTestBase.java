/*
 * Gives Robolectric tests a fresh local ErpServer per test and helpers to drive the app. The
 * @Before step starts the server and points the JVM proxy properties at its port, and @After stops
 * it. waitFor and finishTasks pump the main looper while the app's AsyncTasks run.
 * loginAndOpenMain drives a real login through LoginActivity, and the location helpers toggle
 * providers and feed GPS locations through the shadow LocationManager.
 */
package app.quavotec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import app.quavotec.activity.LoginActivity;
import app.quavotec.activity.MainActivity;

import erp.ErpServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the ERP stand-in for each test and points the app at it through the JVM's HTTP proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ErpServer erp;

    @Before
    public void startErp() {
        // Port 0 lets the server pick a free port, which getPort reads back.
        erp = ErpServer.start(0);
        // These properties are JVM-wide and stay set after the test; each @Before overwrites the
        // port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(erp.getPort()));
    }

    @After
    public void stopErp() {
        erp.stop();
    }

    /** Runs the main looper until the condition holds, while the app's tasks work in the background. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 15 seconds with a "timed out" assertion failure, polling every 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first delivers results posted since the last pass, such as onPostExecute
            // calls, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Waits until every task queued so far has run and handed its result to the main looper. */
    protected static void finishTasks() throws Exception {
        // An array so that the anonymous task and the lambda can both reach the same flag.
        final boolean[] done = {false};
        // execute() runs tasks one after another, so this empty task only starts after the ones
        // queued before it.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                done[0] = true;
            }
        }.execute();
        waitFor(() -> done[0]);
    }

    /** Logs in as the seed's shopper through LoginActivity and opens the MainActivity it starts. */
    protected ActivityController<MainActivity> loginAndOpenMain() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtUsername)).setText("cart");
        ((EditText) login.findViewById(R.id.edtPassword)).setText("pass");
        login.findViewById(R.id.btnLogin).performClick();
        // The login round trip runs in the background, so the test waits until LoginActivity
        // finishes after success.
        waitFor(() -> login.isFinishing());
        // Built from the intent LoginActivity actually started, so MainActivity gets its extras.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    protected static void click(View view) {
        // Idles so work the click posts to the main thread has run before the caller asserts.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void enableGps() {
        // GPS on, network provider off.
        setProviders(true, false);
    }

    protected static void setProviders(boolean gps, boolean network) {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
    }

    protected static void fix(double lat, double lng) {
        // The location carries the current time and goes to registered listeners; idling then runs
        // what they post.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
