/*
 * Shows the outcome of a transfer or a PIN change, chosen by the "status" extra. Statuses "201"
 * and "202" draw the result at once. Any other status first posts a recipient lookup by mobile
 * (request 1). Its reply then triggers request 2 for the total or the transfer list, and that
 * reply saves the balance and draws the result. The status, the intent extras, the looked-up user
 * and the navRefresh flag are shared across these callbacks, so each reply runs against whatever
 * state the earlier step left.
 */
package sg.com.m1.m1eload.pro.transfer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import sg.com.m1.m1eload.R;
import sg.com.m1.m1eload.request.RequestParams;
import sg.com.m1.m1eload.base.BaseActivity;
import sg.com.m1.m1eload.base.MyApp;
import sg.com.m1.m1eload.base.model.RecyModel;
import sg.com.m1.m1eload.pro.main.activity.MainActivity;
import sg.com.m1.m1eload.pro.transfer.model.JsonModel;
import sg.com.m1.m1eload.pro.transfer.model.TotalMoneyModel;
import sg.com.m1.m1eload.pro.transfer.model.UserInfoModel;
import sg.com.m1.m1eload.utils.ApiClient;
import sg.com.m1.m1eload.utils.AppConfig;

public class TransferResultActivity extends BaseActivity {
    private LinearLayout successLayout;
    private ImageView okIcon;
    private TextView contentText, oneText, twoText, threeText, fourText;
    private TextView resultButton;
    private LinearLayout balanceLayout, oneLayout, twoLayout, threeLayout;
    /**
     * status picks both the layout and the endpoint. For the PIN statuses, mobile holds a
     * "succees" flag rather than a number. result is server text that showResultView cuts down to
     * an amount.
     */
    private String status, mobile, money, result;
    private UserInfoModel userInfo = new UserInfoModel();
    private ApiClient apiClient2;
    /**
     * Set only by a title-bar reload, so the list reply also opens the popup; the reply clears it
     * again.
     */
    private boolean navRefresh = false;
    private RelativeLayout failLayout;
    private TextView failContent, failButton,transferContent;
    @Override
    public void initLayout() {
       setContentView(R.layout.activity_transfer_result);
    }
    @Override
    public void initViews() {
        apiClient2 =new ApiClient(this,this);
        successLayout=(LinearLayout)findViewById(R.id.result_success);
        okIcon=(ImageView)findViewById(R.id.result_ok);
        contentText=(TextView)findViewById(R.id.result_content);
        balanceLayout=(LinearLayout)findViewById(R.id.result_linear_blance);
        oneLayout=(LinearLayout)findViewById(R.id.result_one);
        oneText=(TextView)findViewById(R.id.result_one_txt);
        twoLayout=(LinearLayout)findViewById(R.id.result_two);
        twoText=(TextView)findViewById(R.id.result_two_txt);
        threeLayout=(LinearLayout)findViewById(R.id.result_three);
        threeText=(TextView)findViewById(R.id.result_three_txt);
        fourText=(TextView)findViewById(R.id.result_four_txt);
        resultButton=(TextView)findViewById(R.id.result_btn);
        failLayout=(RelativeLayout) findViewById(R.id.result_fail);
        failContent=(TextView)findViewById(R.id.result_fail_content);
        failButton=(TextView)findViewById(R.id.result_fail_btn);
        transferContent=(TextView)findViewById(R.id.result_trefer_content);
        Bundle bundle=this.getIntent().getExtras();
        if(bundle!=null) {
            status = bundle.getString("status");
            // Read under the key "moblie", exactly as spelled, so the sender must use the same
            // key.
            mobile = bundle.getString("moblie");
            money = bundle.getString("money");
            result = bundle.getString("result");
        }
        // Only "201" and "202" skip the network. Every other status waits for the request chain
        // before anything is shown.
        if(status.equals("201")||status.equals("202")){
            setTitleRightText("");
            hideTitleRightNav();
            setTitle(R.string.change_pin);
            showResultView();
        }else {
            showLoading();
            sendRequestByCode(1);
        }
    }

