/*
 * Stand-in for the tap-target tour library's overlay (see b_2): dims the activity, rings the
 * target view and shows the target's title and description beside it in the target's colours.
 * A tap dismisses it.
 */
package com.c.a;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class d extends FrameLayout {
    final b_2 target;
    private final Runnable onDismiss;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] spot = new int[2];

    d(Activity activity, b_2 target, Runnable onDismiss) {
        super(activity);
        this.target = target;
        this.onDismiss = onDismiss;
        setWillNotDraw(false);
        if (target.j != 0) setBackgroundColor((ContextCompat.getColor(activity, target.j) & 0x00FFFFFF) | 0x99000000);
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.addView(text(activity, target.title, target.t, target.k));
        texts.addView(text(activity, target.description, target.u, target.l));
        int[] at = new int[2];
        target.view.getLocationInWindow(at);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = at[1] + target.view.getHeight();
        params.leftMargin = Math.max(0, at[0] - dp(target.d));
        addView(texts, params);
        // Any tap dismisses, whatever target.w says, while the tour library keeps a non-cancelable
        // target up when a tap falls outside it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private TextView text(Activity activity, String value, int size, int colorRes) {
        TextView view = new TextView(activity);
        view.setText(value);
        view.setTextSize(size);
        if (colorRes != 0) view.setTextColor(ContextCompat.getColor(activity, colorRes));
        if (target.typeface != null) view.setTypeface(target.typeface);
        return view;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * Field x is never read, so no shadow is drawn under the outer circle, though the tour library
     * draws one when asked.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] mine = new int[2];
        getLocationInWindow(mine);
        target.view.getLocationInWindow(spot);
        float cx = spot[0] - mine[0] + target.view.getWidth() / 2f;
        float cy = spot[1] - mine[1] + target.view.getHeight() / 2f;
        if (target.h != 0) {
            paint.setColor(ContextCompat.getColor(getContext(), target.h));
            paint.setAlpha((int) (target.c * 255));
            canvas.drawCircle(cx, cy, dp(target.d) * 2, paint);
        }
        if (target.i != 0 && !target.z) {
            paint.setColor(ContextCompat.getColor(getContext(), target.i));
            canvas.drawCircle(cx, cy, dp(target.d), paint);
        }
    }

    void dismiss() {
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        if (onDismiss != null) onDismiss.run();
    }

    static d show(Activity activity, b_2 target, Runnable onDismiss) {
        d overlay = new d(activity, target, onDismiss);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(overlay,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return overlay;
    }

    public static d a(Activity activity, b_2 target) {
        return show(activity, target, null);
    }
}
