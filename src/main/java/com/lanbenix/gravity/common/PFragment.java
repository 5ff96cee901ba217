/*
 * Abstract base for fragments that fixes the setup order. onCreate stores the arguments bundle in
 * mdata and the hosting activity in mContext. onCreateView inflates the layout id from getRootView
 * into rootView, then calls initView and setEvent. onActivityCreated, which comes later, calls
 * initData, so views found in initView are available there. Clicks routed to this listener reach
 * doEventAction with the clicked view's id.
 */
package com.lanbenix.gravity.common;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class PFragment extends Fragment implements View.OnClickListener {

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here as well would add it twice.
        rootView = inflater.inflate(getRootView(), container, false);
        // rootView is assigned before initView and setEvent run, so getViewById already works
        // inside both.
        initView();
        setEvent();
        return rootView;
    }


    @Override
    public void onClick(View v) {// 点击事件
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