    @Override
    protected void initData() {
        initTitleBar();
        initNavigationDrawer();
        showTitleMenu();
        // A missing pref reads as 0, so it takes the hideNavItems branch with every value other
        // than 3.
        if (getIntPrefOrZero("agentType") ==3) {
            hideNavTransfer();
        }
        else {
            hideNavItems();
        }
        showBalance();
        fillNavHeader();
    }
    @Override
    public void afterCreate() {
        titleLeftMenu.setOnClickListener(this);
        titleRightNav.setOnClickListener(this);
        titleCenterAccount.setOnClickListener(this);
        resultButton.setOnClickListener(this);
        failButton.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        // The base class sees the click first; the cases below handle only this screen's ids.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.result_btn:
            case R.id.result_fail_btn:
                // Both buttons route by status: "200" and "202" go to TransferActivity and "201"
                // to MainActivity. "404" and unknown statuses do nothing, because the statuses
                // exclude each other even though the third test is not an else.
                if (("202").equals(status)){
                    startPageAndFinish(TransferActivity.class);
                }else if (("201").equals(status)){
                    startPageAndFinish(MainActivity.class);
                }if (("200").equals(status)){
                    startPageAndFinish(TransferActivity.class);
                }
                break;
            case R.id.title_right_nav:
                // A stored total of exactly "0" blocks the reload. Otherwise the chain restarts at
                // request 1 with navRefresh set, so the popup follows the new data.
                if (!getTotalBalance().equals("0")) {
                    showLoading();
                    hideKeyboard();
                    navRefresh = true;
                    sendRequestByCode(1);
                }
                break;
            case R.id.title_center_account:
                if (!getTotalBalance().equals("0")) {
                    showLoading();
                    hideKeyboard();
                    navRefresh = true;
                    sendRequestByCode(1);
                }
                break;
        }
    }
    /**
     * Code 1 looks up the user by phone. Code 2 picks its endpoint by status: "201" fetches the
     * total, "200"/"202"/"404" the transfer list. Other statuses send nothing for code 2.
     */
    public void sendRequestByCode(int code) {
        switch (code) {
            case 1:
                RequestParams params = new RequestParams();
                params.put("mobileNumber", mobile);
                // The reply arrives in onSuccess with request code 1, which always moves on to
                // request 2.
                apiClient2.postWithParams(1, new AppConfig().getByPhoneUrl, params);
                break;
            case 2:
                if (("202").equals(status)){
                    apiClient2.getAuthorized(2,new AppConfig().eloadTransfersUrl);
                }else if (("201").equals(status)){
                    apiClient2.getAuthorized(2,new AppConfig().totalMoneyUrl);
                }if (("200").equals(status)||("404").equals(status)){
                    apiClient2.getAuthorized(2,new AppConfig().eloadTransfersUrl);
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void onSuccess(int requestCode, String response) {
        switch (requestCode) {
            case 1:
                try {
                    userInfo = gson.fromJson(response, UserInfoModel.class);
                    sendRequestByCode(2);
                } catch (Exception e) {
                e.toString();
                // An unreadable lookup keeps the recipient shown before (blank at first); the
                // balance and the result still load.
                sendRequestByCode(2);
                }
            break;
            case 2:
                try {
                    dismissLoading();
                    // Any body containing "message" is handled as an error and never reaches
                    // showResultView. Only meta code -100 leads anywhere, to the login page; other
                    // errors just end the loading.
                    if (response.contains("message")) {
                        if (response.contains("code")) {
                            JsonModel jsonModel = gson.fromJson(response, JsonModel.class);
                            if (jsonModel.getMeta().getCode() == -100) {
                                forceLoginPage();
                            }
                        }
                    } else {
                        if (("201").equals(status)){
                            TotalMoneyModel totalMoney=gson.fromJson(response,TotalMoneyModel.class);
                            saveString("_total_acount",""+totalMoney.getMoney());
                        }else {
                            // In the list reply, the first element carries the agent's total
                            // rather than a transfer. With three elements, element 0's money is
                            // saved as "_total_acount" and the other two become MyApp.recyList.
                            Type type = new TypeToken<List<RecyModel>>() {}.getType();
                            List<RecyModel> recyList = gson.fromJson(response, type);
                            // An empty list throws here. The catch below swallows it, so neither
                            // the balance nor the result view is updated.
                            saveString("_total_acount", "" + recyList.get(0).getMoney());
                            recyList.remove(0);
                            MyApp.recyList = recyList;
                            // The first load leaves navRefresh false, so the popup opens only
                            // after a title-bar reload.
                            if (navRefresh) {
                                navRefresh = false;
                                dismissLoading();
                                showPopupWindow();
                            }
                        }
                        // Both branches end here, so the balance shown comes from whichever total
                        // was just saved.
                        showBalance();
                        showResultView();
                    }
                } catch (Exception e) {
                    e.toString();
                }
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        checkLoginExpired();
    }
    @Override
    public void onFailure(int requestCode, Object content, String error) {
        super.onFailure(requestCode, content, error);
        // The chain stops on any failure, so the loading ends but the result view is never drawn.
        dismissLoading();
    }
    public void showResultView(){
        if (("200").equals(status)) {
            successLayout.setVisibility(View.VISIBLE);
            balanceLayout.setVisibility(View.VISIBLE);
            contentText.setVisibility(View.GONE);
            failLayout.setVisibility(View.GONE);
            transferContent.setVisibility((View.VISIBLE));
            // The amount is taken from between "is" and "Current". For "Amount sent is $12.5.
            // Current balance", lastIndexOf("is")+4 skips "is $", and lastIndexOf("Current")-2
            // drops ". ", which leaves "12.5".
            if (result.contains("is")){
                result=result.substring(result.lastIndexOf("is")+4, result.lastIndexOf("Current")-2 );
            }
            // A single digit after the point is padded: ".5" has length 2, so "12.5" becomes
            // "12.50". "12.50" and "12" are left unchanged.
            if (result.contains(".") && result.substring(result.indexOf("."), result.length()).length() <= 2) {
                result = result + "0";
            }
            // These come from request 1. If that reply failed to parse, the fields of the model
            // from before are shown instead.
            oneText.setText(userInfo.getMobileNumber());
            twoText.setText(userInfo.getAgentName());
            threeText.setText("$" + result);
            // money is shown as it arrived in the extras, without the padding applied to result.
            fourText.setText("$" + money);
        }else if (("404").equals(status)){
            successLayout.setVisibility(View.GONE);
            // For "404" only the fail panel is shown; the success texts stay unset.
            failLayout.setVisibility(View.VISIBLE);
        }else if (("201").equals(status)) {
            successLayout.setVisibility(View.VISIBLE);
            failLayout.setVisibility(View.GONE);
            balanceLayout.setVisibility(View.GONE);
            // The message is set only when mobile equals "succees"; otherwise contentText keeps
            // its layout text.
            if (("succees").equals(mobile)) {
                contentText.setText("Your PIN is changed successfully");
            }
        }else if (("202").equals(status)) {
            successLayout.setVisibility(View.VISIBLE);
            failLayout.setVisibility(View.GONE);
            balanceLayout.setVisibility(View.GONE);
            if (("succees").equals(mobile)) {
                contentText.setText("Your PIN is changed successfully");
            }
        }
    }
}
