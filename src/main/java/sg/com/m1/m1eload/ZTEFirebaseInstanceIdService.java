/*
 * Keeps the latest Firebase instance ID token in PrefStore so other code can read it under the
 * "pushtoken" key. onCreate must run first to set preferences; onTokenRefresh then fetches the
 * current token, logs it and stores it through savePushToken.
 */
package sg.com.m1.m1eload;

import store.prefs.core.PrefStore;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import sg.com.m1.m1eload.utils.Logger;

public class ZTEFirebaseInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = ZTEFirebaseInstanceIdService.class.getSimpleName();
    /**
     * Set in onCreate; savePushToken relies on it being non-null when a refresh arrives.
     */
    public PrefStore preferences;


    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log(TAG + " onCreate. ");
        preferences = PrefStore.getInstance();
    }

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Logger.log(TAG + " Refreshed token: " + refreshedToken);

        savePushToken(refreshedToken);
    }

    private void savePushToken(String pushToken) {
        preferences.edit().putString("pushtoken", pushToken).apply();
    }
}
