/*
 * Hosts the main menu. Six tappable views route through showFragments: the two pick tabs open
 * dialog fragments, and the four rows swap a detail screen into the fragment_main_i container with
 * a back-stack entry. A pick tab gets a selected background when tapped and gets its plain
 * background back when a Showevents with cmd 0 or 1 arrives. ModeControlFragment posts cmd 1 from
 * its onDestroy. The fragment manager is set in initData and must be set before any tap reaches
 * showFragments.
 */
package com.lanbenix.gravity.module.gravity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbenix.gravity.R;
import com.lanbenix.gravity.common.PFragment;
import com.lanbenix.gravity.events.Showevents;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends PFragment {

    private TextView paramsPick, modesPick;

    private RelativeLayout rl_dj,rl_sd,rl_yk,rl_jz;
    private TextView tv1;
    private FragmentManager fragmentManager;//获取FragmentManager支持库;
    /**
     * This field is reassigned on every showFragments call. Only the four row branches commit it.
     */
    private FragmentTransaction fragmentTransaction;//初始化处理Fragment的fragmentTransaction;

    @Override
    protected int getRootView() {
        return R.layout.fragment_main_i;
    }

    public static MainFragment getInstance(Bundle bundle) {
        MainFragment fragment = new MainFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check is needed because onResume repeats on each return to this screen, and EventBus
        // throws on a second registration of the same object.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThreadGISwitchReceive(Showevents showevents) {
        // A cmd of 0 resets the params tab and a cmd of 1 resets the mode tab to the plain
        // background. ModeControlFragment sends cmd 1 as it is destroyed. Any other cmd is
        // ignored.
        switch (showevents.getCmd()){
            case 0:
                paramsPick.setBackgroundResource(R.mipmap.ic_pick_bg);
                break;
            case 1:
                modesPick.setBackgroundResource(R.mipmap.ic_pick_bg);
                break;
        }
    }

    @Override
    public void initView() {
        paramsPick = getViewById(R.id.tv_params_pick);
        modesPick = getViewById(R.id.tv_mode_pick);

        rl_dj=getViewById(R.id.rl_dj);
        rl_sd=getViewById(R.id.rl_sd);
        rl_yk=getViewById(R.id.rl_yk);
        rl_jz=getViewById(R.id.rl_jz);
        tv1=getViewById(R.id.tv1);
    }

    @Override
    public void setEvent() {
        paramsPick.setOnClickListener(this);
        modesPick.setOnClickListener(this);
        rl_dj.setOnClickListener(this);
        rl_sd.setOnClickListener(this);
        rl_yk.setOnClickListener(this);
        rl_jz.setOnClickListener(this);
    }

    @Override
    public void doEventAction(int id) {
        switch (id) {
            case R.id.tv_params_pick:
                // The selected background stays until a matching Showevents resets it.
                paramsPick.setBackgroundResource(R.mipmap.ic_pick_seletct_bg);
                showFragments(R.id.tv_params_pick);
                break;
            case R.id.tv_mode_pick:
                modesPick.setBackgroundResource(R.mipmap.ic_pick_seletct_bg_right);
                showFragments(R.id.tv_mode_pick);
                break;
            case R.id.rl_dj:
                showFragments(R.id.rl_dj);
                break;
            case R.id.rl_sd:
                showFragments(R.id.rl_sd);
                break;
            case R.id.rl_yk:
                showFragments(R.id.rl_yk);
                break;
            case R.id.rl_jz:
                showFragments(R.id.rl_jz);
                break;
        }
    }

    @Override
    public void initData(@Nullable Bundle mBundle) {
        // Must be set here, before any tap, because showFragments begins its transaction from this
        // manager.
        fragmentManager = getActivity().getSupportFragmentManager();
        // Index 0 matches no case, so this call only begins a transaction and shows nothing.
        showFragments(0);
    }

    //fragment显示
    private void showFragments(int index) {
        // A fresh transaction each call: a committed one can't be committed again.
        fragmentTransaction = fragmentManager.beginTransaction();
        switch (index){
            // Each tap on a pick tab opens a new dialog instance over this screen under its tag.
            // The transaction begun above is left unused in these two branches.
            case R.id.tv_params_pick:
                AutoDealFragment.getInstance(null).show(fragmentManager,"AutoDealGIFragment");
                break;
            case R.id.tv_mode_pick:
                ModeControlFragment.getInstance(null).show(fragmentManager,"ModeControlGIFragment");
                break;
            // Each row replaces whatever fills fragment_main_i and records the step on the back
            // stack, so Back brings the previous content back.
            case R.id.rl_dj:
                fragmentTransaction.replace(R.id.fragment_main_i, DJParamsFragment.getInstance(null)).addToBackStack(null)
                        .commit();
                break;
            case R.id.rl_sd:
                fragmentTransaction.replace(R.id.fragment_main_i, SDParamsFragment.getInstance(null)).addToBackStack(null)
                        .commit();
                break;
            case R.id.rl_yk:
                fragmentTransaction.replace(R.id.fragment_main_i, YKParamsFragment.getInstance(null)).addToBackStack(null)
                        .commit();
                break;
            case R.id.rl_jz:
                fragmentTransaction.replace(R.id.fragment_main_i, JZParamsFragment.getInstance(null)).addToBackStack(null)
                        .commit();
                break;

        }

    }
}
