/*
 * Sends HTTP requests on behalf of one Activity and reports every outcome to a single
 * ResponseCallback, tagged with the integer code the caller passed in. Each public method builds a
 * request with RequestBuilder, usually adding the token stored in PrefStore, and hands it to a
 * shared networking client. Every method first checks the busy flag and does nothing while it is
 * set. Only login sets and clears that flag, so other calls made during a login are dropped, not
 * queued. postWithRetry uses the instance field retryCount to re-send after connection resets, so
 * that count is shared by all retrying calls on the same instance.
 */
package sg.com.m1.m1eload.utils;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import store.prefs.core.PrefStore;
import sg.com.m1.m1eload.api.NoRedirectApiClient;
import sg.com.m1.m1eload.callback.CallbackConfig;
import sg.com.m1.m1eload.callback.ResultCallback;
import sg.com.m1.m1eload.request.RequestBuilder;
import sg.com.m1.m1eload.request.RequestParams;

public class ApiClient {
    /**
     * Simple class name of the owning activity, put in front of every URL written to the log.
     */
    private String tag;
    public PrefStore prefs;
    /**
     * Declared volatile so that a change made on one thread is seen by calls made on another
     * thread.
     */
    private volatile boolean busy = false;
    /**
     * Counts re-sends after "Connection reset by peer" in postWithRetry. It goes back to 0 on
     * success or when the client gives up, so each new request starts with the full allowance.
     */
    int retryCount = 0;

    /**
     * Keeps the activity and the callback that will receive every result. Also takes the PrefStore
     * singleton, from which the token is read each time a request is built.
     */
    public ApiClient(Activity activity, ResponseCallback callback) {
        this.tag = activity.getClass().getSimpleName();
        prefs = PrefStore.getInstance();
        this.callback = callback;
        this.activity = activity;
    }

    private Activity activity;
    private ResponseCallback callback;

    /**
     * Form-encoded POST that carries the stored token. The reply body is passed on as a string
     * through toString.
     */
    public void postFormWithParams(final int code, String relativeUrl, RequestParams params) {
        if (!isBusy()) {
            Logger.log(tag + " url=" + relativeUrl);
            sg.com.m1.m1eload.api.ApiClient.enqueue(RequestBuilder.buildFormPostWithToken(relativeUrl, params, getToken()),
                    new CallbackConfig(new ResultCallback() {
                @Override
                public void onSuccess(Object response) {
                    callback.onSuccess(code, response.toString());
                }

                @Override
                public void onFailure(Object t, String message) {
                    callback.onFailure(code, t, message);
                }
            }));
        }
    }

    /**
     * POST with null params and no token, for endpoints that need neither a body nor
     * authorization.
     */
    public void postWithoutParams(final int code, final String path) {
        if (!isBusy()) {
            Logger.log(tag + " url=" + path);
            sg.com.m1.m1eload.api.ApiClient.enqueue(RequestBuilder.buildPost(path , null),
                    new CallbackConfig(new ResultCallback() {
                @Override
                public void onSuccess(Object response) {
                    callback.onSuccess(code, response.toString());
                }

                @Override
                public void onFailure(Object t, String message) {
                    callback.onFailure(code, t, message);
                }
            }));
        }
    }

    /**
     * DELETE with the token, sent through enqueueAsync rather than enqueue.
     */
    public void deleteByUrl(final int code, final String url) {
        if (!isBusy()) {
            Logger.log(tag + " url=" + url);
            sg.com.m1.m1eload.api.ApiClient.enqueueAsync(RequestBuilder.buildDelete(url , getToken()),
                    new CallbackConfig(new ResultCallback() {
                @Override
                public void onSuccess(Object response) {
                    callback.onSuccess(code, response.toString());
                }

                @Override
                public void onFailure(Object t, String message) {
                    callback.onFailure(code, t, message);
                }
            }));
        }
    }

    /**
     * Serializes params.values to a JSON body. The complex map key option makes Gson write maps
     * that have object keys as arrays of key/value pairs, rather than using each key's toString.
     */
    public void postWithParams(final int code, String relativeUrl, RequestParams params) {

        if (!isBusy()) {
            Logger.log(tag + " url=" + relativeUrl);
            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
            String json = gson.toJson(params.values);
            sg.com.m1.m1eload.api.ApiClient.enqueueAsync(RequestBuilder.buildJsonPost(relativeUrl, json, getToken()),
                    new CallbackConfig(new ResultCallback() {
                @Override
                public void onSuccess(Object response) {
                    callback.onSuccess(code, response.toString());
                }

                @Override
                public void onFailure(Object t, String message) {
                    callback.onFailure(code, t, message);
                }
            }));
        }

    }

