/*
 * Supplies the three tabs of a match screen: an events fragment for the match, and two web views
 * whose URLs come from the custom.properties asset. Titles and count both come from TAB_TITLES, so
 * positions run from 0 to 2. The adapter remembers the last events fragment it created, so
 * refreshPagerFragments can ask that fragment to reload when the LIVE tab is chosen.
 */
package net.renberia.appsport.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.Properties;

import net.renberia.appsport.AssetsPropertyReader;

public class PagerLiveAdapter extends FragmentStatePagerAdapter {
    private final String TAB_TITLES[] = new String[]{
            "LIVE",
            "COMPO",
            "STATS"
    };

    private String idMatch;
    private int statusMatch;

    private Properties properties;
    private AssetsPropertyReader assetsPropertyReader;

    private MatchLiveEventsFragment matchLiveEventsFragment;

    /**
     * Reads custom.properties from assets once, here; getItem looks up the widget URLs in it.
     */
    public PagerLiveAdapter(FragmentManager fragmentManager, String idMatch, int statusMatch, Context context) {
        super(fragmentManager);
        this.idMatch = idMatch;
        this.statusMatch = statusMatch;

        assetsPropertyReader = new AssetsPropertyReader(context);
        properties = assetsPropertyReader.getProperties("custom.properties");
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // Replaces the remembered fragment each time the pager creates this tab, so
                // refresh reaches the newest instance.
                matchLiveEventsFragment = new MatchLiveEventsFragment();

                Bundle idMatchBundleLive = new Bundle();
                idMatchBundleLive.putString("id_match", idMatch);
                idMatchBundleLive.putInt("status_match", statusMatch);
                matchLiveEventsFragment.setArguments(idMatchBundleLive);
                return matchLiveEventsFragment;
            case 1:
                GenericWebViewFragment genericWebViewFragmentCompo = new GenericWebViewFragment();

                Bundle webViewCompo = new Bundle();
                // A missing key gives an empty URL rather than null.
                webViewCompo.putString("webViewURL", properties.getProperty("compoWidgetURL", ""));
                genericWebViewFragmentCompo.setArguments(webViewCompo);
                return genericWebViewFragmentCompo;
            case 2:
                GenericWebViewFragment genericWebViewFragmentStats = new GenericWebViewFragment();

                Bundle webViewStats = new Bundle();
                webViewStats.putString("webViewURL", properties.getProperty("statsWidgetURL", ""));
                genericWebViewFragmentStats.setArguments(webViewStats);
                return genericWebViewFragmentStats;
            // getCount is 3, so the pager asks only for positions 0 to 2; this branch returns a
            // fragment without arguments.
            default:
                return new MatchLiveEventsFragment();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return TAB_TITLES[position];
    }

    @Override
    public int getCount() {
        return TAB_TITLES.length;
    }

    /**
     * Compares by title, so only position 0 starts a refresh, and only after getItem has created
     * the events fragment.
     */
    public void refreshPagerFragments(int position) {
        if (TAB_TITLES[position].equals("LIVE")) {
            if (matchLiveEventsFragment != null) {
                matchLiveEventsFragment.refresh();
            }

        }
    }
}
