package com.pellezo.card;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * @ClassName: AboutActivity
 * @Description: 关于界面
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private static final String HOME_PAGE = "http://mobile.sample-vendor.example";
	
	private static final String WEIBO_PAGE = "http://weibo.com/sampleaccount";
	
	private TextView m_tvweb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		TextView versionsTv=(TextView)findViewById(R.id.Tv_versions);
		// The version is shown with a "V" prefix; getCurrentVersion falls back to "1.0" if the
		// package lookup fails.
		versionsTv.setText("V" + getCurrentVersion(this));
	}


	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.about_back:
				finish();
		}
	}



	/**
	 * Opens the URL in an external app when one resolves it. Otherwise, or if parsing or launching
	 * throws, it opens the URL in the in-app BrowserExActivity.
	 */
	private void startNetwork(String urlPath) {
		try {
	        Uri uri = Uri.parse(urlPath);
	        Intent it = new Intent(Intent.ACTION_VIEW, uri);
		 	boolean canVisit = isIntentAvailable(this, it);
		 	if (canVisit) {
		 		startActivity(it);
			} else {
				visitNetwork4Activity(urlPath);
			}	        
		} catch (Exception e) {
			visitNetwork4Activity(urlPath);
		}
	}
	
	
    private void visitNetwork4Activity(String urlPath)
    {
    	Intent intent = new Intent(this, BrowserExActivity.class);
    	intent.putExtra("url", urlPath);
    	startActivity(intent);
    }
    public String getCurrentVersion(Context mActivity) {
		String currentVersion = "1.0";
		try {
			PackageInfo info = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			currentVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return currentVersion;
	}

	/**
	 * MATCH_DEFAULT_ONLY keeps only activities that declare CATEGORY_DEFAULT. Only those can
	 * receive an implicit startActivity call.
	 */
	public boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list =
			packageManager.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
}
