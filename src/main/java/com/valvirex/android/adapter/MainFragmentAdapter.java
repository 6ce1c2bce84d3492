/*
 * Serves the main screen's pager a fixed set of four fragments, created with the adapter and
 * looked up by position. The number of tabs is the number of titles passed in, so the titles array
 * must have at most four entries for getItem to find a fragment at every position. setCurrentPage
 * only stores the page it is given. onKeyDown lets the main screen offer keys to the tabs.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;

import com.valvirex.android.fragment.CircleAlbumListProxyFragment;
import com.valvirex.android.fragment.ContactFragment;
import com.valvirex.android.fragment.MainFragment;
import com.valvirex.android.fragment.MySelfFragment;

/**
 * The main screen's four tabs, in the order of their titles: meetings, contacts, files, me. Each
 * tab's fragment is made once and handed out again, so the main screen can call on it.
 */
public class MainFragmentAdapter extends FragmentPagerAdapter {

    private final String[] titles;
    /**
     * Created once per adapter, so a new adapter brings new fragment objects rather than reusing
     * earlier ones.
     */
    private final Fragment[] fragments = {new MainFragment(), new ContactFragment(),
            new CircleAlbumListProxyFragment(), new MySelfFragment()};
    private int currentPage;

    public MainFragmentAdapter(String[] titles, FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * No tab handles a key itself, so every key is left to the system.
     */
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return false;
    }
}
