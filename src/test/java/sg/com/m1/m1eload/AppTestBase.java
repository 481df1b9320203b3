package sg.com.m1.m1eload;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import okhttp3.Dns;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

import sg.com.m1.m1eload.api.ApiClient;
import sg.com.m1.m1eload.api.NoRedirectApiClient;
import sg.com.m1.m1eload.pro.main.activity.LaunchActivity;
import sg.com.m1.m1eload.pro.main.activity.LoginActivity;
import store.prefs.core.PrefStore;
import stubserver.StubServer;

/**
 * Starts the stand-in server for each test, points the app at it through its ip_port setting
 * and sets the device up as an unrooted phone with location, network and storage on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Replaced for every test by startServer and stopped in stopServer. Subclasses read its
     * baseUrl and the OTPs it last sent.
     */
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // Has to run before any request, because it overwrites the static client fields; a call
        // made on the earlier instances would still use system DNS.
        thisMachineOnly();
        // Port 0 lets the OS pick a free port, which is why the URL is read back from baseUrl
        // rather than built here.
        server = StubServer.start("127.0.0.1", 0);
        PrefStore.getInstance().edit().putString("ip_port", server.baseUrl()).commit();
        ShadowBuild.setTags("release-keys");
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopServer() {
        // screens of this test live on; their calls must not hold the clients' per-host slots
        for (OkHttpClient client : clients()) {
            client.dispatcher().cancelAll();
        }
        server.stop();
    }

    /** The fields of the app's two OkHttp clients, api.ApiClient's and NoRedirectApiClient's. */
    private static Field[] clientFields() throws Exception {
        // A rename of the private static field in either class makes every test fail at setup,
        // because the reflection error is thrown from here.
        Field a = ApiClient.class.getDeclaredField("client");
        Field b = NoRedirectApiClient.class.getDeclaredField("client");
        a.setAccessible(true);
        b.setAccessible(true);
        return new Field[] {a, b};
    }

    private static OkHttpClient[] clients() {
        try {
            Field[] f = clientFields();
            // get(null) reads the static fields, so these are whatever instances thisMachineOnly
            // last stored.
            return new OkHttpClient[] {(OkHttpClient) f[0].get(null), (OkHttpClient) f[1].get(null)};
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The test machine has no outside network: only its own address resolves, and no lookup leaves it. */
    private static void thisMachineOnly() throws Exception {
        for (Field f : clientFields()) {
            // newBuilder keeps every other setting of the current client and changes only the DNS
            // resolver.
            f.set(null, ((OkHttpClient) f.get(null)).newBuilder().dns(new Dns() {
                public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                    // Any other host fails at lookup with UnknownHostException, so a request to an
                    // outside URL ends as a failed call and never goes out.
                    if (!hostname.equals("127.0.0.1")) {
                        throw new UnknownHostException(hostname);
                    }
                    return Dns.SYSTEM.lookup(hostname);
                }
            }).build());
        }
    }

    /** Runs the main looper until every request in flight has had its reply handled. */
    protected static void waitForReplies() {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Counts running and queued calls across both clients; the wait ends only when
                // neither kind is left on either.
                int running = 0;
                for (OkHttpClient client : clients()) {
                    running += client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount();
                }
                return running == 0;
            }
        });
        // One more idle runs the callbacks that the last replies posted after the count reached
        // zero.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (replies arrive on OkHttp's threads). */
    protected static void waitUntil(Callable<Boolean> condition) {
        try {
            // 500 rounds of idle, check and a 10 ms sleep give a limit of about five seconds, plus
            // the idling time, before fail is reached.
            for (int i = 0; i < 500; i++) {
                // Idling before each check lets work already posted to the main thread update the
                // screen before the condition reads it.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached");
    }

    /** Waits for the activity to start another one, then creates that one as the host would. */
    protected static Activity next(final Activity from) {
        // A one-slot array, so the anonymous Callable can hand the intent it found back out.
        final Intent[] started = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so each call sees the next
                // one, and skipped intents are gone for later calls.
                started[0] = shadowOf(from).getNextStartedActivity();
                // the permission request and other system screens have no component here
                while (started[0] != null && started[0].getComponent() == null) {
                    started[0] = shadowOf(from).getNextStartedActivity();
                }
                return started[0] != null;
            }
        });
        return open(started[0]);
    }

    protected static Activity open(Intent intent) {
        try {
            // The class is taken from the intent's component name, so any activity of the app can
            // be opened. The intent is passed on so the new screen sees its extras.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sets the text without idling the looper; posted work waits for the next click or wait.
     */
    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * assertNotNull gives a clear failure when the id is not on this screen. The idle afterwards
     * runs what the click posted.
     */
    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void waitForText(final Activity a, final int id, final String expected) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(text(a, id));
            }
        });
    }

    /** Waits until the server has sent the mobile an SMS OTP. */
    protected void waitForOtp(final String mobile) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.lastOtp(mobile) != null;
            }
        });
    }

    /** From the app's start to the OTP screen: LaunchActivity, LoginActivity, mobile and PIN. */
    protected Activity loginToCode(String mobile, String pin) {
        Activity login = next(Robolectric.buildActivity(LaunchActivity.class).setup().get());
        type(login, R.id.login_name, mobile);
        type(login, R.id.login_password, pin);
        // Remember PIN, for the silent re-login after a session expires
        click(login, R.id.login_remenber);
        // Each click idles the looper, so the remember box is ticked before the login request
        // starts.
        click(login, R.id.login_btn);
        return next(login);
    }

    /** Logs in through the screens, OTP included, and returns the loaded screen the app lands on. */
    protected Activity login(String mobile, String pin) {
        Activity code = loginToCode(mobile, pin);
        waitForOtp(mobile);
        // Reads lastOtp again after waitForOtp saw it non-null, so the code typed is the latest
        // one sent to this mobile.
        type(code, R.id.code, server.lastOtp(mobile));
        click(code, R.id.cod_btn);
        Activity landing = next(code);
        // as a person would, let the screen load before using it
        waitForReplies();
        return landing;
    }

    /** Another device logs in as the agent: the app's token now gets -100. */
    protected void loginElsewhere(String mobile) throws Exception {
        // The regex keeps only the characters between "token":" and the next quote in the reply.
        String token = post("token/getLoginToken", "username=" + mobile).replaceAll(".*\"token\":\"([^\"]*)\".*", "$1");
        // The PIN is fixed at 123456 here. It passes through StubServer.encodePin and is then
        // URL-encoded, because it goes into a form body.
        post("login", "username=" + mobile + "&channel=app&logintoken=" + token
                + "&password=" + URLEncoder.encode(StubServer.encodePin("123456"), "UTF-8"));
    }

    private String post(String path, String form) throws Exception {
        // setDoOutput makes HttpURLConnection send a POST. getInputStream throws for an error
        // status, so a failed call fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        // The \A delimiter matches only at the start of input, so next() returns the whole body as
        // one token.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
