/*
 * Signs a user in, either with a mobile number and password or through QQ or WeChat authorization
 * via ShareSDK. Password login checks the input, fills `map`, and posts message 1 to `handler`,
 * which sends the POST. On success the tokens go to SharedPreferences, refresh notices are
 * broadcast and the screen finishes with result 11. The social flows hand platform callbacks to
 * `handler` (QQ) or `handler1` (WeChat). These copy the platform user's id, name and icon into
 * fields and call getDo, which either opens phone binding or stores tokens the same way.
 * Forgot-password and register screens start with request code 1000, and the "mob" they return
 * refills the account field.
 */
package com.ixlarel.mall.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.ixlarel.mall.MyApplication;
import com.ixlarel.mall.R;
import com.ixlarel.mall.http.HttpRequest;
import com.ixlarel.mall.http.RequestUrl;
import com.ixlarel.mall.http.RequstStringListener;
import com.ixlarel.mall.model.LoginInfoBaen;
import com.ixlarel.mall.model.UserInfoBaen;
import com.ixlarel.mall.notice.ListenerManager;
import com.ixlarel.mall.util.Collocation;
import com.ixlarel.mall.util.GsonUril;
import com.ixlarel.mall.util.SharedPreferencesUtil;
import com.ixlarel.mall.util.ToastManager;
import com.ixlarel.mall.util.UMengDataStatistics;
import com.ixlarel.mall.util.VerificationCodeCreate;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener
{
	private EditText et_user, et_pwd;
	private LinearLayout lin_ok; // 登录
	private ImageView img_loading; // 正在登录
	private AnimationDrawable anima; // 动画
	private TextView txt_ok, txt_forget_password, txt_register;
	/**
	 * Trimmed input captured by login() just before the request; account is also saved under
	 * ACCOUNT_KEY when the login succeeds.
	 */
	private String pwd, account;
	/**
	 * Password-login parameters; it is a field, so a "cid" put by an earlier attempt stays in it
	 * for later attempts.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	private LoginInfoBaen loginInfoBaen;
	private ImageView img_login_qq, img_login_wechat;
	public static String KEY = "key";
	public static String KEY_VALUE = "LoginActivity";
	/**
	 * Filled from the authorized platform's user record in the handlers before getDo runs; getDo
	 * forwards nick and imgUrl to the binding screen.
	 */
	private String imgUrl, openId, nick;
	private UserInfoBaen userInfoBaen;
	/**
	 * Parameters for the third-party login request, filled by getDo.
	 */
	private Map<String, String> map01 = new HashMap<String, String>();
	/**
	 * Root of the inflated layout; initView finds every widget through it, so it must be set
	 * first.
	 */
	private View view;

	@Override
	public String initTitle()
	{
		return getResources().getString(R.string.txt_login_title);
	}

	@Override
	public View getView()
	{
		// Inflation must come before initView, and initView before initListener, because each step
		// uses what the previous one set.
		view = LayoutInflater.from(this).inflate(R.layout.activity_login, null);
		initView();
		initListener();
		return view;
	}

	void initView()
	{
		et_user = (EditText) view.findViewById(R.id.et_user);
		et_pwd = (EditText) view.findViewById(R.id.et_pwd);
		lin_ok = (LinearLayout) view.findViewById(R.id.lin_ok);
		img_loading = (ImageView) view.findViewById(R.id.img_loading);
		// The loading image's background must be an AnimationDrawable in the layout, or this cast
		// throws ClassCastException.
		anima = (AnimationDrawable) img_loading.getBackground();
		txt_ok = (TextView) view.findViewById(R.id.txt_ok);
		txt_forget_password = (TextView) view.findViewById(R.id.txt_forget_password);
		txt_register = (TextView) view.findViewById(R.id.txt_register);
		img_login_qq = (ImageView) view.findViewById(R.id.img_login_qq);
		img_login_wechat = (ImageView) view.findViewById(R.id.img_login_wechat);
	}

	private void initListener()
	{
		lin_ok.setOnClickListener(this);
		txt_forget_password.setOnClickListener(this);
		txt_register.setOnClickListener(this);
		img_login_qq.setOnClickListener(this);
		img_login_wechat.setOnClickListener(this);
	}

	/**
	 * Sends open_id and type ("weixin" or "qq") as a GET tagged "outh_login", which onDestroy
	 * cancels; the response decides between phone binding and a direct login.
	 */
	private void getDo(final String openId, final String type)
	{
		map01.put("open_id", openId);
		map01.put("type", type);
		// The push client id is sent as "cid" only when it is non-empty.
		if (!TextUtils.isEmpty(PushManager.getInstance().getClientid(LoginActivity.this)))
		{
			map01.put("cid", PushManager.getInstance().getClientid(LoginActivity.this));
		}
		HttpRequest.getInstance().getStringRequest(RequestUrl.OUTH_LOGIN, map01, "outh_login", new RequstStringListener()
		{
			@Override
			public void requestSuccess(String result)
			{
				// If the response is not JSON or has no "bind_id", the exception is caught and
				// bindId stays empty, so the result is then parsed as a login response.
				String bindId = "";
				try
				{
					bindId = new JSONObject(result).getString("bind_id");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				// A non-empty bind_id sends the user to BindPhoneNumberActivity with nick, avatar
				// and type, and this screen closes.
				if (!TextUtils.isEmpty(bindId))
				{
					Intent intent = new Intent(LoginActivity.this, BindPhoneNumberActivity.class);
					intent.putExtra("bind_id", bindId);
					intent.putExtra("nick", nick);
					intent.putExtra("imgUrl", imgUrl);
					intent.putExtra("type", type);
					startActivity(intent);
					finish();
				}
				else
				{
					Map<String, String> map1 = new HashMap<String, String>();
					// The analytics label depends on type; any other type logs the event with an
					// empty map.
					if (type.equals("weixin"))
						map1.put("login", "微信登录");
					else if (type.equals("qq"))
						map1.put("login", "QQ登录");
					UMengDataStatistics.getIntanst().DataStatistics(LoginActivity.this, "WDLoginAction", map1);
					LoginInfoBaen loginInfoBaen = GsonUril.getInstance().toBaen(result, LoginInfoBaen.class);
					SharedPreferencesUtil.getIntanst().set(LoginActivity.this, "id", loginInfoBaen.getId());
					SharedPreferencesUtil.getIntanst().set(LoginActivity.this, "access_token", loginInfoBaen.getAccess_token());
					SharedPreferencesUtil.getIntanst().set(LoginActivity.this, "refresh_token", loginInfoBaen.getRefresh_token());
					SharedPreferencesUtil.getIntanst().set(LoginActivity.this, "expires_in", loginInfoBaen.getExpires_in());
					// time_stamp stores the current epoch milliseconds as a string beside
					// expires_in.
					SharedPreferencesUtil.getIntanst().set(LoginActivity.this, "time_stamp", System.currentTimeMillis() + "");
					// These broadcasts let screens registered with ListenerManager reload their
					// data for the new session.
					ListenerManager.getInstance().sendBroadCast(Collocation.NOTICE_TA_SUN_ORDER);
					ListenerManager.getInstance().sendBroadCast(Collocation.NOTICE_NEW_SUN_ORDER);
					ListenerManager.getInstance().sendBroadCast(Collocation.PERSONAL_CENTER); // 个人中心
					ListenerManager.getInstance().sendBroadCast(Collocation.NOTICE_EXPRESS_DETAILS); // 物流跟踪
					ListenerManager.getInstance().sendBroadCast(Collocation.NOTICE_COUPON_DETAILS); // 优惠券详情
					// Unlike password login, this path finishes without calling setResult.
					finish();
				}
			}

			@Override
			public void requestError(String e)
			{
				ToastManager.showShort(LoginActivity.this, e);
			}

			@Override
			public void error(String error, String code)
			{
				ToastManager.showShort(LoginActivity.this, error + code);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Both forgot-password and register return under 1000. Result codes 1 and 2 are handled
		// the same way: the returned "mob" fills the account field and the password is cleared.
		// Any other code leaves both fields as they are.
		if (requestCode == 1000)
		{
			if (resultCode == 1)
			{
				String mob = data.getStringExtra("mob");
				et_user.setText(mob);
				et_pwd.setText("");
			}
			else if (resultCode == 2)
			{
				String mob = data.getStringExtra("mob");
				et_user.setText(mob);
				et_pwd.setText("");
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.lin_ok:

				Map<String, String> map1 = new HashMap<String, String>();
				map1.put("login", "账号登录");
				// The analytics event is logged before validation, so it counts taps on the button
				// rather than successful logins.
				UMengDataStatistics.getIntanst().DataStatistics(this, "WDLoginAction", map1);
				login();
				break;
			case R.id.txt_forget_password:
				Intent intent = new Intent(this, ForgetPwdActivity.class);
				startActivityForResult(intent, 1000);
				break;
			case R.id.txt_register:
				Intent intent1 = new Intent(this, RegisterActivity.class);
				startActivityForResult(intent1, 1000);
				break;
			case R.id.img_login_qq:

				// SSO is turned off, and any still-valid cached authorization is removed, so the
				// user authorizes again each time. showUser(null) then authorizes and fetches the
				// profile, and the result arrives in onComplete.
				final Platform plat1 = ShareSDK.getPlatform(QQ.NAME);
				plat1.SSOSetting(false);
				plat1.setPlatformActionListener(new PlatformActionListener()
				{
					@Override
					public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap)
					{
						// Callbacks post a Message instead of touching views. `handler` was built
						// when the activity was constructed, so its code runs on the main thread.
						Message msg = new Message();
						msg.what = 2;
						msg.obj = platform;
						handler.sendMessage(msg);
					}

					@Override
					public void onError(Platform platform, int i, Throwable throwable)
					{
						Message msg = new Message();
						msg.what = 3;
						handler.sendMessage(msg);
						// Removing the account after an error means the next attempt starts with
						// no cached authorization.
						plat1.removeAccount();
					}

					@Override
					public void onCancel(Platform platform, int i)
					{
						Message msg = new Message();
						msg.what = 4;
						handler.sendMessage(msg);
					}
				});

				if (plat1.isAuthValid())
				{
					plat1.removeAccount();
				}
				ShareSDK.removeCookieOnAuthorize(true);
				plat1.showUser(null);

				break;
			case R.id.img_login_wechat:

				// WeChat calls authorize() instead of showUser. handler1 still reads the user id,
				// name and icon from platform.getDb().
				final Platform plat = ShareSDK.getPlatform(Wechat.NAME);
				plat.SSOSetting(false);
				plat.setPlatformActionListener(new PlatformActionListener()
				{
					@Override
					public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap)
					{
						Message msg = new Message();
						msg.what = 1;
						msg.obj = platform;
						handler1.sendMessage(msg);
					}

					@Override
					public void onError(Platform platform, int i, Throwable throwable)
					{
						Message msg = new Message();
						msg.what = 2;
						handler1.sendMessage(msg);
						plat.removeAccount();

					}

					@Override
					public void onCancel(Platform platform, int i)
					{
						Message msg = new Message();
						msg.what = 3;
						handler1.sendMessage(msg);
					}
				});
				if (plat.isAuthValid())
				{
					plat.removeAccount();
				}
				plat.authorize();

				break;
		}
	}

	private void login()
	{
		// The checks run in order: empty account, empty password, mobile format through
		// checkMobli, then a length under 6. The first failure shows its toast and stops. For
		// example, "12345" is rejected and "123456" goes on.
		if (TextUtils.isEmpty(et_user.getText()))
		{
			ToastManager.showShort(LoginActivity.this, "请输入用户名");
		}
		else if (TextUtils.isEmpty(et_pwd.getText()))
		{
			ToastManager.showShort(LoginActivity.this, "请输入密码");
		}
		else if (!VerificationCodeCreate.getIntanst().checkMobli(et_user.getText().toString()))
		{
			ToastManager.showShort(LoginActivity.this, "您输入的手机号码有误");
		}
		else if (!TextUtils.isEmpty(et_pwd.getText()))
		{
			if (et_pwd.getText().toString().length() < 6)
			{
				ToastManager.showShort(LoginActivity.this, "您输入的密码格式有误");
			}
			else
			{
				pwd = et_pwd.getText().toString().trim();
				account = et_user.getText().toString().trim();
				// The spinner is shown and the button made unclickable so repeated taps cannot
				// start parallel requests; each request callback clickable again.
				img_loading.setVisibility(View.VISIBLE);
				anima.start();
				lin_ok.setClickable(false);
				txt_ok.setText("正在登录...");
				map.put("account", account);
				map.put("password", pwd);
				if (!TextUtils.isEmpty(PushManager.getInstance().getClientid(this)))
				{
					map.put("cid", PushManager.getInstance().getClientid(this));
				}
				// Posting message 1 with zero delay runs the POST from handler's message loop
				// rather than inside the click callback.
				handler.sendEmptyMessageDelayed(1, 0);
			}
		}
	}

	/**
	 * WeChat result codes: 1 is success with the Platform in obj, 2 is failure, 3 is cancel.
	 */
	Handler handler1 = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == 1)
			{
				Platform platform = (Platform) msg.obj;
				imgUrl = platform.getDb().getUserIcon();
				openId = platform.getDb().getUserId();
				nick = platform.getDb().getUserName();
				getDo(openId, "weixin");
			}
			else if (msg.what == 2)
			{
				ToastManager.showShort(LoginActivity.this, "授权失败");
			}
			else if (msg.what == 3)
			{
				ToastManager.showShort(LoginActivity.this, "授权取消");
			}
		}
	};

	/**
	 * Codes differ from handler1: 1 sends the password POST, 2 is QQ success with the Platform in
	 * obj, 3 is QQ failure, 4 is QQ cancel.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == 1)
			{
				// A POST tagged "login" that sends the account, password and optional cid
				// collected in login().
				HttpRequest.getInstance().postStringRequest(LoginActivity.this, RequestUrl.LOGIN_URL, map, "login", new RequstStringListener()
				{
					@Override
					public void requestSuccess(String result)
					{
						loginInfoBaen = GsonUril.getInstance().toBaen(result, LoginInfoBaen.class);
						SharedPreferencesUtil.getIntanst().set(LoginActivity.this, "id", loginInfoBaen.getId());
						SharedPreferencesUtil.getIntanst().set(LoginActivity.this, "access_token", loginInfoBaen.getAccess_token());
						SharedPreferencesUtil.getIntanst().set(LoginActivity.this, "refresh_token", loginInfoBaen.getRefresh_token());
						SharedPreferencesUtil.getIntanst().set(LoginActivity.this, "expires_in", loginInfoBaen.getExpires_in());
						// Only password login saves the account under ACCOUNT_KEY; getDo does not.
						SharedPreferencesUtil.getIntanst().set(LoginActivity.this, SharedPreferencesUtil.ACCOUNT_KEY, account);
						SharedPreferencesUtil.getIntanst().set(LoginActivity.this, "time_stamp", System.currentTimeMillis() + "");
						txt_ok.setText(getResources().getString(R.string.txt_login_title));
						img_loading.setVisibility(View.GONE);
						lin_ok.setClickable(true);
						ListenerManager.getInstance().sendBroadCast(Collocation.NOTICE_TA_SUN_ORDER);
						ListenerManager.getInstance().sendBroadCast(Collocation.NOTICE_NEW_SUN_ORDER);
						ListenerManager.getInstance().sendBroadCast(Collocation.PERSONAL_CENTER); // 个人中心
						ListenerManager.getInstance().sendBroadCast(Collocation.NOTICE_EXPRESS_DETAILS); // 物流跟踪
						ListenerManager.getInstance().sendBroadCast(Collocation.NOTICE_COUPON_DETAILS); // 优惠券详情
						anima.stop();
						// Result code 11 tells the calling activity that the login succeeded.
						setResult(11);
						finish();
					}

					@Override
					public void requestError(String e)
					{
						// Both failure callbacks restore the button label, hide the spinner and
						// make the button clickable again so the user can retry.
						txt_ok.setText(getResources().getString(R.string.txt_login_title));
						img_loading.setVisibility(View.GONE);
						lin_ok.setClickable(true);
						ToastManager.showShort(LoginActivity.this, e);
					}

					@Override
					public void error(String error, String code)
					{
						// Only the error text is shown here, while getDo's error callback appends
						// the code.
						ToastManager.showShort(LoginActivity.this, error);
						txt_ok.setText(getResources().getString(R.string.txt_login_title));
						img_loading.setVisibility(View.GONE);
						lin_ok.setClickable(true);
					}
				});
			}
			else if (msg.what == 2)
			{
				Platform platform = (Platform) msg.obj;
				imgUrl = platform.getDb().getUserIcon();
				openId = platform.getDb().getUserId();
				nick = platform.getDb().getUserName();
				getDo(openId, "qq");
			}
			else if (msg.what == 3)
			{
				ToastManager.showShort(LoginActivity.this, "授权失败");
			}
			else if (msg.what == 4)
			{
				ToastManager.showShort(LoginActivity.this, "授权取消");
			}
		}
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancels a pending "outh_login" request by its tag so its callbacks do not run after the
		// activity is destroyed.
		MyApplication.getInstance().getRequestQueue().cancelAll("outh_login");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// onPageStart/onPageEnd and onResume/onPause are paired across onResume and onPause so
		// analytics sees both the page and the session.
		MobclickAgent.onPageStart("LoginActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("LoginActivity");
		MobclickAgent.onPause(this);
	}
}
