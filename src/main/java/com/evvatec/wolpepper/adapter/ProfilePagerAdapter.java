package com.evvatec.wolpepper.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evvatec.wolpepper.fragments.CollectionsFragment;
import com.evvatec.wolpepper.likes.LikedImagesFragment;

/**
 * The profile's tabs: the user's photos, likes and collections. The photos tab is the likes list
 * reading the user's own photos.
 */
public final class ProfilePagerAdapter extends FragmentPagerAdapter {
    private static final String[] TITLES = {"Photos", "Likes", "Collections"};

    public ProfilePagerAdapter(FragmentManager manager) {
        super(manager);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                LikedImagesFragment photos = new LikedImagesFragment();
                Bundle arguments = new Bundle();
                arguments.putString("endpoint", "photos");
                photos.setArguments(arguments);
                return photos;
            case 1:
                return new LikedImagesFragment();
            default:
                return new CollectionsFragment();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
