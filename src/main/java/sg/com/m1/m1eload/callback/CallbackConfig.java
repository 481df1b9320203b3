/*
 * Carries the ResultCallback plus a tag, which FileDownloadCallback uses as its save path.
 * responseClass stays null unless it is set directly.
 */
package sg.com.m1.m1eload.callback;

public class CallbackConfig {

    public ResultCallback callback = null;
    public Class<?> responseClass = null;
    public String tag = null;

    public CallbackConfig(ResultCallback callback) {
        this.callback = callback;
    }

    public CallbackConfig(ResultCallback callback, String tag) {
        this.callback = callback;
        this.tag = tag;
    }

}
