/*
 * Receives the results of ApiClient requests, each tagged with the caller's request code.
 */
package sg.com.m1.m1eload.utils;

public interface ResponseCallback {

    void onSuccess(int code, String response);

    void onFailure(int code, Object t, String message);
}
