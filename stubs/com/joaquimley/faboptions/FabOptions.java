/*
 * Stand-in for the floating options bar library (not served): a horizontal bar of the child
 * buttons its layout gives; setOnClickListener reaches every button, which tells them apart by
 * view id.
 */
package com.joaquimley.faboptions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FabOptions extends LinearLayout {

    public FabOptions(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(listener);
        }
    }
}
