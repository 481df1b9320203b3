/*
 * Loads the list of top-up denominations when the views are bound and shows them in a one-column
 * grid through MainAdapter. Tapping a denomination checks its price against the balance and posts
 * a "transversion" event. The padded "other" entry and the adapter's other-amount callback instead
 * hand the list to MainActivity and post "OtherMoney". A session-expired reply with a remembered
 * password runs login (2), user info (3) and sometimes sub-account info (4), and then reloads the
 * list with step 1.
 */
package sg.com.m1.m1eload.pro.retail.activity.topup;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import sg.com.m1.m1eload.R;
import sg.com.m1.m1eload.base.BaseFragment;
import sg.com.m1.m1eload.pro.main.activity.LoginActivity;
import sg.com.m1.m1eload.pro.main.activity.MainActivity;
import sg.com.m1.m1eload.pro.main.event.FMessage;
import sg.com.m1.m1eload.pro.retail.model.TopUpModel;
import sg.com.m1.m1eload.pro.retail.topup.MainAdapter;
import sg.com.m1.m1eload.pro.retail.topup.TopUpAdapter;
import sg.com.m1.m1eload.pro.transfer.model.JsonModel;
import sg.com.m1.m1eload.utils.ApiClient;
import sg.com.m1.m1eload.utils.AppConfig;
import sg.com.m1.m1eload.utils.NetworkUtils;

public class TopUpFragment extends BaseFragment implements TopUpAdapter.ItemClickListener, MainAdapter.OtherAmountListener {

    private RecyclerView recyclerView;
    private MainAdapter topUpAdapter;
    private TextView errorText;
    /**
     * Built in bindViews with this fragment as its callback and used only for step 1; steps 2–4
     * use the inherited apiClient.
     */
    private ApiClient httpClient;
    /**
     * Replaced by each parsed list. The same list object is assigned to MainActivity.topUpList
     * before the other-amount form opens.
     */
    private List<TopUpModel> topUpList = new ArrayList<>();
    /**
     * Tells MainAdapter whether the last entry is the padded "other" entry.
     */
    private boolean otherOptionAdded = false;
    private int requestStep;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_top_up;
    }

    @Override
    public void bindViews(View rootView) {
        httpClient = new ApiClient(getActivity(), this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.top_up_recy);
        errorText = (TextView) rootView.findViewById(R.id.home_erro);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));

        // With no connection, no request is sent, and an adapter over the current list, empty at
        // first, is shown with the error.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            showNetworkError();
        } else {
            showLoading();
            sendRequest(1);
        }
    }

    public void showNetworkError() {
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(R.string.no_intent);
        otherOptionAdded = false;
        topUpAdapter = new MainAdapter(getContext(), topUpList, this, otherOptionAdded);
        topUpAdapter.setOtherAmountListener(this);
        recyclerView.setAdapter(topUpAdapter);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onOtherAmountClick(View view) {
        // The shared list is set before the event is posted, so the receiver of "OtherMoney" can
        // read it.
        MainActivity.topUpList = topUpList;
        EventBus.getDefault().post(new FMessage(1, "OtherMoney"));
    }

    @Override
    public void onItemClick(View view, TopUpModel top) {
        String msg = "Successfully top up $" + top.getDenoPrice() + " for ";

        // An id of -99 marks the padded entry that onSuccess adds to an odd-length list.
        if (top.getId() == -99) {
            MainActivity.topUpList = topUpList;
            EventBus.getDefault().post(new FMessage(1, "OtherMoney"));
        } else if (Double.parseDouble(top.getDenoPrice()) > Double.parseDouble(getTotalBalance())) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("Insufficient balance");
        } else {
            EventBus.getDefault().post(new FMessage(1, 1, "transversion", top, msg));
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // With no connection, only the message text is set; its visibility stays as it was.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            errorText.setText(R.string.no_intent);
            return;
        }
        if (!hidden) {
            checkLoginExpired();
            errorText.setVisibility(View.GONE);
        }
    }

    private void sendRequest(int step) {
        requestStep = step;

        switch (step) {
            case 1:
                httpClient.getAuthorized(1, new AppConfig().allDenoUrl);
                break;
            case 2:
                showLoading();
                apiClient.login(2, getStringPrefOrEmpty("mobile"), getStringPrefOrEmpty("_user_pwd"), "");
                break;
            case 3:
                apiClient.getSecure(3, new AppConfig().userUrl);
                break;
            case 4:
                apiClient.getSecure(4, new AppConfig().subAccountInfoUrl);
                break;
        }
    }

    @Override
    public void onSuccess(int id, String result) {
        try {

            switch (id) {
                case 1:
                    dismissLoading();
                    // Checking with "".equals first keeps a null reply from throwing, and the null
                    // case then matches too.
                    if ("".equals(result) || result == null) {
                        otherOptionAdded = false;
                    } else if (result.contains("code")) {
                        JsonModel response = gson.fromJson(result, JsonModel.class);
                        if (response.getMeta().getCode() == -100)
                            gotoLoginPage();
                        else if (response.getMeta().getCode() == -101) {
                            if (getBooleanPref("remeber_pwd")) {
                                sendRequest(2);
                            } else {
                                gotoLoginPageWithResult("Your session has expired");
                            }
                        }
                    } else if (result.contains("[")) {
                        // The anonymous TypeToken subclass keeps the generic list type so Gson can
                        // build TopUpModel items.
                        Type type = new TypeToken<List<TopUpModel>>() {

                        }.getType();
                        topUpList = gson.fromJson(result, type);

                        // Pad an odd list with an "other amount" entry so the grid stays even
                        if (topUpList.size() % 2 != 0) {
                            otherOptionAdded = true;
                            TopUpModel top = new TopUpModel();
                            top.setDenoName("other");
                            top.setId(-99);
                            topUpList.add(top);
                        } else {
                            otherOptionAdded = false;
                        }
                    }

                    // The adapter is rebuilt after every step 1 reply, including empty and error
                    // replies.
                    topUpAdapter = new MainAdapter(getContext(), topUpList, this, otherOptionAdded);
                    topUpAdapter.setOtherAmountListener(this);
                    recyclerView.setAdapter(topUpAdapter);
                    break;

                case 2:
                    if (parseLoginResponse(result) == 0)
                        sendRequest(3);
                    break;

                case 3:
                    int userType = parseUserResponse(result);
                    // User type 0 reloads the list at once, type 1 first loads the sub-account,
                    // and other values stop.
                    if (userType == 0)
                        sendRequest(1);
                    else if (userType == 1)
                        sendRequest(4);
                    break;

                case 4:
                    if (parseChildUserResponse(result) == 0)
                        sendRequest(1);
                    break;
            }
        } catch (Exception e) {
            e.toString();
            // An unreadable reply is handled as a failed request.
            onFailure(id, e, "");
        }
    }

    @Override
    public void onFailure(int id, Object error, String content) {
        super.onFailure(id, error, content);
        dismissLoading();
        // A timeout clears the login state and opens the login screen. The system error is shown
        // in every case.
        if (error.toString().contains("SocketTimeoutException")) {
            clearLoginState();
            startActivity(new Intent(getContext(), LoginActivity.class));
        }
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(R.string.erro_system);
    }
}
