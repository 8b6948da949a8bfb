package com.yn.framework.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * A pager adapter whose pages are fragments made from classes: getFragmentClass gives one
 * Fragment class per page, each page's fragment is made with the class's no-argument constructor
 * and handed to setData. getBaseFragment returns the fragment of a page while the pager holds it.
 */
public abstract class YNFragmentStateClassPageAdapter extends FragmentStatePagerAdapter {

    private final SparseArray<Fragment> mFragments = new SparseArray<Fragment>();

    public YNFragmentStateClassPageAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The pages' Fragment classes, a Class[] with one entry per page.
     */
    public abstract Object getFragmentClass();

    /**
     * Fills the page's new fragment.
     */
    public abstract void setData(Object baseFragment, int position);

    private Class<?>[] getClasses() {
        return (Class<?>[]) getFragmentClass();
    }

    @Override
    public int getCount() {
        return getClasses().length;
    }

    @Override
    public Fragment getItem(int position) {
        try {
            Fragment fragment = (Fragment) getClasses()[position].newInstance();
            setData(fragment, position);
            return fragment;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("cannot make page " + position, e);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The fragment of the page at position, or null when the pager does not hold that page.
     */
    public Fragment getBaseFragment(int position) {
        return mFragments.get(position);
    }
}
