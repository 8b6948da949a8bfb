/*
 * Uploads the phone's contacts through MatchService and then opens a follow-up screen chosen by
 * the intent action this activity was started with. onCreate uses that action to set the title,
 * tip, image and which buttons show. It starts a search at once if contact permission checks pass;
 * otherwise it shows a reminder box that leads to settings. startSearch is shared by the start
 * button and the login-success callback. For the user-guide action with no login it first gets a
 * tourist user id, retrying on failure, and uploads only afterwards. The upload callback and the
 * id getter are kept in fields so back, cancel and destroy can stop them.
 */
package com.pellezo.card;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.model.PellezoResponse;
import com.pellezo.card.service.MatchService;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.yn.framework.feedmission.PermissionsChecker;
import com.yn.framework.system.SystemUtil;

import java.util.Calendar;

public class ContactAddLead extends BaseTabSubActivity implements View.OnClickListener, MatchService.MatchListener,
        TryGetTouristUserId.TouristLoginListener {
    /**
     * Counts extra tourist login attempts. startSearch resets it to 0 before each tourist login,
     * and onLoginFailed retries while it is below 3.
     */
    int retry = 0;
    /**
     * Defaults to the search tip and is replaced by the import tip for the card-list action.
     * startSearch and stopSearch restore it to the tip view.
     */
    private String tipText;
    private ImageView mIvimport;
    /**
     * Read once in onCreate, defaulting to "0" when nothing is stored, and used to scope per-user
     * preferences such as contact_lead.
     */
    String mUserId;
    Button mBtnBack;
    TextView mTitleTextView;
    TextView mTipTextView;
    Button mBtnStart;
    Button mBtnPass;
    ProgressBar mSearchProgress;
    TextView mMatchTipTv;
    Animation alphaAnim;
    /**
     * Replaced on every startSearch after the old one is cancelled, so an earlier upload stops
     * reporting to this screen.
     */
    MatchService.ContactsCallback mCallBack;
    /**
     * May be null; the constant-first equals calls then all return false and the default layout
     * stays.
     */
    String action;
    /**
     * Created lazily only on the tourist path and stays null otherwise, hence the null checks
     * before each cancelCallBack.
     */
    TryGetTouristUserId userIdGetter;

    public static final String ACTION_FROM_CONTACT_TAB = "action_from_contact_tab";
    public static final String ACTION_FROM_CARD_LIST_TAB = "action_from_cardlist_tab";
    public static final String ACTION_FROM_CARD_DETAIL = "action_from_card_detail";
    public static final String ACTION_FROM_USER_GUIDE = "action_from_user_gide";
    private static final int LOGIN_PROCESS = 0;
    private static final int LOGIN_SUCCESS = 1;
    private static final int LOGIN_FAILED = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_add_lead);

        mUserId = PreferenceWrapper.get("userID", "0");

        mBtnBack = (Button) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);
        mTitleTextView = (TextView) findViewById(R.id.title);
        mTipTextView = (TextView) findViewById(R.id.tip_text);
        mBtnStart = (Button) findViewById(R.id.btn_start_search);
        mBtnPass = (Button) findViewById(R.id.btn_pass);
        mIvimport = (ImageView) findViewById(R.id.ivContact_import_from_contact);
        mSearchProgress = (ProgressBar) findViewById(R.id.search_progress);
        mMatchTipTv = (TextView) findViewById(R.id.tv_match_from_server);

        mBtnStart.setOnClickListener(this);
        mBtnPass.setOnClickListener(this);

        // Each branch below hides the skip button, so only the contact-tab entry or an unknown
        // action can show it.
        action = getIntent().getAction();
        tipText = getString(R.string.search_tip);
        if (ACTION_FROM_CARD_LIST_TAB.equals(action)) {
            mBtnBack.setVisibility(View.VISIBLE);
            mTitleTextView.setText(R.string.title_import_from_contacts);
            tipText = getString(R.string.tip_import_card);
            mIvimport.setImageResource(R.drawable.daorumingpian_zhanweifu);
            mBtnPass.setVisibility(View.GONE);
        } else if (ACTION_FROM_CARD_DETAIL.equals(action)) {
            mBtnBack.setVisibility(View.VISIBLE);
            mBtnPass.setVisibility(View.GONE);
        } else if (ACTION_FROM_USER_GUIDE.equals(action)) {
            mBtnBack.setVisibility(View.VISIBLE);
            mBtnPass.setVisibility(View.GONE);
            mIvimport.setImageResource(R.drawable.find_familiar);
            mTitleTextView.setText(R.string.tip_find_person_know);
        }

        mTipTextView.setText(tipText);

        // Fades from transparent to opaque over 500 ms and is replayed on the match tip each time
        // a search starts.
        alphaAnim = new AlphaAnimation(0, 1);
        alphaAnim.setDuration(500);
        // Either check returning true is enough to start searching right away; with both false, no
        // search starts until the user presses start.
        if (PermissionsChecker.isCheckReadContact() || PermissionsChecker.isCheckWritContact()) {
            startSearch();
        } else {
            String[] stringarray = new String[2];
            stringarray[0] = "取消";
            stringarray[1] = "去设置";
            showRemindBox(stringarray, "请在设置中打开通讯录权限，以保存联系人到手机通讯录", "无法访问通讯录");
        }
    }

    @Override
    protected void onRemindBoxRightButtonClick(int type) {
        super.onRemindBoxRightButtonClick(type);
        // The right button is the one labelled for going to settings, where contact permission can
        // be granted.
        SystemUtil.startAppDetailSettingActivity(this);
    }

    /**
     * Switches the UI to the searching state before any work starts. The start button's label is
     * what onClick compares to choose between starting and cancelling, so it must be changed here.
     */
    private void startSearch() {
        mMatchTipTv.setVisibility(View.VISIBLE);
        mMatchTipTv.startAnimation(alphaAnim);
        mBtnPass.setVisibility(View.GONE);
        mSearchProgress.setProgress(0);
        mSearchProgress.setVisibility(View.VISIBLE);
        mBtnStart.setText(R.string.btn_cancel_search);
        mTipTextView.setText(tipText);

        // A user-guide search with the login flag at "0" waits for a tourist id. cancelCallBack
        // first detaches any earlier request, and the return skips the upload. onLoginSuccess
        // calls this method again, and if the flag is still "0" then, another login starts instead
        // of the upload.
        if(ACTION_FROM_USER_GUIDE.equals(action)){
            if (userIdGetter == null)
                userIdGetter = TryGetTouristUserId.getInstance();
            userIdGetter.cancelCallBack();
            if(PreferenceWrapper.get("login","0").equals("0")){
                retry = 0;
                userIdGetter.getNetUserId();
                // Set after the request is issued; it forwards the result to this activity's own
                // handlers.
                userIdGetter.setTLListener(new TryGetTouristUserId.TouristLoginListener() {
                    @Override
                    public void onLoginSuccess() {
                        ContactAddLead.this.onLoginSuccess();
                    }

                    @Override
                    public void onLoginFailed() {
                        ContactAddLead.this.onLoginFailed();
                    }

                    @Override
                    public void onLoginFinished() {

                    }
                });
                return;
            }
        }

        if (mCallBack != null)
            mCallBack.cancel();
        mCallBack = new MatchService.ContactsCallback();
        mCallBack.setMatchListener(this);
        // The last argument is true only for the user-guide entry.
        MatchService.startUpload(getApplicationContext(), mCallBack, ACTION_FROM_USER_GUIDE.equals(action));
    }

    @Override
    protected void onPause() {
        // Stops the fade so it does not keep running while the screen is not in front.
        mMatchTipTv.clearAnimation();
        super.onPause();
    }

    /**
     * Returns the UI to the idle state and cancels both the callback and the service, so no later
     * progress reaches this screen.
     */
    private void stopSearch() {
        mMatchTipTv.clearAnimation();
        mMatchTipTv.setVisibility(View.INVISIBLE);
        if (mCallBack != null)
            mCallBack.cancel();
        MatchService.cancelService(this);
        mTipTextView.setText(tipText);
        mSearchProgress.setVisibility(View.INVISIBLE);
        mBtnStart.setText(R.string.btn_start_search);
        if (ACTION_FROM_CONTACT_TAB.equals(action)) {
            mMatchTipTv.clearAnimation();
            mMatchTipTv.setVisibility(View.GONE);
            mBtnPass.setVisibility(View.VISIBLE);
        } else if(ACTION_FROM_USER_GUIDE.equals(action)&&userIdGetter != null){
            userIdGetter.cancelCallBack();
        }
    }

    @Override
    public void onBackPressed() {
        if (mCallBack != null)
            mCallBack.cancel();
        if(userIdGetter != null)
            userIdGetter.cancelCallBack();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                if (mCallBack != null)
                    mCallBack.cancel();
                if(userIdGetter != null)
                    userIdGetter.cancelCallBack();
                finish();
                break;
            case R.id.btn_start_search:
                // The button's text tells whether a search is running, as set by startSearch and
                // reset by stopSearch and the failure handlers.
                if(mBtnStart.getText().equals(getString(R.string.btn_cancel_search))){
                    stopSearch();
                }else{
                    if (Tool.hasInternet(this)){
                        startSearch();
                    }else {
                        ToastUtil.showImageToast(getApplicationContext(), getString(R.string.network_isslow), R.drawable.toast_fail, Toast.LENGTH_SHORT);
                    }
                }
                break;
            case R.id.btn_pass:
                // Skipping stores the time and clears this user's contact_lead flag, then switches
                // to the contacts tab.
                PreferenceWrapper.put(mUserId, "contact_lead_skip_time", System.currentTimeMillis());
                PreferenceWrapper.put(mUserId, "contact_lead", "0");
                PreferenceWrapper.commit();
                NavigatTabActivity.changeTab("contacts");
                break;
            default:
                break;
        }
    }

    @Override
    public void onUploadProgressChanged(int uploaded, int max, PellezoResponse rsp) {
        // The max is set from each report, so the bar follows uploaded over max; for example, 30
        // of 120 fills a quarter.
        mSearchProgress.setMax(max);
        mSearchProgress.setProgress(uploaded);
    }

    @Override
    public void onReadFinished() {
        PreferenceWrapper.put(mUserId, "contact_lead", "0");
        PreferenceWrapper.commit();
        // On the first finished read for this user, schedules the contacts update timer for the
        // next day. Only the hour is set to 0, so minutes and seconds are kept: a read finishing
        // at 15:42:10 schedules 00:42:10 the next day.
        if (!PreferenceWrapper.get(mUserId, "contact_uploaded", false)) {
            Calendar ca = Calendar.getInstance();
            ca.setTimeInMillis(System.currentTimeMillis());
            ca.add(Calendar.DATE, 1);
            ca.set(Calendar.HOUR_OF_DAY, 0);
            PreferenceWrapper.put(mUserId, "contact_uploaded", true);
            PreferenceWrapper.commit();
            ((JwApplication) getApplication()).setupContactsUpdateTimer(ca.getTimeInMillis());
        }

        // 通讯录导入
        if(ACTION_FROM_CONTACT_TAB.equals(action))
            ContactAddFromContactActivity.startFromLead(ContactAddLead.this, null);
            // tab名片夹导入
        else if(ACTION_FROM_CARD_LIST_TAB.equals(action) || ACTION_FROM_CARD_DETAIL.equals(action)) {
            // The card-list tab and card-detail entries both go to card import and close this
            // screen; the user-guide entry does nothing here and waits for onMatchFinished.
            Intent intent = new Intent(getApplicationContext(), ContactAddImportCardActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            finish();
        }
    }

    @Override
    public void onMatchFinished() {
        DebugLog.loge("onMatchFinished()");
        // Forces a full bar whatever max was last reported.
        mSearchProgress.setMax(100);
        mSearchProgress.setProgress(100);
        // Only the user-guide entry moves on after matching; other entries already moved on in
        // onReadFinished.
        if(ACTION_FROM_USER_GUIDE.equals(action)) {
            Intent intent = new Intent(this, UserRecommendActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onRequestFailed(BaseResponse rsp) {
        ToastUtil.showMessage(this, R.string.networkUnavailable, 1000);
        // Same idle reset as stopSearch, without cancelling the service; the skip button comes
        // back only for the contact-tab entry.
        mSearchProgress.setVisibility(View.INVISIBLE);
        mBtnStart.setText(R.string.btn_start_search);
        mMatchTipTv.clearAnimation();
        mMatchTipTv.setVisibility(View.INVISIBLE);
        if (ACTION_FROM_CONTACT_TAB.equals(action)) {
            mMatchTipTv.clearAnimation();
            mMatchTipTv.setVisibility(View.GONE);
            mBtnPass.setVisibility(View.VISIBLE);
        }
    }

    // 网络异常
    @Override
    public void onNetworkException() {
        // Resets the UI like onRequestFailed but shows the slow-network toast instead.
        mBtnStart.setText(R.string.btn_start_search);
        mMatchTipTv.clearAnimation();
        mMatchTipTv.setVisibility(View.INVISIBLE);
        mSearchProgress.setVisibility(View.INVISIBLE);
        if (ACTION_FROM_CONTACT_TAB.equals(action)) {
            mMatchTipTv.clearAnimation();
            mMatchTipTv.setVisibility(View.GONE);
            mBtnPass.setVisibility(View.VISIBLE);
        }
        ToastUtil.showImageToast(getApplicationContext(), getString(R.string.network_isslow), R.drawable.toast_fail, Toast.LENGTH_SHORT);
    }

    @Override
    public void onLoginSuccess() {
        DebugLog.loge("**********", "onLoginSuccess()");
        startSearch();
    }

    @Override
    public void onLoginFailed() {
        DebugLog.loge("**********", "onLoginFailed()");
        // retry starts at 0, so failures one to three each issue another request and the fourth
        // gives up, for four attempts in all.
        if(retry < 3) {
            userIdGetter = TryGetTouristUserId.getInstance();
            userIdGetter.getNetUserId();
            retry ++;
        } else {
            // The UI is reset and the toast shown only if the login flag is still "0" after the
            // last attempt.
            if(PreferenceWrapper.get("login","0").equals("0")) {
                if (userIdGetter != null)
                    userIdGetter.cancelCallBack();
                mBtnStart.setText(R.string.btn_start_search);
                mMatchTipTv.clearAnimation();
                mMatchTipTv.setVisibility(View.INVISIBLE);
                mSearchProgress.setVisibility(View.INVISIBLE);
                if (ACTION_FROM_CONTACT_TAB.equals(action)) {
                    mMatchTipTv.clearAnimation();
                    mMatchTipTv.setVisibility(View.GONE);
                    mBtnPass.setVisibility(View.VISIBLE);
                }
                ToastUtil.showImageToast(getApplicationContext(), getString(R.string.network_isslow), R.drawable.toast_fail, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onLoginFinished() {

    }

    @Override
    protected void onDestroy() {
        // Leaving the user-guide screen drops any pending tourist login and records tourist_quit
        // as "1".
        if(ACTION_FROM_USER_GUIDE.equals(action)) {
            if(userIdGetter != null)
                userIdGetter.cancelCallBack();
            PreferenceWrapper.put("tourist_quit", "1");
            PreferenceWrapper.commit();
        }
        super.onDestroy();
    }

}
