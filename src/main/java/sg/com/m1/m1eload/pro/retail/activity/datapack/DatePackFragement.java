/*
 * Shows data packs, grouped as day, month and roaming packs, in a two-column grid, and turns a
 * tapped pack into a purchase event. On creation it fetches the three groups one after another
 * through request ids 1, 2 and 3, and each reply starts the next. Only after the third reply does
 * it show the day packs and attach the type listeners. A session-expired reply can log in again
 * through ids 4, 5 and 6 before the chain restarts at 1. selectedType, set by the radio group,
 * decides which list is shown and which message and tag a purchase carries.
 */
package sg.com.m1.m1eload.pro.retail.activity.datapack;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import sg.com.m1.m1eload.R;
import sg.com.m1.m1eload.base.BaseFragment;
import sg.com.m1.m1eload.request.RequestParams;
import sg.com.m1.m1eload.pro.main.activity.LoginActivity;
import sg.com.m1.m1eload.pro.main.event.FMessage;
import sg.com.m1.m1eload.pro.main.model.ChildrenUserModel;
import sg.com.m1.m1eload.pro.retail.datapack.DatePackAdapter;
import sg.com.m1.m1eload.pro.retail.model.DatePackModel;
import sg.com.m1.m1eload.pro.transfer.model.JsonModel;
import sg.com.m1.m1eload.utils.AppConfig;
import sg.com.m1.m1eload.utils.ApiClient;

/**
 * 数据套餐
 */
public class DatePackFragement extends BaseFragment implements DatePackAdapter.DatePackClickListener {
    private LinearLayout packsRadioLayout;
    private RadioGroup dataPackGroup;
    private RadioButton dayRadio, monthRadio, roamRadio;
    private TextView errorText;
    private RecyclerView dataPackRecycler;
    private DatePackAdapter adapter;
    private ApiClient requestClient;
    private RequestParams requestParams;
    /**
     * Each list holds one pack type as parsed from its reply. The lists start empty and are
     * replaced, not appended to, when a reply arrives.
     */
    private List<DatePackModel> dayPacks = new ArrayList<>();
    private List<DatePackModel> monthPacks = new ArrayList<>();
    private List<DatePackModel> roamPacks = new ArrayList<>();
    //当前套餐类型
    private int selectedType = 1;

    @Override
    public int getLayoutId() {
        return R.layout.fragement_date_pack;
    }

    @Override
    public void bindViews(View view) {
        // The fragment is handed to the client as its callback, so replies come back to onSuccess
        // and onFailure keyed by the id given in loadData.
        requestClient = new ApiClient(getActivity(), this);
        packsRadioLayout = (LinearLayout) view.findViewById(R.id.packs_radio);
        dataPackGroup = (RadioGroup) view.findViewById(R.id.datapack_group);
        dayRadio = (RadioButton) view.findViewById(R.id.pack_radio_day);
        monthRadio = (RadioButton) view.findViewById(R.id.pack_radio_mouth);
        roamRadio = (RadioButton) view.findViewById(R.id.pack_radio_roam);
        errorText = (TextView) view.findViewById(R.id.datapack_erro);
        dataPackRecycler = (RecyclerView) view.findViewById(R.id.datapack_recy);
        dataPackRecycler.setLayoutManager(new GridLayoutManager(getContext(), 2));

        // Loading stays on until the third list arrives, reply 1 has no list, reply 6 carries
        // meta, or a failure comes in.
        showLoading();
        loadData(1);

    }

    /**
     * Builds a fresh adapter for the given list each time and routes item taps back to
     * onItemClick. An empty list gives an empty grid.
     */
    public void showPacks(List<DatePackModel> packs) {
        adapter = new DatePackAdapter(getContext(), packs);
        adapter.setListener(this);
        dataPackRecycler.setAdapter(adapter);
    }

    /**
     * Maps the checked radio id to selectedType 1, 2 or 3 and shows the matching list, hiding any
     * earlier error. An id outside the three leaves both the type and the grid as they were.
     */
    public void selectPackType(int checkedId) {
        switch (checkedId) {
            case R.id.pack_radio_day:
                selectedType = 1;
                errorText.setVisibility(View.GONE);
                showPacks(dayPacks);
                break;
            case R.id.pack_radio_mouth:
                selectedType = 2;
                errorText.setVisibility(View.GONE);
                showPacks(monthPacks);
                break;
            case R.id.pack_radio_roam:
                selectedType = 3;
                errorText.setVisibility(View.GONE);
                showPacks(roamPacks);
                break;
        }
    }

