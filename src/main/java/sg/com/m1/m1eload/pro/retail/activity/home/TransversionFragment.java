/*
 * Shows the top-up or data pack that the main screen picked, takes a mobile number, confirms it in
 * a dialog and posts the charge request. The item is read from static fields on MainActivity and
 * redrawn on each resume or show, and MainActivity.transType picks both the layout (1 and 3
 * top-up, 2 data pack) and the request sent. Results come back through onSuccess and onFailure
 * under the same type number that requestTransaction used. An expired session runs login (4), then
 * user info (5) and perhaps sub-account info (6), and then resends the charge. Navigation to the
 * main or result screen is done by posting FMessage events tagged with MainActivity.result_type.
 */
package sg.com.m1.m1eload.pro.retail.activity.home;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import sg.com.m1.m1eload.R;
import sg.com.m1.m1eload.request.RequestParams;
import sg.com.m1.m1eload.base.BaseFragment;
import sg.com.m1.m1eload.base.MyApp;
import sg.com.m1.m1eload.pro.main.activity.MainActivity;
import sg.com.m1.m1eload.pro.main.dialog.MessageDialog;
import sg.com.m1.m1eload.pro.main.event.FMessage;
import sg.com.m1.m1eload.pro.retail.model.DatePackModel;
import sg.com.m1.m1eload.pro.retail.model.TempMoneyModel;
import sg.com.m1.m1eload.pro.retail.model.TopUpModel;
import sg.com.m1.m1eload.pro.transfer.model.JsonModel;
import sg.com.m1.m1eload.pro.transfer.model.TransferResultModel;
import sg.com.m1.m1eload.utils.AppConfig;
import sg.com.m1.m1eload.utils.DateUtils;
import sg.com.m1.m1eload.utils.JsonConverter;
import sg.com.m1.m1eload.utils.ResponseCallback;
import sg.com.m1.m1eload.utils.NetworkUtils;

/**
 * 划转金额
 */
public class TransversionFragment extends BaseFragment implements ResponseCallback {

