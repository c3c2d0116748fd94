package com.calriria.dabaiyl.doctor.base;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over a list whose pages are built by newView. With data it reports Integer.MAX_VALUE pages,
 * so the pager can keep advancing and subclasses wrap the position onto their data.
 */
public abstract class AbstractViewPagerAdapter<T> extends PagerAdapter {

    protected List<T> mData;

    public AbstractViewPagerAdapter(List<T> data) {
        mData = data;
    }

    public abstract View newView(int position);

    @Override
    public int getCount() {
        return mData == null || mData.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = newView(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
