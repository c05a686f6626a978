/*
 * FragmentActivity that forces portrait orientation.
 */
package com.brirolin.view;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/*
 * 固定直向顯示的 FragmentActivity
 */
public class PortraitFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the lock is already in place while the activity and its
		// fragments are created.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
	}
}
