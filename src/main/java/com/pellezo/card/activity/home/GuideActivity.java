/*
 * Shows the two guide pages in a ViewPager and records in preferences that the guide has been
 * shown. A touch listener tracks each gesture, and a leftward swipe on the last page that stays
 * leftward and covers at least a sixth of the screen width leaves the guide. It first tries the
 * advertisement screen with the "adlist" extra; if that screen does not open, it goes to the main
 * tabs when saved login state and token are present, or to login otherwise. onStart asks
 * MessageService to remove cookies each time the screen starts.
 */
package com.pellezo.card.activity.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.pellezo.card.BaseActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.login.LoginActivity;
import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.adapter.GuideFragmentPagerAdapter;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.fragment.guide.FirstGuideFragment;
import com.pellezo.card.fragment.guide.SecondGuideFragment;
import com.pellezo.card.service.MessageService;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {
    /**
     * Filled in the constructor, so both pages exist before onCreate builds the adapter and before
     * the swipe check compares against its size.
     */
    private List<Fragment> fragmentList = new ArrayList<>();

    public GuideActivity() {
        super();
        fragmentList.add(new FirstGuideFragment());
        fragmentList.add(new SecondGuideFragment());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ViewPager viewPager = (ViewPager) findViewById(R.id.activity_guide_content_pager);
        GuideFragmentPagerAdapter adapter = new GuideFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);

        // Saved and committed at once, as soon as the guide is first shown.
        PreferenceWrapper.put("is_first_time_1", "1");
        PreferenceWrapper.commit();

        swipeToMain(viewPager);
    }

    /**
     * 滑动跳转到主页
     */
    private void swipeToMain(final ViewPager viewPager) {
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            // Where the current gesture started and the last x seen during it.
            float mStartX = 0;
            float mPreviousX = 0;
            // Stays true only while every move is leftward or still; one rightward move spoils it
            // until the next ACTION_DOWN.
            boolean mInvalidate = true;

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mStartX = e.getX();
                        mPreviousX = mStartX;
                        mInvalidate = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mInvalidate) {
                            mInvalidate = mPreviousX >= e.getX();
                        }
                        mPreviousX = e.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                        Point size = new Point();
                        wm.getDefaultDisplay().getSize(size);
                        int width = size.x;
                        // Integer division: on a 1080 px wide screen the swipe must travel at
                        // least 180 px left from the down point.
                        if (mInvalidate && mStartX - e.getX() >= width / 6) {
                            //如果当前在第二页继续左滑，进入主页
                            if (viewPager.getCurrentItem() == fragmentList.size() - 1) {

                                // open() reports whether the advertisement screen was started;
                                // only when it was not does the guide pick main or login itself.
                                if (!AdvertisementActivity.open(GuideActivity.this, (List) getIntent().getSerializableExtra("adlist"))) {
                                    Intent intent = new Intent();
                                    String mState = PreferenceWrapper.get("login", "0");
                                    String mToken = PreferenceWrapper.get("token", "");
                                    // Logged in needs both the saved state "1" and a non-empty
                                    // token.
                                    boolean isLogin = mState.equals("1") && !TextUtils.isEmpty(mToken);
                                    if (isLogin) {
                                        intent.setClass(GuideActivity.this, NavigatTabActivity.class);
                                    } else {
                                        intent.setClass(GuideActivity.this, LoginActivity.class);
                                        intent.putExtra("from_transitional", false);
                                        intent.putExtra("isClose", true);
                                    }
                                    startActivity(intent);
                                }
                                // The guide closes whichever screen comes next.
                                finish();
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to the ViewPager, so paging still works.
                return false;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        //删除Cookies
        Intent intent = new Intent(this, MessageService.class);
        intent.setAction("remove_cookies");
        // Runs on every start, not only the first.
        startService(intent);
    }
}
