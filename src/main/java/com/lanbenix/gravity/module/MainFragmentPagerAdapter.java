/*
 * Supplies the pager's pages from a list of drawable resource ids. Each page inflates item_pager,
 * sets the image background to the id at its list position, and reports taps with that position to
 * the OnClickEvent given to the constructor.
 */
package com.lanbenix.gravity.module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.asksira.loopingviewpager.LoopingPagerAdapter;
import com.lanbenix.gravity.R;

import java.util.ArrayList;

public class MainFragmentPagerAdapter extends LoopingPagerAdapter<Integer> {
    OnClickEvent event;

    public MainFragmentPagerAdapter(Context context, ArrayList<Integer> itemList, boolean isInfinite, OnClickEvent event) {
        super(context, itemList, isInfinite);
        this.event = event;
    }

    @Override
    protected View inflateView(int viewType, ViewGroup container, int listPosition) {
        // Passing false to inflate returns the inflated view without attaching it to the
        // container.
        return LayoutInflater.from(context).inflate(R.layout.item_pager, container, false);
    }

    @Override
    protected void bindView(View convertView, final int listPosition, int viewType) {
        ImageView imageView = convertView.findViewById(R.id.image);
        imageView.setBackgroundResource(itemList.get(listPosition));
        // A new listener is set on each bind, so a recycled view always reports the position it
        // was last bound to. listPosition is final so that the anonymous listener can capture it.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                event.onClickEvent(listPosition);
            }
        });
    }

    public interface OnClickEvent {
        void onClickEvent(int position);
    }
}
