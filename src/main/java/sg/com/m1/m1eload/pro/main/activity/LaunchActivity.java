/*
 * Decides where the app opens from stored login data. No login, or a login older than the allowed
 * number of days, goes to LoginActivity. A valid login opens the transfer or main screen by
 * agentType and forwards the push flag. Any exception clears the stored user info and falls back
 * to login.
 */
package sg.com.m1.m1eload.pro.main.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import sg.com.m1.m1eload.R;
import sg.com.m1.m1eload.base.BaseActivity;
import sg.com.m1.m1eload.pro.transfer.activity.TransferActivity;
import sg.com.m1.m1eload.utils.DateUtils;
import sg.com.m1.m1eload.utils.DisplayUtils;

/**
 * 启动页（Splash），根据登录状态跳转
 */
public class LaunchActivity extends BaseActivity {

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_launch);
    }

    @Override
    public void initViews() {
        try {

            if ("no".equals(getStringPref("is_login","no"))) {
                startPageAndFinish(LoginActivity.class);
            } else {
                String logintime = getStringPref("login_time", DisplayUtils.getTodayDate());// login_day 如果没有值 默认30
                // Age is compared with a strict greater-than: with the default limit of 30, a
                // login 31 days old goes to LoginActivity, while one exactly 30 days old stays
                // signed in.
                int login_day = getIntPref("login_day", 30);
                // 离今天相距天数
                if (DateUtils.daysFromToday(logintime) > login_day) {// 过期了
                    startPageAndFinish(LoginActivity.class);

                } else {// 没过期
                    // agentType 1 or 2 opens TransferActivity; every other value, including a
                    // missing one, opens MainActivity.
                    if (getIntPrefOrZero("agentType") == 1 || getIntPrefOrZero("agentType") == 2) {// 从Preferences 获取用户类型 Key:agentType
                        startActivityWithLogin(TransferActivity.class);
                    } else {
                        startActivityWithLogin(MainActivity.class);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            clearUserInfo();
            startPageAndFinish(LoginActivity.class);
        }
    }

    /**
     * 清除用户信息
     */
    public void clearUserInfo( ) {
        // Wipes every key in the _USERINFO preferences file, not just the login flags; commit
        // writes synchronously before navigation.
        SharedPreferences mShared = getSharedPreferences("_USERINFO", MODE_PRIVATE);
        SharedPreferences.Editor editor = mShared.edit();// 获取编辑器
        editor.clear();
        editor.commit();
    }

    @Override
    protected void initData() {
    }

    /**
     * 跳转页面,带登录参数
     *
     * @param start 目标页面
     */
    public void startActivityWithLogin( Class<?> start) {
        Bundle bundle = this.getIntent().getExtras();
        // Stays 0 when the launch intent has no extras, and getInt also yields 0 when isFromPush
        // is absent.
        int isformpush = 0;
        if (bundle != null) {
            isformpush = bundle.getInt("isFromPush");
        }
        Intent intent = new Intent(this, start);
        Bundle data = new Bundle();
        data.putInt("isLogin", 1);
        data.putInt("isFromPush", isformpush);
        intent.putExtras(data);

        startActivity(intent);
        // Finishing removes the splash so Back does not return to it.
        finish();

    }
}
