package com.pellezo.card;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.finals.LoginMode;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.http.PellezoCardApi;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.model.PellezoResponse;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.share.WeiboAuth;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.weibo.net.scope.Oauth2AccessToken;

import java.util.Map;

/**
 * Weibo sign-in: asks Weibo (through the Umeng social SDK, as LogoutDialog signs out) for the
 * user's Weibo id, name and token, then signs in to the app with them ("weibo/login"; a tourist's
 * trial account is handed over). With the "activity" extra "verifySina" it only checks the Weibo
 * account of a Weibo user and goes on to the card export. A cancelled or failed Weibo step closes
 * the screen with a notice.
 */
public class OauthActivity4Scope extends BaseActivity implements UMAuthListener {
	private static final String VERIFY_SINA = "verifySina";
	private Oauth2AccessToken mAccessToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oauth_scope);
		findViewById(R.id.btn_back).setOnClickListener(this);
		if (!Tool.hasInternet(this)) {
			ToastUtil.showImageToast(this, false, getString(R.string.network_isslow));
			finish();
			return;
		}
		UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.SINA, this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	@Override
	public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
		String uid = data.get("uid");
		String token = data.get("accessToken");
		if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
			onError(platform, action, null);
			return;
		}
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		accessToken.setToken(token);
		accessToken.setExpiresTime(parseLong(data.get("expiration")));
		if (VERIFY_SINA.equals(getIntent().getStringExtra("activity"))) {
			WeiboAuth.getInstance().onAuthorized(accessToken, uid);
			startActivity(new Intent(this, ExportCardsStepSecondActivity.class));
			finish();
		} else {
			mAccessToken = accessToken;
			new WeiboLoginTask(uid, data.get("name"), token).execute();
		}
	}

	@Override
	public void onError(SHARE_MEDIA platform, int action, Throwable t) {
		WeiboAuth.getInstance().onAuthFailed();
		ToastUtil.showMessage(getApplicationContext(), getString(R.string.oauth_weibo_failed), Toast.LENGTH_SHORT);
		finish();
	}

	@Override
	public void onCancel(SHARE_MEDIA platform, int action) {
		WeiboAuth.getInstance().onAuthFailed();
		ToastUtil.showMessage(getApplicationContext(), getString(R.string.oauth_weibo_cancelled), Toast.LENGTH_SHORT);
		finish();
	}

	private static long parseLong(String value) {
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Signs in to the app with the Weibo account. On success the account is stored as the
	 * signed-in user and MessageService reads its details and opens the main screen.
	 */
	private class WeiboLoginTask extends AsyncTask<Void, Void, BaseResponse> {
		private final String mUid;
		private final String mName;
		private final String mToken;

		WeiboLoginTask(String uid, String name, String token) {
			mUid = uid;
			mName = name == null ? "" : name;
			mToken = token;
		}

		@Override
		protected BaseResponse doInBackground(Void... params) {
			// A tourist's trial account is handed over to the Weibo account; "-1" for none.
			String trialUserId = "-1";
			if (LoginMode.TRIAL.equals(PreferenceWrapper.get("loginMode", "0"))) {
				String touristId = PreferenceWrapper.get("touristsModeUserID", "0");
				if (!"0".equals(touristId) && !TryGetTouristUserId.NO_USER_ID.equals(touristId)) {
					trialUserId = touristId;
				}
			}
			try {
				return PellezoCardApi.weiboLongin(mUid, mName, mToken, trialUserId);
			} catch (Exception e) {
				DebugLog.logd("weibo", "weibo login failed", e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(BaseResponse response) {
			if (isFinishing()) {
				return;
			}
			if (!(response instanceof PellezoResponse) || !"0".equals(response.getStatus())
					|| ((PellezoResponse) response).getData() == null) {
				ToastUtil.showMessage(getApplicationContext(),
						response == null ? getString(R.string.network_isslow) : response.getMessage(), Toast.LENGTH_SHORT);
				finish();
				return;
			}
			String userId = ((PellezoResponse) response).getData().getUserId();
			if (LoginMode.TRIAL.equals(PreferenceWrapper.get("loginMode", "0"))) {
				Tool.saveLoginIdMap(PreferenceWrapper.get("userID", ""), userId);
			}
			PreferenceWrapper.put("userID", userId);
			PreferenceWrapper.put("token", ((PellezoResponse) response).getData().getToken());
			PreferenceWrapper.put("login", "1");
			PreferenceWrapper.put("loginMode", String.valueOf(SysConstants.LOGIN_STATE_SINA));
			PreferenceWrapper.put("weiboName", mName);
			PreferenceWrapper.put("wbName", mName);
			PreferenceWrapper.put("weiboToken" + userId, mToken);
			PreferenceWrapper.put("weiboUid" + userId, mUid);
			PreferenceWrapper.commit();
			WeiboAuth.getInstance().onAuthorized(mAccessToken, mUid);
			Context context = OauthActivity4Scope.this;
			Intent service = new Intent(context, MessageService.class);
			service.setAction("get_account_info");
			startService(service);
		}
	}

	public static void open(Context context) {
		context.startActivity(new Intent(context, OauthActivity4Scope.class));
	}
}
