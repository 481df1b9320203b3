/*
 * Adds progress reports, given as the percentage FileDownloadCallback computes.
 */
package sg.com.m1.m1eload.callback;

public interface ProgressCallback extends ResultCallback {
    void onProgress(int value);
}
