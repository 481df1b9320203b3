/*
 * Holds one OkHttpClient, built once in the static initializer, and starts asynchronous calls on
 * it. Each method creates a Call for the request, enqueues it with a callback that wraps the
 * CallbackConfig, and returns the Call so the caller can cancel it. enqueue and enqueueAsync
 * behave the same. enqueueDownload uses FileDownloadCallback, which needs a ProgressCallback as
 * the callback and the save path as the tag.
 */
package sg.com.m1.m1eload.api;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import sg.com.m1.m1eload.callback.CallbackConfig;
import sg.com.m1.m1eload.response.ApiCallback;
import sg.com.m1.m1eload.response.FileDownloadCallback;

public class ApiClient {

    private static OkHttpClient client;

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        // A connect or read that takes longer than 20 seconds, or a write longer than 10, fails
        // with an IOException that reaches the callback's onFailure.
        builder.connectTimeout(20L, TimeUnit.SECONDS);
        builder.readTimeout(20L, TimeUnit.SECONDS);
        builder.writeTimeout(10L, TimeUnit.SECONDS);
        builder.followSslRedirects(true);
        client = builder.build();
    }

    public static Call enqueue(Request request, CallbackConfig callbackConfig) {
        Call call = client.newCall(request);
        call.enqueue(new ApiCallback(callbackConfig));
        return call;
    }

    public static Call enqueueAsync(Request request, CallbackConfig callbackConfig) {
        Call call = client.newCall(request);
        call.enqueue(new ApiCallback(callbackConfig));
        return call;
    }

    public static Call enqueueDownload(Request request, CallbackConfig callbackConfig) {
        Call call = client.newCall(request);
        call.enqueue(new FileDownloadCallback(callbackConfig));
        return call;
    }
}
