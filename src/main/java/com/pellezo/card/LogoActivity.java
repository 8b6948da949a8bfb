/*
 * Splash screen that reads the login flag and token, starts fetching splash ads, and after 3000 ms
 * runs mStartRunnable to choose the next screen. The runnable records the app version on first run
 * or upgrade, then opens the ad screen, guide, main tabs or login, and always finishes the splash
 * in its finally block. Ads come from a per-user cache at once and from a network request whose
 * answer, passed to onGetAdvertisement, is cached and parsed into mList. Only ads parsed before
 * the runnable fires are offered.
 */
package com.pellezo.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.pellezo.card.activity.home.AdvertisementActivity;
import com.pellezo.card.activity.home.GuideActivity;
import com.pellezo.card.activity.login.LoginActivity;
import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.user.UserLoginRepository;
import com.pellezo.card.model.advertisement.AdBean;
import com.pellezo.card.util.UmengKey;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.review.manager.YNController;
import com.yn.framework.system.SystemUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogoActivity extends BaseActivity {

	private String mState;
	private String mToken;
	/**
	 * Stays null until an ad string is parsed; the runnable passes it on as is, null included.
	 */
	private List<AdBean> mList;

	private ImageView mImageView;

	private final Handler mHandler = new Handler();

	private Runnable mStartRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				String lastLoginVersion = PreferenceWrapper.get("last_login_version", "");
				// Counts as logged in only when "login" is "1" and a token exists; mState is read
				// in onCreate before the runnable is posted, so it is never null here.
				boolean isLogin = mState.equals("1") && !TextUtils.isEmpty(mToken);
				// No stored version means a first run: the version is stored and the flow
				// continues to the guide and ad checks below.
				if (TextUtils.isEmpty(lastLoginVersion)) {
					PreferenceWrapper.put("lead", "0");
					PreferenceWrapper.put("last_login_version", JwApplication.getSystemInfo().getVersion());
					PreferenceWrapper.commit();
				} else if (!lastLoginVersion.equals(JwApplication.getSystemInfo().getVersion())) {
					PreferenceWrapper.put("last_login_version", JwApplication.getSystemInfo().getVersion());
					if (PreActivity.compareVersionNames(lastLoginVersion, "5.2.0") < 0) {
						PreferenceWrapper.put("need_show_main_modify", true);
					}
					// A true result means the ad screen took over, so nothing else opens; finally
					// still closes the splash.
					if (AdvertisementActivity.open(LogoActivity.this, mList)) {
						return;
					}
					// Login type 4 always sends the user to the login screen, even with a valid
					// token.
					if (isLogin && UserLoginRepository.get().getLoginType() != 4) {
						String isUpdateVersion = PreferenceWrapper.get("mIsUpdateVersion", "");
						if ("0".equals(isUpdateVersion)) {
							PreferenceWrapper.put("mIsFirstInto", "0");
							PreferenceWrapper.commit();
						}

						Intent intent = new Intent(LogoActivity.this, NavigatTabActivity.class);
						MobclickAgent.onEvent(LogoActivity.this, UmengKey.LOGIN_SUCCESS);
						startActivity(intent);
						return;
					}
					
					LoginActivity.openCloseLeft(LogoActivity.this);
					return;
				}
				// Until "is_first_time_1" leaves "0", the guide opens and receives the ad list to
				// show later.
				if (PreferenceWrapper.get("is_first_time_1", "0").equals("0")) {
					Intent intent = new Intent(LogoActivity.this, GuideActivity.class);
					intent.putExtra("adlist", (Serializable) mList);
					startActivity(intent);
					return;
				}
				boolean needLogin = false;
				// Only type 4 forces login; every other type keeps needLogin false.
				switch (UserLoginRepository.get().getLoginType()) {
				case 4:
					needLogin = true;
					break;
				}
				if (AdvertisementActivity.open(LogoActivity.this, mList)) {
					return;
				}
				if (isLogin && !needLogin) {
					String isUpdateVersion = PreferenceWrapper.get("mIsUpdateVersion", "");
					if ("0".equals(isUpdateVersion)) {
						PreferenceWrapper.put("mIsFirstInto", "0");
						PreferenceWrapper.commit();
					}
					Intent intent = new Intent(LogoActivity.this, NavigatTabActivity.class);
					MobclickAgent.onEvent(LogoActivity.this, UmengKey.LOGIN_SUCCESS);
					startActivity(intent);
					return;
				}
				
				LoginActivity.openCloseLeft(LogoActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, including the early returns and any exception, so the splash
				// never stays in the back stack.
				LogoActivity.this.finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When not the root of its task, the activity closes at once and none of the setup below
		// runs, including the delayed start.
		if (!isTaskRoot()) {
			finish();
			return;
		}

		getResources();

		setContentView(R.layout.logo);

		mImageView = (ImageView) findViewById(R.id.img);
        
		MobclickAgent.onEvent(this, "start");
		SystemUtil.setTranslucentStatus(this, true);
		mState = PreferenceWrapper.get("login", "0");
		mToken = PreferenceWrapper.get("token", null);
		// Three seconds gives the ad request time to answer before the next screen is chosen.
		mHandler.postDelayed(mStartRunnable, 3000);
		if (UserSharePreferences.isSocketLoad()) {
			getJWApplication().getSocket();
		}
		
		// Cached ads are stored under the current user's id, so each user sees their own last
		// list.
		String cachedAds = PreferenceWrapper.get(UserSharePreferences.getId(),
				"advertisement",
				"");
		if (!TextUtils.isEmpty(cachedAds)) {
			parseAdvertisement(PreferenceWrapper.get(UserSharePreferences.getId(),
                "advertisement",
                ""));
		}
		// 获取闪屏广告
		YNController controller = new YNController(this);
		controller.sendMessage(R.array.jw_get_advertisement);
	}

	public void onGetAdvertisement(String ad) {
		PreferenceWrapper.put(UserSharePreferences.getId(),
				"advertisement",
				ad);
		PreferenceWrapper.commit();
		parseAdvertisement(ad);
	}
	
	private void parseAdvertisement(String ad) {
		try {
			// A fresh list replaces the old one; on a JSON error it keeps the entries added so
			// far, e.g. an empty list when "result" is missing.
			mList = new ArrayList<AdBean>();
			JSONArray array = new JSONObject(ad).getJSONArray("result");
			Gson gson = new Gson();
			for (int i = 0; i < array.length(); ++i) {
				JSONObject json = array.getJSONObject(i);
				AdBean bean = gson.fromJson(json.toString(), AdBean.class);
				mList.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onWindowInitComplete() {
		super.onWindowInitComplete();
	}

	@Override
	protected void onDestroy() {
		// Removing the callback keeps the navigation from firing after the splash is gone, e.g.
		// when the user leaves within the three seconds.
		mHandler.removeCallbacks(mStartRunnable);
		super.onDestroy();
	}

	public static void open(Context context) {
		Intent intent = new Intent(context, LogoActivity.class);
		context.startActivity(intent);
	}
}
