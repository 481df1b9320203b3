/*
 * Shows the outcome held in MainActivity.resultModel after refreshing the balance, so the success
 * text can quote the new balance. The first onResume sends the balance request once, guarded by
 * loadCount, and each later reshow through onHiddenChanged sends it again. A good balance reply
 * saves the amount, posts the moeny FMessage and calls showResult. Both buttons then restart
 * MainActivity with a flag chosen by MainActivity.result_type and finish the current activity.
 */
package sg.com.m1.m1eload.pro.retail.activity.home;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import sg.com.m1.m1eload.R;
import sg.com.m1.m1eload.base.BaseFragment;
import sg.com.m1.m1eload.pro.main.activity.MainActivity;
import sg.com.m1.m1eload.pro.main.event.FMessage;
import sg.com.m1.m1eload.pro.transfer.model.JsonModel;
import sg.com.m1.m1eload.pro.transfer.model.TotalMoneyModel;
import sg.com.m1.m1eload.pro.transfer.model.TransferResultModel;
import sg.com.m1.m1eload.utils.ApiClient;
import sg.com.m1.m1eload.utils.AppConfig;
import sg.com.m1.m1eload.utils.DateUtils;

/**
 * 结果
 */
public class ResultFragment extends BaseFragment {
    private LinearLayout successLayout;
    private ImageView okIcon;
    private TextView contentText;
    private TextView doneButton;
    private RelativeLayout failLayout;
    private TextView failContent, failButton;
    private ApiClient requestClient;
    private Intent intent;
    TransferResultModel result;
    /**
     * Stays 0 until the first onResume. After that, onResume no longer loads and reshows take
     * over.
     */
    public int loadCount = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_result;
    }

    @Override
    public void bindViews(View view) {
        requestClient = new ApiClient(getActivity(), this);
        successLayout = (LinearLayout) view.findViewById(R.id.result_success);
        okIcon = (ImageView) view.findViewById(R.id.result_ok);
        contentText = (TextView) view.findViewById(R.id.result_content);
        doneButton = (TextView) view.findViewById(R.id.result_btn);
        failLayout = (RelativeLayout) view.findViewById(R.id.result_fail);
        failContent = (TextView) view.findViewById(R.id.result_fail_content);
        failButton = (TextView) view.findViewById(R.id.result_fail_btn);
        doneButton.setOnClickListener(this);
        failButton.setOnClickListener(this);
        // returnChoose is set again on every reshow in onHiddenChanged.
        MainActivity.returnChoose = 103;
    }


    @Override
    public void onResume() {
        super.onResume();
        checkLoginExpired();
        if (loadCount == 0) {
            loadCount++;
            showLoading();
            requestData(1);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            MainActivity.returnChoose = 103;
            // Before the first onResume, that call will do the loading, so this returns to avoid a
            // second request.
            if (loadCount == 0) return;
            showLoading();
            requestData(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.result_btn:
            case R.id.result_fail_btn:
                // Type "0" opens MainActivity without a flag, while "1" and "2" pass that value as
                // the flag. Any other value makes the tap do nothing.
                if (MainActivity.result_type.equals("0")) {
                    intent = new Intent(getContext(), MainActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                } else if (MainActivity.result_type.equals("1")) {
                    intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra("flag", 1);
                    startActivity(intent);
                    getActivity().finish();
                } else if (MainActivity.result_type.equals("2")) {
                    intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra("flag", 2);
                    startActivity(intent);
                    getActivity().finish();

                }
                break;
        }

    }

    /**
     * Only id 1, the balance request, is handled; other ids send nothing.
     */
    public void requestData(int requestType) {
        switch (requestType) {
            case 1:
                requestClient.getAuthorized(1, new AppConfig().totalMoneyUrl);
                break;
        }
    }

    @Override
    public void onSuccess(int requestId, String result) {
        switch (requestId) {
            case 1:
                dismissLoading();
                // The spinner is dismissed first in every case. An empty reply, or one with a
                // status envelope, shows nothing new; only -100 leads anywhere, to the login page.
                if (result == null || "".equals(result) || result.contains("code")) {
                    if (result != null && result.contains("code")) {
                        JsonModel model = gson.fromJson(result, JsonModel.class);
                        if (model.getMeta().getCode() == -100) {
                            gotoLoginPage();
                        }
                    }
                } else {
                    TotalMoneyModel moneyModel = gson.fromJson(result, TotalMoneyModel.class);
                    // The balance is saved before showResult runs because the success text reads
                    // it back through getTotalBalance.
                    saveString("_total_acount", moneyModel.getMoney() + "");
                    EventBus.getDefault().post(new FMessage(0, "moeny"));
                    showResult();
                }
                break;
        }
    }


    public void showResult() {
        try {
            // The view is reused, so each showing reads the latest result.
            result = MainActivity.resultModel;
            // Status "200" shows success and "404" shows failure; any other status leaves both
            // layouts as they were. Type 4 adds the begin date, while type 3 and all other types
            // share the same text. A missing result or an unparsable balance throws into the
            // catch, and nothing is shown.
            if (("200").equals(result.getStatus())) {

                successLayout.setVisibility(View.VISIBLE);
                failLayout.setVisibility(View.GONE);
                if (result.getType() == 4) {
                    contentText.setText(MainActivity.successResult + "\n" + "Begin date: " + result.getDate() + "\n" + "Current Balance: $" + DateUtils.formatAmount(Double.parseDouble(getTotalBalance())));
                } else if ((result.getType() == 3)) {
                    contentText.setText(MainActivity.successResult + "\n" + "Current Balance: $" + DateUtils.formatAmount(Double.parseDouble(getTotalBalance())));
                } else {
                    contentText.setText(MainActivity.successResult + "\n" + "Current Balance: $" + DateUtils.formatAmount(Double.parseDouble(getTotalBalance())));
                }
            } else if (("404").equals(result.getStatus())) {
                successLayout.setVisibility(View.GONE);
                failLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.toString();
        }
    }
}
