/*
 * Builds a landing-gear setup page with one radio-driven slider and two switch labels. It listens
 * only for radio broadcasts and pushes the current radio state into those controls through Global.
 * The receiver is registered when the view is inflated and removed when the view is destroyed.
 */
package com.brirolin.cerberus.cmr.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirolin.cerberus.cmr.Global;
import com.brirolin.cerberus.cmr.R;
import com.brirolin.cerberus.cmr.view.UnBindDrawablesFragment;
import com.brirolin.utility.Log;
import com.brirolin.view.MySeekBar;
import com.brirolin.view.MyTextView;

public class Setup_Fragment6 extends UnBindDrawablesFragment {
	private static final String TAG = Setup_Fragment6.class.getName();

	private MySeekBar skbLandingGear;
	private MyTextView swLandingGear_1,swLandingGear_2;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.toConsole(0, TAG, "*****onCreate******");
		// Unlike the other setup pages, this one needs no list preparation before its view is
		// built.
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.setup_fragment6, container, false);

		// Landing Gear
		skbLandingGear = (MySeekBar) v.findViewById(R.id.skbLandingGear);
		swLandingGear_1 = (MyTextView) v.findViewById(R.id.swLandingGear_1);
		swLandingGear_2 = (MyTextView) v.findViewById(R.id.swLandingGear_2);

		// Register
		getActivity().registerReceiver(receiverRadio,
				new IntentFilter(Global.BROADCAST_ACTION_RADIO));

		// Only the radio receiver is registered, since no control on this page is tied to a
		// parameter source. It must be matched by the unregister in onDestroyView.
		return v;
	}

	@Override
	public void onDestroyView() {
		Log.toConsole(1, TAG, "onDestroyView");
		// Unregister
		getActivity().unregisterReceiver(receiverRadio);
		
		// The receiver is removed before super tears down the view, so no broadcast reaches
		// destroyed controls.
		super.onDestroyView();
	}


	//********************************************************************************
	//	Receiver
	//********************************************************************************
	private BroadcastReceiver receiverRadio = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateRadioUI();
		}
	};


	//********************************************************************************
	//	Update List
	//********************************************************************************
	private void updateRadioUI() {
		// Until the first radio broadcast, the slider and both labels keep their layout defaults.
		Global.setRadioMappingSeekBar(skbLandingGear);
		Global.setRadioSwitch(swLandingGear_1);
		Global.setRadioSwitch(swLandingGear_2);
	}
}
