/*
 * Tests the app's request layer against the server that AppTestBase starts for each test. Two
 * tests build requests with RequestBuilder and check their URL, method, token header and form body
 * without sending anything. One test sends an authorized GET through utils.ApiClient and reads the
 * callback's result, which is stored in a map keyed by request code. The last test uses the hidden
 * button on the launch screen's login form to set the server address, then logs in against it.
 */
package sg.com.m1.m1eload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.Request;
import okio.Buffer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import sg.com.m1.m1eload.error.ApiException;
import sg.com.m1.m1eload.pro.main.activity.CodeActivity;
import sg.com.m1.m1eload.pro.main.activity.LaunchActivity;
import sg.com.m1.m1eload.request.RequestBuilder;
import sg.com.m1.m1eload.request.RequestParams;
import sg.com.m1.m1eload.utils.ApiClient;
import sg.com.m1.m1eload.utils.ResponseCallback;
import store.prefs.core.PrefStore;

/** The network core as the app joins it: utils.ApiClient, RequestBuilder, ApiCallback, the store. */
public class ApiTest extends AppTestBase {

    /**
     * Filled by the callbacks built in client(). onSuccess stores the body string and onFailure
     * stores the error object, so a test can tell which path ran from the value's type.
     */
    private final Map<Integer, Object> replies = new HashMap<>();

    private ApiClient client() {
        // Built through setup(), so the Activity has passed through create, start and resume
        // before ApiClient receives it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new ApiClient(activity, new ResponseCallback() {
            public void onSuccess(int code, String response) {
                replies.put(code, response);
            }

            public void onFailure(int code, Object t, String message) {
                replies.put(code, t);
            }
        });
    }

    /**
     * Polls through waitUntil, which idles the main looper between checks, so callbacks posted
     * from OkHttp's threads run. A code that never gets a reply fails the test after about five
     * seconds.
     */
    private Object reply(final int code) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return replies.containsKey(code);
            }
        });
        return replies.get(code);
    }

    @Test
    public void pathGetPutsValuesInOrderAsSegments() {
        RequestParams params = new RequestParams();
        params.put("datapackType", "3");
        params.put("channel", "1");
        // Each param's value becomes one path segment and its name is dropped, in insertion order.
        // So datapackType=3 then channel=1 give .../queryDataPackByType/3/1, and the token travels
        // in a header named token.
        Request request = RequestBuilder.buildPathGet("http://127.0.0.1/datapack/queryDataPackByType", params, "t0k");
        assertEquals("http://127.0.0.1/datapack/queryDataPackByType/3/1", request.url().toString());
        assertEquals("GET", request.method());
        assertEquals("t0k", request.header("token"));
    }

    @Test
    public void postSendsItsParamsAsFormFields() throws Exception {
        RequestParams params = new RequestParams();
        params.put("pageStatus", "1");
        Buffer body = new Buffer();
        // writeTo serialises the request body into an okio Buffer, so its exact form-encoded text
        // can be compared.
        RequestBuilder.buildPost("http://127.0.0.1/agent/modify", params).body().writeTo(body);
        assertEquals("pageStatus=1", body.readUtf8());
    }

    @Test
    public void serverErrorBodyTakesTheFailurePath() {
        ApiClient client = client();
        // This path is not one the server serves, so its error reply has to reach onFailure, which
        // stores an ApiException under code 5.
        client.getAuthorized(5, server.baseUrl() + "/no/such/path");
        assertTrue(reply(5) instanceof ApiException);
    }

    @Test
    public void ipDialogFromTheHiddenButtonPointsTheAppAtTheServer() {
        // Removes the address AppTestBase saved, so the later login can succeed only through the
        // value the dialog writes.
        PrefStore.getInstance().edit().remove("ip_port").commit();
        Activity login = next(Robolectric.buildActivity(LaunchActivity.class).setup().get());
        click(login, R.id.login_hidden_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((android.widget.EditText) dialog.findViewById(R.id.dialog_ip_port)).setText(server.baseUrl());
        // Confirming the dialog has to save the typed URL under ip_port, which is read back from
        // PrefStore below.
        dialog.findViewById(R.id.ip_sure).performClick();
        assertEquals(server.baseUrl(), PrefStore.getInstance().getString("ip_port", ""));

        type(login, R.id.login_name, "81000001");
        type(login, R.id.login_password, "123456");
        click(login, R.id.login_btn);
        // CodeActivity is reached only if the login request went to the address saved through the
        // dialog.
        assertTrue(next(login) instanceof CodeActivity);
    }
}
