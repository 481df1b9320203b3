/*
 * Settings screen whose three text rows open the change-PIN, terms and about screens. initViews
 * finds the rows, and afterCreate then registers this activity as their single click listener, so
 * initViews must run first or afterCreate would dereference null fields. onClick routes each click
 * by view id.
 */
package sg.com.m1.m1eload.pro.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import sg.com.m1.m1eload.R;
import sg.com.m1.m1eload.base.BaseActivity;
import sg.com.m1.m1eload.pro.main.activity.ChangPINActivity;

public class SettingActivity extends BaseActivity {
    private TextView changePinView;
    private TextView termsView;
    private TextView aboutView;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    public void initViews() {
        changePinView = (TextView) findViewById(R.id.setting_chang_pin);
        termsView = (TextView) findViewById(R.id.setting_terms);
        aboutView = (TextView) findViewById(R.id.setting_about);
        // Text set here replaces whatever the layout gives this row.
        termsView.setText("Terms & Conditions");
    }

    @Override
    public void afterCreate() {
        changePinView.setOnClickListener(this);
        termsView.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        titleLeftMenu.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        initTitleBar();
        initNavigationDrawer();
        showTitleMenu();
        // Agent type 3 hides only the transfer entry. Any other stored value hides the nav items
        // instead.
        if (getIntPrefOrZero("agentType") == 3) {
            hideNavTransfer();
        } else {
            hideNavItems();
        }
        hideTitleRightNav();
        showBalance();
        setTitle(R.string.nav_settings);
        fillNavHeader();
    }

    @Override
    public void onClick(View view) {
        // Base click handling runs first for every view. titleLeftMenu has no case below, so that
        // call is the only handling it gets.
        super.onClick(view);
        Intent intent = null;
        switch (view.getId()) {
            case R.id.setting_chang_pin:
                intent = new Intent(this, ChangPINActivity.class);
                Bundle bundle = new Bundle();
                // The PIN screen receives key "mark" with the literal value "seeting". Any check
                // on it must match this exact spelling.
                bundle.putString("mark","seeting");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.setting_terms:
                startPage(UserAgreementActivity.class);
                break;
            case R.id.setting_about:
                startPage(AboutActivity.class);
                break;
            default:
                break;
        }
    }
}
