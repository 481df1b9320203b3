package sg.com.m1.m1eload.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Opens an application's page in the Google Play store app.
 */
public class PlayStoreLauncher {
    private Activity mActivity;
    public PlayStoreLauncher(Activity activity) {
        this.mActivity = activity;
    }
    /**
     * Open the Google Play page of the given application.
     * @param packageName package name of the application to show; nothing happens if empty.
     */
    public void openPlayStore(String packageName) {
        try {
            if (!TextUtils.isEmpty(packageName)) {
                // setPackage limits the intent to the Play Store app. If that app is absent,
                // starting the intent throws and the toast below is shown.
                Uri uri = Uri.parse("market://details?id=" + packageName);
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                intent.setPackage("com.android.vending");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setComponent(null);
                intent.setSelector(null);
                // A negative request code means no result is delivered back to the activity.
                mActivity.startActivityIfNeeded(intent, -1);
            }
        } catch (Exception e) {
            Toast.makeText(mActivity, "Google store jump failed", Toast.LENGTH_LONG).show();
        }
    }
}
