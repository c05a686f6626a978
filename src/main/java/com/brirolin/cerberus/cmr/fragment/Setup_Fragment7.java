/*
 * Runs a two-page swipeable setup screen with a radio-button page indicator. onCreateView inflates
 * the layout, checks the first indicator button, builds a ViewPagerAdapter over the fixed fragment
 * array, attaches it to the custom pager and registers the page listener. On each page change, the
 * listener checks the indicator button whose index matches the selected page, so the indicator
 * group needs at least as many children as there are pages.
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

public class Setup_Fragment7 extends UnBindDrawablesFragment {
	private static final String TAG = Setup_Fragment7.class.getName();

	private RadioGroup rgoPagerIndicator;

	private com.brirolin.view.ViewPager pgrSetup7;
	/**
	 * Created once per instance and handed to every adapter built in onCreateView; the array order
	 * fixes which fragment is page 0 and which is page 1.
	 */
	private final Fragment[] frmSetup7 = {
			new Setup_Fragment7_0(), 
			new Setup_Fragment7_1(),
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.toConsole(0, TAG, "*****onCreate******");
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.toConsole(0, TAG, "*****onCreateView******");
		View v = inflater.inflate(R.layout.setup_fragment7, container, false);


		// Indicator
		rgoPagerIndicator = (RadioGroup) v.findViewById(R.id.setup7_pager_indicator);
		((RadioButton)rgoPagerIndicator.getChildAt(0)).setChecked(true);
		
		// Pager
		ViewPagerAdapter pageAdapter = new ViewPagerAdapter(getActivity().getSupportFragmentManager(), frmSetup7);
		pgrSetup7 = (com.brirolin.view.ViewPager) v.findViewById(R.id.setup7_pager);
		pgrSetup7.setAdapter(pageAdapter);
		// The listener reads rgoPagerIndicator, which is assigned above, so page events arriving
		// after this registration find the group already set.
		pgrSetup7.addOnPageChangeListener(onPageChangeListener);

		return v;
	}

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		// Swiping to page 1 checks child 1, and the RadioGroup then clears child 0.
		@Override
		public void onPageSelected(int position) {
			// Keep the indicator in sync with the visible page
			((RadioButton)rgoPagerIndicator.getChildAt(position)).setChecked(true);
		}
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
}
