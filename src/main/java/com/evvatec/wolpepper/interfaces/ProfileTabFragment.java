package com.evvatec.wolpepper.interfaces;

/**
 * A tab of the profile screen, told to load once the profile's totals are known.
 */
public interface ProfileTabFragment {
    void refresh();
}
