package com.lanbenix.gravity.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

/**
 * Picker wheel of the parameter dialogs: the platform NumberPicker with the items as its
 * displayed values (value i shows item i).
 */
public class WheelView extends NumberPicker {
    private List<String> items;

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the items with index selected; an index outside the list is clamped into it.
     */
    public void setItems(List<String> items, int index) {
        this.items = items;
        // The old values must go before the range changes, or a shorter old array is rejected.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(items.size() - 1);
        setDisplayedValues(items.toArray(new String[0]));
        setWrapSelectorWheel(false);
        setValue(Math.max(0, Math.min(index, items.size() - 1)));
    }

    public String getSelectedItem() {
        return items.get(getValue());
    }
}
