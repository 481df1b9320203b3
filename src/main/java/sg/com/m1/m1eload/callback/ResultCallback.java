/*
 * Receives a request's outcome on the main thread from ApiCallback or FileDownloadCallback.
 */
package sg.com.m1.m1eload.callback;

public interface ResultCallback {
    void onSuccess(Object result);
    void onFailure(Object errorObj, String msg);
}
