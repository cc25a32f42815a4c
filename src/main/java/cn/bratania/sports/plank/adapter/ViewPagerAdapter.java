/*
 * Fragment pager adapter that pairs each fragment with the title at the same index, for display in
 * the tab strip.
 */
package cn.bratania.sports.plank.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 一组 Fragment 及其标题（供 PagerSlidingTabStrip 显示）
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Must hold at least as many entries as fragments, because getPageTitle indexes it by fragment
     * position.
     */
    private List<String> titles;
    private List<Fragment> fragments;

    public ViewPagerAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from the fragment list alone; titles are ignored.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
