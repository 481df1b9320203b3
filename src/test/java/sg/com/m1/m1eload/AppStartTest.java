/*
 * Starts the app at LaunchActivity, follows the first activity it opens, and checks that the login
 * name field, PIN field and button are visible there. Before checking, it prints every visible
 * text or hint on that screen, so a run against a chosen server shows what appeared.
 */
package sg.com.m1.m1eload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import sg.com.m1.m1eload.pro.main.activity.LaunchActivity;
import sg.com.m1.m1eload.pro.main.activity.LoginActivity;
import store.prefs.core.PrefStore;

/**
 * The app's start on its host; with -Dip_port=URL it runs against that server (the README's
 * start command) and prints the screen it lands on.
 */
public class AppStartTest extends AppTestBase {

    @Test
    public void startLandsOnLoginScreen() {
        String ipPort = System.getProperty("ip_port");
        // Without the property, the ip_port that AppTestBase set to its own server stays in place.
        if (ipPort != null) {
            PrefStore.getInstance().edit().putString("ip_port", ipPort).commit();
        }
        Activity screen = next(Robolectric.buildActivity(LaunchActivity.class).setup().get());
        StringBuilder texts = new StringBuilder();
        collectTexts(screen.getWindow().getDecorView(), texts);
        System.out.println("Landed on " + screen.getClass().getSimpleName() + ":" + texts);
        assertTrue(screen instanceof LoginActivity);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.login_name).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.login_password).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.login_btn).getVisibility());
    }

    /**
     * Walks the view tree depth first. A view that is not VISIBLE is skipped together with all its
     * children, and each visible TextView adds its text in brackets, or its hint when the text is
     * empty.
     */
    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // An empty field with no hint still adds "[]", so every visible field shows up in the
            // printed line.
            out.append(" [").append(t.length() > 0 ? t : hint != null ? hint : "").append("]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
