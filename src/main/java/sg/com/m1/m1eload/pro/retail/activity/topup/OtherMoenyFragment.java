/*
 * Lets the user top up a mobile number with an amount they type. The amount is checked against the
 * balance, a number pattern and the account's optional minimum and maximum, and then a
 * confirmation dialog opens. Confirming runs request step 1, which fetches a promotion for the
 * amount; a reply without an error code leads to step 2, which posts the charge with an access
 * code. Every reply comes back to onSuccess or onFailure under its step number. A session-expired
 * reply with a remembered password runs login, user-info and sometimes sub-account steps and then
 * restarts step 1. The access code and the number/amount pair kept in tempMoney carry over between
 * attempts, so retrying an unchanged pair sends the same code.
 */
package sg.com.m1.m1eload.pro.retail.activity.topup;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import sg.com.m1.m1eload.R;
import sg.com.m1.m1eload.base.BaseFragment;
import sg.com.m1.m1eload.base.MyApp;
import sg.com.m1.m1eload.request.RequestParams;
import sg.com.m1.m1eload.pro.main.activity.MainActivity;
import sg.com.m1.m1eload.pro.main.dialog.MessageDialog;
import sg.com.m1.m1eload.pro.main.event.FMessage;
import sg.com.m1.m1eload.pro.retail.model.TempMoneyModel;
import sg.com.m1.m1eload.pro.transfer.model.JsonModel;
import sg.com.m1.m1eload.pro.transfer.model.OtherMoneyModel;
import sg.com.m1.m1eload.pro.transfer.model.TransferResultModel;
import sg.com.m1.m1eload.utils.AppConfig;
import sg.com.m1.m1eload.utils.DateUtils;
import sg.com.m1.m1eload.utils.NetworkUtils;

public class OtherMoenyFragment extends BaseFragment {

