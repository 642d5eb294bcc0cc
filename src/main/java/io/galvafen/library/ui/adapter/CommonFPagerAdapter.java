/*
 * Feeds a ViewPager from a list of fragments that FragmentPagerAdapter attaches by position.
 */
package io.galvafen.library.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import io.galvafen.library.ui.extend.BasePagerFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 通用 Fragment 分页 Adapter
 * Pages are BasePagerFragments in the order they were added; each page's title (for tabs) is the
 * fragment's getTitle().
 */
public class CommonFPagerAdapter extends FragmentPagerAdapter {
    private final List<BasePagerFragment> mFragments = new ArrayList<BasePagerFragment>();

    public CommonFPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Adding does not notify the pager, so pages added after the adapter is attached are not seen
     * until a data-set-changed notice.
     */
    public void add(BasePagerFragment fragment) {
        mFragments.add(fragment);
    }

    public void addAll(Collection<? extends BasePagerFragment> fragments) {
        mFragments.addAll(fragments);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for this only when it holds no fragment for the position yet.
        // After that it reuses the attached one.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // An out-of-range position throws IndexOutOfBoundsException, as getItem does.
        return mFragments.get(position).getTitle();
    }
}
