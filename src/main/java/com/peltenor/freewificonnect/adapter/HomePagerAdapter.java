/*
 * Supplies the four home-screen tabs to a ViewPager. getItem and getPageTitle map positions 0 to 3
 * to a fragment and a title string in the same order, and getCount fixes the number of pages at
 * four.
 */
package com.peltenor.freewificonnect.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.fragment.ProfileFragment;
import com.peltenor.freewificonnect.fragment.SettingsFragment;
import com.peltenor.freewificonnect.fragment.ToolboxFragment;
import com.peltenor.freewificonnect.fragment.WifiHomeFragment;

public class HomePagerAdapter extends FragmentStatePagerAdapter {

    private Context context = null;

    public HomePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call, and a position outside 0 to 3 yields null.
        Fragment frag = null;
        if (position == 0) {
            frag = new WifiHomeFragment();
        } else if (position == 1) {
            frag = new ToolboxFragment();
        } else if (position == 2) {
            frag = new ProfileFragment();
        } else if (position == 3) {
            frag = new SettingsFragment();
        }
        return frag;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = null;
        if (position == 0) {
            title = context.getString(R.string.wifi_tab_name);
        } else if (position == 1) {
            title = context.getString(R.string.toolbox_tab_name);
        } else if (position == 2) {
            // Position 2 pairs ProfileFragment with the discover_tab_name title.
            title = context.getString(R.string.discover_tab_name);
        } else if (position == 3) {
            title = context.getString(R.string.action_settings);
        }
        return title;
    }

    @Override
    public int getCount() {
        // Must match the number of positions handled by getItem and getPageTitle.
        return 4;
    }
}
