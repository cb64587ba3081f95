/*
 * Stand-in for the bottom navigation bar library (not served): a horizontal bar whose child
 * views are the tabs. Tapping a tab selects it and reports its view id; tapping the selected
 * tab again reports a reselect.
 */
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BottomBar extends LinearLayout {
    private int selectedId = View.NO_ID;
    private OnTabSelectListener selectListener;
    private OnTabReselectListener reselectListener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final View tab = getChildAt(i);
            if (i == 0) select(tab);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTabWithId(v.getId());
                }
            });
        }
    }

    private void select(View tab) {
        selectedId = tab.getId();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(getChildAt(i) == tab);
        }
    }

    public void selectTabWithId(int tabId) {
        View tab = findViewById(tabId);
        if (tab == null) return;
        if (tabId == selectedId) {
            if (reselectListener != null) reselectListener.onTabReSelected(tabId);
            return;
        }
        select(tab);
        if (selectListener != null) selectListener.onTabSelected(tabId);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        selectListener = listener;
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        reselectListener = listener;
    }
}
