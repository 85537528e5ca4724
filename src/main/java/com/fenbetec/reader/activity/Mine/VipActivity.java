/*
 * Runs the VIP plan screen: it binds the Play Store in-app billing service, asks the presenter to
 * load the user's profile, lets the user pick one of three plans, and on pay asks the presenter to
 * create an order. startPurchaseIfReady takes the order and goes on only while billingService is
 * bound. startPurchase then queries SKU details and launches the buy flow on a worker thread.
 * onActivityResult consumes the purchase and hands its data and signature back to the presenter.
 * billingService, productId and the purchase fields are shared across these steps, so they only
 * make sense in that order.
 */
package com.fenbetec.reader.activity.Mine;

import com.google.gson.Gson;
import unnamed.ToastUtil;
import unnamed.StatusBarUtil;
import unnamed.AppLogger;
import com.bumptech.glide.Glide;
import android.support.v4.content.ContextCompat;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xrecyclerview.XRecyclerContentLayout;
import cn.droidlover.xrecyclerview.XRecyclerView;

import com.fenbetec.reader.adapter.GoodsAdapter;
import com.fenbetec.reader.bean.SkuDetailBean;
import com.fenbetec.reader.bean.login.UserInfoBean;
import com.fenbetec.reader.bean.orderBean;
import com.fenbetec.reader.widget.page.VipType;
import com.v3reader.book.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.BillingService;
import com.bumptech.glide.Glide;
import android.support.v4.content.ContextCompat;
import unnamed.VipPresenter;

public class VipActivity extends BaseActivity {
    private static String TAG = "VipActivity";
    @BindView(R.id.back)
    LinearLayout mBack;
    @BindView(R.id.head)
    CircleImageView mHead;
    @BindView(R.id.user)
    TextView mUser;
    @BindView(R.id.state)
    TextView mState;
    @BindView(R.id.ll1)
    LinearLayout mLl1;
    @BindView(R.id.ll2)
    LinearLayout mLl2;
    @BindView(R.id.ll3)
    LinearLayout mLl3;
    @BindView(R.id.tv_total)
    TextView mTvTotal;
    @BindView(R.id.tv_pay)
    TextView mTvPay;
    @BindView(R.id.xRecyclerContentLayout)
    XRecyclerContentLayout mXRecyclerContentLayout;

    /**
     * Filled by startPurchase with SKU details parsed from the billing response. Nothing here
     * clears it, so entries from earlier purchase attempts stay in it when the adapter is reset to
     * it.
     */
    private List list = new ArrayList();
    /**
     * Plan chosen in onViewClicked; its enum name is sent as the plan when an order is created. It
     * starts as mvip to match the first row, which initData selects.
     */
    private VipType vipType;
    /**
     * user_id and token are read from the "user" preferences in initData and are empty strings
     * when those keys are missing.
     */
    String user_id;
    String token;
    private GoodsAdapter goodsAdapter;
    // In-app Biling definition
    private Bundle skuQueryBundle;
    /**
     * Set when the billing service connects and nulled on disconnect; null means no purchase can
     * start and onDestroy skips unbinding.
     */
    BillingService billingService;
    /**
     * productId and price end up holding the last entry of DETAILS_LIST, because each pass of the
     * loop in startPurchase overwrites them; productId is then used for the buy intent.
     */
    String productId;
    String price;
    /**
     * purchaseData, purchaseSignature and purchaseToken are written in onActivityResult and read
     * later by the consume thread.
     */
    String purchaseData;
    String purchaseSignature;
    String purchaseToken;

    /**
     * Set only when an entry's productId is exactly "product".
     */
    private String productPrice;

