package sg.com.m1.m1eload;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import sg.com.m1.m1eload.pro.main.activity.MainActivity;
import sg.com.m1.m1eload.pro.transfer.activity.TransferActivity;

public class LoginTest extends AppTestBase {

    @Test
    public void loginWithOtpLandsOnTheAgentsHome() {
        Activity home = login("81000001", "123456");
        assertTrue(home instanceof MainActivity);
    }
}
