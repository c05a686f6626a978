/*
 * Unbinds drawables from the fragment's view hierarchy when its view is destroyed, then requests
 * garbage collection.
 */
package com.brirolin.view;

import android.support.v4.app.Fragment;

public class UnBindDrawablesFragment extends Fragment {

	protected static String TAG = UnBindDrawablesFragment.class
			.getName();

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ViewManager.unbindDrawables(getView());
		System.gc();
	}

}
