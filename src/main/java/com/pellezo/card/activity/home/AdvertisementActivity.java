/*
 * Pages through a list of ads in a ViewPager, ordered by each ad's sort value. open puts the list
 * into the intent under "adlist" and starts the screen only when the list is non-empty. initData
 * reads the list back, sorts it in place and builds one AdvertisementFragment per ad into
 * fragmentList. initView then gives that list to the pager adapter, so the fragments must exist
 * before the view is set up.
 */
package com.pellezo.card.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.pellezo.card.R;
import com.pellezo.card.adapter.GuideFragmentPagerAdapter;
import com.pellezo.card.fragment.advertisement.AdvertisementFragment;
import com.pellezo.card.model.advertisement.AdBean;
import com.yn.framework.activity.YNCommonActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AdvertisementActivity extends YNCommonActivity {

    /**
     * Fragments in page order; it is filled once in initData and then handed to the pager adapter.
     */
    private List<Fragment> fragmentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState, R.layout.activity_guide);
    }

    @Override
    protected void initData() {
        super.initData();

        // Expects the List<AdBean> that open stored under "adlist"; the unchecked cast relies on
        // that.
        List<AdBean> mList = (List<AdBean>) getIntent().getSerializableExtra("adlist");
        // The sort happens before any fragment is built, so page i shows the i-th smallest sort
        // value: sorts 3, 1, 2 become pages 1, 2, 3.
        sortList(mList);

        for (int i = 0; i < mList.size(); i++) {
            AdvertisementFragment fragment = new AdvertisementFragment();
            Bundle bundle = new Bundle();
            // Each fragment gets its own ad under the "info" argument key.
            bundle.putSerializable("info",mList.get(i));
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
        }
    }

    @Override
    protected void initView() {
        super.initView();

        ViewPager contentPager = (ViewPager) findViewById(R.id.activity_guide_content_pager);
        contentPager.setAdapter(new GuideFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
    }

    /**
     * 根据sort从小到大排序
     */
    private void sortList(List<AdBean> list) {
        Collections.sort(list, new Comparator<AdBean>() {

            @Override
            public int compare(AdBean lhs, AdBean rhs) {
                // A negative result means lhs has the smaller sort and comes first.
                // Collections.sort is stable, so ads with equal sort values keep their incoming
                // order.
                return lhs.getSort() - rhs.getSort();
            }
        });
    }

    public static boolean open(Context context,List<AdBean> list) {
        // A null or empty list starts nothing and returns false, so the caller can tell whether an
        // ad screen was shown.
        if (list != null && list.size() > 0) {
            Intent intent = new Intent(context, AdvertisementActivity.class);
            // The list must be a Serializable implementation such as ArrayList, or this cast
            // throws ClassCastException.
            intent.putExtra("adlist", (Serializable) list);
            context.startActivity(intent);
            return true;
        }

        return false;
    }

}
