/*
 * Supplies the two pager pages, AllVideosFragment at index 0 and FoldersFragment at index 1, each
 * built with the same activity.
 */
package com.bradezo.videosplayer.Adapters;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bradezo.videosplayer.Frgaments.AllVideosFragment;
import com.bradezo.videosplayer.Frgaments.FoldersFragment;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    Activity activity;

    public ViewPagerAdapter(@NonNull FragmentManager fm, Activity activity) {
        super(fm);
        this.activity = activity;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Fallback page for any position outside the switch; with getCount at 2, only 0 and 1 are
        // requested.
        Fragment fragment = new AllVideosFragment(activity);

        switch (position){
            case 0:
                fragment = new AllVideosFragment(activity);
                break;

            case 1:
                fragment = new FoldersFragment(activity);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must stay in step with the switch cases in getItem.
        return 2;
    }
}
