/*
 * Shows the pack selected in MainActivity's static fields, takes a mobile number and a start date,
 * confirms them in a RoamDialog and then sends a purchase request. The start date comes back from
 * DateTimePickerActivity through onActivityResult and is stored in roamDate, which the request
 * later reformats. Network responses come back through onSuccess and onFailure, keyed by the same
 * request codes that requestApi uses. A successful purchase builds a TransferResultModel and posts
 * an EventBus FMessage for the active tab. A session-expired answer runs re-login, then user info,
 * then optionally sub-account info, and then retries the purchase with the same fields.
 * tempMoneyModel.phonetmp carries the number of the last failed attempt, so a retry for that
 * number reuses the same accessCode.
 */
package sg.com.m1.m1eload.pro.retail.activity.datapack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

import de.greenrobot.event.EventBus;
import sg.com.m1.m1eload.R;
import sg.com.m1.m1eload.request.RequestParams;
import sg.com.m1.m1eload.base.BaseFragment;
import sg.com.m1.m1eload.base.MyApp;
import sg.com.m1.m1eload.pro.main.activity.MainActivity;
import sg.com.m1.m1eload.pro.main.dialog.RoamDialog;
import sg.com.m1.m1eload.pro.main.event.FMessage;
import sg.com.m1.m1eload.pro.main.model.ChildrenUserModel;
import sg.com.m1.m1eload.pro.retail.dialog.DateTimePickerActivity;
import sg.com.m1.m1eload.pro.retail.model.TempMoneyModel;
import sg.com.m1.m1eload.pro.transfer.model.JsonModel;
import sg.com.m1.m1eload.pro.transfer.model.TransferResultModel;
import sg.com.m1.m1eload.utils.AppConfig;
import sg.com.m1.m1eload.utils.DateUtils;
import sg.com.m1.m1eload.utils.NetworkUtils;

public class DataTimeFragment extends BaseFragment
{
    private RelativeLayout backgroundLayout;
    private LinearLayout allLayout;
    private TextView moneyText;
    private TextView contentOneText;
    private TextView contentTwoText;
    private TextView contentDescripText;
    private EditText mobileEdit;
    private LinearLayout beginLayout;
    private TextView beginText;
    private TextView errorText;
    private TextView cancelText;
    private TextView submitText;
    private TextView nameText;
    private RoamDialog confirmDialog;
    /**
     * datapackId, promotionDataPackId and priceText are refilled from the selected pack by
     * refreshPackInfo. All three feed the purchase request, and priceText also feeds the confirm
     * dialog and the result.
     */
    private String datapackId = "";
    private String promotionDataPackId;
    private String priceText;
    /**
     * phonetmp is set to the number after a refused or failed purchase and cleared after a
     * success. Submit compares the entered number with it to decide whether accessCode is kept.
     */
    private TempMoneyModel tempMoneyModel = new TempMoneyModel();
    private TransferResultModel transferResult;

    /**
     * Submit sets this flag and resets it within the same click, so it carries nothing from one
     * click to the next.
     */
    private boolean needsAccessCode;

