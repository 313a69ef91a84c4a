package kr.co.teldero.kpopidol.BTS;

import android.support.v4.app.Fragment;

/**
 * One entry of MainActivity's navigation list: the title tag a screen is shown with and its
 * fragment.
 */
public class NavigationCls {
    private String tag;
    private Fragment fragment;

    /**
     * Both values are kept as given; no null check is made here.
     */
    public NavigationCls(String tag, Fragment fragment) {
        this.tag = tag;
        this.fragment = fragment;
    }

    public String getTag() {
        return tag;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
