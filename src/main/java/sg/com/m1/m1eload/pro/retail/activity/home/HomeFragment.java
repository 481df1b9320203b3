/*
 * Builds the home top-up page of denominations, data packs and special denominations, and turns a
 * tapped item into a purchase event when the stored balance covers its price. Online, the page is
 * filled by a chain that an OtherEvent "yes" starts: balance (2), then denominations and packs
 * (3). These are sorted on a worker thread in processPacks, whose handler message then requests
 * the special denominations (4) and finally the login-day setting (5). Offline, the last cached
 * replies are read from preferences and shown once sorting ends. homeModel, specialDenos and
 * adapter are shared by these paths and replaced by each new reply.
 */
package sg.com.m1.m1eload.pro.retail.activity.home;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import sg.com.m1.m1eload.R;
import sg.com.m1.m1eload.base.BaseFragment;
import sg.com.m1.m1eload.base.MyApp;
import sg.com.m1.m1eload.request.RequestParams;
import sg.com.m1.m1eload.pro.main.activity.LoginActivity;
import sg.com.m1.m1eload.pro.main.event.FMessage;
import sg.com.m1.m1eload.pro.main.event.OtherEvent;
import sg.com.m1.m1eload.pro.retail.home.HomeAdapter;
import sg.com.m1.m1eload.pro.retail.home.DatapackAdapter;
import sg.com.m1.m1eload.pro.retail.home.DenoAdapter;
import sg.com.m1.m1eload.pro.retail.home.SpecialAdapter;
import sg.com.m1.m1eload.pro.retail.model.HomeModel;
import sg.com.m1.m1eload.pro.retail.model.SpecialModel;
import sg.com.m1.m1eload.pro.transfer.model.LoginDayModel;
import sg.com.m1.m1eload.pro.transfer.model.TotalMoneyModel;
import sg.com.m1.m1eload.pro.transfer.model.UserInfoModel;
import sg.com.m1.m1eload.utils.ApiClient;
import sg.com.m1.m1eload.utils.AppConfig;
import sg.com.m1.m1eload.utils.NetworkUtils;
import sg.com.m1.m1eload.utils.ResponseCallback;

/**
 * 首页充值
 */
public class HomeFragment extends BaseFragment implements DatapackAdapter.DatapackClickListener, DenoAdapter.DenoClickListener, SpecialAdapter.SpecialClickListener, ResponseCallback {
    private RecyclerView topUpRecycler;
    private TextView errorText;

    private ApiClient requestClient;
    private RequestParams requestParams;

    private HomeAdapter adapter;
    public final int pageType = 1;
    private boolean resumePending;
    /**
     * Set by requestStep to the id of the latest step it was asked for.
     */
    private int lastRequestType;
    /**
     * Refreshed from the saved balance after each successful balance reply.
     */
    private double balance;
    //适配数据
    private HomeModel homeModel;
    /**
     * Replaced by empty lists on every processPacks call before the worker fills them.
     */
    private List<HomeModel.DatapackInfoInfoVOBean> allPacks, type1Packs, type2Packs, type3Packs;
    /**
     * Starts empty so the adapter can be built before any special reply or cache exists.
     */
    private List<SpecialModel> specialDenos = new ArrayList<>();
    /**
     * Runs on the thread that created the fragment. Message 1 comes from processPacks once sorting
     * ends, so the special-deno request (4) always starts after the packs are ordered. Offline, the
     * cached page is shown then instead, so the list is not read while it is sorted.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (NetworkUtils.isNetworkAvailable(getContext())) {
                        requestStep(4);
                    } else {
                        topUpRecycler.setAdapter(adapter);
                    }
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_top_up;
    }

    @Override
    public void bindViews(View view) {
        // Registering a subscriber that is already registered makes EventBus throw, hence the
        // check.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        requestClient = new ApiClient(getActivity(), this);
        topUpRecycler = (RecyclerView) view.findViewById(R.id.top_up_recy);
        errorText = (TextView) view.findViewById(R.id.home_erro);
        topUpRecycler.setLayoutManager(new GridLayoutManager(getContext(), 1));

        // Offline, the cache is shown without a spinner. Online, the spinner waits for the chain,
        // which starts only when an OtherEvent "yes" arrives.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            loadCachedData();
        } else {
            showLoading();
        }

    }

    /**
     * Shows the no-network message, then rebuilds the page from cached MAIN_DATA and special_data.
     * Nothing is built when MAIN_DATA is empty or has no denominations. The adapter is created
     * here, but the handler attaches it to the list once processPacks has finished sorting.
     */
    public void loadCachedData() {
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(R.string.no_intent);
        if (!getStringPrefOrEmpty("MAIN_DATA").equals("")) {
            homeModel = gson.fromJson(getStringPrefOrEmpty("MAIN_DATA"), HomeModel.class);
            if (homeModel.getDenoInfoVO() != null) {
                processPacks();
                // Without cached specials, the page is built with the current, possibly empty,
                // special list.
                if (getStringPrefOrEmpty("special_data").equals("")) {
                    adapter = new HomeAdapter(getContext(), homeModel, specialDenos, this, this, this, isTwoOpen());
                } else {
                    specialDenos = gson.fromJson(getStringPrefOrEmpty("special_data"), new TypeToken<List<SpecialModel>>() {
                    }.getType());
                    sortSpecialDenos();
                    adapter = new HomeAdapter(getContext(), homeModel, specialDenos, this, this, this, isTwoOpen());

                }

            }
        }
    }