    /**
     * Sends the same JSON body as postWithParams through NoRedirectApiClient. Failures are sorted
     * by the text of t.toString(): a timeout or any other error goes to the callback at once, and
     * only a connection reset leads to a re-send.
     */
    public void postWithRetry(final int code, final String url, final RequestParams params) {
        if (!isBusy()) {
            Logger.log(tag + " url=" + url);
            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
            String json = gson.toJson(params.values);
            NoRedirectApiClient.enqueue(RequestBuilder.buildJsonPost(url, json, getToken()),
                    new CallbackConfig(new ResultCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            // The counter is cleared on success, so a later reset on another
                            // request is again allowed two re-sends.
                            retryCount = 0;
                            callback.onSuccess(code, response.toString());
                        }

                        @Override
                        public void onFailure(Object t, String message) {
                            if (t.toString().contains("SocketTimeoutException")) {
                                callback.onFailure(code, t, message);
                            } else if (t.toString().contains("Connection reset by peer")) {
                                // retry up to two times after a connection reset
                                if (retryCount < 2) {
                                    // Worked case: the first reset raises the count to 1 and
                                    // re-sends, and the second raises it to 2 and re-sends. On a
                                    // third reset 2 < 2 is false, so the count is cleared and the
                                    // failure is reported, after three attempts in all. A re-send
                                    // passes the isBusy check again.
                                    ++retryCount;
                                    retryPost(code, url, params);
                                } else {
                                    retryCount = 0;
                                    callback.onFailure(code, t, message);
                                }
                            } else {
                                callback.onFailure(code, t, message);
                            }
                        }
                    }));
        }

    }

    /**
     * Re-enters postWithRetry with the same arguments, so the JSON body is built again from the
     * current params.
     */
    private void retryPost(final int code, final String url, final RequestParams params) {
        postWithRetry(code, url, params);
    }

        /**
         * Authorized GET with no query params. It sends the same request as getSecure.
         */
        public void getAuthorized(final int code, String path) {
        if (!isBusy()) {
            Logger.log(tag + " url=" + path);
            sg.com.m1.m1eload.api.ApiClient.enqueue(RequestBuilder.buildPathGet(path , null, getToken()),
                    new CallbackConfig(new ResultCallback() {
                @Override
                public void onSuccess(Object response) {
                    callback.onSuccess(code, response.toString());
                }

                @Override
                public void onFailure(Object t, String message) {
                    callback.onFailure(code, t, message);
                }
            }));
        }

    }

    /**
     * Authorized GET. buildPathGet receives params, so their handling is up to the builder.
     */
    public void getWithFormParams(final int code, String url, RequestParams params) {
        if (!isBusy()) {
            Logger.log(tag + " url=" + url);
            sg.com.m1.m1eload.api.ApiClient.enqueue(RequestBuilder.buildPathGet(url, params, getToken()),
                    new CallbackConfig(new ResultCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            callback.onSuccess(code, response.toString());
                        }

                        @Override
                        public void onFailure(Object t, String message) {
                            callback.onFailure(code, t, message);
                        }
                    }));
        }
    }

        /**
         * Form POST of the login credentials, made without the token header. busy is set before
         * the request is queued and cleared in both callbacks, so only one login is in flight at a
         * time. While it runs, every other method here does nothing. loginType must not be null,
         * because equals is called on it.
         */
        public void login(final int code, final String username, final String pwd, final String loginType) {
        if (!isBusy()) {
            RequestParams params = new RequestParams();
            params.put("username", username);
            params.put("password", pwd);
            params.put("channel", "app");
            // An empty loginType sends loginType "1" and includes the currently stored token as
            // oldtoken.
            if (loginType.equals("")) {
                params.put("loginType", "1");
                params.put("oldtoken", getToken());
            }
            params.put("deviceToken", getPushToken());
            params.put("deviceType", "1");
            params.put("appDebugVersion", "2019_12_10_13_50");
            // Static value held in AppConfig. It stays empty unless other code assigns it.
            params.put("logintoken", AppConfig.loginToken);


            setBusy(true);
            Logger.log(tag + " logintype=" + loginType);

            // Constructing AppConfig rebuilds baseUrl from MyApp.getIpPort, so loginUrl always
            // reflects the current host setting.
            sg.com.m1.m1eload.api.ApiClient.enqueue(RequestBuilder.buildFormPost(new AppConfig().loginUrl, params),
                    new CallbackConfig(new ResultCallback() {
                @Override
                public void onSuccess(Object response) {
                    setBusy(false);
                    // A reply without the substring "code" is still reported as a success, but
                    // with an empty string. Callers must treat "" as a login reply that carries no
                    // usable body.
                    if (response.toString().contains("code")) {
                        callback.onSuccess(code, response.toString());
                    } else {
                        callback.onSuccess(code, "");
                    }

                }

                @Override
                public void onFailure(Object t, String message) {
                    setBusy(false);
                    callback.onFailure(code, t, message);
                }

            }));
        }

    }

        /**
         * Authorized GET with no params. It sends the same request as getAuthorized.
         */
        public void getSecure(final int code, final String path) {
        if (!isBusy()) {
            Logger.log(tag + " url=" + path);
            sg.com.m1.m1eload.api.ApiClient.enqueue(RequestBuilder.buildPathGet(path , null, getToken()),
                    new CallbackConfig(new ResultCallback() {
                @Override
                public void onSuccess(Object response) {
                    callback.onSuccess(code, response.toString());
                }

                @Override
                public void onFailure(Object t, String message) {
                    callback.onFailure(code, t, message);
                }
            }));
        }
    }

    /**
     * Form POST of the username alone, without the token. Unlike login, it does not set busy.
     */
    public void requestLoginToken(final int code, String username) {

        if (!isBusy()) {
            RequestParams params = new RequestParams();
            params.put("username", username);
            Logger.log(tag + "getLoginToken begin：");
            sg.com.m1.m1eload.api.ApiClient.enqueue(RequestBuilder.buildFormPost(new AppConfig().loginTokenUrl, params),
                    new CallbackConfig(new ResultCallback() {
                @Override
                public void onSuccess(Object response) {
                    callback.onSuccess(code, response.toString());
                }

                @Override
                public void onFailure(Object t, String message) {
                    callback.onFailure(code, t, message) ;
                }

            }));
        }

    }

    /**
     * Returns "" when no token has been saved, and that value is then sent as-is.
     */
    public String getToken() {
        return prefs.getString("token", "");
    }

    public String getPushToken() {
        return prefs.getString("pushtoken", "");
    }

    /**
     * true only between login's setBusy(true) and one of its callbacks, unless a caller sets the
     * flag directly.
     */
    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }
}