    /**
     * Returns a new VipPresenter from createPresenter on every call.
     */
    public Object providePresenter() {
        return createPresenter();
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarColor(this, ContextCompat.getColor(this, com.just.agentweb.R.color.white));
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // An explicit package is needed because Android refuses to bind implicit service intents.
        // The connection arrives asynchronously, so billingService is still null when initData
        // returns.
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
        // Mode 0 is MODE_PRIVATE; the values read here are sent to the presenter to load the
        // profile.
        SharedPreferences pref = getSharedPreferences("user", 0);
        user_id = pref.getString("uuid", "");
        token = pref.getString("token", "");
        ((VipPresenter) getPresenter()).loginUser(user_id, token);
        // The adapter must exist before loadGoods, which fills it.
        goodsAdapter = new GoodsAdapter(this);
        XRecyclerView recyclerView = mXRecyclerContentLayout.getRecyclerView();
        recyclerView.setAdapter(goodsAdapter);
        recyclerView.setOnRefreshAndLoadMoreListener(recyclerListener);
        recyclerView.verticalLayoutManager(this);
        // Preselects the first row and matches vipType to it, but mTvTotal is not set here, only
        // when a row is tapped.
        selectPlan(mLl1);
        vipType = VipType.mvip;
        loadGoods();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A non-null billingService stands for an active connection from bindService.
        if (billingService != null) {
            unbindService(billingConnection);
        }
    }