    /**
     * Sends one step of the chain. Ids other than 2 to 5 are recorded in lastRequestType but send
     * nothing, and step 5 sends no parameters.
     */
    public void requestStep(int requestType) {
        lastRequestType = requestType;
        switch (requestType) {
            case 2:
                requestClient.getAuthorized(2, new AppConfig().totalMoneyUrl);
                break;
            case 3:
                requestParams = new RequestParams();
                requestParams.put("channel", "1");
                requestClient.getWithFormParams(3, AppConfig.denoAndDataUrl, requestParams);
                break;
            case 4:
                requestClient.getAuthorized(4, new AppConfig().awardDenoUrl);
                break;
            case 5:
                requestClient.getWithFormParams(5, new AppConfig().effectiveTimeUrl, null);
                break;
        }

    }

    @Override
    public void onSuccess(int requestId, String result) {
        switch (requestId) {
            case 2:
                try {
                    // An empty balance reply saves nothing, but the chain still moves on to step
                    // 3. So does a meta reply, even after -100 has sent the user to log in. A meta
                    // code other than -100 is ignored.
                    if (result == null || "".equals(result)) {

                    } else {
                        TotalMoneyModel model = gson.fromJson(result, TotalMoneyModel.class);
                        if (model.getMeta() != null) {
                            if (model.getMeta().getCode() == -100) {
                                dismissLoading();
                                gotoLoginPage();
                            }
                        } else {
                            // The balance is stored as text and read back through getTotalBalance,
                            // which every price check below also uses.
                            saveString("_total_acount", model.getMoney() + "");
                            balance = Double.parseDouble(getTotalBalance());
                            EventBus.getDefault().post(new FMessage(0, "moeny"));
                        }
                    }
                    requestStep(3);
                } catch (Exception e) {
                    e.toString();
                }
                break;
            case 4:
                try {
                    // Loading ends on the special reply, the last one the page waits for. The raw
                    // reply is cached for offline use before sorting.
                    dismissLoading();
                    specialDenos = gson.fromJson(result, new TypeToken<List<SpecialModel>>() {
                    }.getType());
                    saveString("special_data", result);
                    sortSpecialDenos();
                    adapter = new HomeAdapter(getContext(), homeModel, specialDenos, this, this, this, isTwoOpen());
                    topUpRecycler.setAdapter(adapter);
                    requestStep(5);
                } catch (Exception e) {
                    e.toString();
                }
                break;
            case 3:
                try {
                    // The raw reply becomes the offline cache and is shared through
                    // MyApp.homeModel. Without denominations no sorting runs, so message 1 is
                    // never sent and requests 4 and 5 never start.
                    homeModel = gson.fromJson(result, HomeModel.class);
                    saveString("MAIN_DATA", result);
                    MyApp.homeModel = homeModel;
                    if (homeModel.getDenoInfoVO() != null) {
                        processPacks();
                    }
                } catch (Exception e) {
                    e.toString();
                }
                break;
            case 5:
                try {
                    // Unregistering here means later "yes" events no longer restart the chain. The
                    // first entry's paramValue must be an integer, and an empty list throws into
                    // the catch, saving nothing.
                    EventBus.getDefault().unregister(this);
                    List<LoginDayModel> models = gson.fromJson(result, new TypeToken<List<LoginDayModel>>() {
                    }.getType());
                    int time = Integer.parseInt(models.get(0).getParamValue());
                    saveInt("login_day", time);
                } catch (Exception e) {
                    e.toString();
                }
                break;
            case 1:
                try {
                    // Reply 1 stores the user record and then starts the balance step.
                    saveUserInfo(result);
                    requestStep(2);
                } catch (Exception e) {
                    e.toString();
                }
                break;
        }
    }