    /**
     * A new code is made in validateAndConfirm only when the number or amount differs from the
     * pair in tempMoney, and step 2 sends it with the charge.
     */
    private String accessCode;
    private TextView otherMoneyLabel;
    private EditText mobileInput;
    private EditText amountInput;
    private TextView errorText;
    private TextView cancelButton;
    private TextView submitButton;
    /**
     * Parsed from the step 1 reply; step 2 reads its promotionTopupId, so step 2 may only run
     * after step 1 has filled it.
     */
    private OtherMoneyModel otherMoneyModel;
    private String mobileNumber;
    private String amountText;
    /**
     * Keeps the previous value when the amount field is empty, but validation rejects empty text
     * before this value is compared with anything.
     */
    private double amount = 0.0;
    private MessageDialog confirmDialog;
    /**
     * Holds the number and amount of the last attempt that failed or was refused, and is cleared
     * to empty strings after a success.
     */
    private TempMoneyModel tempMoney = new TempMoneyModel();
    private boolean duplicateRequest;
    private TransferResultModel transferResult;
    private boolean accessCodeRequired;
    private int requestStep;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_other_money;
    }

    @Override
    public void bindViews(View rootView) {
        // Also set again each time the fragment is shown again in onHiddenChanged.
        MainActivity.returnChoose = 102;
        otherMoneyLabel = (TextView) rootView.findViewById(R.id.top_other_moeny);
        mobileInput = (EditText) rootView.findViewById(R.id.top_other_moeny_moblie);
        amountInput = (EditText) rootView.findViewById(R.id.top_other_moeny_amount);
        errorText = (TextView) rootView.findViewById(R.id.top_other_moeny_erro);
        cancelButton = (TextView) rootView.findViewById(R.id.other_moeny_cancel);
        submitButton = (TextView) rootView.findViewById(R.id.top_other_moeny_submit);
        // Both buttons are handled by this fragment's onClick, which dispatches on the view id.
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // While the cancel button is pressed, the submit button takes the pressed look, and it
        // gets its normal look back on release. Returning false lets the click still reach
        // onClick.
        cancelButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        submitButton.setBackgroundResource(R.drawable.bg_btn);
                        submitButton.setTextColor(getActivity().getResources().getColor(R.color.black));
                        break;
                    case MotionEvent.ACTION_UP:
                        submitButton.setBackgroundResource(R.drawable.bg_login);
                        submitButton.setTextColor(getActivity().getResources().getColor(R.color.white));
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Guards against the callback arriving while the fragment has no activity, when its views
        // can't be used.
        if (!isAdded()) {
            return;
        }

        // Hiding wipes the form. Showing re-enables submit, because opening the dialog left it
        // disabled.
        if (hidden) {
            mobileInput.setText("");
            amountInput.setText("");
            errorText.setText("");
        } else {
            checkLoginExpired();

            setSubmitState(1);
            MainActivity.returnChoose = 102;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.other_moeny_cancel:
                // Cancel posts an FMessage on the event bus for the host to act on; the form
                // itself is cleared when the fragment is later hidden.
                EventBus.getDefault().post(new FMessage(1, "main"));
                break;
            case R.id.top_other_moeny_submit:
                // The network is checked before validation, so with no connection the user sees
                // only the connection message.
                if (!NetworkUtils.isNetworkAvailable(getActivity())){
                    errorText.setText(R.string.no_intent);
                    return;
                }
                validateAndConfirm();
                break;

            // The dialog's ids arrive here because the dialog is built with this fragment in
            // validateAndConfirm. Its confirm button is disabled at once and a non-cancelable
            // loading indicator is shown before step 1 starts.
            case R.id.gps_aress:
                disableDialogButton();
                showLoading();
                loadingDialog.setCancelable(false);
                sendRequest(1);

                confirmDialog.dismiss();
                break;

            case R.id.gps_close:
                // Closing the dialog without confirming re-enables the submit button that
                // validateAndConfirm disabled.
                setSubmitState(1);
                confirmDialog.dismiss();
                break;
        }
    }

    /**
     * A state of 0 disables and greys the button; any other value enables it with the normal look.
     */
    public void setSubmitState(int state) {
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

    /**
     * Works only after validateAndConfirm has created confirmDialog.
     */
    public void disableDialogButton() {
        confirmDialog.confirmButton.setEnabled(false);
        confirmDialog.confirmButton.setBackgroundResource(R.drawable.bg_foucs);
        confirmDialog.confirmButton.setTextColor(getResources().getColor(R.color.white_yellow));
    }

    /**
     * The checks run in order, and the first failure sets the message and stops. A non-numeric
     * amount or balance throws NumberFormatException, which is caught and shown as an invalid amount.
     */
    public void validateAndConfirm() {
        try {
            mobileNumber = mobileInput.getText().toString();
            amountText = amountInput.getText().toString();
            if (!TextUtils.isEmpty(amountText)) {
                amount = Double.parseDouble(amountText);
            }

            if (TextUtils.isEmpty(mobileNumber)) {
                errorText.setText(R.string.invalid_number);
            } else if (TextUtils.isEmpty(amountText)) {
                errorText.setText(R.string.invalid_amount);
            } else if (TextUtils.isEmpty(amountText)) {
                errorText.setText(R.string.invalid_amount);
            } else if (amount > Double.parseDouble(getTotalBalance())) {
                errorText.setText(R.string.insufficient_balance);
            } else if (!mobileNumber.matches(MyApp.mobilePattern)) {
                errorText.setText(R.string.invalid_number);
            } else {
                // Amount limits apply only when the account defines them; a max of 0 means no upper limit
                if (MyApp.userModel.getData().getMinAmount() != null) {
                    // Example: with a minimum of 5 and a maximum of 100, an amount of 150 is
                    // rejected. With the maximum at 0, 500 passes.
                    if (amount < MyApp.userModel.getData().getMinAmount()) {
                        errorText.setText(R.string.invalid_amount);
                        return;
                    }
                    if (amount > MyApp.userModel.getData().getMaxAmount() && MyApp.userModel.getData().getMaxAmount() != 0) {
                        errorText.setText(R.string.invalid_amount);
                        return;
                    }
                }

                if (duplicateRequest) {
                    duplicateRequest = false;
                    errorText.setText("Money repetition");
                } else {
                    // Reuse the access code when retrying the same number and amount
                    if (tempMoney.getPhonetmp().equals(mobileNumber) && tempMoney.getMoneytmp().equals(amountText)) {
                        accessCodeRequired = false;
                    } else {
                        accessCodeRequired = true;
                    }

                    if (accessCodeRequired) {
                        accessCodeRequired = false;
                        accessCode = DateUtils.generateUniqueId();
                    }

                    // Submit stays disabled while the dialog is open. It is enabled again by
                    // closing the dialog, by a refusal or by a failed request.
                    setSubmitState(0);
                    errorText.setText("");

                    confirmDialog = new MessageDialog(context, this, "otherMoney");
                    confirmDialog.setCancelable(false);
                    confirmDialog.contentOneText.setText(mobileNumber);
                    // The amount is shown as typed, after a dollar sign.
                    confirmDialog.contentTwoText.setText("$" + amountText);
                    confirmDialog.show();
                }
            }

        } catch (Exception e) {
            e.toString();
            errorText.setText(R.string.invalid_amount);
        }
    }

    public void sendRequest(int step) {
        // The step number is also the request id, which onSuccess and onFailure use to tell the
        // replies apart.
        requestStep = step;

        switch (step) {
            case 1:
                // The amount text is appended to the URL path exactly as typed.
                apiClient.getAuthorized(1, new AppConfig().promotionByAmountUrl + "/" + amountText);
                break;
            case 2:
                RequestParams params = new RequestParams();
                params.put("accessCode", accessCode);
                params.put("mobileNum", mobileNumber);
                params.put("otherAmount", amountText);
                // Concatenating with an empty string turns the promotion id into text for the
                // request parameters.
                params.put("promotionTopupId", otherMoneyModel.getPromotionTopupId() + "");
                params.put("channel", "1");

                apiClient.postWithRetry(2, new AppConfig().topupChargeUrl, params);
                break;
            case 3:
                showLoading();
                // Uses the stored mobile and password, with an empty string for either one that is
                // missing.
                apiClient.login(3, getStringPrefOrEmpty("mobile"), getStringPrefOrEmpty("_user_pwd"), "");
                break;
            case 4:
                apiClient.getSecure(4, new AppConfig().userUrl);
                break;
            case 5:
                apiClient.getSecure(5, new AppConfig().subAccountInfoUrl);
                break;
        }
    }

    @Override
    public void onSuccess(int id, String result) {
        try {
            switch (id) {
                case 1:
                    // Parsed before the error check so that otherMoneyModel is ready for step 2.
                    otherMoneyModel = gson.fromJson(result, OtherMoneyModel.class);

                    // Any reply whose text contains "code" is taken as an error envelope. Any
                    // other reply is taken as the promotion, and the charge is sent next.
                    if (result.contains("code")) {
                        dismissLoading();

                        // -100 goes to login. -99 and other refusals keep the pair so a retry reuses
                        // the access code. -101 logs in again when the password is remembered.
                        if (otherMoneyModel.getMeta().getCode() == -100) {
                            gotoLoginPage();
                        } else if (otherMoneyModel.getMeta().getCode() != -101) {
                            setSubmitState(1);
                            tempMoney.setPhonetmp(mobileNumber);
                            tempMoney.setMoneytmp(amountText);
                            errorText.setText(otherMoneyModel.getMeta().getMessage());
                        } else if (otherMoneyModel.getMeta().getCode() == -101) {
                            if (getBooleanPref("remeber_pwd")) {
                                sendRequest(3);
                            } else {
                                gotoLoginPageWithResult("Your session has expired");
                            }
                        }
                    } else {
                        sendRequest(2);
                    }
                    break;

                case 2:
                    dismissLoading();

                    // An empty reply counts as a success. Unlike the code-0 path, it posts a
                    // result whose phone and amount are empty strings.
                    if ("".equals(result)) {
                        tempMoney.setPhonetmp("");
                        tempMoney.setMoneytmp("");
                        transferResult = new TransferResultModel();
                        transferResult.setStatus("200");
                        transferResult.setRetPhone("");
                        transferResult.setRetMoeny("");
                        MainActivity.successResult = "Successfully top up $" + amountText + " for " + mobileNumber;
                    } else {
                        setSubmitState(1);
                        JsonModel response = gson.fromJson(result, JsonModel.class);
                        // -99, or any other refusal, returns before the result is posted, leaving
                        // the user on this form with the message.
                        if (response.getMeta().getCode() != 0 && response.getMeta().getCode() != -100 && response.getMeta().getCode() != -101) {
                            // The dialog is dismissed here because this refusal path returns
                            // early.
                            confirmDialog.dismiss();
                            tempMoney.setPhonetmp(mobileNumber);
                            tempMoney.setMoneytmp(amountText);
                            errorText.setText(response.getMeta().getMessage());
                            transferResult = new TransferResultModel();
                            transferResult.setStatus("400");
                            return;
                        } else if (response.getMeta().getCode() == -100) {
                            gotoLoginPage();
                            return;
                        } else if (response.getMeta().getCode() == -101) {
                            if (getBooleanPref("remeber_pwd")) {
                                sendRequest(3);
                            } else {
                                gotoLoginPageWithResult("Your session has expired");
                            }
                            return;
                        } else if (response.getMeta().getCode() == 0) {
                            tempMoney.setPhonetmp("");
                            tempMoney.setMoneytmp("");
                            transferResult = new TransferResultModel();
                            transferResult.setStatus("200");
                            transferResult.setRetPhone(mobileNumber);
                            transferResult.setRetMoeny(amountText);
                            MainActivity.successResult = "Successfully top up $" + amountText + " for " + mobileNumber;
                        }
                    }


                    // The result goes to the tab shown now. A result_type other than "0", "1" or
                    // "2" posts nothing.
                    if (MainActivity.result_type.equals("0")) {
                        EventBus.getDefault().post(new FMessage(0, "result", transferResult));
                    } else if (MainActivity.result_type.equals("1")) {
                        EventBus.getDefault().post(new FMessage(1, "result", transferResult));
                    } else if (MainActivity.result_type.equals("2")) {
                        EventBus.getDefault().post(new FMessage(2, "result", transferResult));
                    }
                    break;

                case 3:
                    // After a good login, step 4 loads the user and step 1 runs again. Any other
                    // login result stops the chain.
                    if (parseLoginResponse(result) == 0)
                        sendRequest(4);
                    break;

                case 4:
                    int userType = parseUserResponse(result);
                    // User type 0 retries the top-up at once, type 1 first loads the sub-account,
                    // and other values end the chain.
                    if (userType == 0)
                        sendRequest(1);
                    else if (userType == 1)
                        sendRequest(5);
                    break;

                case 5:
                    if (parseChildUserResponse(result) == 0)
                        sendRequest(1);
                    break;
            }
        } catch (Exception e) {
            // The exception is handed to onFailure, which ends the attempt.
            e.toString();
            // An unreadable reply is handled as a failed request.
            onFailure(id, e, "");
        }
    }

    /**
     * Runs for network errors and for replies that onSuccess could not handle.
     */
    @Override
    public void onFailure(int id, Object error, String content) {
        super.onFailure(id, error, content);
        dismissLoading();
        setSubmitState(1);

        // A failed promotion or charge request keeps the pair in tempMoney, so a retry of the same
        // pair reuses the access code. A failure in steps 3–5 shows the generic system error.
        if (id == 1 || id == 2) {
            tempMoney.setPhonetmp(mobileNumber);
            tempMoney.setMoneytmp(amountText);
            errorText.setText(R.string.time_out_erro);
        } else {
            errorText.setText(R.string.erro_system);
        }
    }
}
