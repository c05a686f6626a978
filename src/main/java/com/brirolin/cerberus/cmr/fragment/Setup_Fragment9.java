/*
 * Shows a two-page swipeable setup screen with a row of radio buttons as the page indicator.
 * onCreateView inflates the layout, checks the first indicator and builds an adapter over the
 * fixed fragment array. It then attaches a listener that keeps the checked radio button in step
 * with the selected page.
 */
package com.brirolin.cerberus.cmr.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brirolin.cerberus.cmr.R;
import com.brirolin.cerberus.cmr.view.UnBindDrawablesFragment;
import com.brirolin.utility.Log;
import com.brirolin.view.ViewPagerAdapter;

public class Setup_Fragment9 extends UnBindDrawablesFragment {

	private static final String TAG = Setup_Fragment9.class.getName();

	private RadioGroup rgoPagerIndicator;

	private com.brirolin.view.ViewPager pgrSetup9;

	/**
	 * Array order is page order, so page 0 matches indicator child 0.
	 */
	@SuppressWarnings("deprecation")
	private final Fragment[] frmSetup9 = { new Setup_Fragment9_0(),
			new Setup_Fragment9_1() };

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		// Checking the child at the page index lets the RadioGroup clear the previous one. The
		// group therefore needs a RadioButton child for each page.
		@Override
		public void onPageSelected(int position) {
			((RadioButton) rgoPagerIndicator.getChildAt(position)).setChecked(true);

		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.toConsole(0, TAG, "*****onCreate******");

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setup_fragment9, container, false);

		// The first indicator is checked here because the listener is added after setAdapter, so
		// it gets no onPageSelected call for the initial page 0.
		rgoPagerIndicator = (RadioGroup) view
				.findViewById(R.id.setup9_pager_indicator);
		((RadioButton) rgoPagerIndicator.getChildAt(0)).setChecked(true);

		@SuppressWarnings("deprecation")
		ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(
				getActivity().getSupportFragmentManager(), frmSetup9);

		pgrSetup9 = (com.brirolin.view.ViewPager) view.findViewById(R.id.setup9_pager);
		pgrSetup9.setAdapter(pagerAdapter);
		pgrSetup9.addOnPageChangeListener(onPageChangeListener);

		return view;
	}

}