    /**
     * Sorts the specials in place by ascending displayOrder, so orders 3, 1 and 2 become 1, 2, 3.
     * Collections.sort is stable, so equal orders keep their reply order.
     */
    public void sortSpecialDenos() {
        Collections.sort(specialDenos, new Comparator<SpecialModel>() {
            @Override
            public int compare(SpecialModel o1, SpecialModel o2) {
                return compareByDisplayOrder(o1, o2);
            }

            public int compareByDisplayOrder(SpecialModel m1, SpecialModel m2) {
                return m1.getDisplayOrder() > m2.getDisplayOrder() ? 1 : (m1.getDisplayOrder() == m2.getDisplayOrder() ? 0 : -1);
            }
        });
    }

    /**
     * 整理返回数据,进行排序
     */
    private void processPacks() {
        // The lists are swapped for empty ones before the worker starts, so items from an earlier
        // call are not carried over.
        allPacks = new ArrayList<>();
        type1Packs = new ArrayList<>();
        type2Packs = new ArrayList<>();
        type3Packs = new ArrayList<>();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //把数据分成种类
                    for (int i = 0; i < homeModel.getDatapackInfoInfoVO().size(); i++) {
                        HomeModel.DatapackInfoInfoVOBean bean = homeModel.getDatapackInfoInfoVO().get(i);
                        // Types other than 1, 2 and 3 fall into no group and are dropped from the
                        // final list.
                        if (bean.getDatapackType() == 1)
                            type1Packs.add(bean);
                        else if (bean.getDatapackType() == 2)
                            type2Packs.add(bean);
                        else if (bean.getDatapackType() == 3)
                            type3Packs.add(bean);
                    }
                    //每组按优先级排序
                    sortPacksByOrder(type1Packs);
                    sortPacksByOrder(type2Packs);
                    sortPacksByOrder(type3Packs);

                    // Joining the sorted groups orders packs by type first and by displayOrder
                    // within a type. For example, type 2 order 1, type 1 order 5 and type 1 order
                    // 2 become type 1 order 2, type 1 order 5, type 2 order 1.
                    allPacks.addAll(type1Packs);
                    allPacks.addAll(type2Packs);
                    allPacks.addAll(type3Packs);
                    // The model's own list is cleared and replaced by allPacks, so the adapter and
                    // MyApp.homeModel see the new order through the same model object.
                    homeModel.getDatapackInfoInfoVO().clear();
                    homeModel.setDatapackInfoInfoVO(allPacks);

                    Collections.sort(homeModel.getDenoInfoVO(), new Comparator<HomeModel.DenoInfoVOBean>() {
                        @Override
                        public int compare(HomeModel.DenoInfoVOBean o1, HomeModel.DenoInfoVOBean o2) {
                            return compareByDisplayOrder(o1, o2);
                        }

                        public int compareByDisplayOrder(HomeModel.DenoInfoVOBean m1, HomeModel.DenoInfoVOBean m2) {
                            return m1.getDisplayOrder() > m2.getDisplayOrder() ? 1 : (m1.getDisplayOrder() == m2.getDisplayOrder() ? 0 : -1);
                        }
                    });


                    // Sent only after all sorting ends. An exception in the worker skips it, so
                    // neither the special request nor the offline adapter follows.
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.toString();
                }
            }
        }).start();

    }

    /**
     * Sorts one group in place by ascending displayOrder, using the same comparison as the
     * specials.
     */
    private void sortPacksByOrder(List<HomeModel.DatapackInfoInfoVOBean> packs) {
        Collections.sort(packs, new Comparator<HomeModel.DatapackInfoInfoVOBean>() {
            @Override
            public int compare(HomeModel.DatapackInfoInfoVOBean o1, HomeModel.DatapackInfoInfoVOBean o2) {
                return compareByDisplayOrder(o1, o2);
            }

            public int compareByDisplayOrder(HomeModel.DatapackInfoInfoVOBean m1, HomeModel.DatapackInfoInfoVOBean m2) {
                return m1.getDisplayOrder() > m2.getDisplayOrder() ? 1 : (m1.getDisplayOrder() == m2.getDisplayOrder() ? 0 : -1);
            }
        });
    }

    /**
     * Stores the parsed user record app-wide in MyApp.userInfo. A reply gson cannot map throws
     * into the caller's catch, which skips the balance step.
     */
    private void saveUserInfo(String result) {
        MyApp.userInfo = gson.fromJson(result, UserInfoModel.class);
    }

    @Override
    public void onItemClick(View view, HomeModel.DatapackInfoInfoVOBean model) {
        //转账版本
        String dataPackMessage = "Successfully purchased data pack " + model.getDatapackName() + " $" + model.getDatapackPrice() + " for ";
        //datatime版本
        String roamingPackMessage = "Successfully purchased roaming pack " + model.getDatapackName() + " $" + model.getDatapackPrice() + " for ";
        // A roaming pack (type 3) posts the roaming message tagged datatime, and any other type
        // posts the data-pack message tagged transversion. All three click handlers post 0 first,
        // then 2 for packs, 1 for denominations and 3 for specials. A price equal to the balance
        // passes the check.
        if (Double.parseDouble(model.getDatapackPrice()) > Double.parseDouble(getTotalBalance())) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("Insufficient balance");
        } else {
            if (model.getDatapackType() == 3) {
                EventBus.getDefault().post(new FMessage(0, 2, "datatime", model, roamingPackMessage));
            } else
                EventBus.getDefault().post(new FMessage(0, 2, "transversion", model, dataPackMessage));
        }
    }

    @Override
    public void onItemClick(View view, HomeModel.DenoInfoVOBean model) {
        //转账版本
        String topUpMessage = "Successfully top up $" + model.getDenoPrice() + " for ";
        // Same balance check as for packs: both strings must parse as numbers, or parseDouble
        // throws.
        if (Double.parseDouble(model.getDenoPrice()) > Double.parseDouble(getTotalBalance())) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("Insufficient balance");
        } else {
            EventBus.getDefault().post(new FMessage(0, 1, "transversion", model, topUpMessage));
        }
    }

    @Override
    public void onItemClick(View view, SpecialModel model) {
        //转账版本
        String topUpMessage = "Successfully top up $" + model.getDenoPrice() + " for ";
        if (Double.parseDouble(model.getDenoPrice()) > Double.parseDouble(getTotalBalance())) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("Insufficient balance");
        } else {
            EventBus.getDefault().post(new FMessage(0, 3, "transversion", model, topUpMessage));
        }

    }

    @Override
    public void onFailure(int requestId, Object message, String showMsg) {
        super.onFailure(requestId, message, showMsg);
        dismissLoading();
        // Unlike the pack screen, this one always shows the system error string, not showMsg.
        if (message.toString().contains("SocketTimeoutException")) {
            clearLoginState();
            startActivity(new Intent(getContext(), LoginActivity.class));
        }
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(R.string.erro_system);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Offline, only the error text changes, not its visibility. Online, hiding clears
        // resumePending, while showing checks login expiry and hides the error.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            errorText.setText(R.string.no_intent);
        } else {
            if (hidden) {
                resumePending = false;
            } else {
                checkLoginExpired();
                errorText.setVisibility(View.GONE);
            }
        }

    }

    @Subscribe
    public void onMessageEvent(OtherEvent event) {
        // "yes" restarts the chain at the balance step, so each such event refetches the whole
        // page. "dissmis" only ends the spinner, and other messages are ignored.
        if (event.message.equals("yes")) {
            requestStep(2);
        } else if (event.message.equals("dissmis")) {
            dismissLoading();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
