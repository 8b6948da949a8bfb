package com.pellezo.card;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellezo.card.app.PreferenceWrapper;

/**
 * @ClassName: AccountVerificationSinaActivity
 * @Description: 导出名片验证sina账号界面
 */
public class AccountVerificationSinaActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_tip;
	private TextView tv_verify;
	private ImageView iv;
	private String loginMode;
	
	private Bundle bundle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.accountverificationsina);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_account_verify).setOnClickListener(this);
		
		tv_tip = (TextView)findViewById(R.id.tip);
		tv_verify = (TextView)findViewById(R.id.verify);
		iv = (ImageView)findViewById(R.id.iv);
		// Defaults to "5" when no login mode is stored.
		loginMode = PreferenceWrapper.get("loginMode", "5");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			//后退按钮
      Intent intent = new Intent(AccountVerificationSinaActivity.this, ExportCardsFirstStepActivity.class);
      startActivity(intent);   
      AccountVerificationSinaActivity.this.finish();
			break;
		case R.id.btn_account_verify:
			//跳转到认证页面
				if(loginMode.equals("3")) {
					Intent twitter_intent = new Intent(AccountVerificationSinaActivity.this, OauthActivity4Scope.class);
					twitter_intent.putExtra("activity", "verifySina");
					twitter_intent.putExtra("isLogin", true);
					startActivity(twitter_intent);
				}
			
			break;
		default:
			break;
		}
	}

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // As with the back button, the Back key goes to the first export step instead of the previous
    // screen. A held key acts only once.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      Intent intent = new Intent(AccountVerificationSinaActivity.this, ExportCardsFirstStepActivity.class);
      startActivity(intent);   
      AccountVerificationSinaActivity.this.finish();
    }
    return false;
  }
  
  private void startNextActivity() {
      Intent intent = new Intent(AccountVerificationSinaActivity.this, ExportCardsFirstStepActivity.class);
      startActivity(intent);
      AccountVerificationSinaActivity.this.finish();
  }
  
}