    @Override
    public void onItemClick(View view, DatePackModel model) {
        // Both messages are built before the type is checked, and only one is posted. Each ends
        // with "for " and is posted as built.
        String dataPackMessage = "Successfully purchased data pack " + model.getDatapackName() + " $" + model.getDatapackPrice() + " for ";//转账版本
        String roamingPackMessage = "Successfully purchased roaming pack " + model.getDatapackName() + " $" + model.getDatapackPrice() + " for ";//datatime版本
        // Day and month packs post the data-pack message tagged transversion, and roaming packs
        // post the roaming message tagged datatime. Price and stored balance are compared as
        // doubles: a price of 10 against a balance of 8.5 shows Insufficient balance, while a
        // price equal to the balance is posted. Both strings must parse as numbers, or parseDouble
        // throws.
        switch (selectedType) {
            case 1:
            case 2:
                if (Double.parseDouble(model.getDatapackPrice()) > Double.parseDouble(getTotalBalance())) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("Insufficient balance");
                } else {
                    EventBus.getDefault().post(new FMessage(2, 2, "transversion", model, dataPackMessage));
                }
                break;
            case 3:
                if (Double.parseDouble(model.getDatapackPrice()) > Double.parseDouble(getTotalBalance())) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("Insufficient balance");
                } else {
                    EventBus.getDefault().post(new FMessage(2, 2, "datatime", model, roamingPackMessage));
                }
                break;
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            checkLoginExpired();
            errorText.setVisibility(View.GONE);
        }
    }

    /**
     * 请求数据
     */
    private void loadData(int requestType) {
        switch (requestType) {
            case 1:
                requestParams = new RequestParams();
                requestParams.put("datapackType", "1");
                requestParams.put("channel", "1");
                requestClient.getWithFormParams(1, new AppConfig().dataPackByTypeUrl, requestParams);
                break;
            case 2:
                requestParams = new RequestParams();
                requestParams.put("datapackType", "2");
                requestParams.put("channel", "1");
                requestClient.getWithFormParams(2, new AppConfig().dataPackByTypeUrl, requestParams);
                break;
            case 3:
                requestParams = new RequestParams();
                requestParams.put("datapackType", "3");
                requestParams.put("channel", "1");
                requestClient.getWithFormParams(3, new AppConfig().dataPackByTypeUrl, requestParams);
                break;
            case 4:
                apiClient.login(4, getStringPrefOrEmpty("mobile"), getStringPrefOrEmpty("_user_pwd"), "");
                break;
            case 5:
                apiClient.getSecure(5, new AppConfig().userUrl);
                break;
            case 6:
                apiClient.getSecure(6, new AppConfig().subAccountInfoUrl);
                break;
        }
    }

    @Override
    public void onSuccess(int requestId, String result) {
        try {
            // Only replies containing code are read as a status envelope. A code of -100 sends the
            // user to log in. A code of -101 logs in again silently when the remember-password
            // flag is set, returning so the expired reply is not parsed. For -100, and for -101
            // without the flag, control still goes on to the switch below.
            if (result.contains("code")) {
                JsonModel model = gson.fromJson(result, JsonModel.class);
                if (model.getMeta().getCode() == -100) {
                    gotoLoginPage();
                } else if (model.getMeta().getCode() == -101) {
                    if (getBooleanPref("remeber_pwd")) {
                        loadData(4);
                        return;
                    }
                    gotoLoginPageWithResult("Your session has expired");
                }
            }
            switch (requestId) {
                case 1:
                    // Only the day reply is checked for a list. Without one, the chain stops here
                    // with loading dismissed and no grid.
                    if (result.contains("[")) {
                        dayPacks = gson.fromJson(result, new TypeToken<List<DatePackModel>>() {
                        }.getType());
                        loadData(2);
                    } else {
                        dismissLoading();
                    }
                    break;
                case 2:
                    // Month and roaming replies are parsed without a check, so a non-list reply
                    // throws and reaches onFailure through the catch below.
                    monthPacks = gson.fromJson(result, new TypeToken<List<DatePackModel>>() {
                    }.getType());
                    loadData(3);
                    break;
                case 3:
                    roamPacks = gson.fromJson(result, new TypeToken<List<DatePackModel>>() {
                    }.getType());
                    // The day list is shown first, matching the default selectedType of 1. The
                    // type listeners are attached only now, so switching type before all three
                    // lists have arrived changes nothing.
                    showPacks(dayPacks);
                    dismissLoading();
                    dayRadio.setOnClickListener(this);
                    monthRadio.setOnClickListener(this);
                    roamRadio.setOnClickListener(this);
                    //操作listener
                    dataPackGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            selectPackType(checkedId);
                        }
                    });
                    break;
                case 4:
                    // After a successful re-login the user is fetched. A non-zero parse result
                    // stops the chain.
                    if (parseLoginResponse(result) == 0)
                        loadData(5);
                    break;
                case 5:
                    // User code 0 restarts the pack chain directly, and code 1 loads the
                    // sub-account first. Other codes stop here.
                    int code = parseUserResponse(result);
                    if (code == 0) {
                        loadData(1);
                    } else if (code == 1) {
                        loadData(6);
                    }
                    break;

                case 6:
                    ChildrenUserModel model = gson.fromJson(result, ChildrenUserModel.class);
                    // A reply without meta is taken as the sub-account record: its email is saved
                    // and the packs are reloaded. A reply with meta ends loading.
                    if (model.getMeta() == null) {
                        saveString("user_emial", model.getEmailAddress());
                        loadData(1);
                    } else {
                        dismissLoading();
                    }
                    break;
            }
        } catch (Exception e) {
            e.toString();
            // An unreadable reply, such as an error object where a list is expected, is a failure.
            onFailure(requestId, e, context.getString(R.string.erro_system));
        }
    }


    @Override
    public void onFailure(int requestId, Object message, String showMsg) {
        super.onFailure(requestId, message, showMsg);
        dismissLoading();
        // A timeout clears the saved login and opens LoginActivity. The error text is shown in
        // every case, using the message from the caller.
        if (message.toString().contains("SocketTimeoutException")) {
            clearLoginState();
            startActivity(new Intent(getContext(), LoginActivity.class));
        }
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(showMsg);

    }

}
