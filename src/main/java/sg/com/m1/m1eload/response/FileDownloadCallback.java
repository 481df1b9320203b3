/*
 * Streams a download to the file path given as the CallbackConfig tag and reports progress and the
 * outcome to a ProgressCallback on the main thread. saveResponseToFile runs on OkHttp's thread: it
 * deletes any existing file, copies the body in chunks of up to 2048 bytes and sends a what=1
 * message with the percentage after each chunk, which the handler turns into onProgress calls.
 * After the copy, onResponse posts onSuccess with the File, or onFailure with code -2 if saving
 * failed.
 */
package sg.com.m1.m1eload.response;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import sg.com.m1.m1eload.callback.CallbackConfig;
import sg.com.m1.m1eload.callback.ProgressCallback;
import sg.com.m1.m1eload.error.ApiException;

public class FileDownloadCallback implements Callback {

    protected final int ioErrorCode = -1;
    protected final int nullResponseCode = -2;
    protected final String emptyMessage = "";
    protected final String unavailableMessage =  "System is unavailable, please try again later.";

    private String className = getClass().getName();
    private ProgressCallback callback;
    private Handler handler;
    private int progress;

    private String savePath;

    public FileDownloadCallback(CallbackConfig callbackConfig) {
        // The cast throws ClassCastException when the config holds a plain ResultCallback.
        this.callback = (ProgressCallback)callbackConfig.callback;
        this.savePath = callbackConfig.tag;

        // delivers download progress on the main thread
        handler = new android.os.Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage (Message msg) {
                // 1 is the only message type handled; obj is the boxed percentage.
                switch (msg.what) {
                    case 1:
                        callback.onProgress((int)msg.obj);
                        break;
                }
            }
        };
    }

    @Override
    public void onFailure(Call call, IOException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The IOException is wrapped in an ApiException with code -1.
                callback.onFailure(new ApiException(ioErrorCode, e), unavailableMessage);
            }
        });
    }


    @Override
    public void onResponse(Call call, final Response response) {

        // Blocks until the file is written. The HTTP status is not checked, so an error response
        // body is saved and reported as success.
        final File result = saveResponseToFile(response);

        handler.post(new Runnable() {
            @Override
            public void run() {

                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(new ApiException(nullResponseCode, emptyMessage), unavailableMessage);
                }
            }
        });
    }


    private File saveResponseToFile(Response response) {

        File result = null;

        if (response != null) {

            FileOutputStream output = null;
            InputStream input = null;
            byte data[] = new byte[2048];
            int count;
            long total = 0;

            try {

                // A null tag makes new File throw, which the catch turns into a null result and an
                // onFailure.
                result = new File(savePath);
                if (result.exists()) {
                    result.delete();
                }

                output = new FileOutputStream(result);
                input = response.body().byteStream();

                // OkHttp reports -1 when the length is unknown.
                double contentLength = response.body().contentLength();

                while ((count = input.read(data)) != -1) { //-1 代表读完所以数据了
                    output.write(data, 0, count);
                    total += count;
                    // For example, 1024 bytes read with contentLength 4096 gives 25. One message is sent
                    // per buffer read of up to 2048 bytes. An unknown length (-1) gives 0.
                    progress = contentLength > 0 ? (int)(total / contentLength * 100) : 0;
                    handler.obtainMessage(1, progress).sendToTarget();
                }

                output.flush();
            } catch (Exception e) {
                e.printStackTrace();
                // Only result is cleared; a partly written file stays on disk.
                result = null;
            } finally {
                try {
                    // Runs whether or not the copy succeeded. Close errors are only printed and do
                    // not change result.
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

}
