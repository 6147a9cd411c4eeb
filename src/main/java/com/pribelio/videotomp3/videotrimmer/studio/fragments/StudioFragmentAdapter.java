/*
 * Supplies two ViewPager pages: a new StudioVideosFragment at position 0 and a StudioMp3Fragment
 * at position 1, each with its tab title.
 */
package com.pribelio.videotomp3.videotrimmer.studio.fragments;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class StudioFragmentAdapter extends FragmentPagerAdapter {

    public StudioFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new StudioVideosFragment();
            case 1:
                return new StudioMp3Fragment();
        }
        // Any position other than 0 or 1 falls back to the videos page, and its title is empty.
        return new StudioVideosFragment();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Videos";
            case 1:
                return "MP3";
        }
        return "";
    }
}
