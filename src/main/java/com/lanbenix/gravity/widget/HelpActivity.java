/*
 * Help page built on the GravityActivity hooks: it names its layout, finds the back row in
 * initView, makes the activity its click listener in setEvent, and on that row's id goes back;
 * initData has nothing to load.
 */
package com.lanbenix.gravity.widget;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.lanbenix.gravity.GravityActivity;
import com.lanbenix.gravity.R;

/**
 * Help page: how to connect and where each setting is.
 */
public class HelpActivity extends GravityActivity {
    private LinearLayout ll_back;

    @Override
    public int getLayoutView() {
        return R.layout.activity_help;
    }

    @Override
    public void initView() {
        ll_back = getViewById(R.id.ll_back);
    }

    @Override
    public void setEvent() {
        ll_back.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void doEventAction(int id) {
        if (id == R.id.ll_back) {
            onBackPressed();
        }
    }
}
