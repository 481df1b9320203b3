package sg.com.m1.m1eload.api;

import b.e;
import b.v;
import b.y;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import sg.com.m1.m1eload.callback.CallbackConfig;
import sg.com.m1.m1eload.response.ApiCallback;
import sg.com.m1.m1eload.response.FileDownloadCallback;

/**
 * Every request shares the single client built once when the class loads. Changing the builder
 * settings affects all callers.
 */
public class ApiClient {

    private static v client;

    static {
        v.a_2 builder = new v.a_2();

        builder.a(HttpsURLConnection.getDefaultHostnameVerifier());
        builder.a(20L, TimeUnit.SECONDS);
        builder.b(20L, TimeUnit.SECONDS);
        builder.c(10L, TimeUnit.SECONDS);
        builder.a(true);
        client = builder.a();
    }

    /**
     * Returns the call so the caller keeps a handle. Results arrive through ApiCallback on the
     * main thread.
     */
    public static e enqueue(y request, CallbackConfig callbackConfig) {
        e call = client.a(request);
        call.a(new ApiCallback(callbackConfig));
        return call;
    }

    public static e enqueueAsync(y request, CallbackConfig callbackConfig) {
        e call = client.a(request);
        call.a(new ApiCallback(callbackConfig));
        return call;
    }

    /**
     * Downloads report through FileDownloadCallback. It needs a ProgressCallback and a save path
     * in the config's tag.
     */
    public static e enqueueDownload(y request, CallbackConfig callbackConfig) {
        e call = client.a(request);
        call.a(new FileDownloadCallback(callbackConfig));
        return call;
    }
}
