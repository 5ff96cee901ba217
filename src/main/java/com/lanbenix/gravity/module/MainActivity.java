/*
 * Home screen that shows one image per product in a looping pager. A page listener and the prePage
 * and nextPage methods keep currentPageIndex up to date, and both methods wrap around. Tapping an
 * image sends its list position back through onClickEvent, which opens that product's screen.
 * initView must run before initData, because initData sets the adapter on view_pager, which
 * initView looks up.
 */
package com.lanbenix.gravity.module;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.asksira.loopingviewpager.LoopingViewPager;
import com.lanbenix.gravity.GravityActivity;
import com.lanbenix.gravity.R;
import com.lanbenix.gravity.constant.C;
import com.lanbenix.gravity.module.gravitygi.GravityGIActivity;
import com.lanbenix.gravity.util.UIHelper;

import java.util.ArrayList;

public class MainActivity extends GravityActivity implements MainFragmentPagerAdapter.OnClickEvent {

    private LoopingViewPager view_pager;
    private MainFragmentPagerAdapter pagerAdapter;

    /**
     * This field is written by onPageSelected on swipes and by prePage and nextPage on button
     * presses, so the buttons always step from the last page selected.
     */
    private int currentPageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        view_pager = getViewById(R.id.view_pager);
        view_pager.setCurrentItem(0, true);
    }

    @Override
    public void setEvent() {
        view_pager.setOnPageChangeListener(new PagerChangeListener());
    }

    @Override
    public int getLayoutView() {
        return R.layout.activity_main;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // isInfinite is true, so the pager itself scrolls endlessly as well as the buttons
        // wrapping.
        pagerAdapter = new MainFragmentPagerAdapter(this, createResImgItems(), true, this);
        view_pager.setAdapter(pagerAdapter);
    }

    /**
     * ArrayList.add(index, value) needs the index to be no larger than the current size, so the
     * indices must be added in ascending order 0, 1, 2. Any other order would throw
     * IndexOutOfBoundsException.
     */
    private ArrayList<Integer> createResImgItems(){
        ArrayList<Integer> integers = new ArrayList();
        integers.add(C.GRAVITY, R.mipmap.gravity);
        integers.add(C.GRAVITY_II, R.mipmap.gravity3);
        integers.add(C.NUCLEUS_III, R.mipmap.nucleus);
        return integers;
    }

    @Override
    public void doEventAction(int action) {

    }

    public class PagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
        @Override
        public void onPageSelected(int position) {
            currentPageIndex = position;
        }
        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    public void prePage(View view) {
        // Going back from the first page wraps to the last one: with a count of 3, index 0 becomes
        // 2.
        if (currentPageIndex == 0){
            currentPageIndex = C.PAGE_COUNTS -1;
        }else {
            currentPageIndex -= 1;
        }
        // The true argument animates the scroll to the new page.
        view_pager.setCurrentItem(currentPageIndex, true);
    }

    public void nextPage(View view) {
        // Wraps from the last page to the first, as prePage does the other way.
        if (currentPageIndex == C.PAGE_COUNTS -1){
            currentPageIndex = 0;
        }else {
            currentPageIndex += 1;
        }
        view_pager.setCurrentItem(currentPageIndex, true);
    }

    @Override
    public void onClickEvent(int position) {
        switch (position){
            case C.GRAVITY:
                // Fully qualified because the imported base class
                // com.lanbenix.gravity.GravityActivity has the same simple name.
                UIHelper.startActivity(mContext, com.lanbenix.gravity.module.gravity.GravityActivity.class);
                break;
            case C.GRAVITY_II:
                UIHelper.startActivity(mContext, GravityGIActivity.class);
                break;
            // Tapping this product opens nothing.
            case C.NUCLEUS_III:
                break;
            // Any position that is not one of the three indices falls back to the first product's
            // screen.
            default:
                UIHelper.startActivity(mContext, com.lanbenix.gravity.module.gravity.GravityActivity.class);
                break;
        }
    }
}
