/*
 * Static helpers for Robolectric tests. They search an activity's window depth-first for a view by
 * type or by exact text, look up a fragment by class, force a layout pass and trigger a swipe. The
 * searches start at the decor view, so they also reach views added to the window outside the
 * activity's content.
 */
package com.evvatec.wolpepper;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;

/** Finds what the screen shows, alert banners included. */
public final class Views {
    public static TextView findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Only the support manager's own fragments are checked, not child fragments. Returns null
        // when none is an instance of the type.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        return null;
    }

    /** The first view of that type under the activity's window, or null. */
    public static <T extends View> T find(Activity activity, Class<T> type) {
        return find(activity.getWindow().getDecorView(), type);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Pre-order search: a view is tested before its children, so an outer match wins over one
        // nested inside it.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lays the view out again at its size, binding what a list now shows. */
    public static void relayout(View view) {
        // EXACTLY specs at the current width and height force a fresh measure without changing the
        // size. A RecyclerView then binds the rows for its current scroll position.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /** Swipes the row at that position out of a list that an ItemTouchHelper serves. */
    public static void swipe(RecyclerView list, int position) throws Exception {
        // Takes decoration 0, because attaching an ItemTouchHelper adds it as an item decoration.
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(0);
        // The callback field is private, so reflection calls onSwiped directly, with no touch
        // gesture and no animation.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(helper)).onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
    }

    public static TextView findText(View view, String text) {
        // contentEquals compares characters, so styled or non-String text still matches, but only
        // when the whole text is equal.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
