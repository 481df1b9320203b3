/*
 * Lets the user replace their PIN by entering the old PIN and the new one twice, checking the
 * entries on the device and then posting all three, each passed through CryptoUtils.encrypt. The
 * "mark" extra picks the endpoint. "seeting" uses the personal reset URL with request flag 2, and
 * any other value uses the first-reset URL with flag 1. Replies to both go through handleResponse,
 * where an empty body means success. A -101 reply with a remembered password starts a re-login
 * chain (flags 3, 4, then 5 if needed) that ends in proceedAfterCheck, which resends the same PIN
 * request from the values still held in the fields.
 */
package sg.com.m1.m1eload.pro.main.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import sg.com.m1.m1eload.R;
import sg.com.m1.m1eload.request.RequestParams;
import sg.com.m1.m1eload.base.BaseActivity;
import sg.com.m1.m1eload.pro.main.model.LoginModel;
import sg.com.m1.m1eload.pro.transfer.activity.TransferResultActivity;
import sg.com.m1.m1eload.utils.AppConfig;
import sg.com.m1.m1eload.utils.NetworkUtils;
import sg.com.m1.m1eload.utils.CryptoUtils;

/**
 * 修改/重置个人的PIN
 * 
 */
public class ChangPINActivity extends BaseActivity {
	private TextView submitButton, cancelButton;
	private EditText oldPinInput, newPinInput, repeatPinInput;
	private TextView errorText;
	private String oldPin, newPin, repeatPin;
	private RequestParams request;
	private int requestType;
	/**
	 * Only ever compared as "seeting".equals(mark), so a null from a missing "mark" key behaves
	 * like "" and selects the first-reset request.
	 */
	private String mark = "";

	@Override
	public void initLayout() {
		setContentView(R.layout.activity_chang_pin);
	}

