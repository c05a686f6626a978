/*
 * A DialogFragment that dismisses only while its dialog is actually showing, and releases its
 * view's drawables once the view is destroyed.
 */
package com.brirolin.view;

import android.support.v4.app.DialogFragment;

public class UnBindDrawablesDialogFragment extends DialogFragment {

	private static String TAG = UnBindDrawablesDialogFragment.class.getName();

	@Override
	public void dismiss() {
		if (isShowing()) {
			super.dismiss();
		}
	}

	public boolean isShowing() {
		return getDialog() != null && getDialog().isShowing();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ViewManager.unbindDrawables(getView());
		System.gc();
	}

}
