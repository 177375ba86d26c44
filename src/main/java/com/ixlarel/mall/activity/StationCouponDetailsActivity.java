/*
 * Shows the coupon details of the goods item named by the "goods_id" intent extra. From here the
 * user can collect the item, post a plan application, copy a token text and share pictures.
 * onCreate looks up the views, then sends the details request by the logged-in or anonymous path.
 * The parsed reply lands in couponProductDetailsBaen, which setDatas, setPagerData, the click
 * handlers and the share dialog then read. On the logged-in path the pictures are also downloaded
 * into bitmapMap on a worker thread, and showDialog later saves the ticked ones to external
 * storage so their file paths can be shared. The type field holds collection state and decides
 * whether the star button collects or cancels.
 */
package com.ixlarel.mall.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixlarel.mall.MyApplication;
import com.ixlarel.mall.R;
import com.ixlarel.mall.customview.CouponDetailsPopWindow;
import com.ixlarel.mall.customview.CouponProductDetailPagerAdapter;
import com.ixlarel.mall.customview.ObservableScrollView;
import com.ixlarel.mall.http.HttpRequest;
import com.ixlarel.mall.http.RequestUrl;
import com.ixlarel.mall.http.RequstStringByLoginListener;
import com.ixlarel.mall.http.RequstStringListener;
import com.ixlarel.mall.model.AlimmInfoBean;
import com.ixlarel.mall.model.CouponProductDetailsBaen;
import com.ixlarel.mall.noviceguide.NewbieGuideManager;
import com.ixlarel.mall.util.CheckAPPIsInstall;
import com.ixlarel.mall.util.ScreenUtil;
import com.ixlarel.mall.util.Share;
import com.ixlarel.mall.util.SharedPreferencesUtil;
import com.ixlarel.mall.util.StatusBar;
import com.ixlarel.mall.util.TaoBaoUtils;
import com.ixlarel.mall.util.ToastManager;
import com.ixlarel.mall.util.Utilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so initListener can register this one object on several
 * views and onClick can tell them apart by view id.
 */
