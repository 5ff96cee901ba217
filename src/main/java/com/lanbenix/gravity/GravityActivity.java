/*
 * Base activity that fixes the order of setup. onBeforeCreate runs before the framework onCreate;
 * then the activity is pushed onto PActivityManager, the layout from getLayoutView is set, and
 * initView, setEvent and initData run in that order. onDestroy pops the activity again. Clicks go
 * through onClick, which passes the view id to doEventAction.
 */
package com.lanbenix.gravity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lanbenix.gravity.common.PActivity;
import com.lanbenix.gravity.common.PActivityManager;

public abstract class GravityActivity extends PActivity implements
        View.OnClickListener {
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onBeforeCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        PActivityManager.getInstance().push(this);
        setContentView(getLayoutView());
        // mContext is assigned before the init hooks, so they can use it.
        mContext = this;
        initView();
        setEvent();
        initData(savedInstanceState);

    }

    protected void onBeforeCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PActivityManager.getInstance().pop(this);
    }

    public abstract int getLayoutView();

    public abstract void initView();

    public abstract void setEvent();

    public abstract void initData(Bundle savedInstanceState);

    @Override
    public void onClick(View v) {
        doEventAction(v.getId());
    }

    public abstract void doEventAction(int id);

}