	@Override
	public void initViews() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mark = bundle.getString("mark");
		} else {
			mark = "";
		}
		newPinInput = (EditText) findViewById(R.id.change_pin_one);
		repeatPinInput = (EditText) findViewById(R.id.change_pin_two);
		oldPinInput = (EditText) findViewById(R.id.change_old_pin);
		errorText = (TextView) findViewById(R.id.pin_erro);
		cancelButton = (TextView) findViewById(R.id.pin_cancel);
		submitButton = (TextView) findViewById(R.id.pin_submit);
		// 设置字体为默认样式
		newPinInput.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		newPinInput.setTypeface(Typeface.DEFAULT);
		// 设置字体为粗体
		newPinInput.setTypeface(Typeface.DEFAULT_BOLD);
		repeatPinInput.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		repeatPinInput.setTypeface(Typeface.DEFAULT);
		repeatPinInput.setTypeface(Typeface.DEFAULT_BOLD);
		oldPinInput.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		oldPinInput.setTypeface(Typeface.DEFAULT);
		oldPinInput.setTypeface(Typeface.DEFAULT_BOLD);
		// Returns false so the touch is not consumed and the click listener set in afterCreate
		// still fires. Pressing and releasing cancel only swaps the submit button's background and
		// text colour.
		cancelButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					submitButton.setBackgroundResource(R.drawable.bg_btn);
					submitButton
							.setTextColor(getResources().getColor(R.color.black));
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
	protected void initData() {
		initTitleBar();
		showTitleNormal();
		setTitle(R.string.change_pin);
	}

	@Override
	public void afterCreate() {
		cancelButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pin_cancel:
			finish();
			break;
		case R.id.pin_submit:
			newPin = newPinInput.getText().toString();
			repeatPin = repeatPinInput.getText().toString();
			oldPin = oldPinInput.getText().toString();

			// The checks run in this order and stop at the first failure, each writing its own
			// message: all three fields filled, new equal to repeat, then a minimum length of 6.
			// Example: new and repeat "12345" with old "1111" pass the first two checks and fail
			// on 5 < 6.
			if (TextUtils.isEmpty(newPin) || TextUtils.isEmpty(repeatPin)
					|| TextUtils.isEmpty(oldPin)) {
				errorText.setText(R.string.change_pin_three);
				return;
			}

			if (!newPin.equals(repeatPin)) {
				errorText.setText(R.string.change_pin_two);
				return;
			}
			if ((newPin.length() < 6) || (repeatPin.length() < 6)) {
				errorText.setText(R.string.change_pin_one);
				return;
			}
			// The old message is cleared before the network check, so only a current error stays
			// on screen when the request goes out.
			errorText.setText("");
			if (!NetworkUtils.isNetworkAvailable(this)) {
				errorText.setText(R.string.no_intent);
				return;
			}

			// The loading indicator shown here is dismissed in handleResponse or onFailure.
			showLoading();
			if ("seeting".equals(mark)) {
				sendRequestByCode(2);
			} else {
				sendRequestByCode(1);
			}
			break;
		}
	}

	/**
	 * Each code is also the request flag handed to apiClient, so onSuccess and onFailure receive
	 * the same number. Codes 1 and 2 send identical encrypted fields and differ only in URL. Codes
	 * 3 to 5 form the re-login chain: 3 logs in with the stored mobile and the stored "_user_pwd",
	 * 4 loads the user, and 5 loads the sub-account.
	 */
	private void sendRequestByCode(int code) {
		requestType = code;
		switch (code) {
		case 1:
			request = new RequestParams();
			request.put("pin", CryptoUtils.encrypt(newPin));
			request.put("repeatpin", CryptoUtils.encrypt(repeatPin));
			request.put("oldpin", CryptoUtils.encrypt(oldPin));
			apiClient.postWithParams(1, new AppConfig().firstRestPinUrl, request);
			break;
		case 2:
			request = new RequestParams();
			request.put("pin", CryptoUtils.encrypt(newPin));
			request.put("repeatpin", CryptoUtils.encrypt(repeatPin));
			request.put("oldpin", CryptoUtils.encrypt(oldPin));
			apiClient.postWithParams(2, new AppConfig().resetPersonalPinUrl, request);
			break;
		case 3:
			/**
			 * 重新登录
			 */
			showLoading();
			apiClient.login(3, getStringPrefOrEmpty("mobile"), getStringPrefOrEmpty("_user_pwd"), "");
			break;
		case 4:
			/**
			 * 用户信息
			 */
			apiClient.getSecure(4, new AppConfig().userUrl);
			break;
		case 5:
			/**
			 * 子账户详情
			 */
			apiClient.getSecure(5, new AppConfig().subAccountInfoUrl);
			break;
		}
	}

	@Override
	public void onSuccess(int code, String result) {
		switch (code) {
		case 1:
			handleResponse(result);
			break;
		case 2:
			handleResponse(result);
			break;
		case 3:
			// The login, user and sub-account replies only move the chain forward on a 0 result.
			// Any other result stops it here with no message.
			if (parseLoginResponse(result) == 0) {
				sendRequestByCode(4);
			}
			break;
		case 4:
			int userStatus = parseUserResponse(result);
			// A user status of 0 resends the PIN request at once. A status of 1 first fetches the
			// sub-account (code 5) and resends only after that succeeds.
			if (userStatus == 0) {
				proceedAfterCheck();
			} else if (userStatus == 1) {
				sendRequestByCode(5);
			}
			break;
		case 5:
			if (parseChildUserResponse(result) == 0) {
				proceedAfterCheck();
			}
			break;
		}
	}

	private void proceedAfterCheck() {
		if ("seeting".equals(mark)) {
			sendRequestByCode(2);
		} else {
			sendRequestByCode(1);
		}
	}







	/**
	 * Any failed request, including a step of the re-login chain, ends with the generic system
	 * error and hides the loading indicator.
	 */
	@Override
	public void onFailure(int requestFlag, Object error, String content) {
		super.onFailure(requestFlag, error, content);
		errorText.setText(R.string.erro_system);
		dismissLoading();
	}
	private void handleResponse(String result) {
		dismissLoading();
		// An empty or null body counts as success. The literal comes first in equals, so a null
		// result does not throw before the null check.
		if ("".equals(result) || result == null) {
			// The new PIN, encoded as the login takes it, replaces "_user_pwd" because the code 3
			// re-login reads it from there. The session is then cleared.
			saveString("_user_pwd", CryptoUtils.encrypt(newPin));
			clearSession();
			Intent intent = new Intent(ChangPINActivity.this,
					TransferResultActivity.class);
			// The result page gets status "201" for agentType 3 and "202" for any other value.
			if (getIntPrefOrZero("agentType") == 3) {
				intent.putExtra("status", "201");
			} else {
				intent.putExtra("status", "202");
			}
			intent.putExtra("moblie", "succees");
			startActivity(intent);
			finish();
		} else {
			LoginModel jsonModel = gson.fromJson(result,
					LoginModel.class);
			// A -99 shows the server's message, -100 forces the login page, and -101 re-logs in
			// only when "remeber_pwd" is set. Any other code leaves the screen unchanged, with
			// loading already dismissed.
			if (jsonModel.getMeta().getCode() == -99) {
				errorText.setText(jsonModel.getMeta().getMessage());
			} else if (jsonModel.getMeta().getCode() == -100) {
				forceLoginPage();
			} else if (jsonModel.getMeta().getCode() == -101) {
				if (getBooleanPref("remeber_pwd")) {
					sendRequestByCode(3);
				} else {
					logoutWithMessage("Your session has expired");
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkLoginExpired();
	}

}
