/*
 * Stand-in for the LoopingViewPager library's 1.x adapter, which no registry serves: the members
 * that the app calls (constructor, context, itemList, inflateView, bindView), written here.
 */
package com.asksira.loopingviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A PagerAdapter whose pages loop: when infinite, the list repeats LOOPS times, so the pager can
 * always move on in either direction; a page shows the item at its position modulo the list size.
 */
public abstract class LoopingPagerAdapter<T> extends PagerAdapter {
    static final int LOOPS = 300;

    protected Context context;
    protected ArrayList<T> itemList;
    protected boolean isInfinite;

    public LoopingPagerAdapter(Context context, ArrayList<T> itemList, boolean isInfinite) {
        this.context = context;
        this.itemList = itemList;
        this.isInfinite = isInfinite;
    }

    protected abstract View inflateView(int viewType, ViewGroup container, int listPosition);

    protected abstract void bindView(View convertView, int listPosition, int viewType);

    int listPosition(int position) {
        return itemList.isEmpty() ? 0 : position % itemList.size();
    }

    @Override
    public int getCount() {
        return isInfinite ? itemList.size() * LOOPS : itemList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int listPosition = listPosition(position);
        View view = inflateView(0, container, listPosition);
        bindView(view, listPosition, 0);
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