    /**
     * 绑定google服务
     */
    ServiceConnection billingConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes startPurchaseIfReady refuse purchases until the service
            // reconnects.
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            // Wraps the binder in the billing interface proxy. ServiceConnection callbacks run on
            // the main thread.
            billingService = BillingService.Stub.asInterface(service);

        }
    };


    @Override
    public int getLayoutId() {
        return R.layout.activity_vip;
    }

    public VipPresenter createPresenter() {
        return new VipPresenter();
    }

    /**
     * Bound by the view binding class. Each plan row sets the selection, the plan type and the
     * shown total; for example, ll2 gives qvip and "twd 122".
     */
    @OnClick({R.id.back, R.id.ll1, R.id.ll2, R.id.ll3, R.id.tv_pay})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ll1:
                selectPlan(mLl1);
                vipType = VipType.mvip;
                mTvTotal.setText("twd " + 61);
                break;
            case R.id.ll2:
                selectPlan(mLl2);
                vipType = VipType.qvip;
                mTvTotal.setText("twd " + 122);
                break;
            case R.id.ll3:
                selectPlan(mLl3);
                vipType = VipType.yvip;
                mTvTotal.setText("twd " + 244);
                break;
            case R.id.tv_pay:
                // Logs the plan name at error level, then creates the order with user_id, token
                // and that name.
                AppLogger.logError(TAG, vipType.name(), null);
                ((VipPresenter) getPresenter()).createOrder(user_id, token,
                        vipType.name());

                break;
            default:
                break;
        }
    }

    /**
     * Builds 20 local placeholder items; for example, item 3 gets price "  53", description
     * "miaoshu3" and id "3". add(i, …) appends, because i always equals the current size. Refresh
     * and load-more both call this, so the adapter is reset to the same 20 items rather than
     * paged.
     */
    private void loadGoods() {
        List<SkuDetailBean> dataList = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            SkuDetailBean skuDetails = new SkuDetailBean();
            skuDetails.setTitle("ceshi");
            skuDetails.setPrice("  5" + i);
            skuDetails.setDescription("miaoshu" + i);
            skuDetails.setProductId("" + i);
            dataList.add(i, skuDetails);
        }
        goodsAdapter.setData(dataList);
    }

    /**
     * Deselects all three rows, then selects the given one, so exactly one plan row is selected.
     */
    public void selectPlan(LinearLayout ll) {
        mLl1.setSelected(false);
        mLl2.setSelected(false);
        mLl3.setSelected(false);
        ll.setSelected(true);

    }

    XRecyclerView.OnRefreshAndLoadMoreListener recyclerListener = new XRecyclerView.OnRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
            loadGoods();
        }

        @Override
        public void onLoadMore(int page) {
            loadGoods();
        }
    };

    /**
     * Loads the avatar, using the same drawable while loading and on error, and shows the
     * nickname. Only when isvip is not "0" does it set the state text to the VIP end date;
     * getIsvip must not be null.
     */
    public void showUserInfo(UserInfoBean userInfoBean) {
        Glide.with(this)
                .load(userInfoBean.getData().getAvatar())
                .placeholder(R.drawable.weideng)
                .error(R.drawable.weideng)
                .into(mHead);
        mUser.setText(userInfoBean.getData().getNickname());
        if (!userInfoBean.getData().getIsvip().equals("0"))

        {
            mState.setText(userInfoBean.getData().getVip_end_date());
        }

    }

    /**
     * Billing calls are blocking IPC, so this runs on a new thread. It queries details for skuId
     * with API version 3 and parses each returned JSON string twice: into SkuDetailBean for the
     * adapter, and into a JSONObject for productId and price. It then requests a buy intent for
     * the last productId, passing the order number as the final argument, and launches it with
     * request code 1001.
     */
    private void startPurchase(orderBean orderBean,final String skuId) {
        Log.d(TAG, "initRn==initRn");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle buyIntentBundle = null;
                List<String> skuList = new ArrayList<String> ();
                skuList.add(skuId);
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", (ArrayList<String>) skuList);
                skuQueryBundle = querySkus;
                Bundle skuDetails = null;
                try {
                    skuDetails = billingService.getSkuDetails(3, getPackageName(), "inapp", skuQueryBundle);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                // 获取商品列表
                int response = skuDetails.getInt("RESPONSE_CODE");
                Log.d(TAG, "response==$response");
                // RESPONSE_CODE 0 means the query succeeded; any other code is only logged.
                if (response == 0) {


                    ArrayList responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                    for (Object thisResponse : responseList) {
                        Gson gh = new Gson();
                        SkuDetailBean _skuDetailBean = new SkuDetailBean();
                        _skuDetailBean = gh.fromJson((String) thisResponse, SkuDetailBean.class);
                        list.add(_skuDetailBean);
                        Log.d(TAG, "skuDetailBean==" + _skuDetailBean.getDescription());

                        JSONObject json = null;
                        try {
                            json = new JSONObject((String) thisResponse);
                            productId = json.getString("productId");
                            price = json.getString("price");
                            Log.d(TAG, "price==" + price);
                            if ("product".equals(productId)) {
                                productPrice= price;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                    goodsAdapter.setData(list);
                    try {
                        buyIntentBundle =
                                billingService.getBuyIntent(
                                        3,
                                        getPackageName(),
                                        productId,
                                        "subs",
                                    orderBean.getData().getOrderno());


                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }


                    // BUY_INTENT holds the PendingIntent whose sender opens the purchase flow; its
                    // result returns to onActivityResult under 1001.
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    try {
                        // The three zeros are the fill-in flag mask, flag values and extra flags,
                        // so the fill-in Intent changes nothing.
                        startIntentSenderForResult(pendingIntent.getIntentSender(),
                                1001,
                                new Intent(),
                                Integer.valueOf(0),
                                Integer.valueOf(0),
                                Integer.valueOf(0));
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d(TAG, "response===========" + response);
                }

            }
        }).start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the purchase flow's request code 1001 is handled.
        if (requestCode == 1001) {
            data.getIntExtra("RESPONSE_CODE", 0);
            // Data and signature are stored before resultCode is checked, so a cancelled flow also
            // overwrites them.
            purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            purchaseSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    purchaseToken = jo.getString("purchaseToken");
                    // Consumption is blocking IPC, hence another thread. Only a result of 0
                    // forwards the stored data and signature to the presenter.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int isConsumed = billingService.consumePurchase(3, getPackageName(), purchaseToken);
                                if (isConsumed == 0) {
                                    ((VipPresenter) getPresenter()).checkUserExists(purchaseData, purchaseSignature);

                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    // The log and toast run right after the thread starts, before consumption has
                    // finished.
                    AppLogger.logError(TAG,"You have bought the " + sku + ". Excellent choice, adventurer!", null);
                    ToastUtil.showShortText("You have bought the " + sku + ". Excellent choice, adventurer!");


                } catch (JSONException e) {
                    ToastUtil.showShortText("Failed to parse purchase data.");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts the purchase only while the billing service is bound; otherwise it logs and shows a
     * toast. The vipType argument is passed on as the SKU id.
     */
    public void startPurchaseIfReady(orderBean response, String vipType) {
        if (billingService != null) {
            startPurchase(response, vipType);
        } else {
            Log.d(TAG, "沒走initRn（）方法");
            ToastUtil.showShortText("請你翻個牆");

        }

    }
}
