/*
 * Hosts the app's bottom-tab shell: five fragments sit in a TabPager, and five tab buttons switch
 * pages and repaint their icons and label colours. onCreate builds the views, fragments and
 * adapter, then starts several requests: the tab icon download, which fills tablist on a worker
 * thread and reports back through handler; a sampled version check; a service status check; and
 * the push SDK start-up behind a runtime permission request. A local broadcast or a message left
 * in preferences can clear the stored login and show a dialog that leads to LoginActivity.
 * Version-update and permission dialogs share request code 1001 with onRequestPermissionsResult,
 * which reads the download URL from checkVersionBaen.
 */
package com.ixlarel.mall.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.ixlarel.mall.MyApplication;
import com.ixlarel.mall.R;
import com.ixlarel.mall.customview.TabPager;
import com.ixlarel.mall.fragment.BrandGroupFragment;
import com.ixlarel.mall.fragment.IndexFragment01;
import com.ixlarel.mall.fragment.IndianaFragment;
import com.ixlarel.mall.fragment.PersonalCenterFragment;
import com.ixlarel.mall.fragment.TaoBaoShoppingCartFragment;
import com.ixlarel.mall.getui.GeTuiIntentService;
import com.ixlarel.mall.getui.GeTuiPushService;
import com.ixlarel.mall.http.HttpRequest;
import com.ixlarel.mall.http.RequestUrl;
import com.ixlarel.mall.http.RequstStringListener;
import com.ixlarel.mall.http.VersionUpdateTask;
import com.ixlarel.mall.model.CheckVersionBaen;
import com.ixlarel.mall.model.ImgServiceBaen;
import com.ixlarel.mall.notice.ListenerManager;
import com.ixlarel.mall.util.Collocation;
import com.ixlarel.mall.util.SharedPreferencesUtil;
import com.ixlarel.mall.util.StatusBar;
import com.ixlarel.mall.util.ToastManager;
import com.ixlarel.mall.util.Utilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab pages are fixed by the order of frags: 0 index, 1 brand group, 2 indiana, 3 cart, 4
 * personal. Every tab switch repaints all five icons and labels, so the selected state lives in
 * the views and not in a field.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    private LinearLayout tab1, tab2, tab_center, tab3, tab4;
    /**
     * Static, so it keeps the pager of the most recently created instance; initView assigns it and
     * every tab method reads it.
     */
    private static TabPager tabPager;
    private IndexFragment01 indexFragment01;
    private BrandGroupFragment brandGroupFragment;
    private IndianaFragment indianaFragment;
    private TaoBaoShoppingCartFragment taoBaoShoppingCartFragment;
    private PersonalCenterFragment personalCenterFragment;
    private ImageView img_tab1, img_tab2, img_tab3, img_tab4, img_center;
    private TextView txt_tab_center, txt_tab1, txt_tab2, txt_tab3, txt_tab4;
    private FragmentManager fm;
    /**
     * Index of the fragment shown by showFragment (0 to 4) and the value written to the saved
     * state under KEY_INDEX; setDefaultPage resets it to 0.
     */
    private int index01;
    /**
     * Request parameters for the tab icon request; getTabImg puts "key" into it before sending.
     */
    private Map<String, String> map = new HashMap<>();
    /**
     * Downloaded tab icons, indexed by tab position rather than pager page: 0 tab1, 1 tab2, 2
     * centre, 3 tab3, 4 tab4. While it is empty every tab method falls back to the mipmap
     * resources.
     */
    private List<TabIconBaen> tablist = new ArrayList<>();
    /**
     * Kept after the version check so that the permission callback can still find the download URL
     * once the user grants storage access.
     */
    private CheckVersionBaen checkVersionBaen;
    private List<ImgServiceBaen> list = new ArrayList<>();
    /**
     * Static handle to the most recently created instance, set in onCreate.
     */
    public static MainActivity mainActivity;
    /**
     * Time of the last back press that showed the exit hint; 0 means the first press always shows
     * the hint.
     */
    private long exitTime = 0;
    private String KEY_INDEX = "index";
    private Gson gson=new Gson();
    /**
     * Shared by the version and service dialogs. Their click listeners dismiss whatever this field
     * holds when clicked, so a later dialog replaces an earlier one's handle.
     */
    private Dialog dialog;
    private Random random = new Random();
    private LinearLayout lin1;
    /**
     * Static registry of activities keyed by caller-chosen names, shared across instances through
     * setActivities and getActivities.
     */
    private static Map<String, Activity> activities = new HashMap<>();
    /**
     * Request code for the start-up permission pair; the update flow uses 1001 instead, and
     * onRequestPermissionsResult branches on both.
     */
    private static final int REQUEST_PERMISSION = 0;
    private VersionUpdateTask versionUpdateTask;
    final List<Fragment> frags = new ArrayList<Fragment>();//用来装载Fragment集合的List

    /**
     * Local broadcast handler: an intent whose action is this class name and whose "key" extra is
     * "main" closes every activity in BaseActivity's stack, notifies the index listeners, wipes
     * the stored login and shows the title and content in the re-login dialog.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter registered in onCreate already limits actions to this one; the check
            // repeats that rule.
            if (action.equals(MainActivity.class.getName())) {
                String key = intent.getStringExtra("key");
                if (key.equals("main")) {
                    String title = intent.getStringExtra("title");
                    String content = intent.getStringExtra("content");
                    // The stack size is read once before the loop, and each entry is finished in
                    // index order.
                    int s=BaseActivity.getStack().size();
                    for (int i=0;i<s;i++){
                        BaseActivity.getStack().get(i).finish();
                    }
                    // Listeners are notified before the credentials are cleared and the dialog
                    // opens, so the index page reacts while the login dialog is still pending.
                    ListenerManager.getInstance().sendBroadCast(Collocation.NOTICE_INDEX);
                    clearCache();
                    showDialog(context, content, title);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView so the status bar setup is in place before
        // the layout is inflated.
        StatusBar.getIntanst(this).statusBarHeight(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainActivity = this;
        MyApplication.getInstance().setMainActivity(this);
        // A message left in preferences under off_content and off_title; "default" is the fallback
        // when a key is absent, and the dialog shows only when both keys are present.
        String content = SharedPreferencesUtil.getIntanst().get(this, "off_content", "default").toString();
        String title = SharedPreferencesUtil.getIntanst().get(this, "off_title", "default").toString();
        if (!content.equals("default") && !title.equals("default")) {
            // Both keys are removed before the dialog shows, so the same message is not shown
            // again on the next launch; the stored login is also cleared.
            SharedPreferencesUtil.getIntanst().removePwdAndAccount(this, "off_content")
                    .removePwdAndAccount(this, "off_title");
            clearCache();
            showDialog(this, content, title);
        }
        // initView must run first: initListener, the adapter setup and getTabImg all use the views
        // it looks up.
        initView();
        initListener();
        // Add order sets the pager page of each fragment; the tab handlers and setShopping and
        // setPerSonal rely on cart at 3 and personal at 4.
        indexFragment01=new IndexFragment01();
        frags.add(indexFragment01);
        brandGroupFragment=new BrandGroupFragment();
        frags.add(brandGroupFragment);
        indianaFragment=new IndianaFragment();
        frags.add(indianaFragment);
        taoBaoShoppingCartFragment=new TaoBaoShoppingCartFragment();
        frags.add(taoBaoShoppingCartFragment);
        personalCenterFragment=new PersonalCenterFragment();
        frags.add(personalCenterFragment);
        // The adapter returns the same prebuilt instances for each position rather than creating
        // fragments on demand.
        tabPager.setAdapter(new FragmentPagerAdapter(getFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return frags.get(position);//绑定选择的Fragment
            }

            @Override
            public int getCount() {
                return frags.size();//Fragment数量
            }
        });
        // Asynchronous: the tabs get their downloaded icons only once handler receives message 1
        // or a failure path runs.
        getTabImg();
        fm = getFragmentManager();
        index01 = 0;
        PackageManager pkgManager = getPackageManager();
        // Permissions are checked through PackageManager for this package. When the request branch
        // runs, the push SDK is started later in onRequestPermissionsResult instead of here.
        boolean sdCardWritePermission = pkgManager.checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
        boolean phoneSatePermission = pkgManager.checkPermission(android.Manifest.permission.READ_PHONE_STATE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !sdCardWritePermission || !phoneSatePermission) {
            requestPermission();
        } else {
            PushManager.getInstance().initialize(this.getApplicationContext(), GeTuiPushService.class);
        }
        // The intent service is registered on every launch, whichever branch above ran.
        PushManager.getInstance().registerPushIntentService(getApplicationContext(), GeTuiIntentService.class);
        // nextInt(10) returns 0 to 9, so values 0, 1 and 2 trigger the check: about 3 launches in
        // 10.
        int i = random.nextInt(10);
        if (i < 3) {
            versionCheck();
        }
        // Runs on every launch, unlike the sampled version check; a site_open of "0" closes the
        // activity through showCheckServiceDialog.
        checkService();
        // A launch from a push notification carries a "gt_notice" bundle whose url, title and type
        // are passed on to IntentTaoBaoWebViewActivity.
        Bundle bundle = getIntent().getBundleExtra("gt_notice");
        if (bundle != null) {
            String url = bundle.getString("url");
            String title1 = bundle.getString("title");
            String type = bundle.getString("type");
            Intent intent = new Intent(this, IntentTaoBaoWebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title1);
            intent.putExtra("type", type);
            startActivity(intent);
        }
        // The receiver is registered last and unregistered in onDestroy, so broadcasts reach it
        // only while this activity is alive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MainActivity.class.getName());
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    /**
     * Removes the saved password, account and token entries. Each removePwdAndAccount call returns
     * the util instance, which allows the chain.
     */
    private void clearCache() {
        SharedPreferencesUtil.getIntanst().removePwdAndAccount(this, SharedPreferencesUtil.PWD_KEY)
                .removePwdAndAccount(this, SharedPreferencesUtil.ACCOUNT_KEY)
                .removePwdAndAccount(this, "refresh_token")
                .removePwdAndAccount(this, "access_token")
                .removePwdAndAccount(this, "id")
                .removePwdAndAccount(this, "expires_in")
                .removePwdAndAccount(this, "time_stamp");
    }

    /**
     * Sends type "0" and the installed version name. The response decides between the maintenance
     * dialog, a forced update, an optional update or nothing.
     */
    private void versionCheck() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "0");
        map.put("version", Utilities.getVersionName(this));
        HttpRequest.getInstance().getStringRequest(RequestUrl.CHECK_VERSION, map, "version_check", new RequstStringListener() {
            @Override
            public void requestSuccess(String result) {
                checkVersionBaen = gson.fromJson(result, CheckVersionBaen.class);
                if (checkVersionBaen != null) {
                    // site_open "0" wins over the update flags: the maintenance dialog shows and
                    // update checks are skipped.
                    if (checkVersionBaen.getSite_open().equals("0")) {
                        serviceHWDialog();
                    } else {
                        // The flags are compared as the strings "true", not parsed as booleans;
                        // any other text, such as "True", counts as false.
                        if (checkVersionBaen.getIs_need_update().equals("true")) {
                            if (checkVersionBaen.getIs_must().equals("true")) {
                                showQZDialog(checkVersionBaen.getDown_url());
                            } else {
                                showDialog(checkVersionBaen.getDown_url());
                            }
                        }
                    }
                }
            }

            // Failures of this sampled check are ignored without telling the user.
            @Override
            public void requestError(String e) {

            }

            @Override
            public void error(String error, String code) {

            }
        });
    }

    /**
     * Switches to pager page 3 (cart) and paints tab3 as selected, the same as tapping tab3.
     */
    public void setShopping() {
        tabPager.setCurrentItem(3);
        // An empty tablist means the icons have not loaded or failed, so packaged mipmaps are set
        // as backgrounds. Once icons exist, bitmaps are set as image content instead.
        if (tablist.size() < 1) {
            img_tab3.setBackgroundResource(R.mipmap.shopping_tab_select);
            img_tab1.setBackgroundResource(R.mipmap.index_tab);
            img_tab2.setBackgroundResource(R.mipmap.sun_order_tab);
            img_tab4.setBackgroundResource(R.mipmap.personal_tab);
            img_center.setBackgroundResource(R.mipmap.brand_group_tab);
        } else {
            img_tab1.setImageBitmap(tablist.get(0).getDefault_tab());
            img_tab2.setImageBitmap(tablist.get(1).getDefault_tab());
            // tablist index 3 belongs to tab3, while the centre tab uses index 2.
            img_tab3.setImageBitmap(tablist.get(3).getSelect_tab());
            img_tab4.setImageBitmap(tablist.get(4).getDefault_tab());
            img_center.setImageBitmap(tablist.get(2).getDefault_tab());
        }
        txt_tab3.setTextColor(getResources().getColor(R.color.bottom_tab));
        txt_tab1.setTextColor(getResources().getColor(R.color.bottom_tab_default));
        txt_tab2.setTextColor(getResources().getColor(R.color.bottom_tab_default));
        txt_tab4.setTextColor(getResources().getColor(R.color.bottom_tab_default));
        txt_tab_center.setTextColor(getResources().getColor(R.color.bottom_tab_default));
    }

    /**
     * Static, so it can be called before or without any instance; a repeated name replaces the
     * earlier activity.
     */
    public static void setActivities(String name, Activity activity) {
        activities.put(name, activity);
    }

    public Map<String, Activity> getActivities() {
        return activities;
    }

    /**
     * Only looks up views; listeners come from initListener and pages from onCreate.
     */
    private void initView() {
        tab1 = (LinearLayout) findViewById(R.id.tab1);
        tab2 = (LinearLayout) findViewById(R.id.tab2);
        tab3 = (LinearLayout) findViewById(R.id.tab3);
        tab4 = (LinearLayout) findViewById(R.id.tab4);
        tab_center = (LinearLayout) findViewById(R.id.tab_center);
        img_tab1 = (ImageView) findViewById(R.id.img_tab1);
        img_tab2 = (ImageView) findViewById(R.id.img_tab2);
        img_tab3 = (ImageView) findViewById(R.id.img_tab3);
        img_tab4 = (ImageView) findViewById(R.id.img_tab4);
        img_center = (ImageView) findViewById(R.id.img_center);
        txt_tab_center = (TextView) findViewById(R.id.txt_tab_center);
        txt_tab1 = (TextView) findViewById(R.id.txt_tab1);
        txt_tab2 = (TextView) findViewById(R.id.txt_tab2);
        txt_tab3 = (TextView) findViewById(R.id.txt_tab3);
        txt_tab4 = (TextView) findViewById(R.id.txt_tab4);
        lin1 = (LinearLayout) findViewById(R.id.lin1);
        tabPager = (TabPager) findViewById(R.id.tab_pager);
    }

    /**
     * Switches to pager page 4 (personal) and paints tab4 as selected, the same as tapping tab4.
     */
    public void setPerSonal() {
        tabPager.setCurrentItem(4);
        if (tablist.size() < 1) {
            img_tab4.setBackgroundResource(R.mipmap.personal_tab_select);
            img_tab1.setBackgroundResource(R.mipmap.index_tab);
            img_tab2.setBackgroundResource(R.mipmap.sun_order_tab);
            img_tab3.setBackgroundResource(R.mipmap.shopping_tab);
            img_center.setBackgroundResource(R.mipmap.brand_group_tab);
        } else {
            img_tab1.setImageBitmap(tablist.get(0).getDefault_tab());
            img_tab2.setImageBitmap(tablist.get(1).getDefault_tab());
            img_tab3.setImageBitmap(tablist.get(3).getDefault_tab());
            img_tab4.setImageBitmap(tablist.get(4).getSelect_tab());
            img_center.setImageBitmap(tablist.get(2).getDefault_tab());
        }
        txt_tab1.setTextColor(getResources().getColor(R.color.bottom_tab_default));
        txt_tab2.setTextColor(getResources().getColor(R.color.bottom_tab_default));
        txt_tab3.setTextColor(getResources().getColor(R.color.bottom_tab_default));
        txt_tab4.setTextColor(getResources().getColor(R.color.bottom_tab));
        txt_tab_center.setTextColor(getResources().getColor(R.color.bottom_tab_default));
    }

    /**
     * Returns to pager page 0 and also resets index01, which the other tab methods leave
     * unchanged.
     */
    public void setDefaultPage() {
        index01 = 0;
        tabPager.setCurrentItem(0);
        if (tablist.size() < 1) {
            img_tab1.setBackgroundResource(R.mipmap.index_tab_select);
            img_tab2.setBackgroundResource(R.mipmap.sun_order_tab);
            img_tab3.setBackgroundResource(R.mipmap.shopping_tab);
            img_tab4.setBackgroundResource(R.mipmap.personal_tab);
            img_center.setBackgroundResource(R.mipmap.brand_group_tab);
        } else {
            img_tab1.setImageBitmap(tablist.get(0).getSelect_tab());
            img_tab2.setImageBitmap(tablist.get(1).getDefault_tab());
            img_tab3.setImageBitmap(tablist.get(3).getDefault_tab());
            img_tab4.setImageBitmap(tablist.get(4).getDefault_tab());
            img_center.setImageBitmap(tablist.get(2).getDefault_tab());
        }
        txt_tab1.setTextColor(getResources().getColor(R.color.bottom_tab));
        txt_tab2.setTextColor(getResources().getColor(R.color.bottom_tab_default));
        txt_tab3.setTextColor(getResources().getColor(R.color.bottom_tab_default));
        txt_tab4.setTextColor(getResources().getColor(R.color.bottom_tab_default));
        txt_tab_center.setTextColor(getResources().getColor(R.color.bottom_tab_default));
    }

    /**
     * The five tab containers share this activity as their click listener, so onClick dispatches
     * by view id.
     */
    private void initListener() {
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        tab4.setOnClickListener(this);
        tab_center.setOnClickListener(this);
    }

    /**
     * Each case sets the pager page and then repaints all five icons and labels, the chosen tab in
     * the selected colour and the others in bottom_tab_default.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab1:
                tabPager.setCurrentItem(0);
                if (tablist.size() < 1) {
                    img_tab1.setBackgroundResource(R.mipmap.index_tab_select);
                    img_tab2.setBackgroundResource(R.mipmap.sun_order_tab);
                    img_tab3.setBackgroundResource(R.mipmap.shopping_tab);
                    img_tab4.setBackgroundResource(R.mipmap.personal_tab);
                    img_center.setBackgroundResource(R.mipmap.brand_group_tab);
                } else {
                    img_tab1.setImageBitmap(tablist.get(0).getSelect_tab());
                    img_tab2.setImageBitmap(tablist.get(1).getDefault_tab());
                    img_tab3.setImageBitmap(tablist.get(3).getDefault_tab());
                    img_tab4.setImageBitmap(tablist.get(4).getDefault_tab());
                    img_center.setImageBitmap(tablist.get(2).getDefault_tab());
                }
                txt_tab1.setTextColor(getResources().getColor(R.color.bottom_tab));
                txt_tab2.setTextColor(getResources().getColor(R.color.bottom_tab_default));
                txt_tab3.setTextColor(getResources().getColor(R.color.bottom_tab_default));
                txt_tab4.setTextColor(getResources().getColor(R.color.bottom_tab_default));
                txt_tab_center.setTextColor(getResources().getColor(R.color.bottom_tab_default));
                break;
            // The centre tab shows pager page 1 (brand group) but uses tablist index 2, because
            // tablist follows screen position.
            case R.id.tab_center:
                tabPager.setCurrentItem(1);
                if (tablist.size() < 1) {
                    img_center.setBackgroundResource(R.mipmap.brand_group_select_tab);
                    img_tab4.setBackgroundResource(R.mipmap.personal_tab);
                    img_tab1.setBackgroundResource(R.mipmap.index_tab);
                    img_tab2.setBackgroundResource(R.mipmap.sun_order_tab);
                    img_tab3.setBackgroundResource(R.mipmap.shopping_tab);
                } else {
                    img_tab1.setImageBitmap(tablist.get(0).getDefault_tab());
                    img_tab2.setImageBitmap(tablist.get(1).getDefault_tab());
                    img_tab3.setImageBitmap(tablist.get(3).getDefault_tab());
                    img_tab4.setImageBitmap(tablist.get(4).getDefault_tab());
                    img_center.setImageBitmap(tablist.get(2).getSelect_tab());
                }
                txt_tab_center.setTextColor(getResources().getColor(R.color.bottom_tab));
                txt_tab1.setTextColor(getResources().getColor(R.color.bottom_tab_default));
                txt_tab2.setTextColor(getResources().getColor(R.color.bottom_tab_default));
                txt_tab3.setTextColor(getResources().getColor(R.color.bottom_tab_default));
                txt_tab4.setTextColor(getResources().getColor(R.color.bottom_tab_default));
                break;
            // tab2 maps to pager page 2 (indiana) and tablist index 1.
            case R.id.tab2:
                tabPager.setCurrentItem(2);
                if (tablist.size() < 1) {
                    img_tab2.setBackgroundResource(R.mipmap.sun_order_tab_select);
                    img_tab1.setBackgroundResource(R.mipmap.index_tab);
                    img_tab3.setBackgroundResource(R.mipmap.shopping_tab);
                    img_tab4.setBackgroundResource(R.mipmap.personal_tab);
                    img_center.setBackgroundResource(R.mipmap.brand_group_tab);
                } else {
                    img_tab1.setImageBitmap(tablist.get(0).getDefault_tab());
                    img_tab2.setImageBitmap(tablist.get(1).getSelect_tab());
                    img_tab3.setImageBitmap(tablist.get(3).getDefault_tab());
                    img_tab4.setImageBitmap(tablist.get(4).getDefault_tab());
                    img_center.setImageBitmap(tablist.get(2).getDefault_tab());
                }
                txt_tab2.setTextColor(getResources().getColor(R.color.bottom_tab));
                txt_tab1.setTextColor(getResources().getColor(R.color.bottom_tab_default));
                txt_tab3.setTextColor(getResources().getColor(R.color.bottom_tab_default));
                txt_tab4.setTextColor(getResources().getColor(R.color.bottom_tab_default));
                txt_tab_center.setTextColor(getResources().getColor(R.color.bottom_tab_default));
                break;
            case R.id.tab3:
                tabPager.setCurrentItem(3);
                if (tablist.size() < 1) {
                    img_tab3.setBackgroundResource(R.mipmap.shopping_tab_select);
                    img_tab1.setBackgroundResource(R.mipmap.index_tab);
                    img_tab2.setBackgroundResource(R.mipmap.sun_order_tab);
                    img_tab4.setBackgroundResource(R.mipmap.personal_tab);
                    img_center.setBackgroundResource(R.mipmap.brand_group_tab);
                } else {
                    img_tab1.setImageBitmap(tablist.get(0).getDefault_tab());
                    img_tab2.setImageBitmap(tablist.get(1).getDefault_tab());
                    img_tab3.setImageBitmap(tablist.get(3).getSelect_tab());
                    img_tab4.setImageBitmap(tablist.get(4).getDefault_tab());
                    img_center.setImageBitmap(tablist.get(2).getDefault_tab());
                }
                txt_tab3.setTextColor(getResources().getColor(R.color.bottom_tab));
                txt_tab1.setTextColor(getResources().getColor(R.color.bottom_tab_default));
                txt_tab2.setTextColor(getResources().getColor(R.color.bottom_tab_default));
                txt_tab4.setTextColor(getResources().getColor(R.color.bottom_tab_default));
                txt_tab_center.setTextColor(getResources().getColor(R.color.bottom_tab_default));
                break;
            case R.id.tab4:
                tabPager.setCurrentItem(4);
                if (tablist.size() < 1) {
                    img_tab4.setBackgroundResource(R.mipmap.personal_tab_select);
                    img_tab1.setBackgroundResource(R.mipmap.index_tab);
                    img_tab2.setBackgroundResource(R.mipmap.sun_order_tab);
                    img_tab3.setBackgroundResource(R.mipmap.shopping_tab);
                    img_center.setBackgroundResource(R.mipmap.brand_group_tab);
                } else {
                    img_tab1.setImageBitmap(tablist.get(0).getDefault_tab());
                    img_tab2.setImageBitmap(tablist.get(1).getDefault_tab());
                    img_tab3.setImageBitmap(tablist.get(3).getDefault_tab());
                    img_tab4.setImageBitmap(tablist.get(4).getSelect_tab());
                    img_center.setImageBitmap(tablist.get(2).getDefault_tab());
                }
                txt_tab1.setTextColor(getResources().getColor(R.color.bottom_tab_default));
                txt_tab2.setTextColor(getResources().getColor(R.color.bottom_tab_default));
                txt_tab3.setTextColor(getResources().getColor(R.color.bottom_tab_default));
                txt_tab4.setTextColor(getResources().getColor(R.color.bottom_tab));
                txt_tab_center.setTextColor(getResources().getColor(R.color.bottom_tab_default));
                break;
            case R.id.img_setting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
        }
    }

    /**
     * Fragment switcher working on container re_tab: every known fragment is hidden, then the
     * requested one is shown if already added or created and added if not. Input 1 to 5 maps to
     * index01 0 to 4, with 5 for brand group; any other value only hides.
     */
    private void showFragment(int index) {
        if (fm == null) {
            fm = getFragmentManager();
        }
        FragmentTransaction ft = fm.beginTransaction();
        // Hiding everything first keeps at most one of these fragments visible after the commit.
        hideFragments(ft);
        switch (index) {
            case 1:
                index01 = 0;
                // A fragment that is not null but not yet added is replaced by a new instance
                // rather than reused.
                if (indexFragment01 != null && indexFragment01.isAdded()) {
                    ft.show(indexFragment01);
                } else {
                    indexFragment01 = IndexFragment01.newInstance();
                    if (!indexFragment01.isAdded()) {
                        ft.add(R.id.re_tab, indexFragment01, "index");
                    }
                }
                break;
            case 2:
                index01 = 1;
                if (indianaFragment != null && indianaFragment.isAdded()) {
                    ft.show(indianaFragment);
                } else {
                    indianaFragment = new IndianaFragment();
                    if (!indianaFragment.isAdded()) {
                        ft.add(R.id.re_tab, indianaFragment, "indiana");
                    }
                }
                break;
            case 3:
                index01 = 2;
                if (taoBaoShoppingCartFragment != null && taoBaoShoppingCartFragment.isAdded()) {
                    ft.show(taoBaoShoppingCartFragment);
                } else {
                    taoBaoShoppingCartFragment = new TaoBaoShoppingCartFragment();
                    if (!taoBaoShoppingCartFragment.isAdded()) {
                        ft.add(R.id.re_tab, taoBaoShoppingCartFragment, "shopping");
                    }
                }
                break;
            case 4:
                index01 = 3;
                if (personalCenterFragment != null && personalCenterFragment.isAdded()) {
                    ft.show(personalCenterFragment);
                } else {
                    personalCenterFragment = new PersonalCenterFragment();
                    if (!personalCenterFragment.isAdded()) {
                        ft.add(R.id.re_tab, personalCenterFragment, "personal");
                    }
                }
                break;
            case 5:
                index01 = 4;
                if (brandGroupFragment != null && brandGroupFragment.isAdded()) {
                    ft.show(brandGroupFragment);
                } else {
                    brandGroupFragment = new BrandGroupFragment();
                    if (!brandGroupFragment.isAdded()) {
                        // The brand group fragment is added without a tag, unlike the other four.
                        ft.add(R.id.re_tab, brandGroupFragment);
                    }
                }
                break;
        }
        // Commits even after state has been saved; if the activity is later restored, this change
        // may be lost rather than raising an exception.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putInt(KEY_INDEX, index01);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastManager.showShort(this, "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                // The stored "cid" value is reset to "default" before the process ends.
                SharedPreferencesUtil.getIntanst().set(this, "cid", "default");
                finish();
                // finish alone would leave the process running; System.exit ends it right after
                // the activity is finished.
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hides each fragment field that is not null; fields still null are skipped.
     */
    private void hideFragments(FragmentTransaction ft) {
        if (indexFragment01 != null) {
            ft.hide(indexFragment01);
        }
        if (indianaFragment != null) {
            ft.hide(indianaFragment);
        }
        if (taoBaoShoppingCartFragment != null) {
            ft.hide(taoBaoShoppingCartFragment);
        }
        if (personalCenterFragment != null) {
            ft.hide(personalCenterFragment);
        }
        if (brandGroupFragment != null) {
            ft.hide(brandGroupFragment);
        }
    }

    /**
     * Optional update dialog. It cannot be cancelled with back or an outside touch, so its buttons
     * are the only way out. Update downloads from down_url right away when storage access is
     * granted or not needed before Android M.
     */
    private void showDialog(final String down_url) {
        View view = LayoutInflater.from(this).inflate(R.layout.version_check_dialog, null);
        dialog = new Dialog(this, R.style.CustonmerService);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
        TextView txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
        TextView txt_update = (TextView) view.findViewById(R.id.txt_update);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        txt_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the permission request, so a grant later starts the download
                // from onRequestPermissionsResult, which uses checkVersionBaen's URL rather than
                // this parameter.
                dialog.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 1001 routes the answer to the update branch of
                        // onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
                    } else {
                        versionUpdateTask = new VersionUpdateTask(MainActivity.this, down_url);
                        versionUpdateTask.execute();
                    }
                } else {
                    versionUpdateTask = new VersionUpdateTask(MainActivity.this, down_url);
                    versionUpdateTask.execute();
                }
            }
        });
    }

    /**
     * Forced update dialog: not cancellable, and the update button never dismisses it, so it stays
     * on screen while the download runs.
     */
    private void showQZDialog(final String down_url) {
        View view = LayoutInflater.from(this).inflate(R.layout.version_check_qz_dialog, null);
        dialog = new Dialog(this, R.style.CustonmerService);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
        TextView txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
        TextView txt_update = (TextView) view.findViewById(R.id.txt_update);
        txt_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
                    } else {
                        versionUpdateTask = new VersionUpdateTask(MainActivity.this, down_url);
                        versionUpdateTask.execute();
                    }
                } else {
                    versionUpdateTask = new VersionUpdateTask(MainActivity.this, down_url);
                    versionUpdateTask.execute();
                }
            }
        });
    }

    /**
     * Maintenance dialog shown when the version check reports site_open "0"; its only button
     * finishes the activity.
     */
    private void serviceHWDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.service_wh_dialog, null);
        dialog = new Dialog(this, R.style.CustonmerService);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
        TextView txt_ok = (TextView) view.findViewById(R.id.txt_ok);
        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 用户同意权限申请
                if (checkVersionBaen == null) {
                    return;
                }
                versionUpdateTask = new VersionUpdateTask(this, checkVersionBaen.getDown_url());
                versionUpdateTask.execute();
            } else {
                // 权限申请被拒绝了
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ToastManager.showShort(this, "您取消授权，你必须去设置里面开启权限");
                } else {
                    authDialog();
                }
            }
        }
        if (requestCode == REQUEST_PERMISSION) {
            // Both branches start the push SDK, so it starts whatever the user chose for the two
            // permissions.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                PushManager.getInstance().initialize(this.getApplicationContext(), GeTuiPushService.class);
            } else {
                PushManager.getInstance().initialize(this.getApplicationContext(), GeTuiPushService.class);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Re-ask dialog. Unlike the update dialogs it stays cancellable, and it is created locally, so
     * the shared dialog field is not touched.
     */
    private void authDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.auth_dialog, null);
        final Dialog dialog = new Dialog(this, R.style.CustonmerService);
        dialog.setContentView(view);
        TextView txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
        TextView txt_ok = (TextView) view.findViewById(R.id.txt_ok);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On older platforms, or once access is granted, OK neither requests nor
                // dismisses, and the dialog stays open.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
                        dialog.dismiss();
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Sent with null parameters. A site_open of "0" shows a blocking dialog that closes the
     * activity, and failures are shown as toasts.
     */
    private void checkService() {
        HttpRequest.getInstance().getStringRequest(RequestUrl.CHECK_SERVICE, null, "check_service", new RequstStringListener() {
            @Override
            public void requestSuccess(String result) {
                try {
                    // A response without site_open throws JSONException, which is printed and
                    // leaves the app usable.
                    String site_open = new JSONObject(result).getString("site_open");
                    if (site_open.equals("0")) {
                        showCheckServiceDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(String e) {
                ToastManager.showShort(MainActivity.this, e);
            }

            @Override
            public void error(String error, String code) {
                ToastManager.showShort(MainActivity.this, error);
            }
        });
    }

    /**
     * Blocking dialog: not cancellable, and OK dismisses it and finishes the activity.
     */
    private void showCheckServiceDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.check_service_dialog, null);
        final Dialog dialog = new Dialog(this, R.style.CustonmerService);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
        TextView txt_ok = (TextView) view.findViewById(R.id.txt_ok);
        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Inner, non-static holder for one tab's unselected and selected bitmaps; instances are
     * created on the download thread and read on the main thread.
     */
    class TabIconBaen implements Serializable {
        private Bitmap default_tab;
        private Bitmap select_tab;

        public Bitmap getDefault_tab() {
            return default_tab;
        }

        public Bitmap getSelect_tab() {
            return select_tab;
        }

        public void setDefault_tab(Bitmap default_tab) {
            this.default_tab = default_tab;
        }

        public void setSelect_tab(Bitmap select_tab) {
            this.select_tab = select_tab;
        }
    }

    /**
     * Requests the tab icon list under key "app_bar_ico". With five or more entries the bitmaps
     * download on a worker thread; with fewer, or on any failure, the tabs are made visible with
     * the packaged icons.
     */
    private void getTabImg() {
        map.put("key", "app_bar_ico");
        HttpRequest.getInstance().getStringRequest(RequestUrl.IMG_SERVICE, map, "tab_img", new RequstStringListener() {
            @Override
            public void requestSuccess(String result) {
                try {
                    String lists = new JSONObject(result).getString("result");
                    list = gson.fromJson(lists, new TypeToken<List<ImgServiceBaen>>() {
                    }.getType());
                    // At least five entries are needed because indices 0 to 4 are read. Example: 5
                    // or 7 entries start the download and extras are ignored; 4 entries skip it
                    // and tablist stays empty.
                    if (list.size() > 4) {
                        // Downloads run off the main thread, and the views are updated only in
                        // handler, because Android views may be touched only from the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Each entry's path is the unselected image and path2 the selected
                                // one; the add order below fixes the tablist index of each tab.
                                Bitmap default1 = HttpRequest.getInstance().getNetWorkBitmap(list.get(0).getPath());
                                Bitmap select1 = HttpRequest.getInstance().getNetWorkBitmap(list.get(0).getPath2());
                                TabIconBaen icon1 = new TabIconBaen();
                                icon1.setDefault_tab(default1);
                                icon1.setSelect_tab(select1);
                                tablist.add(icon1);
                                Bitmap default2 = HttpRequest.getInstance().getNetWorkBitmap(list.get(1).getPath());
                                Bitmap select2 = HttpRequest.getInstance().getNetWorkBitmap(list.get(1).getPath2());
                                TabIconBaen icon2 = new TabIconBaen();
                                icon2.setDefault_tab(default2);
                                icon2.setSelect_tab(select2);
                                tablist.add(icon2);
                                Bitmap default_center = HttpRequest.getInstance().getNetWorkBitmap(list.get(2).getPath());
                                Bitmap select_center = HttpRequest.getInstance().getNetWorkBitmap(list.get(2).getPath2());
                                TabIconBaen icon_center = new TabIconBaen();
                                icon_center.setDefault_tab(default_center);
                                icon_center.setSelect_tab(select_center);
                                tablist.add(icon_center);
                                Bitmap default3 = HttpRequest.getInstance().getNetWorkBitmap(list.get(3).getPath());
                                Bitmap select3 = HttpRequest.getInstance().getNetWorkBitmap(list.get(3).getPath2());
                                TabIconBaen icon3 = new TabIconBaen();
                                icon3.setDefault_tab(default3);
                                icon3.setSelect_tab(select3);
                                tablist.add(icon3);
                                Bitmap default4 = HttpRequest.getInstance().getNetWorkBitmap(list.get(4).getPath());
                                Bitmap select4 = HttpRequest.getInstance().getNetWorkBitmap(list.get(4).getPath2());
                                TabIconBaen icon4 = new TabIconBaen();
                                icon4.setDefault_tab(default4);
                                icon4.setSelect_tab(select4);
                                tablist.add(icon4);
                                // Message 1 is sent only after all five icons are added, so
                                // handler can read indices 0 to 4.
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                            }
                        }).start();
                    } else {
                        // No download happens here and tablist stays empty, so later tab switches
                        // use the mipmap fallback.
                        tab1.setVisibility(View.VISIBLE);
                        tab2.setVisibility(View.VISIBLE);
                        tab_center.setVisibility(View.VISIBLE);
                        tab3.setVisibility(View.VISIBLE);
                        tab4.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    tab1.setVisibility(View.VISIBLE);
                    tab2.setVisibility(View.VISIBLE);
                    tab_center.setVisibility(View.VISIBLE);
                    tab3.setVisibility(View.VISIBLE);
                    tab4.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(String e) {
                tab1.setVisibility(View.VISIBLE);
                tab2.setVisibility(View.VISIBLE);
                tab_center.setVisibility(View.VISIBLE);
                tab3.setVisibility(View.VISIBLE);
                tab4.setVisibility(View.VISIBLE);
            }

            @Override
            public void error(String error, String code) {
                tab1.setVisibility(View.VISIBLE);
                tab2.setVisibility(View.VISIBLE);
                tab_center.setVisibility(View.VISIBLE);
                tab3.setVisibility(View.VISIBLE);
                tab4.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Created during construction on the main thread, so its messages run there. Message 1 paints
     * tab1 as selected, matching the initial page 0, and shows all five tabs.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                img_tab1.setImageBitmap(tablist.get(0).getSelect_tab());
                img_tab2.setImageBitmap(tablist.get(1).getDefault_tab());
                img_center.setImageBitmap(tablist.get(2).getDefault_tab());
                img_tab3.setImageBitmap(tablist.get(3).getDefault_tab());
                img_tab4.setImageBitmap(tablist.get(4).getDefault_tab());
                tab1.setVisibility(View.VISIBLE);
                tab2.setVisibility(View.VISIBLE);
                tab_center.setVisibility(View.VISIBLE);
                tab3.setVisibility(View.VISIBLE);
                tab4.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Unregisters the local receiver, cancels queued requests filed under this activity and calls
     * AlibcTradeSDK.destory.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        MyApplication.getInstance().getRequestQueue().cancelAll(this);
        AlibcTradeSDK.destory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so each visible stretch of this page is reported as
        // one page view.
        MobclickAgent.onPageStart("MainActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainActivity");
    }

    /**
     * Re-login dialog with the given title and text; it cannot be cancelled, and OK dismisses it
     * and opens LoginActivity. It is separate from the one-argument update showDialog.
     */
    private void showDialog(Context context, String data, String title) {
        View view = LayoutInflater.from(context).inflate(R.layout.remote_login_dialog, null);
        final Dialog dialog = new Dialog(context, R.style.CustonmerService);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();
        TextView txt_content = (TextView) view.findViewById(R.id.txt_content);
        TextView txt_ok = (TextView) view.findViewById(R.id.txt_ok);
        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_title.setText(title);
        txt_content.setText(data);
        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
            }
        });
    }

    /**
     * Exposes lin1, looked up once in initView.
     */
    public LinearLayout getLinearLayout() {
        return lin1;
    }


    /**
     * Looks up lin_main again on every call rather than caching it.
     */
    public LinearLayout getHomeActivityLinearLayout() {
        return (LinearLayout) findViewById(R.id.lin_main);
    }

    /**
     * Wraps an empty Intent with request code 1 and the caller's flags.
     */
    public PendingIntent getDefalutIntent(int flags) {
        return PendingIntent.getActivity(this, 1, new Intent(), flags);
    }

    /**
     * Builds an android.resource URI from the package name and the raw resource id and plays it as
     * a ringtone on each call.
     */
    public void playSound() {
        Uri uri = Uri.parse("android.resource://com.ixlarel.mall/" + R.raw.notice_sound);
        Ringtone ringtone = RingtoneManager.getRingtone(getBaseContext(), uri);
        ringtone.play();
    }

    /**
     * Asks for storage and phone state together under REQUEST_PERMISSION; the push SDK starts in
     * onRequestPermissionsResult when the answer comes back.
     */
    private void requestPermission() {
        final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION);
    }

    /**
     * Every activity result is forwarded to CallbackContext and super.onActivityResult is not
     * called, so any other result handling must be added here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CallbackContext.onActivityResult(requestCode, resultCode, data);
    }
}
