/*
 * Pager adapter over a fixed array of fragments: the page count is the array length and page i is
 * fragments[i].
 */
package com.brirolin.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class ViewPagerAdapter extends FragmentPagerAdapter {
	private final Fragment[] fragments;

	public ViewPagerAdapter(FragmentManager fm, Fragment[] fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the same instance each time; FragmentPagerAdapter calls getItem only when its
		// FragmentManager holds no fragment for that position.
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}
}
