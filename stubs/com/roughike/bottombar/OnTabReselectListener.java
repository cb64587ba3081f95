/* Stand-in (see BottomBar): told the view id of the selected tab when it is tapped again. */
package com.roughike.bottombar;

public interface OnTabReselectListener {
    void onTabReSelected(int tabId);
}
