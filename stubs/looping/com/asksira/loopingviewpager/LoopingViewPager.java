/*
 * Stand-in for the LoopingViewPager library's 1.x pager, which no registry serves: the members
 * that the app calls, written here.
 */
package com.asksira.loopingviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager over a LoopingPagerAdapter. Callers speak in list positions: setCurrentItem takes
 * one (past either end it wraps round) and the page listener receives them.
 */
public class LoopingViewPager extends ViewPager {

    public LoopingViewPager(Context context) {
        super(context);
    }

    public LoopingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int listSize() {
        PagerAdapter adapter = getAdapter();
        return adapter instanceof LoopingPagerAdapter ? ((LoopingPagerAdapter<?>) adapter).itemList.size() : 0;
    }

    private int listPosition(int position) {
        int size = listSize();
        return size == 0 ? position : position % size;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        int size = listSize();
        if (adapter instanceof LoopingPagerAdapter && ((LoopingPagerAdapter<?>) adapter).isInfinite && size > 0) {
            // Start in the middle of the repeated list, on list position 0.
            super.setCurrentItem(size * (LoopingPagerAdapter.LOOPS / 2), false);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Moves by the difference between the wanted and the shown list position.
        int current = super.getCurrentItem();
        super.setCurrentItem(current + item - listPosition(current), smoothScroll);
    }

    @Override
    public void setOnPageChangeListener(final OnPageChangeListener listener) {
        super.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(listPosition(position), positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(listPosition(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }
}
