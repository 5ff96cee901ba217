/*
 * Abstract base for dialog fragments. onCreate copies the arguments bundle into mdata when one is
 * present and stores the hosting activity in mContext. onActivityCreated then calls initData, and
 * every click routed to this listener reaches doEventAction as a view id. rootView is never
 * assigned in this class, and initView and setEvent are declared but not called here, so a
 * subclass has to do both before getViewById can be used.
 */
package com.lanbenix.gravity.common;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.View;

public abstract class PDialogFragment extends DialogFragment implements View.OnClickListener {

    public Bundle mdata;

    public Context mContext;

    public View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mdata = getArguments();
        }
        mContext = getActivity();
    }


    @Override
    public void onClick(View v) {// 点击事件
        // Only the view's id is passed on, so subclasses tell click sources apart by id.
        doEventAction(v.getId());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    protected abstract int getRootView();

    protected abstract void initData(@Nullable Bundle savedInstanceState);


    /**
     * findViewById
     */
    public <VW extends View> VW getViewById(int id) {
        // Throws NullPointerException while rootView is still unset.
        return rootView.findViewById(id);
    }

    /**
     * 发现view时候
     */
    public abstract void initView();


    /**
     * 设置事件
     */
    public abstract void setEvent();

    /**
     * 设置事件动作
     */
    public abstract void doEventAction(int viewId);

}
