/*
 * Adapts OkHttp's Callback to ResultCallback, moving each outcome onto the main thread through a
 * Handler on the main looper. onResponse reads the whole body as a string on OkHttp's thread, then
 * handleResult reports either success with that raw string or failure when the text looks like a
 * server error page. A network failure reports the exception text together with a fixed message.
 */
package sg.com.m1.m1eload.response;

import android.os.Handler;
import android.os.Looper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;

import sg.com.m1.m1eload.callback.CallbackConfig;
import sg.com.m1.m1eload.callback.ResultCallback;
import sg.com.m1.m1eload.error.ApiException;

public class ApiCallback implements Callback {

    protected final String metaKey = "meta";
    protected final int unknownCode = -999;
    protected final String messageKey = "message";
    protected final String emptyText = "";
    protected final String setCookieHeader = "Set-Cookie";
    protected final String unavailableMessage =  "System is unavailable, please try again later.";
    protected final int ioErrorCode = -1;
    protected final int nullResponseCode = -2;
    protected final int parseErrorCode = -3;

    private String className = getClass().getName();

    private ResultCallback callback;
    private Class<?> responseType;
    private Handler handler;

    public ApiCallback(CallbackConfig callbackConfig) {
        this.callback = callbackConfig.callback;
        this.responseType = callbackConfig.responseClass;
        // Bound to the main looper, so callbacks run on the UI thread whichever thread builds this
        // object.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Here errorObj is the exception's string, not an ApiException as in handleResult.
                callback.onFailure(e.toString(), unavailableMessage);
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        // string() reads the entire body into memory. The HTTP status code is not checked, so
        // every status reaches handleResult as text.
        final String body = response.body().string();

        extractSetCookies(response.headers());

        handler.post(new Runnable() {
            @Override
            public void run() {
                handleResult(body);
            }
        });
    }

    /**
     * Collects every Set-Cookie value, matching the header name without regard to case. A response
     * without cookies gives an empty list.
     */
    private ArrayList<String> extractSetCookies(Headers headers) {
        ArrayList<String> setCookies = new ArrayList<>();
        String name, value;
        for (int i = 0; i < headers.size(); i++) {
            name = headers.name(i);
            if (name.equalsIgnoreCase(setCookieHeader)) {
                value = headers.value(i);
                setCookies.add(value);
            }
        }
        return setCookies;
    }

    private void handleResult(Object result) {
        // server error pages are reported as failures
        if (result.toString().contains("\"status\":500") || result.toString().contains("\"status\":404")
                || result.toString().contains("503 Service Unavailable")) {

            // The check is a plain substring test, so any body containing "status":500 or
            // "status":404 anywhere is treated as a failure. In that case errorObj is an
            // ApiException with code -2 and empty data.
            callback.onFailure(new ApiException(nullResponseCode, emptyText), unavailableMessage);
        } else {
            callback.onSuccess(result);
        }
    }

}
