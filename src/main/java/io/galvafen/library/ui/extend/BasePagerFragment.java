package io.galvafen.library.ui.extend;

/**
 * ViewPager 页面 Fragment 基类，getTitle() 为该页标题（CommonFPagerAdapter 的页标题）
 */
public abstract class BasePagerFragment extends BaseFragment {

    public abstract String getTitle();
}
