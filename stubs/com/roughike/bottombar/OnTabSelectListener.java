/* Stand-in (see BottomBar): told the view id of a newly selected tab. */
package com.roughike.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
