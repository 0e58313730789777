/*
 * Shows a swipeable pager of eight event lists with a sliding tab strip above it. onCreate fills
 * pages with one TabInfo per tab, and that list then drives the adapter's count, its titles and
 * fragments, and the tab colors, all looked up by position. onViewCreated sets the pager's adapter
 * before handing the pager to SlidingTabLayout. Each page's fragment comes from
 * TabListFragment.newInstance, built from that tab's id, title and colors.
 */
package com.obdania.gians.csfs;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdania.gians.csfs.common.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class EventTabsFragment extends Fragment {

    /**
     * The index in this list is the pager position. Ids 0 to 7 are added in the same order, so
     * each tab's id equals its position.
     */
    private List<TabInfo> pages = new ArrayList<>();

    /**
     * A custom {@link ViewPager} title strip which looks much like Tabs present in Android v4.0 and
     * above, but is designed to give continuous feedback to the user when scrolling.
     */

    private SlidingTabLayout tabs;

    /**
     * A {@link ViewPager} which will be used in conjunction with the {@link SlidingTabLayout} above.
     */
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final int color_red = Color.RED;
        final int color_gray = Color.GRAY;
        // Every tab gets a red indicator and a gray divider. The titles are added in display
        // order, from the featured list through the "+6" day.
        pages.add(new TabInfo(0, "In Evidenza", color_red, color_gray));
        pages.add(new TabInfo(1, "Oggi", color_red, color_gray));
        pages.add(new TabInfo(2, "Domani", color_red, color_gray));
        pages.add(new TabInfo(3, "Dopodomani", color_red, color_gray));
        pages.add(new TabInfo(4, "+3", color_red, color_gray));
        pages.add(new TabInfo(5, "+4", color_red, color_gray));
        pages.add(new TabInfo(6, "+5", color_red, color_gray));
        pages.add(new TabInfo(7, "+6", color_red, color_gray));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_sample, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Give the ViewPager some pages
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Uses the child fragment manager because the page fragments are nested inside this
        // fragment.
        TabsPagerAdapter pagerAdapter = new TabsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Give the SlidingTabLayout the ViewPager, after the ViewPager has had its adapter set.
        tabs = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        tabs.setViewPager(viewPager);
        // The colorizer is asked for colors by position and reads that tab's entry in pages.
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return pages.get(position).getIndicatorColor();
            }

            @Override
            public int getDividerColor(int position) {
                return pages.get(position).getDividerColor();
            }

        });

    }

    /**
     * FragmentPagerAdapter keeps the page fragments it has created in the manager and calls
     * getItem only for a position it has not created yet.
     */
    class TabsPagerAdapter extends FragmentPagerAdapter {

        TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns a fresh TabListFragment each time it is called.
            return pages.get(position).createFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pages.get(position).getTitle();
        }
    }


    /**
     * Immutable tab description.
     */
    static class TabInfo {
        /**
         * Passed to TabListFragment.newInstance together with the title and colors, and equal to
         * the tab's position.
         */
        private final int id;
        private final CharSequence title;
        private final int indicatorColor;
        private final int dividerColor;

        TabInfo(final int id, final CharSequence title, final int indicatorColor,
                final int dividerColor) {
            this.id = id;
            this.title = title;
            this.indicatorColor = indicatorColor;
            this.dividerColor = dividerColor;
        }

        /**
         * Passes all four values to TabListFragment.newInstance, so each page gets its own id,
         * title and colors.
         */
        Fragment createFragment() {
            return TabListFragment.newInstance(id, title, indicatorColor, dividerColor);
        }

        CharSequence getTitle() {
            return title;
        }

        int getIndicatorColor() {
            return indicatorColor;
        }

        int getDividerColor() {
            return dividerColor;
        }
    }




}
