/*
 * Serves a fixed set of fragment pages, creating each fragment by reflection from its class. When
 * a bundle array was given, the bundle at the same index is attached as the fragment's arguments.
 * It also keeps one page index for callers through saveCurrentIndex and getSaveCurrentIndex, which
 * the paging itself never reads.
 */
package com.calriria.dabaiyl.doctor.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class LionFragmentPagerAdapter extends FragmentPagerAdapter {

    private Class<?>[] fragmentClass;

    private Bundle[] mBundles;
    private int currentIndex;//记录当前页面位置

    public LionFragmentPagerAdapter(FragmentManager fm, Class<?>[] fragmentClass) {
        super(fm);
        this.fragmentClass = fragmentClass;
    }

    public LionFragmentPagerAdapter(FragmentManager fm, Class<?>[] fragmentClass, Bundle[] bundles) {
        super(fm);
        this.fragmentClass = fragmentClass;
        this.mBundles = bundles;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        try {
            Class<?> c = fragmentClass[position];
            // Needs a public no-argument constructor; if creation or the cast fails, the exception
            // is printed and null is returned to the pager.
            fragment = (Fragment) c.newInstance();
            // A bundle array shorter than the class array leaves the later fragments without
            // arguments.
            if (mBundles != null && position < mBundles.length) {
                fragment.setArguments(mBundles[position]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // A null class array yields zero pages instead of throwing.
        return fragmentClass == null ? 0 : fragmentClass.length;
    }

    /**
     * 保存当前页面位置
     *
     * @param index
     */
    public void saveCurrentIndex(int index) {

        currentIndex = index;

    }


    public int getSaveCurrentIndex() {

        return currentIndex;

    }

}