public class StationCouponDetailsActivity extends Activity implements
		View.OnClickListener {

	private ObservableScrollView observa_scroll;
	private RelativeLayout re_view_pager;
	private WebView web_view;
	private LinearLayout lin_token_content;
	private TextView txt_token_content;
	private TextView txt_indicator;
	private TextView txt_new_price, txt_original_price, txt_yj, txt_volume,
			txt_new_yj;
	private TextView txt_zs_yj, txt_coupons_price, txt_original_coupons_price,
			txt_monthly_sales;
	private TextView txt_money, txt_sy_coupons, txt_copy_send, txt_high;
	private TextView txt_copy_open_tb;
	private LinearLayout lin_share;
	private LinearLayout lin_high_yj;
	private LinearLayout lin_yj_details;
	private ViewPager viewPager;
	private TextView txt_title;
	private TextView txt_zf_friend;
	private TextView txt_dx;
	private ImageView img_back;
	private ImageView img_store_up;
	private LinearLayout lin_content;
	/**
	 * Read once in onCreate. It is sent as "goods_id" in the details request and as "ref_id" in
	 * the collect and cancel requests.
	 */
	private String goods_id;

	/**
	 * Created while the activity is built on the main thread, so posted runnables run there. It is
	 * used to run scroll actions after the pending layout.
	 */
	private Handler handler = new Handler();

	/**
	 * Query parameters for the details request. get_login and get_no_login both put the same
	 * "goods_id" key, so a repeated call overwrites the entry rather than adding one.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	private Gson gson = new Gson();
	/**
	 * Null until a details reply is parsed. Every later screen value, token text and share text is
	 * read from this object.
	 */
	private CouponProductDetailsBaen couponProductDetailsBaen;
	private CouponDetailsPopWindow couponDetailsPopWindow;

	/**
	 * Pages for the ViewPager, one square ImageView per picture. setPagerData appends to it and
	 * hands it to the adapter.
	 */
	private List<ImageView> imgList = new ArrayList<ImageView>();
	private DisplayImageOptions mDisplayImageOptions = Utilities
			.createNoRoundedDisplayImageOptions(R.mipmap.ic_default, true, true);

	/**
	 * Form fields for the plan application post, filled in getPost.
	 */
	private Map<String, String> aliMap = new HashMap<>();
	private AlimmInfoBean alimmInfoBean;

	private Share share;
	/**
	 * Path prefix for saved pictures. An index and EXTENSION_NAME are appended to it, so picture 0
	 * becomes productImg0.png directly in the external storage root, not inside a productImg
	 * folder.
	 */
	private String url = Environment.getExternalStorageDirectory().getPath()
			+ "/productImg";
	private String EXTENSION_NAME = ".png";

	/**
	 * Downloaded pictures keyed "bitmap0", "bitmap1" and so on by their position in picarr. The
	 * map is written by the worker thread in get_login and read on the main thread in showDialog,
	 * hence the synchronized wrapper. Only the logged-in load fills it. After an anonymous load it
	 * stays empty, so saveImg writes nothing.
	 */
	private Map<String, Bitmap> bitmapMap = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Parameters shared by expressSc and couponCancel. Both put the same two keys before each
	 * request.
	 */
	private Map<String, String> scMap = new HashMap<>();
	/**
	 * Collection state, "yes" or "no". setDatas sets it from is_collection, and it otherwise
	 * changes only when a collect or cancel request succeeds. onClick reads it to choose which
	 * request to send.
	 */
	private String type = "no";

	/**
	 * Tick state per picture in the share dialog, keyed like bitmapMap. showDialog resets its keys
	 * to false on each opening, and the share buttons turn the true entries into file paths.
	 */
	private Map<String, Boolean> imgMap = new HashMap<>();

	/**
	 * Receives message 1 from get_login once the picture downloads end. On API 23 and above it
	 * asks for write access to external storage when that is not granted yet, using request code
	 * 1001, so saveImg can write the ticked pictures later.
	 */
	Handler bitmapHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// 判断是否打开了存储权限
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
					if (ContextCompat.checkSelfPermission(StationCouponDetailsActivity.this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(StationCouponDetailsActivity.this,
								new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
					}
				}
			}
		}
	};
	// 在android6.0以上抉择权限结果，
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 1001, the storage request raised by bitmapHandler, is handled.
		if(requestCode==1001){
			// An empty result array means the request was interrupted, so it is treated the same
			// as an explicit refusal.
			if((grantResults.length<=0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)){
				// A refusal with no rationale to show means the system will not prompt again, so
				// the toast sends the user to the settings screen. A plain refusal shows nothing.
				if(!ActivityCompat.shouldShowRequestPermissionRationale(StationCouponDetailsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
					ToastManager.showShort(StationCouponDetailsActivity.this,"您已取消授权,可以在设置里面权限管理里面开启存储权限");
				}
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		StatusBar.getIntanst(this).statusBarHeight(this);
		super.onCreate(savedInstanceState);
		// Adds this activity to BaseActivity's stack. onDestroy removes it with removeStack, so
		// the two calls must stay paired.
		BaseActivity.setStack(this);
		setContentView(R.layout.activity_station_coupon_details);

		// Null when the starting intent has no such extra. The value is then put into the request
		// maps as null.
		goods_id = getIntent().getStringExtra("goods_id");
		share = new Share();

		// initView must run before initListener and before either request, because both register
		// on or write into the views it looks up.
		initView();
		initListener();
		// The login state picks the request path. Only the logged-in path also downloads the
		// bitmaps that the share dialog saves.
		if (HttpRequest.getInstance().isLogin(StationCouponDetailsActivity.this)) {
			get_login();
		}else{
			get_no_login();
		}
	}

	/**
	 * Looks up every view the activity writes to and styles a few of them. The picture area is
	 * made square.
	 */
	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		txt_indicator = (TextView) findViewById(R.id.txt_indicator);
		StatusBar.getIntanst(this).setTxtPaint(txt_indicator);
		txt_indicator.setShadowLayer(1, 1, 5, Color.GRAY);

		txt_new_price = (TextView) findViewById(R.id.txt_new_price);
		txt_original_price = (TextView) findViewById(R.id.txt_original_price);
		// setFlags replaces the whole flag set, so after the following call the paint keeps
		// strike-through plus anti-alias.
		txt_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		txt_original_price.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		txt_original_price.getPaint().setAntiAlias(true);
		txt_yj = (TextView) findViewById(R.id.txt_yj);
		txt_volume = (TextView) findViewById(R.id.txt_volume);
		txt_new_yj = (TextView) findViewById(R.id.txt_new_yj);
		txt_zs_yj = (TextView) findViewById(R.id.txt_zs_yj);
		txt_coupons_price = (TextView) findViewById(R.id.txt_coupons_price);
		txt_original_coupons_price = (TextView) findViewById(R.id.txt_original_coupons_price);
		txt_original_coupons_price.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG);
		txt_original_coupons_price.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		txt_original_coupons_price.getPaint().setAntiAlias(true);
		txt_monthly_sales = (TextView) findViewById(R.id.txt_monthly_sales);
		txt_money = (TextView) findViewById(R.id.txt_money);
		txt_sy_coupons = (TextView) findViewById(R.id.txt_sy_coupons);
		txt_copy_send = (TextView) findViewById(R.id.txt_copy_send);
		// Here setFlags leaves only the underline flag, and setAntiAlias then adds anti-aliasing
		// back.
		txt_copy_send.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txt_copy_send.getPaint().setAntiAlias(true);
		txt_high = (TextView) findViewById(R.id.txt_high);
		txt_copy_open_tb = (TextView) findViewById(R.id.txt_copy_open_tb);
		txt_zf_friend = (TextView) findViewById(R.id.txt_zf_friend);
		lin_share = (LinearLayout) findViewById(R.id.lin_share);
		lin_high_yj = (LinearLayout) findViewById(R.id.lin_high_yj);
		lin_yj_details = (LinearLayout) findViewById(R.id.lin_yj_details);
		lin_token_content = (LinearLayout) findViewById(R.id.lin_token_content);
		observa_scroll = (ObservableScrollView) findViewById(R.id.observa_scroll);
		re_view_pager = (RelativeLayout) findViewById(R.id.re_view_pager);
		// A height equal to the screen width makes the pager area square, e.g. 1080 by 1080 px on
		// a 1080 px wide screen. setPagerData sizes each page the same way.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil
						.getInstance(this).getScreenWidth());
		re_view_pager.setLayoutParams(params);

		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_dx = (TextView) findViewById(R.id.txt_dx);
		txt_token_content = (TextView) findViewById(R.id.txt_token_content);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_store_up = (ImageView) findViewById(R.id.img_store_up);
		lin_content = (LinearLayout) findViewById(R.id.lin_content);

		web_view = (WebView) findViewById(R.id.web_view);

	}

	private void initListener() {
		txt_copy_send.setOnClickListener(this);
		txt_zf_friend.setOnClickListener(this);
		txt_copy_open_tb.setOnClickListener(this);
		txt_high.setOnClickListener(this);
		img_back.setOnClickListener(this);
		img_store_up.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		// The star button collects when type is "no" and cancels otherwise. Without an app login
		// it opens LoginActivity instead and sends neither request.
		case R.id.img_store_up:
			if (HttpRequest.getInstance().isLogin(this)) {
				if (type.equals("no")) {
					expressSc();
				} else {
					couponCancel();
				}
			} else {
				startActivity(
						new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			}

			break;
		// Does nothing until the details have loaded and carry xz_info.
		case R.id.txt_high:
			if (couponProductDetailsBaen != null
					&& couponProductDetailsBaen.getXz_info() != null) {
				// When need_apply is "true", an application is posted before the token panel
				// appears. Any other value shows the panel at once, built the same way as in
				// setDatas.
				if (couponProductDetailsBaen.getXz_info().getNeed_apply()
						.equals("true")) {
					// The post needs both the cookie saved under "alimm_cookie" and the token
					// saved under "alimm_token". If either is empty, the user is sent to
					// AlimmLoginWebViewActivity, and the button must be tapped again afterwards
					// because nothing here resends the request.
					String c = SharedPreferencesUtil.getIntanst().get(this,
							"alimm_cookie", "").toString();
					String k = SharedPreferencesUtil.getIntanst().get(this,
							"alimm_token", "").toString();
					if (TextUtils.isEmpty(c) || TextUtils.isEmpty(k)) {
						Intent intent = new Intent(this,
								AlimmLoginWebViewActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					} else {
						// Passes apply_url, campId, keeperid and apply_reason from xz_info.
						// getPost goes on to updatePlan when the reply accepts the application.
						getPost(
								c,
								k,
								couponProductDetailsBaen.getXz_info()
										.getApply_url(),
								couponProductDetailsBaen.getXz_info()
										.getParams().getCampId(),
								couponProductDetailsBaen.getXz_info()
										.getParams().getKeeperid(),
								couponProductDetailsBaen.getXz_info()
										.getApply_reason());
					}
				} else {
					if (couponProductDetailsBaen == null
							&& couponProductDetailsBaen.getXz_info() == null
							&& couponProductDetailsBaen.getXz_info()
							.getParams() == null)
						return;

					// Swaps the apply row for the share row and fills the token panel. The text
					// joins title, after-coupon price, coupon value, goods_kouling and dl_url,
					// plus desc1 with its prefix only when desc1 is non-empty.
					lin_high_yj.setVisibility(View.GONE);
					lin_share.setVisibility(View.VISIBLE);
					lin_token_content.setVisibility(View.VISIBLE);
					txt_token_content
							.setText(couponProductDetailsBaen.getTitle()
									+ "\n" + "券后价"
									+ couponProductDetailsBaen.getC_price()
									+ "元" + "\n"
									+ couponProductDetailsBaen.getQuan_price()
									+ "元优惠券\n" + "领券并下单淘口令"
									+ couponProductDetailsBaen.getXz_info()
											.getGoods_kouling() + "\n" + "电脑下单"
									+ couponProductDetailsBaen.getDl_url()
									+ "\n"
									+ (TextUtils.isEmpty(couponProductDetailsBaen
											.getDesc1()) ? "" : "【特别推荐】"
											+ couponProductDetailsBaen
													.getDesc1())
									+ "\n复制这条淘口令，打开手机淘宝即可看见");
					// Posted rather than run directly, so the scroll happens after the panel made
					// visible above is laid out. Scrolling at once would use the old content
					// height.
					handler.post(new Runnable() {
						@Override
						public void run() {
							observa_scroll.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
				}
			}

			break;
		case R.id.txt_copy_open_tb:
			// The text is taken from txt_token_content, so it holds the layout's default until one
			// of the three paths that fill the panel has run.
			if (CheckAPPIsInstall.isTaoBaoClientAvailable(this)) {
				TaoBaoUtils.getIntence().intentTaoKeToKen(this,
						txt_token_content.getText().toString());
			} else {
				ToastManager.showShort(this, "请安装淘宝客户端");
			}
			break;
		case R.id.txt_zf_friend:
			showDialog();

			break;
		default:
			break;
		}
	}

	/**
	 * Fetches the details without login and renders them. Unlike get_login it downloads no
	 * bitmaps, so pictures ticked in the share dialog are never written for this path. The tag
	 * must match the one cancelled in onDestroy.
	 */
	private void get_no_login() {
		map.put("goods_id", goods_id);
		HttpRequest.getInstance().getStringRequest(
				RequestUrl.STATIONMASTER_PRODUCT_DETAILS, map,
				"stationmaster_product_detatils", new RequstStringListener() {
					@Override
					public void requestSuccess(String result) {
						// Both following calls read the parsed field: setDatas fills the text
						// views and the WebView, and setPagerData builds the picture pages.
						couponProductDetailsBaen = gson.fromJson(result,
								CouponProductDetailsBaen.class);
						setDatas();
						setPagerData(couponProductDetailsBaen.getPicarr());
					}

					@Override
					public void requestError(String e) {
						ToastManager.showShort(StationCouponDetailsActivity.this, e);
					}

					@Override
					public void error(String error, String code) {
						ToastManager.showShort(StationCouponDetailsActivity.this, error);
					}
				});
	}

	/**
	 * Sends the same details request through requestByLogin, with the same map and cancel tag. On
	 * success it also downloads every picture for sharing.
	 */
	private void get_login() {
		map.put("goods_id", goods_id);
		HttpRequest.getInstance().requestByLogin(false,HttpRequest.GET,StationCouponDetailsActivity.this,
				RequestUrl.STATIONMASTER_PRODUCT_DETAILS, map,
				"stationmaster_product_detatils",new RequstStringByLoginListener() {
					@Override
					public void requestSuccess(String result) {
						couponProductDetailsBaen = gson.fromJson(result,
								CouponProductDetailsBaen.class);
						setDatas();
						setPagerData(couponProductDetailsBaen.getPicarr());
						// The downloads run one after another on a new thread so network reads
						// stay off the main thread. The thread touches only bitmapMap and then
						// hands control back through bitmapHandler.
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (couponProductDetailsBaen !=null && couponProductDetailsBaen.getPicarr()!=null) {
									for (int i =0 ; i < couponProductDetailsBaen.getPicarr().size(); i++){
										// If getNetWorkBitmap returns null, that null is stored
										// under its key. saveImg skips null bitmaps, so such a
										// picture is simply not written.
										Bitmap bitmap = HttpRequest.getInstance().getNetWorkBitmap(couponProductDetailsBaen.getPicarr().get(i));
										bitmapMap.put("bitmap" + i,bitmap);
									}
								}
								// Sent even when picarr is null, so each logged-in load that lacks
								// the permission prompts for it. The 100 ms delay starts after the
								// last download.
								bitmapHandler.sendEmptyMessageDelayed(1,100);
							}
						}).start();
					}

					@Override
					public void requestError(String e) {
                      ToastManager.showShort(StationCouponDetailsActivity.this,e);
					}

					@Override
					public void error(String error, String code) {
                       ToastManager.showShort(StationCouponDetailsActivity.this,error);
					}

					@Override
					public void expireRefreshToKen() {

					}
				});
	}

	/**
	 * Given at least one URL, it gives each URL a square ImageView filled by ImageLoader, and the
	 * indicator starts at 1 of the count, e.g. 1 of 4. A null or empty list yields a single page
	 * showing getPic(), and the indicator is left as it was.
	 */
	private void setPagerData(final List<String> urlList) {
		if (urlList != null && urlList.size() >= 1) {
				for (int i = 0; i < urlList.size();	i++) {
					ImageView img_top = new ImageView(this);
					LinearLayout.LayoutParams pareams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							ScreenUtil.getInstance(this).getScreenWidth());
					img_top.setLayoutParams(pareams);
					ImageLoader.getInstance().displayImage(urlList.get(i),
							img_top, mDisplayImageOptions);
					imgList.add(img_top);
				}
			setIndicator(1,urlList.size());
			viewPager.setAdapter(new CouponProductDetailPagerAdapter(imgList));
				// onPageSelected reports a zero-based position, so 1 is added: the third page
				// (position 2) shows 3 of the count.
				viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageSelected(int position) {
						setIndicator(position + 1,urlList.size());
					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});
			} else {
				ImageView img_top = new ImageView(this);
				LinearLayout.LayoutParams pareams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						ScreenUtil.getInstance(StationCouponDetailsActivity.this).getScreenWidth());
				img_top.setLayoutParams(pareams);
				ImageLoader.getInstance().displayImage(couponProductDetailsBaen.getPic(),
						img_top, mDisplayImageOptions);
				imgList.add(img_top);
				viewPager.setAdapter(new CouponProductDetailPagerAdapter(imgList));
			}
	}

	/**
	 * Both numbers are converted to strings before formatting, so the img_num resource must use
	 * string placeholders. A numeric placeholder such as %d would make String.format throw
	 * IllegalFormatConversionException.
	 */
	private void setIndicator(int position,int count) {
		String format = getResources().getString(R.string.img_num);
		String num = String.format(format, position + "", count + "");
		txt_indicator.setText(num);
	}

	/**
	 * Fills the text views from the parsed details and sets the star from is_collection. It shows
	 * the token panel when no application is needed, loads the description HTML and may show the
	 * first-time guide on the star. Does nothing while the details are null.
	 */
	private void setDatas() {
		if (couponProductDetailsBaen != null) {
			txt_title.setText(couponProductDetailsBaen.getTitle());
			txt_new_price.setText(String.format(
					getResources().getString(R.string.txt_money1),
					couponProductDetailsBaen.getC_price()));
			txt_original_price.setText(String.format(
					getResources().getString(R.string.txt_money1),
					couponProductDetailsBaen.getPrice()));
			txt_volume.setText(couponProductDetailsBaen.getVolume());
			// Commission arrives as a percentage number string. It is shown with "%" appended, and
			// sumCommission turns it into a money amount.
			txt_yj.setText(couponProductDetailsBaen.getCommission() + "%");
			txt_new_yj.setText(couponProductDetailsBaen.getCommission() + "%");
			txt_coupons_price
					.setText(String.format(
							getResources().getString(R.string.txt_money1),
							couponProductDetailsBaen.getC_price()));
			txt_original_coupons_price
					.setText(String.format(
							getResources().getString(R.string.txt_money1),
							couponProductDetailsBaen.getPrice()));
			txt_monthly_sales.setText(couponProductDetailsBaen.getVolume());
			// Worked example: c_price "19.90" and commission "20" give 19.90 × 0.20 = 3.98,
			// inserted into txt_commission_num as "3.98".
			txt_zs_yj.setText(String.format(getResources().getString(
					R.string.txt_commission_num), sumCommission(
					couponProductDetailsBaen.getC_price(),
					couponProductDetailsBaen.getCommission())));
			// Remaining and total coupons are written only when both are present. Otherwise the
			// view keeps the text it already had.
			if (!TextUtils.isEmpty(couponProductDetailsBaen.getQuan_surplus())
					&& !TextUtils.isEmpty(couponProductDetailsBaen
							.getQuan_total())) {
				txt_sy_coupons.setText(couponProductDetailsBaen.getQuan_surplus() + "/" + couponProductDetailsBaen.getQuan_total());
			}
			txt_money
					.setText(couponProductDetailsBaen.getQuan_price() + "元");
			if (!TextUtils.isEmpty(couponProductDetailsBaen.getQuan_link())) {
				txt_dx.setVisibility(View.VISIBLE);
			} else {
				txt_dx.setVisibility(View.GONE);
			}

			// is_collection "1" means already collected. type is set here as well, so the first
			// tap on the star sends the matching request.
			if (couponProductDetailsBaen.getIs_collection().equals("1")) {
				type = "yes";
				Drawable drawable = getResources().getDrawable(
						R.mipmap.store_up_select);
				img_store_up.setImageDrawable(drawable);
			} else {
				type = "no";
				Drawable drawable = getResources().getDrawable(
						R.mipmap.store_up);
				img_store_up.setImageDrawable(drawable);
			}
			// Only an exact "false" in need_apply reveals the token panel on load. "true" or any
			// other value leaves it hidden until txt_high is tapped.
			if (couponProductDetailsBaen != null
					&& couponProductDetailsBaen.getXz_info() != null
					&& couponProductDetailsBaen.getXz_info().getNeed_apply()
							.equals("false")) {
				lin_high_yj.setVisibility(View.GONE);
				lin_share.setVisibility(View.VISIBLE);
				lin_token_content.setVisibility(View.VISIBLE);
				txt_token_content.setText(couponProductDetailsBaen.getTitle()
						+ "\n" + "券后价"
						+ couponProductDetailsBaen.getC_price() + "元" + "\n"
						+ couponProductDetailsBaen.getQuan_price() + "元优惠券\n"
						+ "领券并下单淘口令"
						+ couponProductDetailsBaen.getXz_info().getGoods_kouling()
						+ "\n" + "电脑下单" + couponProductDetailsBaen.getDl_url()
						+ "\n"
						+ (TextUtils.isEmpty(couponProductDetailsBaen.getDesc1()) ? ""
								: "【特别推荐】" + couponProductDetailsBaen.getDesc1())
						+ "\n复制这条淘口令，打开手机淘宝即可看见");
				// The same deferred scroll to the bottom as in onClick, run after the panel is
				// laid out.
				handler.post(new Runnable() {
					@Override
					public void run() {
						observa_scroll.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
			}
			// 设置WebView属性，商品描述只作为静态网页内容显示
			WebSettings ws = web_view.getSettings();
			ws.setJavaScriptEnabled(false);
			ws.setAllowFileAccess(false);
			ws.setBuiltInZoomControls(true);
			ws.setSupportZoom(true);
			ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 支持内容重新布局
			web_view.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
			// With the wide viewport on, the viewport meta tag from getHtmlData sets the page
			// width to the device width. The overview mode zooms out to fit any wider content.
			web_view.getSettings().setUseWideViewPort(true);
			ws.setDefaultTextEncodingName("utf-8");// 编码格式
			// 加载需要显示的网页
			ws.setAppCacheEnabled(true);
			ws.setCacheMode(WebSettings.LOAD_DEFAULT);
			// A null base URL leaves relative links in the description unresolved, so its images
			// need absolute URLs. The body is wrapped by getHtmlData first.
			web_view.loadDataWithBaseURL(null,
					getHtmlData(couponProductDetailsBaen.getDesc()),
					"text/html; charset=utf-8", "utf-8", null);
			// The guide shows only while isNeverShowed returns "true" for "station_newbie_guide".
			// onDestroy stores "false" under that same key.
			if(NewbieGuideManager.isNeverShowed(this,"station_newbie_guide").equals("true")){
				new NewbieGuideManager(this,4).addView(img_store_up,0).setTvSm("").show();
			}
		}
	}
	/**
	 * Cancels pending requests with the details and plan-application tags so they are dropped from
	 * the shared request queue, and marks the guide as shown.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().getRequestQueue()
				.cancelAll("stationmaster_product_detatils");
		MyApplication.getInstance().getRequestQueue().cancelAll("alimm");
		SharedPreferencesUtil.getIntanst().set(this,"station_newbie_guide","false");
		BaseActivity.removeStack(this);
	}

	/**
	 * Whole-number percentage of commission over c_price, truncated. Example: 2.5 and 30 give 250
	 * / 30 = 8.33…, times 100 is 833.3, cast to 833, and integer division by 100 yields 8. A
	 * c_price of 0 with a positive commission gives infinity, which the cast turns into
	 * Integer.MAX_VALUE, so the result is 21474836.
	 */
	private int sumPercent(float commission, float c_price) {
		return (int) ((commission * 100 / c_price) * 100) / 100;
	}

	/**
	 * Posts the plan application with the saved cookie string and form fields, tagged "alimm". A
	 * reply with ok "true", or with the message that the plan was already applied for, leads to
	 * updatePlan, or to login when the app session is gone. Any other non-empty message opens
	 * AlimmLoginWebViewActivity, and an empty message only shows a toast.
	 */
	private void getPost(String _cookies, String token, String requestUrl,
			String campId, String keeperId, String applyreason) {

		// aliMap is a field, so each call overwrites the same four entries rather than adding new
		// ones.
		aliMap.put("_tb_token_", token);
		aliMap.put("campId", campId);
		aliMap.put("keeperid", keeperId);
		aliMap.put("applyreason", applyreason);
		HttpRequest.getInstance().alimmPost(requestUrl, aliMap, _cookies,
				"alimm", new RequstStringByLoginListener() {
					@Override
					public void requestSuccess(String result) {
						try {
							// throws JSONException when the response is not JSON
							new JSONObject(result);

							// The JSONObject check above runs first so a non-JSON reply ends in
							// the catch block's toast rather than reaching Gson.
							alimmInfoBean = gson.fromJson(result,
									AlimmInfoBean.class);
							// A reply without info does nothing: no toast and no navigation.
							if (alimmInfoBean != null
									&& alimmInfoBean.getInfo() != null) {
								if (alimmInfoBean.getInfo().getOk()
										.equals("true")) {
									if (HttpRequest.getInstance().isLogin(StationCouponDetailsActivity.this)) {
										updatePlan();
									} else {
										startActivity(new Intent(StationCouponDetailsActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
									}

								} else {
									if (!TextUtils.isEmpty(alimmInfoBean.getInfo().getMessage())) {
										// The message is compared after trimming, so surrounding
										// whitespace is ignored, but any other wording falls
										// through to the login screen.
										if (alimmInfoBean.getInfo()
												.getMessage()
												.trim()
												.equals("您已经在申请该计划或您已经申请过该掌柜计划!!")) {
											if (HttpRequest
													.getInstance()
													.isLogin(StationCouponDetailsActivity.this)) {
												updatePlan();
											} else {
												startActivity(new Intent(
														StationCouponDetailsActivity.this,
														LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
											}

										} else {
											Intent intent = new Intent(
													StationCouponDetailsActivity.this,
													AlimmLoginWebViewActivity.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
											startActivity(intent);
										}
									} else {
										ToastManager.showShort(StationCouponDetailsActivity.this, "申请定向计划失败");
									}
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
							ToastManager.showShort(StationCouponDetailsActivity.this,
									"数据解析失败");
						}
					}

					@Override
					public void requestError(String e) {
						ToastManager.showShort(StationCouponDetailsActivity.this, e);
					}

					@Override
					public void error(String error, String code) {

					}

					@Override
					public void expireRefreshToKen() {

					}
				});

	}

	/**
	 * Reports campId as "jihua_link_id" to the stationmaster plan endpoint and reveals the token
	 * panel on success. It returns without sending anything if the details, xz_info or its params
	 * are missing.
	 */
	private void updatePlan() {
		if (couponProductDetailsBaen == null
				|| couponProductDetailsBaen.getXz_info() == null
				|| couponProductDetailsBaen.getXz_info().getParams() == null)
			return;
		Map<String, String> planMap = new HashMap<>();
		planMap.put("jihua_link_id", couponProductDetailsBaen.getXz_info()
				.getParams().getCampId());
		HttpRequest.getInstance().requestByLogin(false,HttpRequest.GET, StationCouponDetailsActivity.this,
				RequestUrl.STATIONMASTER_UPDATE_DX_PLAN, planMap, "update_plan",
				new RequstStringByLoginListener() {
					@Override
					public void requestSuccess(String result) {
						lin_high_yj.setVisibility(View.GONE);
						lin_share.setVisibility(View.VISIBLE);
						lin_token_content.setVisibility(View.VISIBLE);
						txt_token_content
								.setText(couponProductDetailsBaen.getTitle()
										+ "\n" + "券后价"
										+ couponProductDetailsBaen.getC_price()
										+ "元" + "\n"
										+ couponProductDetailsBaen
												.getQuan_price() + "元优惠券\n"
										+ "领券并下单淘口令"
										+ couponProductDetailsBaen.getXz_info()
												.getGoods_kouling() + "\n"
										+ "电脑下单"
										+ couponProductDetailsBaen.getDl_url()
										+ "\n"
										+ (TextUtils.isEmpty(couponProductDetailsBaen
												.getDesc1()) ? ""
												: "【特别推荐】"
														+ couponProductDetailsBaen
																.getDesc1())
										+ "\n复制这条淘口令，打开手机淘宝即可看见");
						// Scrolls to the panel's measured height rather than to the bottom.
						// Posting lets the measure pass for the newly visible panel run first, so
						// getMeasuredHeight reflects it.
						handler.post(new Runnable() {
							public void run() {
								observa_scroll.scrollTo(0, lin_token_content
										.getMeasuredHeight());
							}
						});
					}

					@Override
					public void requestError(String e) {
						ToastManager.showShort(StationCouponDetailsActivity.this,e);
					}

					@Override
					public void error(String error, String code) {
						ToastManager.showShort(StationCouponDetailsActivity.this,error);
					}

					@Override
					public void expireRefreshToKen() {

					}
				});
	}

	/**
	 * Money value of the commission, c_price × commission / 100, with two decimals. Worked
	 * example: "10" and "5" give 10 × 0.05 = 0.5, printed as "0.50", and the final 0 before the
	 * point keeps it from becoming ".50". Double.parseDouble throws NumberFormatException on a
	 * non-numeric string and NullPointerException on null, and setDatas does not catch either.
	 */
	private String sumCommission(String c_price, String commission) {
		DecimalFormat df = new DecimalFormat("######0.00");

		double price = Double.parseDouble(c_price);
		double yj = Double.parseDouble(commission) / 100;
		return df.format(price * yj);
	}

	/**
	 * Writes the bitmap as PNG on a worker thread and removes any file already at name first.
	 * Nothing is written until at least one picture is in bitmapMap, nor for a picture that failed
	 * or is not fetched yet. PNG is lossless, so the quality value 90 is ignored.
	 */
	private void saveImg(final String name, final Bitmap bitmap) {
		if(bitmapMap.size()>=1 && bitmap != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Any earlier file at the same path is removed first, so re-ticking a picture
					// replaces the old file.
					File file = new File(name);
					if (file.exists()) {
						file.delete();
					}
					try {
						FileOutputStream out = new FileOutputStream(file);
						// Flushes only when encoding succeeds. The stream is closed in both cases
						// unless an exception was thrown.
						if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)) {
							out.flush();
						}
						out.close();
					} catch (FileNotFoundException e) {

						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}

	}
    /**
     * Holds the thread started by expressSc so onStop can interrupt it. Its run only queues a
     * delayed message and returns at once, so the 3000 ms wait takes place in popupHandler's
     * queue.
     */
    private Thread thread;
	/**
	 * Collects the goods with type "0". On success it shows the popup with the first picture, if
	 * there is one; three seconds later popupHandler acts only if that popup is still showing.
	 */
	private void expressSc() {
		// Uses the same map and keys as couponCancel, with type "0" for both.
		scMap.put("ref_id", goods_id);
		scMap.put("type", "0");
		HttpRequest.getInstance().requestByLogin(false,HttpRequest.POST, StationCouponDetailsActivity.this,
				RequestUrl.SC, scMap, "express_sc", new RequstStringByLoginListener() {
					@Override
					public void requestSuccess(String result) {
						// type and the icon change only on success, so a failed request leaves the
						// star as it was.
						type = "yes";
						Drawable drawable = getResources().getDrawable(
								R.mipmap.store_up_select);
						img_store_up.setImageDrawable(drawable);
						// The popup needs the first picture, so an item with no pictures is
						// collected without a popup.
						if (couponProductDetailsBaen != null && couponProductDetailsBaen.getPicarr() != null
								&& !couponProductDetailsBaen.getPicarr().isEmpty()) {
							couponDetailsPopWindow = new CouponDetailsPopWindow(StationCouponDetailsActivity.this,couponProductDetailsBaen.getPicarr().get(0),"station");
						    couponDetailsPopWindow.showPopupWindow(img_store_up);
							thread = new Thread(new Runnable() {
								@Override
								public void run() {
									popupHandler.sendEmptyMessageDelayed(1,3000);
								}
							});
							thread.start();

						}
					}

					@Override
					public void requestError(String e) {
						ToastManager.showShort(StationCouponDetailsActivity.this,e);
					}

					@Override
					public void error(String error, String code) {
						ToastManager.showShort(StationCouponDetailsActivity.this,error);
					}

					@Override
					public void expireRefreshToKen() {

					}
				});
	}
	/**
	 * Also created on the main thread. On message 1 it calls showPopupWindow again on the star,
	 * but only while the popup from expressSc is still showing. If that popup was dismissed within
	 * the three seconds, nothing happens.
	 */
	Handler popupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (couponDetailsPopWindow != null && couponDetailsPopWindow.isShowing()) {
                    couponDetailsPopWindow.showPopupWindow(img_store_up);
                }
            }
        }
    };


		/**
		 * Undoes the collection, sending the same ref_id and type as expressSc but to CANCEL_SC.
		 * On success the star returns to the plain icon and type to "no", so the next tap collects
		 * again.
		 */
		private void couponCancel() {
			scMap.put("ref_id", goods_id);
			scMap.put("type", "0");
			HttpRequest.getInstance().requestByLogin(false,HttpRequest.POST,StationCouponDetailsActivity.this,
					RequestUrl.CANCEL_SC, scMap,
					"express_cancel", new RequstStringByLoginListener() {
						@Override
						public void requestSuccess(String result) {
							Drawable drawable = getResources().getDrawable(
									R.mipmap.store_up);
							img_store_up.setImageDrawable(drawable);
							type = "no";
						}

						@Override
						public void requestError(String e) {
							ToastManager.showShort(StationCouponDetailsActivity.this,e);
						}

						@Override
						public void error(String error, String code) {
							ToastManager.showShort(StationCouponDetailsActivity.this,error);
						}

						@Override
						public void expireRefreshToKen() {

						}
					});
		}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the thread from expressSc only if it is still running when the activity leaves the
		// screen.
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}
	}

	/**
	 * Wraps the description in a page whose viewport is the device width and whose images shrink
	 * to at most the page width, keeping their aspect ratio. Example: "<p>x</p>" becomes
	 * <html><head>…</head><body><p>x</p></body></html>. A null body is appended as the text
	 * "null".
	 */
	private String getHtmlData(String bodyHTML) {
		String head = "<head>"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> "
				+ "<style>img{max-width: 100%; width:auto; height:auto;}</style>" + "</head>";
		return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
	}

	/**
	 * Opens a bottom sheet with up to five picture previews and five share targets. Tapping a
	 * preview toggles its tick and, when ticked, saves that picture so its path can be shared.
	 * Each share button gathers the ticked paths and sends them with a common text. Preview and
	 * share listeners are attached only when the details and their picture list are loaded.
	 */
	private void showDialog() {
		final Dialog dialog = new Dialog(this, R.style.CustonmerService);
		// show() runs before the window settings and content are applied. The findViewById calls
		// below work only because setContentView has run by then.
		dialog.show();
		dialog.setCancelable(true);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// The width is set to the full screen width, and BOTTOM gravity below makes the dialog
		// dock along the bottom edge.
		lp.width = ScreenUtil.getInstance(this).getScreenWidth();
		dialog.getWindow().setAttributes(lp);
		dialog.setContentView(R.layout.station_share_dialog);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setWindowAnimations(R.style.style_dialog);
		ImageView img_01 = (ImageView) dialog.getWindow().findViewById(
				R.id.img_01);
		ImageView img_02 = (ImageView) dialog.getWindow().findViewById(
				R.id.img_02);
		ImageView img_03 = (ImageView) dialog.getWindow().findViewById(
				R.id.img_03);
		ImageView img_04 = (ImageView) dialog.getWindow().findViewById(
				R.id.img_04);
		ImageView img_05 = (ImageView) dialog.getWindow().findViewById(
				R.id.img_05);

		final ImageView img_icon_01 = (ImageView) dialog.getWindow()
				.findViewById(R.id.img_icon_01);
		final ImageView img_icon_02 = (ImageView) dialog.getWindow()
				.findViewById(R.id.img_icon_02);
		final ImageView img_icon_03 = (ImageView) dialog.getWindow()
				.findViewById(R.id.img_icon_03);
		final ImageView img_icon_04 = (ImageView) dialog.getWindow()
				.findViewById(R.id.img_icon_04);
		final ImageView img_icon_05 = (ImageView) dialog.getWindow()
				.findViewById(R.id.img_icon_05);

		if (couponProductDetailsBaen != null
				&& couponProductDetailsBaen.getPicarr() != null) {
			// Every picture starts unticked at each opening. That includes pictures past the
			// fifth, which get a key but no preview; the share loops visit them, but they stay
			// false.
			for (int i =0 ; i < couponProductDetailsBaen.getPicarr().size(); i ++){
				imgMap.put("bitmap" + i,false);
			}
			// Only indices 0 to 4 have preview slots, so a list of seven pictures shows the first
			// five.
			for (int i = 0; i < couponProductDetailsBaen.getPicarr().size(); i++) {
				if (i == 0) {
					ImageLoader.getInstance().displayImage(
							couponProductDetailsBaen.getPicarr().get(i),
							img_01, mDisplayImageOptions);
				} else if (i == 1) {
					ImageLoader.getInstance().displayImage(
							couponProductDetailsBaen.getPicarr().get(i),
							img_02, mDisplayImageOptions);
				} else if (i == 2) {
					ImageLoader.getInstance().displayImage(
							couponProductDetailsBaen.getPicarr().get(i),
							img_03, mDisplayImageOptions);
				} else if (i == 3) {
					ImageLoader.getInstance().displayImage(
							couponProductDetailsBaen.getPicarr().get(i),
							img_04, mDisplayImageOptions);
				} else if (i == 4) {
					ImageLoader.getInstance().displayImage(
							couponProductDetailsBaen.getPicarr().get(i),
							img_05, mDisplayImageOptions);
				}
			}
				img_01.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The size check makes sure the key exists before its Boolean is unboxed.
						// With one picture only img_01 reacts, since img_02 needs a size above 1.
						if(imgMap!=null && imgMap.size()>0){
						if (imgMap.get("bitmap0")) {
							img_icon_01.setVisibility(View.GONE);
							imgMap.put("bitmap0", false);
						} else {
							// Ticking saves "bitmap0" from bitmapMap to url + 0 + ".png".
							// Unticking only hides the tick and leaves the saved file in place.
							img_icon_01.setVisibility(View.VISIBLE);
							imgMap.put("bitmap0", true);
							saveImg(url + 0 +EXTENSION_NAME,bitmapMap.get("bitmap0"));
						}
						}
					}
				});
				img_02.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(imgMap!=null && imgMap.size()>1){
						if (imgMap.get("bitmap1")) {
							img_icon_02.setVisibility(View.GONE);
							imgMap.put("bitmap1", false);
						} else {
							img_icon_02.setVisibility(View.VISIBLE);
							imgMap.put("bitmap1", true);
							saveImg(url + 1 + EXTENSION_NAME,bitmapMap.get("bitmap1"));
						}
						}
					}
				});
				img_03.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(imgMap != null && imgMap.size() > 2){
						if (imgMap.get("bitmap2")) {
							img_icon_03.setVisibility(View.GONE);
							imgMap.put("bitmap2", false);
						} else {
							img_icon_03.setVisibility(View.VISIBLE);
							imgMap.put("bitmap2", true);
							saveImg(url + 2 +EXTENSION_NAME,bitmapMap.get("bitmap2"));
						}
						}
					}
				});
				img_04.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(imgMap != null && imgMap.size() > 3){
						if (imgMap.get("bitmap3")) {
							img_icon_04.setVisibility(View.GONE);
							imgMap.put("bitmap3", false);
						} else {
							img_icon_04.setVisibility(View.VISIBLE);
							imgMap.put("bitmap3", true);
							saveImg(url + 3 +EXTENSION_NAME,bitmapMap.get("bitmap3"));
						}
						}
					}
				});
				img_05.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(imgMap != null && imgMap.size() > 4){
						if (imgMap.get("bitmap4")) {
							img_icon_05.setVisibility(View.GONE);
							imgMap.put("bitmap4", false);
						} else {
							img_icon_05.setVisibility(View.VISIBLE);
							imgMap.put("bitmap4", true);
							saveImg(url + 4 +EXTENSION_NAME,bitmapMap.get("bitmap4"));
						}
						}
					}
				});

			TextView txt_qq = (TextView) dialog.getWindow().findViewById(
					R.id.txt_qq);
			TextView txt_qq_friend = (TextView) dialog.getWindow().findViewById(
					R.id.txt_qq_friend);
			TextView txt_we_chat = (TextView) dialog.getWindow().findViewById(
					R.id.txt_we_chat);
			TextView txt_we_friend = (TextView) dialog.getWindow()
					.findViewById(R.id.txt_we_friend);
			TextView txt_sina = (TextView) dialog.getWindow().findViewById(
					R.id.txt_sina);

			txt_qq.setOnClickListener(new View.OnClickListener() {
				List<String> urls = new ArrayList<String>();

				@Override
				public void onClick(View v) {
					if (CheckAPPIsInstall.isQQClientAvailable(StationCouponDetailsActivity.this)) {
						// Paths are listed in index order for every ticked picture, using the
						// names saveImg writes; ticks on 0 and 2 give productImg0.png and
						// productImg2.png in the storage root. A listed file may be absent if
						// saving was skipped or is still running on its thread.
						for (int i = 0; i < imgMap.size(); i++) {
							if (imgMap.get("bitmap" + i)) {
								urls.add(url + i + EXTENSION_NAME);
							}
						}
						// Share text: the title, then the after-coupon price and coupon value
						// between divider lines, then goods_kouling and dl_url, and desc1 with its
						// prefix when present. The other four share buttons build the same text.
						String str = couponProductDetailsBaen.getTitle()
								+ "\n"
								+ "------------------------\n"
								+ "券后价"
								+ couponProductDetailsBaen.getC_price()
								+ "元"
								+ couponProductDetailsBaen.getQuan_price()
								+ "元优惠券"
								+ "\n"
								+ "------------------------\n"
								+ ""
								+ "复制→手机淘宝→领券下单\n"
								+ "淘口令"
								+ couponProductDetailsBaen.getXz_info()
										.getGoods_kouling() + "\n" + "电脑下单"
								+ couponProductDetailsBaen.getDl_url() + "\n"
								+ (TextUtils.isEmpty(couponProductDetailsBaen
										.getDesc1()) ? "" : "【特别推荐】"
										+ couponProductDetailsBaen.getDesc1());
						// QQ sharing proceeds with or without ticked pictures, and the dialog
						// closes after the call.
						share.shareQQFriend(StationCouponDetailsActivity.this, str, urls);
						dialog.dismiss();
					} else {
						ToastManager.showShort(StationCouponDetailsActivity.this,
								"请安装QQ客户端");
					}

				}
			});

			txt_we_friend.setOnClickListener(new View.OnClickListener() {
				List<String> urls = new ArrayList<String>();

				@Override
				public void onClick(View v) {
					if (CheckAPPIsInstall
							.isWechat_Available(StationCouponDetailsActivity.this)) {
						for (int i = 0; i < imgMap.size(); i++) {
							if (imgMap.get("bitmap" + i)) {
								urls.add(url + i + EXTENSION_NAME);
							}
						}
						String str = couponProductDetailsBaen.getTitle()
								+ "\n"
								+ "------------------------\n"
								+ "券后价"
								+ couponProductDetailsBaen.getC_price()
								+ "元"
								+ couponProductDetailsBaen.getQuan_price()
								+ "元优惠券"
								+ "\n"
								+ "------------------------\n"
								+ ""
								+ "复制→手机淘宝→领券下单\n"
								+ "淘口令"
								+ couponProductDetailsBaen.getXz_info()
										.getGoods_kouling() + "\n" + "电脑下单"
								+ couponProductDetailsBaen.getDl_url() + "\n"
								+ (TextUtils.isEmpty(couponProductDetailsBaen
										.getDesc1()) ? "" : "【特别推荐】"
										+ couponProductDetailsBaen.getDesc1());
						// Sharing to the WeChat timeline needs at least one ticked picture.
						// Otherwise the dialog stays open and a toast explains why.
						if (urls.size() > 0) {
							share.shareFriends(StationCouponDetailsActivity.this, str, urls);
							dialog.dismiss();
						} else {
							ToastManager.showShort(StationCouponDetailsActivity.this,
									"分享到朋友圈需要选择图片");
						}

					} else {
						ToastManager.showShort(StationCouponDetailsActivity.this,
								"请安装微信客户端");
					}

				}
			});
			txt_we_chat.setOnClickListener(new View.OnClickListener() {
				List<String> urls = new ArrayList<String>();

				@Override
				public void onClick(View v) {
					if (CheckAPPIsInstall
							.isWechat_Available(StationCouponDetailsActivity.this)) {
						for (int i = 0; i < imgMap.size(); i++) {
							if (imgMap.get("bitmap" + i)) {
								urls.add(url + i + EXTENSION_NAME);
							}
						}
						String str = couponProductDetailsBaen.getTitle()
								+ "\n"
								+ "------------------------\n"
								+ "券后价"
								+ couponProductDetailsBaen.getC_price()
								+ "元"
								+ couponProductDetailsBaen.getQuan_price()
								+ "元优惠券"
								+ "\n"
								+ "------------------------\n"
								+ ""
								+ "复制→手机淘宝→领券下单\n"
								+ "淘口令"
								+ couponProductDetailsBaen.getXz_info()
										.getGoods_kouling() + "\n" + "电脑下单"
								+ couponProductDetailsBaen.getDl_url() + "\n"
								+ (TextUtils.isEmpty(couponProductDetailsBaen
										.getDesc1()) ? "" : "【特别推荐】"
										+ couponProductDetailsBaen.getDesc1());
						// Sharing to a WeChat friend also requires at least one ticked picture
						// before the dialog closes.
						if (urls.size() > 0) {
							share.shareToFriend(StationCouponDetailsActivity.this, str, urls);
							dialog.dismiss();
						} else {
							ToastManager.showShort(StationCouponDetailsActivity.this,
									"分享微信好友必须要选择图片");

						}

					} else {
						ToastManager.showShort(StationCouponDetailsActivity.this,
								"请安装微信客户端");
					}

				}
			});
			txt_qq_friend.setOnClickListener(new View.OnClickListener() {
				List<String> urls = new ArrayList<String>();

				@Override
				public void onClick(View v) {
					// Qzone sharing, like QQ and Sina Weibo, does not require a ticked picture.
					if (CheckAPPIsInstall.isQQZone(StationCouponDetailsActivity.this)) {
						for (int i = 0; i < imgMap.size(); i++) {
							if (imgMap.get("bitmap" + i)) {
								urls.add(url + i + EXTENSION_NAME);
							}
						}
						String str = couponProductDetailsBaen.getTitle()
								+ "\n"
								+ "------------------------\n"
								+ "券后价"
								+ couponProductDetailsBaen.getC_price()
								+ "元"
								+ couponProductDetailsBaen.getQuan_price()
								+ "元优惠券"
								+ "\n"
								+ "------------------------\n"
								+ ""
								+ "复制→手机淘宝→领券下单\n"
								+ "淘口令"
								+ couponProductDetailsBaen.getXz_info()
										.getGoods_kouling() + "\n" + "电脑下单"
								+ couponProductDetailsBaen.getDl_url() + "\n"
								+ (TextUtils.isEmpty(couponProductDetailsBaen
										.getDesc1()) ? "" : "【特别推荐】"
										+ couponProductDetailsBaen.getDesc1());
						share.shareQzone(StationCouponDetailsActivity.this, str, urls);
						dialog.dismiss();
					} else {
						ToastManager.showShort(StationCouponDetailsActivity.this,
								"请安装QQ空间客户端");
					}
				}
			});
			txt_sina.setOnClickListener(new View.OnClickListener() {
				List<String> urls = new ArrayList<String>();

				@Override
				public void onClick(View v) {
					// Sina Weibo sharing sends the text with whatever paths are ticked and then
					// closes the dialog.
					if (CheckAPPIsInstall.isSinaWeBo(StationCouponDetailsActivity.this)) {
						for (int i = 0; i < imgMap.size(); i++) {
							if (imgMap.get("bitmap" + i)) {
								urls.add(url + i + EXTENSION_NAME);
							}
						}
						String str = couponProductDetailsBaen.getTitle()
								+ "\n"
								+ "------------------------\n"
								+ "券后价"
								+ couponProductDetailsBaen.getC_price()
								+ "元"
								+ couponProductDetailsBaen.getQuan_price()
								+ "元优惠券"
								+ "\n"
								+ "------------------------\n"
								+ ""
								+ "复制→手机淘宝→领券下单\n"
								+ "淘口令"
								+ couponProductDetailsBaen.getXz_info()
										.getGoods_kouling() + "\n" + "电脑下单"
								+ couponProductDetailsBaen.getDl_url() + "\n"
								+ (TextUtils.isEmpty(couponProductDetailsBaen
										.getDesc1()) ? "" : "【特别推荐】"
										+ couponProductDetailsBaen.getDesc1());
						share.shareSinaWeBo(StationCouponDetailsActivity.this, str, urls);
						dialog.dismiss();
					} else {
						ToastManager.showShort(StationCouponDetailsActivity.this,
								"请安装新浪微博客户端");
					}
				}
			});
		}
	}
}
