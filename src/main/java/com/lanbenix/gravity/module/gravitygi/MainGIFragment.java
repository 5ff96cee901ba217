/*
 * Shows a menu whose items either put a new child screen into the container R.id.fragment_main_ii
 * or, for the params item, post ZI_DONG_TIAO_CAN on EventBus instead of navigating. Clicks reach
 * doEventAction, which passes the view id on to showFragments. There each navigation uses a new
 * transaction with replace and addToBackStack(null), so Back restores the previous content.
 * initData sets the FragmentManager that showFragments uses, so it has to run before any click is
 * handled.
 */
package com.lanbenix.gravity.module.gravitygi;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbenix.gravity.R;
import com.lanbenix.gravity.common.PFragment;
import com.lanbenix.gravity.constant.C;
import com.lanbenix.gravity.events.GICmd;

import org.greenrobot.eventbus.EventBus;

public class MainGIFragment extends PFragment {

    private TextView paramsPick;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private TextView modesControl;
    private RelativeLayout rl_dj;
    private TextView tv1;
    private RelativeLayout rl_sd;
    private RelativeLayout rl_component_update;
    private RelativeLayout rl_jz;

    /**
     * Wraps the bundle as the fragment's arguments; nothing in this class reads them.
     */
    public static MainGIFragment getInstance(final Bundle bundle) {
        MainGIFragment fragment = new MainGIFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initView() {
        paramsPick = getViewById(R.id.tv_params_pick);
        modesControl = getViewById(R.id.tv_mode_control);
        rl_dj = getViewById(R.id.rl_dj);
        rl_sd = getViewById(R.id.rl_sd);
        rl_component_update = getViewById(R.id.rl_component_update);
        rl_jz = getViewById(R.id.rl_jz);
    }

    @Override
    public void setEvent() {
        paramsPick.setOnClickListener(this);
        modesControl.setOnClickListener(this);
        rl_dj.setOnClickListener(this);
        rl_sd.setOnClickListener(this);
        rl_component_update.setOnClickListener(this);
        rl_jz.setOnClickListener(this);
    }

    @Override
    public void doEventAction(final int id) {
        // Every listed id goes to showFragments, which tells them apart; any other id is ignored.
        switch (id) {
            case R.id.tv_params_pick:
                showFragments(id);

                break;
            case R.id.tv_mode_control:
                showFragments(id);
                break;
            case R.id.rl_dj:
                showFragments(id);
                break;
            case R.id.rl_sd:
                showFragments(id);
                break;
            case R.id.rl_jz:
                showFragments(id);
                break;
            case R.id.rl_component_update:
                showFragments(id);
                break;

            default:
                break;
        }
    }

    @Override
    public void initData(@Nullable final Bundle bundle) {
        // Uses the activity's manager rather than a child manager, so the container id is looked
        // up in the activity's view hierarchy.
        fragmentManager = getActivity().getSupportFragmentManager();
        // 0 matches no case in showFragments, so this call neither shows a screen nor posts a
        // command.
        showFragments(0);
    }

    private void showFragments(int id) {

        // A fresh transaction each call: a committed one can't be committed again.
        fragmentTransaction = fragmentManager.beginTransaction();
        switch (id) {
            case R.id.tv_params_pick:
                // The params item does not navigate; it posts the same command as the tv_zdtc
                // button in JZGIFragment.
                EventBus.getDefault().post(new GICmd(C.GiCmd.ZI_DONG_TIAO_CAN));
                break;
            case R.id.tv_mode_control:
                // Each child screen is created new with null arguments. replace removes what the
                // container held, and the back-stack entry lets Back restore it.
                fragmentTransaction.replace(R.id.fragment_main_ii, RemoteControlFragment.getInstance(null))
                        .addToBackStack(null)
                        .commit();
                break;
            case R.id.rl_dj:
                fragmentTransaction.replace(R.id.fragment_main_ii, DJGIParamsFragment.getInstance(null))
                        .addToBackStack(null)
                        .commit();
                break;
            case R.id.rl_sd:

                fragmentTransaction.replace(R.id.fragment_main_ii, SDGIFragment.getInstance(null))
                        .addToBackStack(null)
                        .commit();
                break;
            case R.id.rl_jz:

                fragmentTransaction.replace(R.id.fragment_main_ii, JZGIFragment.getInstance(null))
                        .addToBackStack(null)
                        .commit();
                break;
            case R.id.rl_component_update:
                fragmentTransaction.replace(R.id.fragment_main_ii, ComUpdateFragment.getInstance(null))
                        .addToBackStack(null)
                        .commit();
                break;
            default:
                break;
        }

    }



    @Override
    protected int getRootView() {
        return R.layout.fragment_main_ii;
    }


}