    /**
     * roamDate is written only in onActivityResult. beginDate is the text read back from
     * beginText, so after a pick both hold the same string.
     */
    private String roamDate;
    private String beginDate;
    private String mobileNumber;
    /**
     * accessCode is sent with every purchase request. It is regenerated only when the entered
     * number differs from phonetmp.
     */
    private String accessCode;


    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_datatime;
    }

    @Override
    public void bindViews(View view)
    {
        backgroundLayout = (RelativeLayout) view.findViewById(R.id.datetime_bg);
        allLayout = (LinearLayout) view.findViewById(R.id.datetime_all);
        moneyText = (TextView) view.findViewById(R.id.datatime_money);
        contentOneText = (TextView) view.findViewById(R.id.datatime_content_one);
        contentTwoText = (TextView) view.findViewById(R.id.datatime_content_two);
        contentDescripText = (TextView) view.findViewById(R.id.datatime_content_descrip);
        mobileEdit = (EditText) view.findViewById(R.id.datatime_mobile);
        beginLayout = (LinearLayout) view.findViewById(R.id.datatime_bgin);
        beginText = (TextView) view.findViewById(R.id.datatime_bgin_txt);
        errorText = (TextView) view.findViewById(R.id.datatime_erro);
        cancelText = (TextView) view.findViewById(R.id.datatime_cancel);
        submitText = (TextView) view.findViewById(R.id.datatime_submit);
        nameText = (TextView) view.findViewById(R.id.datatime_impot);

        nameText.setTextColor(context.getResources().getColor(R.color.topupRoam));

        //初始化日期
        initDate();

        beginText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        submitText.setOnClickListener(this);
        allLayout.setOnClickListener(this);

        // While a finger is down on cancel, submit shows bg_btn with black text, and on release it
        // shows bg_login with white text. Returning false leaves the event unconsumed, so cancel's
        // click listener still fires.
        cancelText.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        submitText.setBackgroundResource(R.drawable.bg_btn);
                        submitText.setTextColor(getResources().getColor(R.color.black));
                        break;
                    case MotionEvent.ACTION_UP:
                        submitText.setBackgroundResource(R.drawable.bg_login);
                        submitText.setTextColor(getResources().getColor(R.color.white));
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Status 1 shows the pack warning in the topupRoam colour and ignores info. Status 0 shows the
     * string resource info in red, so info must be a valid string id. Any other status leaves
     * errorText unchanged.
     */
    public void showError(int status, int info)
    {
        if (status == 1)
        {
            errorText.setTextColor(getActivity().getResources().getColor(R.color.topupRoam));
            errorText.setText(R.string.pack_waring);
        } else if (status == 0)
        {
            errorText.setText(info);
            errorText.setTextColor(getActivity().getResources().getColor(R.color.red));
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);

        // Hiding clears the message, the date and the number, so the next showing starts blank.
        // Showing re-enables submit, checks the login, reloads the pack and sets returnChoose to
        // 102.
        if (hidden)
        {
            showError(1, 0);
            beginText.setText("");
            mobileEdit.setText("");
        } else
        {
            setSubmitEnabled(1);
            checkLoginExpired();
            refreshPackInfo();
            MainActivity.returnChoose = 102;
        }
    }

    /**
     * 0 disables submit with the bg_foucs look, and any other value enables it. getResources
     * throws on a fragment that is not attached, so the whole call does nothing unless the
     * fragment is added.
     */
    public void setSubmitEnabled(int state)
    {
        if (isAdded())
        {
            if (state == 0)
            {
                submitText.setEnabled(false);
                submitText.setBackgroundResource(R.drawable.bg_foucs);
                submitText.setTextColor(getResources().getColor(R.color.white_yellow));
            } else
            {
                submitText.setEnabled(true);
                submitText.setBackgroundResource(R.drawable.bg_login);
                submitText.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    public void refreshPackInfo()
    {
        // An exception here, such as a null result_type or selected pack, stops the refresh partway
        // and is ignored. Views already updated keep their new values.
        try
        {
            MainActivity.returnChoose = 102;

            // Tab "0" reads datapackBean and tab "2" reads datePackModel. Any other tab
            // leaves the ids and price from the previous load. A description is shown only if it
            // is longer than 4 characters. Only tab "2" shows the destinations.
            if (MainActivity.result_type.equals("0"))
            {
                // isInPromoDataPack 0 selects the normal background and 1 selects the promo one.
                // Any other value keeps whatever background was set before.
                if (MainActivity.datapackBean.getIsInPromoDataPack() == 0)
                {
                    backgroundLayout.setBackgroundResource(R.drawable.bg_datapack_nomal);
                } else if (MainActivity.datapackBean.getIsInPromoDataPack() == 1)
                {
                    backgroundLayout.setBackgroundResource(R.drawable.bg_datapack_promo);
                }
                // Appending "" turns the numeric ids into their decimal text for the request.
                // priceText is stored without "$", which is added only for display.
                datapackId = MainActivity.datapackBean.getId() + "";
                promotionDataPackId = MainActivity.datapackBean.getPromotionDataPackId() + "";
                priceText = MainActivity.datapackBean.getDatapackPrice();
                moneyText.setText("$" + MainActivity.datapackBean.getDatapackPrice());
                nameText.setText(MainActivity.datapackBean.getDatapackName());
                if (MainActivity.datapackBean.getDataDescription() != null && MainActivity.datapackBean.getDataDescription().length() > 4)
                {
                    contentOneText.setVisibility(View.VISIBLE);
                    contentOneText.setText(MainActivity.datapackBean.getDataDescription());
                } else
                {
                    contentOneText.setVisibility(View.GONE);
                }
                if (MainActivity.datapackBean.getValidityDescription() != null && MainActivity.datapackBean.getValidityDescription().length() > 4)
                {
                    contentTwoText.setVisibility(View.VISIBLE);
                    contentTwoText.setText(MainActivity.datapackBean.getValidityDescription());
                } else
                {
                    contentTwoText.setVisibility(View.GONE);
                }
                // Tab "0" always hides the destinations line.
                contentDescripText.setVisibility(View.GONE);
            } else if (MainActivity.result_type.equals("2"))
            {
                if (MainActivity.datePackModel.getIsInPromoDataPack() == 0)
                {
                    backgroundLayout.setBackgroundResource(R.drawable.bg_datapack_nomal);
                } else if (MainActivity.datePackModel.getIsInPromoDataPack() == 1)
                {
                    backgroundLayout.setBackgroundResource(R.drawable.bg_datapack_promo);
                }
                datapackId = MainActivity.datePackModel.getId() + "";
                promotionDataPackId = MainActivity.datePackModel.getPromotionDataPackId() + "";
                priceText = MainActivity.datePackModel.getDatapackPrice();
                moneyText.setText("$" + MainActivity.datePackModel.getDatapackPrice());
                nameText.setText(MainActivity.datePackModel.getDatapackName());
                if (MainActivity.datePackModel.getDataDescription() != null && MainActivity.datePackModel.getDataDescription().length() > 4)
                {
                    contentOneText.setVisibility(View.VISIBLE);
                    contentOneText.setText(MainActivity.datePackModel.getDataDescription());
                } else
                {
                    contentOneText.setVisibility(View.GONE);
                }
                if (MainActivity.datePackModel.getValidityDescription() != null && MainActivity.datePackModel.getValidityDescription().length() > 4)
                {
                    contentTwoText.setVisibility(View.VISIBLE);
                    contentTwoText.setText(MainActivity.datePackModel.getValidityDescription());
                } else
                {
                    contentTwoText.setVisibility(View.GONE);
                }
                if (MainActivity.datePackModel.getAvailableDestinations() != null && MainActivity.datePackModel.getAvailableDestinations().length() > 4)
                {
                    contentDescripText.setVisibility(View.VISIBLE);
                    contentDescripText.setText(MainActivity.datePackModel.getAvailableDestinations());
                } else
                {
                    contentDescripText.setVisibility(View.GONE);
                }
            }
        } catch (Exception e)
        {
            e.toString();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloading on every resume keeps the shown pack in step with MainActivity's current
        // selection, including when coming back from the date picker.
        refreshPackInfo();
    }

    @Override
    public void onClick(View v)
    {
        // An exception in any case is swallowed, and the screen stays as it was when the exception
        // was thrown.
        try
        {
            switch (v.getId())
            {
                case R.id.datatime_bgin_txt:

                    openDatePicker();
                    break;
                case R.id.datatime_cancel:
                    showError(1, 0);
                    beginText.setText("");
                    mobileEdit.setText("");

                    // Cancel posts a "main" FMessage whose first argument is the tab number, only
                    // for tabs "0", "1" and "2". For any other tab nothing is posted.
                    if (MainActivity.result_type.equals("0"))
                    {
                        EventBus.getDefault().post(new FMessage(0, "main"));
                    } else if (MainActivity.result_type.equals("1"))
                    {
                        EventBus.getDefault().post(new FMessage(1, "main"));
                    } else if (MainActivity.result_type.equals("2"))
                    {
                        EventBus.getDefault().post(new FMessage(2, "main"));
                    }

                    break;
                case R.id.datatime_submit:
                    // The network is checked before the input is read, so while offline nothing is
                    // validated and no dialog opens.
                    if (!NetworkUtils.isNetworkAvailable(getActivity()))
                    {
                        showError(0, R.string.no_intent);
                        break;
                    }

                    mobileNumber = mobileEdit.getText().toString();
                    beginDate = beginText.getText().toString();
                    // The checks run in this order: empty number, empty date, then the pattern. So
                    // an empty number reports invalid_number before the date is checked, and a
                    // number that fails MyApp.mobilePattern reports the same message.
                    if (TextUtils.isEmpty(mobileNumber))
                    {
                        showError(0, R.string.invalid_number);
                    } else if (TextUtils.isEmpty(beginDate))
                    {
                        showError(0, R.string.invalid_begin_date);
                    } else if (!mobileNumber.matches(MyApp.mobilePattern))
                    {
                        showError(0, R.string.invalid_number);
                    } else
                    {
                        showError(1, 0);
                        // Example: a refusal for number A stores A in phonetmp. Resubmitting A
                        // keeps the old accessCode, while submitting B generates a new one. After
                        // a success phonetmp is empty, and an empty number never passes
                        // validation, so every number then gets a new code.
                        if (tempMoneyModel.getPhonetmp().equals(mobileNumber))
                        {
                            needsAccessCode = false;
                        } else
                        {
                            needsAccessCode = true;
                        }

                        if (needsAccessCode)
                        {
                            needsAccessCode = false;
                            accessCode = DateUtils.generateUniqueId();
                        }
                        // Submit stays disabled while the confirm dialog is open. roam_close, the
                        // purchase response and onFailure enable it again.
                        setSubmitEnabled(0);
                        confirmDialog = new RoamDialog(context, this);
                        // With cancelable false, Back and outside taps do not dismiss the dialog.
                        // The roam_aress and roam_close cases below close it, and so does a
                        // refused response.
                        confirmDialog.setCancelable(false);
                        confirmDialog.roamOneText.setText(mobileNumber);
                        confirmDialog.roamTwoText.setText("$" + priceText);
                        confirmDialog.roamThreeText.setText(beginDate);
                        confirmDialog.show();
                    }
                    break;
                case R.id.datetime_all:

                    // A tap on the outer layout hides the soft keyboard, and any exception from
                    // that is ignored.
                    try
                    {
                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                    } catch (Exception e)
                    {
                        e.toString();
                    }
                    break;
                // Confirming closes the dialog, shows loading and sends the purchase. Loading is
                // dismissed in onSuccess case 1 or in onFailure.
                case R.id.roam_aress:
                    confirmDialog.dismiss();
                    showLoading();
                    requestApi(1);
                    break;
                case R.id.roam_close:
                    // Closing only re-enables submit and sends nothing; accessCode and phonetmp
                    // keep their current values.
                    setSubmitEnabled(1);
                    confirmDialog.dismiss();
                    break;
            }
        } catch (Exception e)
        {
            e.toString();
        }
    }

    // 1: data pack purchase, 2: re-login, 3: user info, 4: sub-account info
    public void requestApi(int requestCode)
    {
        try
        {
            RequestParams params = null;
            switch (requestCode)
            {
                case 1:
                    params = new RequestParams();
                    params.addParam("accessCode", accessCode);
                    params.addParam("datapackId", datapackId);
                    params.addParam("mobileNum", mobileNumber);
                    params.addParam("roamEffectDate", formatRoamDate());
                    params.addParam("promotionDataPackId", "" + promotionDataPackId);
                    // channel is always "1". The effect date is roamDate in the form built by
                    // formatRoamDate.
                    params.addParam("channel", "1");
                    apiClient.postWithParams(1, new AppConfig().datapackChargeUrl, params);
                    break;
                case 2:
                    // Case 2 shows loading itself because the -101 path in onSuccess reaches it
                    // after loading has already been dismissed.
                    showLoading();
                    apiClient.login(2, getStringPrefOrEmpty("mobile"), getStringPrefOrEmpty("_user_pwd"), "");
                    break;
                case 3:
                    // 获取当前用户信息
                    apiClient.getSecure(3, new AppConfig().userUrl);
                    break;
                case 4:
                    //查询子帐号
                    apiClient.getSecure(4, new AppConfig().subAccountInfoUrl);
                    break;
            }
        } catch (Exception e)
        {
            e.toString();
        }
    }

    /**
     * The parts of roamDate are reversed around dots and " 0:0:0" is appended. roamDate is set by
     * the time a purchase is sent, because submit needs beginText non-empty and beginText is
     * filled only from roamDate. A date with fewer than three parts throws, and requestApi
     * swallows that, so no request goes out.
     */
    public String formatRoamDate()
    {
        //dd/mm/yyyy->yyyy.mm.dd
        String[] date = roamDate.split("/");
        StringBuilder builder = new StringBuilder();
        builder.append(date[2]).append(".").append(date[1]).append(".").append(date[0]).append(" 0:0:0");
        return builder.toString();
    }

    @Override
    public void onSuccess(int requestCode, String result)
    {
        JsonModel response = null;
        switch (requestCode)
        {
            case 1:
                try
                {
                    // Loading and submit are reset before the body is inspected, so every branch
                    // below starts from an enabled form, refusals and session handling included.
                    dismissLoading();
                    setSubmitEnabled(1);
                    // An empty body is treated as a success, handled the same way as meta code 0.
                    if ("".equals(result))
                    {
                        // Clearing phonetmp makes the next submit generate a new accessCode
                        // whatever number is entered.
                        tempMoneyModel.setPhonetmp("");
                        transferResult = new TransferResultModel();
                        transferResult.setStatus("200");
                        transferResult.setRetPhone(mobileNumber);
                        transferResult.setRetMoeny(priceText);
                        transferResult.setDate(roamDate);
                        transferResult.setType(4);

                        MainActivity.successResult = "Successfully purchased roaming pack $" + priceText + " for " + mobileNumber;
                    } else
                    {
                        response = gson.fromJson(result, JsonModel.class);
                        // -99 and other refusals are rejected purchases. phonetmp keeps the number
                        // so a retry reuses the access code, and break skips the result event.
                        if (response.getMeta().getCode() != 0 && response.getMeta().getCode() != -100 && response.getMeta().getCode() != -101)
                        {
                            setSubmitEnabled(1);
                            confirmDialog.dismiss();
                            tempMoneyModel.setPhonetmp(mobileNumber);
                            errorText.setText(response.getMeta().getMessage());
                            errorText.setTextColor(getActivity().getResources().getColor(R.color.red));
                            break;
                        } else if (response.getMeta().getCode() == -100)
                        {
                            // -100 goes straight to the login page with no retry.
                            gotoLoginPage();
                            break;
                        } else if (response.getMeta().getCode() == -101)
                        {
                            // On -101 with remeber_pwd set, the code logs in again with the stored
                            // mobile and password. Requests 2, 3 and, when needed, 4 then chain
                            // back to request 1 with the unchanged fields. Without remeber_pwd it
                            // opens login with an expiry message.
                            if (getBooleanPref("remeber_pwd"))
                            {
                                requestApi(2);
                                break;
                            } else
                            {
                                gotoLoginPageWithResult("Your session has expired");
                                break;
                            }
                        } else if (response.getMeta().getCode() == 0)
                        {
                            tempMoneyModel.setPhonetmp("");
                            transferResult = new TransferResultModel();
                            transferResult.setStatus("200");
                            transferResult.setRetPhone(mobileNumber);
                            transferResult.setRetMoeny(priceText);
                            transferResult.setDate(roamDate);
                            transferResult.setType(4);

                            MainActivity.successResult = "Successfully purchased roaming pack $" + priceText + " for " + mobileNumber;
                        }
                    }

                    // This runs only after a success, meaning an empty body or code 0, because the
                    // refusal and session branches break out of the switch before it. It posts a
                    // "result" FMessage carrying transferResult for tabs "0", "1" and "2".
                    if (MainActivity.result_type.equals("0"))
                    {
                        EventBus.getDefault().post(new FMessage(0, "result", transferResult));
                    } else if (MainActivity.result_type.equals("1"))
                    {
                        EventBus.getDefault().post(new FMessage(1, "result", transferResult));
                    } else if (MainActivity.result_type.equals("2"))
                    {
                        EventBus.getDefault().post(new FMessage(2, "result", transferResult));
                    }

                } catch (Exception e)
                {
                    e.toString();
                }
                break;
            case 2:
                try
                {
                    // Only status 0 goes on to the user info request; any other status ends the
                    // chain here.
                    int loginStatus = parseLoginResponse(result);
                    if (loginStatus == 0)
                    {
                        // 再请求个人信息
                        requestApi(3);
                    }
                } catch (Exception e)
                {
                    e.toString();
                }
                break;
            case 3:
                try
                {
                    // 0 retries the purchase; 1 first loads the sub-account (4), which retries it.
                    int userType = parseUserResponse(result);
                    if (userType == 0)
                    {
                        requestApi(1);
                    } else if (userType == 1)
                    {
                        // 请求子帐号信息
                        requestApi(4);
                    }

                } catch (Exception e)
                {
                    e.toString();
                }
                break;
            case 4:
                try
                {
                    // A null meta counts as success here: the email is saved under "user_emial"
                    // and the purchase is retried. A non-null meta ends the chain and dismisses
                    // loading.
                    ChildrenUserModel model = gson.fromJson(result, ChildrenUserModel.class);
                    if (model.getMeta() == null)
                    {
                        saveString("user_emial", model.getEmailAddress());
                        requestApi(1);
                    } else
                    {
                        dismissLoading();
                    }
                } catch (Exception e)
                {
                    e.toString();
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, Object error, String errMsg)
    {
        // Every failure clears loading and re-enables submit. For the purchase, phonetmp keeps the
        // number so a retry reuses accessCode, as after a refusal. Other requests show the system
        // error.
        super.onFailure(requestCode, error, errMsg);
        dismissLoading();
        setSubmitEnabled(1);
        if (requestCode == 1)
        {
            tempMoneyModel.setPhonetmp(mobileNumber);
            showError(0, R.string.time_out_erro);
        } else
        {
            showError(0, R.string.erro_system);
        }
    }

    public void openDatePicker()
    {
        // The current text goes to the picker as "date" along with the stored year, month and day.
        // Request code 1 must match the case in onActivityResult.
        beginDate = beginText.getText().toString();
        Intent intent = new Intent(this.getContext(), DateTimePickerActivity.class);
        intent.putExtras(buildDateBundle(beginDate, year, month, day));
        startActivityForResult(intent, 1);
    }

    /**
     * These fields hold the picker's starting date: today from initDate, then the last returned
     * values from readDateBundle. initDate stores Calendar.MONTH, which is zero-based, so January
     * is 0.
     */
    private int year;
    private int month;
    private int day;

    private void initDate()
    {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The keys are "date", "year", "month" and "day". readDateBundle reads the same keys back, so
     * the picker's result must use them.
     */
    private Bundle buildDateBundle(String starttime, int pyear, int pmonth, int pday)
    {
        Bundle bundle = new Bundle();
        bundle.putString("date", starttime);
        bundle.putInt("year", pyear);
        bundle.putInt("month", pmonth);
        bundle.putInt("day", pday);
        return bundle;
    }

    /**
     * This overwrites year, month and day, so the next launch opens at the returned date. A
     * missing int key reads as 0.
     */
    private String readDateBundle(Bundle bundle)
    {
        String starttime = bundle.getString("date");
        year = bundle.getInt("year");
        month = bundle.getInt("month");
        day = bundle.getInt("day");
        return starttime;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 1 changes anything. A cancelled picker leaves roamDate and
        // beginText as they were.
        if (resultCode == Activity.RESULT_OK)
        {
            Bundle bundle;
            switch (requestCode)
            {
                case 1:
                    bundle = data.getExtras();
                    this.roamDate = readDateBundle(bundle);
                    this.beginText.setText(roamDate);
                    break;
            }
        }
    }
}