    private RelativeLayout bgLayout;
    private TextView moneyText, contentOneText, contentTwoText, contentThreeText, contentFourText;
    private EditText mobileEdit;
    private TextView errorText, cancelButton, submitButton, nameText, contentFiveText;
    private ScrollView scrollView;
    /**
     * accessCode is kept across submits while the number matches tempMoneyModel's stored phone. A
     * failed attempt stores the number and a success stores "", so resubmitting 91234567 after a
     * timeout resends the same code, and a new code is made after a success or a changed number.
     */
    private String mobileNum, otherAmount, promotionId, accessCode;
    /**
     * denoId holds the top-up id, or the data pack id for type 2, as a string; datapackName and
     * displayData are filled only for data packs and feed the dialog and success text.
     */
    private String denoId = "", datapackName = "", displayData = "";
    private MessageDialog confirmDialog;
    private RequestParams requestParams;
    /**
     * Only used inside submit to decide whether a new accessCode is needed; it is reset to false
     * straight away.
     */
    private boolean phoneChanged;
    private TempMoneyModel tempMoneyModel = new TempMoneyModel();
    /**
     * Records the last type given to requestTransaction, including the relogin steps 4 to 6.
     */
    private int currentType;
    /**
     * Built on a successful charge and carried to the result screen inside the FMessage event.
     */
    TransferResultModel resultModel;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_transversion;
    }

    @Override
    public void bindViews(View view) {
        bgLayout = (RelativeLayout) view.findViewById(R.id.transversion_bg);
        moneyText = (TextView) view.findViewById(R.id.transversion_money);
        contentOneText = (TextView) view.findViewById(R.id.transversion_content_one);
        contentTwoText = (TextView) view.findViewById(R.id.transversion_content_two);
        contentThreeText = (TextView) view.findViewById(R.id.transversion_content_three);
        contentFourText = (TextView) view.findViewById(R.id.transversion_content_four);
        mobileEdit = (EditText) view.findViewById(R.id.ttransversion_mobile);
        errorText = (TextView) view.findViewById(R.id.transversion_erro);
        cancelButton = (TextView) view.findViewById(R.id.transversion_cancel);
        submitButton = (TextView) view.findViewById(R.id.transversion_submit);
        nameText = (TextView) view.findViewById(R.id.transversion_impot);
        scrollView = (ScrollView) view.findViewById(R.id.scorll_trans);
        contentFiveText = (TextView) view.findViewById(R.id.transversion_content_five);
        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // The scroll view's clicks go to onClick, which hands the view to bindTouchListener.
        scrollView.setOnClickListener(this);

        //取消按钮
        cancelButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        submitButton.setBackgroundResource(R.drawable.bg_btn);
                        submitButton.setTextColor(getResources().getColor(R.color.black));
                        break;
                    case MotionEvent.ACTION_UP:
                        submitButton.setBackgroundResource(R.drawable.bg_login);
                        submitButton.setTextColor(getResources().getColor(R.color.white));
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding clears the number and error so the next visit starts empty. Showing again
        // re-enables submit, which may still be disabled from an earlier submit, checks the login
        // and redraws the current item.
        super.onHiddenChanged(hidden);
        if (hidden) {
            mobileEdit.setText("");
            errorText.setText("");
        } else {
            setSubmitEnabled(1);
            checkLoginExpired();
            refreshDisplay();
            MainActivity.returnChoose = 102;
        }
    }

    /**
     * transType 1 and 3 share the top-up layout, and any other value leaves the views as they
     * were. An exception while filling the views is caught, so a partly drawn card stays on screen
     * rather than crashing.
     */
    public void refreshDisplay() {
        try {
            MainActivity.returnChoose = 102;
            if (MainActivity.transType == 1) {//充值
                showTopUpInfo();
            } else if (MainActivity.transType == 2) {//买套餐
                showDataPackInfo();
            } else if (MainActivity.transType == 3) {//特殊充值
                showTopUpInfo();
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * The model comes from one of three JSON sources: denoBean when transType is 1 and result_type
     * is "0", topModel when it is "1", and specialModel for transType 3. Its id, promotion id and
     * price are copied into fields here, and requestTransaction sends those later, so this must
     * run before a submit.
     */
    private void showTopUpInfo() {
        nameText.setTextColor(context.getResources().getColor(R.color.normal_color));
        TopUpModel model = null;
        if (MainActivity.transType == 1) {
            if (MainActivity.result_type.equals("0")) {
                model = JsonConverter.convert(MainActivity.denoBean, TopUpModel.class);
            } else if (MainActivity.result_type.equals("1")) {
                model = JsonConverter.convert(MainActivity.topModel, TopUpModel.class);
            }
        } else if (MainActivity.transType == 3) {
            model = JsonConverter.convert(MainActivity.specialModel, TopUpModel.class);
        }
        denoId = model.getId() + "";
        promotionId = model.getPromotionTopupId() + "";
        otherAmount = model.getDenoPrice();

        // otherAmount is sent as the charge amount and is also the price shown, with a "$" prefix.
        moneyText.setText("$" + model.getDenoPrice());
        if (model.getDisplayName() == 1) {
            nameText.setText(model.getDenoName());
        } else {
            nameText.setText("");
        }
        // Style 2 picks the blue card set; within each set, promo flag 0 gives the normal card and
        // 1 the promo card.
        if (model.getStyle() == 2) {
            if (model.getIsInPromoTopup() == 0) {//无活动
                bgLayout.setBackgroundResource(R.drawable.bg_denoblue_nomal);
            } else if (model.getIsInPromoTopup() == 1) {//有活动
                bgLayout.setBackgroundResource(R.drawable.bg_denoblue_promo);
            }
        } else if (model.getIsInPromoTopup() == 0) {//无活动
            bgLayout.setBackgroundResource(R.drawable.bg_deno);
        } else if (model.getIsInPromoTopup() == 1) {//有活动
            bgLayout.setBackgroundResource(R.drawable.bg_deno_promo);
        }

        // 余额说明
        if (model.getBalanceDescription() != null && model.getBalanceDescription().length() > 4) {
            contentOneText.setVisibility(View.VISIBLE);
            contentOneText.setText(model.getBalanceDescription());
        } else {
            contentOneText.setVisibility(View.GONE);
        }
        //Free Credit说明
        if (model.getBonusDescription() != null && model.getBonusDescription().length() > 4) {
            contentTwoText.setVisibility(View.VISIBLE);
            contentTwoText.setText(model.getBonusDescription());
        } else {
            contentTwoText.setVisibility(View.GONE);
        }
        //IDD说明
        if (model.getIddDescription() != null && model.getIddDescription().length() > 4) {
            contentThreeText.setVisibility(View.VISIBLE);
            contentThreeText.setText(model.getIddDescription());
        } else {
            contentThreeText.setVisibility(View.GONE);
        }
        //有效性说明
        if (model.getValidityDescription() != null && model.getValidityDescription().length() > 4) {
            contentFourText.setVisibility(View.VISIBLE);
            contentFourText.setText(model.getValidityDescription());
        } else {
            contentFourText.setVisibility(View.GONE);
        }
        //促销说明
        if (model.getPromoDescription() != null && model.getPromoDescription().length() > 4) {
            contentFiveText.setVisibility(View.VISIBLE);
            contentFiveText.setText(model.getPromoDescription());
        } else {
            contentFiveText.setVisibility(View.GONE);
        }

    }

    /**
     * result_type "0" reads datapackBean and "2" reads datePackModel. The large text shows
     * displayData rather than the price, but otherAmount still takes the price for the request and
     * the success text.
     */
    private void showDataPackInfo() {
        nameText.setTextColor(context.getResources().getColor(R.color.topupImpot));
        DatePackModel model = null;
        if (MainActivity.result_type.equals("0")) {
            model = JsonConverter.convert(MainActivity.datapackBean, DatePackModel.class);
        } else if (MainActivity.result_type.equals("2")) {
            model = JsonConverter.convert(MainActivity.datePackModel, DatePackModel.class);
        }
        if (model.getIsInPromoDataPack() == 0) { // 无活动
            bgLayout.setBackgroundResource(R.drawable.bg_datapack_nomal2);
        } else if (model.getIsInPromoDataPack() == 1) { // 有活动
            bgLayout.setBackgroundResource(R.drawable.bg_datapack_promo2);
        }
        denoId = model.getId() + "";
        promotionId = model.getPromotionDataPackId() + "";
        otherAmount = model.getDatapackPrice();

        nameText.setText(model.getDatapackName());
        datapackName = model.getDatapackName();
        displayData = model.getDisplayData();
        moneyText.setText(model.getDisplayData());

        // 网络数据说明
        if (model.getDataDescription() != null && model.getDataDescription().length() > 2) {
            contentOneText.setVisibility(View.VISIBLE);
            contentOneText.setText(model.getDataDescription());
        } else {
            contentOneText.setVisibility(View.GONE);
        }
        //有效性说明
        if (model.getValidityDescription() != null && model.getValidityDescription().length() > 2) {
            contentTwoText.setVisibility(View.VISIBLE);
            contentTwoText.setText(model.getValidityDescription());
        } else {
            contentTwoText.setVisibility(View.GONE);
        }
        // The IDD and balance slots used by top-ups have no data pack equivalent, so both are
        // hidden when switching from a top-up.
        contentThreeText.setVisibility(View.GONE);
        contentFourText.setVisibility(View.GONE);
        //促销说明
        if (model.getPromoDescription() != null && model.getPromoDescription().length() > 4) {
            contentFiveText.setVisibility(View.VISIBLE);
            contentFiveText.setText(model.getPromoDescription());
        } else {
            contentFiveText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on each resume, since the selected item lives in static MainActivity fields that
        // may have changed while away.
        refreshDisplay();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This is the confirm button of the MessageDialog built in submit, which takes this
            // fragment as its listener. The dialog button is disabled and the loading view made
            // non-cancelable before the request, so the charge cannot be sent twice.
            case R.id.gps_aress: {
                disableDialogButton();
                showLoading();
                loadingDialog.setCancelable(false);
                if (MainActivity.transType == 1) {
                    requestTransaction(1);                    //金额划转
                } else if (MainActivity.transType == 2) {
                    requestTransaction(2);                   //数据划转
                } else if (MainActivity.transType == 3) {
                    requestTransaction(3);                  //特殊划转
                }
                confirmDialog.dismiss();
                break;
            }

            // Dismissing the confirm dialog re-enables submit, which submit disabled before
            // opening it.
            case R.id.gps_close:
                setSubmitEnabled(1);
                confirmDialog.dismiss();
                break;
            case R.id.scorll_trans:
                bindTouchListener(v);
                break;

            case R.id.transversion_cancel:
                mobileEdit.setText("");
                errorText.setText("");
                // Posts a "main" event whose index comes from result_type, so the screen that
                // opened this one can be shown again.
                if (MainActivity.result_type.equals("0")) {
                    EventBus.getDefault().post(new FMessage(0, "main"));
                } else if (MainActivity.result_type.equals("1")) {
                    EventBus.getDefault().post(new FMessage(1, "main"));
                } else if (MainActivity.result_type.equals("2")) {
                    EventBus.getDefault().post(new FMessage(2, "main"));
                }
                break;
            case R.id.transversion_submit:
                // With no network the error is shown and submit is never called, so the button
                // stays enabled.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    errorText.setText(R.string.no_intent);
                } else {
                    submit();
                }
                break;
        }
    }


    /**
     * state 0 disables submit; any other value enables it. The isAdded check keeps getResources()
     * from being called after the fragment is detached, since this also runs from network
     * callbacks.
     */
    public void setSubmitEnabled(int state) {
        if (isAdded()) {
            if (state == 0) {
                submitButton.setEnabled(false);
                submitButton.setBackgroundResource(R.drawable.bg_foucs);
                submitButton.setTextColor(getResources().getColor(R.color.white_yellow));
            } else {
                submitButton.setEnabled(true);
                submitButton.setBackgroundResource(R.drawable.bg_login);
                submitButton.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    public void submit() {
        // An empty number or one that fails MyApp.mobilePattern stops here with the same message,
        // before any state changes.
        mobileNum = mobileEdit.getText().toString();
        if (!TextUtils.isEmpty(otherAmount)) {
        }
        if (TextUtils.isEmpty(mobileNum)) {                //检测中格式提示
            errorText.setText(R.string.invalid_number);
            return;
        } else if (!mobileNum.matches(MyApp.mobilePattern)) {
            errorText.setText(R.string.invalid_number);
            return;
        }
        // Submit stays disabled from here until the dialog is closed, a charge reply arrives or
        // the fragment is shown again.
        setSubmitEnabled(0);
        errorText.setText("");
        String tmpPhone = tempMoneyModel.getPhonetmp();
        if (tmpPhone.equals(mobileNum)) {
            phoneChanged = false;
        } else {
            phoneChanged = true;
        }
        // 号码变化时生成新的 accessCode
        if (phoneChanged) {
            phoneChanged = false;
            accessCode = DateUtils.generateUniqueId();
        }
        // A new dialog is made on every submit; the confirm handler uses confirmDialog, so it
        // always refers to the latest one.
        confirmDialog = new MessageDialog(context, this, "datepack");
        confirmDialog.setCancelable(false);
        if (MainActivity.transType == 2) {
            if (MainActivity.result_type.equals("0")) {
                confirmDialog.contentOneText.setText(mobileNum);
                confirmDialog.contentTwoText.setText(displayData + " " + datapackName);
            } else if (MainActivity.result_type.equals("2")) {
                confirmDialog.contentOneText.setText(mobileNum);
                confirmDialog.contentTwoText.setText(displayData + " " + datapackName);
            }
        } else {
            // Top-up and special top-up both use the top-up dialog layout, showing the number and
            // the "$" amount.
            confirmDialog.showTopUpDialog("topup");
            confirmDialog.contentOneText.setText(mobileNum);
            confirmDialog.contentTwoText.setText("$" + otherAmount);
        }
        confirmDialog.show();
    }

    public void disableDialogButton() {
        // Called before the request so a second tap on confirm cannot send it again.
        confirmDialog.confirmButton.setEnabled(false);
        confirmDialog.confirmButton.setBackgroundResource(R.drawable.bg_foucs);
        confirmDialog.confirmButton.setTextColor(getResources().getColor(R.color.white_yellow));
    }

    /**
     * Types 1 to 3 send the fields filled by the show methods and submit, together with
     * accessCode. Each call builds new params from the current fields, so a resend after relogin
     * carries the same accessCode. Types 4 to 6 are the relogin steps, and each reply comes back
     * to onSuccess under the number passed here.
     */
    public void requestTransaction(int type) {
        currentType = type;
        switch (type) {
            case 1://金额划转
                requestParams = new RequestParams();
                requestParams.put("accessCode", accessCode);
                requestParams.put("denoId", denoId);
                requestParams.put("mobileNum", mobileNum);
                requestParams.put("otherAmount", otherAmount);
                requestParams.put("promotionTopupId", promotionId + "");
                requestParams.put("channel", "1");
                apiClient.postWithRetry(type, new AppConfig().topupChargeUrl, requestParams);
                break;
            case 2://数据划转
                requestParams = new RequestParams();
                requestParams.put("accessCode", accessCode);
                // For data packs the same denoId field is sent under the datapackId key, and the
                // promotion id under promotionDataPackId.
                requestParams.put("datapackId", denoId);
                requestParams.put("mobileNum", mobileNum);
                requestParams.put("otherAmount", otherAmount);
                requestParams.put("promotionDataPackId", promotionId + "");
                requestParams.put("channel", "1");
                apiClient.postWithRetry(2, new AppConfig().datapackChargeUrl, requestParams);
                break;
            case 3://特殊划转
                requestParams = new RequestParams();
                requestParams.put("accessCode", accessCode);
                requestParams.put("denoId", denoId);
                requestParams.put("mobileNum", mobileNum);
                requestParams.put("otherAmount", otherAmount);
                requestParams.put("promotionTopupId", promotionId + "");
                requestParams.put("channel", "1");
                apiClient.postWithRetry(3, new AppConfig().chargeAwardUrl, requestParams);
                break;
            case 4://重新登录
                showLoading();
                // Relogin uses the stored mobile and password. The password is stored encoded, as
                // it is sent.
                String mobile = getStringPrefOrEmpty("mobile");
                String password = getStringPrefOrEmpty("_user_pwd");

                // The login result arrives as type 4 and, if it parses as 0, leads on to the user
                // info request.
                apiClient.login(4, mobile, password, "");
                break;
            case 5: //获取用户信息
                apiClient.getSecure(5, new AppConfig().userUrl);
                break;
            case 6:
                // Requested only when the user info reply parses as 1; its reply decides whether
                // the charge is resent.
                apiClient.getSecure(6, new AppConfig().subAccountInfoUrl);
                break;
            default:
                break;

        }
    }

    @Override
    public void onSuccess(int type, String result) {
        try {
            switch (type) {
                case 1://金额划转
                case 2://数据套餐
                case 3://特殊充值
                    if ("".equals(result)) {
                        dismissLoading();
                        // Clearing the stored phone makes the next submit create a new accessCode,
                        // even for the same number.
                        tempMoneyModel.setPhonetmp("");
                        resultModel = new TransferResultModel();
                        resultModel.setStatus("200");
                        resultModel.setRetPhone(mobileNum);
                        resultModel.setRetMoeny(otherAmount);
                    } else {
                        setSubmitEnabled(1);
                        JsonModel data = gson.fromJson(result, JsonModel.class);
                        if (data.getMeta().getCode() == 0) {//成功
                            dismissLoading();
                            tempMoneyModel.setPhonetmp("");
                            resultModel = new TransferResultModel();
                            resultModel.setStatus("200");
                            resultModel.setRetPhone(mobileNum);
                            resultModel.setRetMoeny(otherAmount);
                            // Data pack results are tagged type 3 and get their own success text;
                            // types 1 and 3 use the "$" amount wording.
                            if (type == 2) {
                                resultModel.setType(3);
                                MainActivity.successResult = "Successfully purchased data pack "
                                        + displayData + " " + datapackName + " for " + mobileNum;
                            } else {
                                MainActivity.successResult = "Successfully top up $" + otherAmount + " for " + mobileNum;
                            }
                        } else if (data.getMeta().getCode() != -100 && data.getMeta().getCode() != -101) {
                            // -99 and any other refusal: the reason is shown on this form.
                            dismissLoading();
                            tempMoneyModel.setPhonetmp(mobileNum);
                            errorText.setText(data.getMeta().getMessage());
                            return;

                        } else if (data.getMeta().getCode() == -100) {//未登陆
                            dismissLoading();
                            gotoLoginPage();
                            return;

                        } else if (data.getMeta().getCode() == -101) {//登陆过期
                            if (getBooleanPref("remeber_pwd")) {//如果记住密码重新登录
                                requestTransaction(4);
                            } else {
                                gotoLoginPageWithResult("Your session has expired");
                            }
                            return;
                        }
                    }
                    //跳转到结果界面
                    if (MainActivity.result_type.equals("0")) {
                        EventBus.getDefault().post(new FMessage(0, "result", resultModel));
                    } else if (MainActivity.result_type.equals("1")) {
                        EventBus.getDefault().post(new FMessage(1, "result", resultModel));
                    } else if (MainActivity.result_type.equals("2")) {
                        EventBus.getDefault().post(new FMessage(2, "result", resultModel));
                    }
                    break;

                case 4:
                    // parseLoginResponse returns 0 on a usable login; any other value ends the
                    // chain here.
                    int loginResult = parseLoginResponse(result);
                    if (loginResult == 0) {
                        requestTransaction(5);
                    }
                    break;
                case 5:
                    // 0 resends the charge at once; 1 first fetches sub-account info; any other
                    // value stops without a resend.
                    int userResult = parseUserResponse(result);
                    if (userResult == 0) { //重新提交请求
                        retryRequest();
                    } else if (userResult == 1) {
                        requestTransaction(6);
                    }
                    break;
                case 6:
                    int childUserResult = parseChildUserResponse(result);
                    if (childUserResult == 0) { //重新提交请求
                        retryRequest();
                    }
                    break;
            }
        } catch (Exception e) {
            // An exception in handling, such as unparsable JSON, is handled as a failed request.
            e.toString();
            // The caught exception is passed on as a failure for the same type, so the loading
            // view is closed and an error shown.
            onFailure(type, e, "");
        }
    }

    /**
     * The charge type is taken from MainActivity.transType rather than currentType, which by now
     * holds a relogin step. Values outside 1 to 3 resend nothing.
     */
    private void retryRequest() {
        if (MainActivity.transType == 1) {
            showLoading();
            requestTransaction(1);//金额划转
        } else if (MainActivity.transType == 2) {
            showLoading();
            requestTransaction(2);//数据划转
        } else if (MainActivity.transType == 3) {
            showLoading();
            requestTransaction(3);//特殊划转
        }

    }

    @Override
    public void onFailure(int type, Object message, String error) {
        // Also reached from the catch in onSuccess with an empty error string.
        super.onFailure(type, message, error);
        dismissLoading();
        setSubmitEnabled(1);
        // For a failed charge the number is stored, so a retry with the same number reuses
        // accessCode. A failed relogin step shows the system error instead.
        if (type == 1 || type == 2 || type == 3) {
            tempMoneyModel.setPhonetmp(mobileNum);
            errorText.setText(R.string.time_out_erro);
        } else {
            errorText.setText(R.string.erro_system);
        }
    }


}
