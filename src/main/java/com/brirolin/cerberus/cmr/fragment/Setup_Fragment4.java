/*
 * Builds a setup page with return-home and go-home controls, and keeps them in step with
 * broadcasts for as long as its view exists. Parameter broadcasts refresh the go-home radio group
 * and height slider through Global. Radio broadcasts refresh the return-home slider and its three
 * switch labels. The receivers are registered in onCreateView and unregistered in onDestroyView,
 * so updates only reach views that are currently inflated.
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
import com.brirolin.cerberus.cmr.struct.Param;
import com.brirolin.cerberus.cmr.view.UnBindDrawablesFragment;
import com.brirolin.utility.Log;
import com.brirolin.view.MyRadioGroup;
import com.brirolin.view.MySeekBar;
import com.brirolin.view.MyTextView;

public class Setup_Fragment4 extends UnBindDrawablesFragment {
	private static final String TAG = Setup_Fragment4.class.getName();

	/**
	 * The return-home slider and switches are written only by updateRadioUI, so they change only
	 * when a radio broadcast arrives.
	 */
	private MySeekBar skbReturnHome;
	private MyTextView swReturnHome_1,swReturnHome_2,swReturnHome_3;

	/**
	 * These two controls carry a parameter source, which updateParamUI matches against the Param
	 * in each broadcast.
	 */
	private MyRadioGroup rdoGoHomeHeading;
	private MySeekBar skbGoHomeHeight;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.toConsole(0, TAG, "*****onCreate******");
		super.onCreate(savedInstanceState);
		init();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.setup_fragment4, container, false);

		// ReturnHome
		skbReturnHome = (MySeekBar) v.findViewById(R.id.skbReturnHome);
		swReturnHome_1 = (MyTextView) v.findViewById(R.id.swReturnHome_1);
		swReturnHome_2 = (MyTextView) v.findViewById(R.id.swReturnHome_2);
		swReturnHome_3 = (MyTextView) v.findViewById(R.id.swReturnHome_3);

		// GoHome
		rdoGoHomeHeading = (MyRadioGroup) v.findViewById(R.id.rdoGoHomeHeading);
		rdoGoHomeHeading.setOnCheckedChangeListener(onCheckedChangeListener);
		skbGoHomeHeight = (MySeekBar) v.findViewById(R.id.skbGoHomeHeight);
		skbGoHomeHeight.setOnValueChangedListener(onValueChangedListener);

		// Update UI
		updateParamUI(Param.Length);
		
		// Register
		getActivity().registerReceiver(receiverParam,
				new IntentFilter(Global.BROADCAST_ACTION_PARAM));
		// Every view field is assigned before this point, so a broadcast delivered right after
		// registration finds its controls ready. Each registration must be paired with exactly one
		// unregister in onDestroyView, or the activity leaks the receiver.
		getActivity().registerReceiver(receiverRadio,
				new IntentFilter(Global.BROADCAST_ACTION_RADIO));

		return v;
	}

	@Override
	public void onDestroyView() {
		Log.toConsole(1, TAG, "onDestroyView");
		// Unregister
		getActivity().unregisterReceiver(receiverParam);
		// Both receivers are removed before the view is torn down, so no late broadcast writes
		// into views that are being destroyed.
		getActivity().unregisterReceiver(receiverRadio);
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		Log.toConsole(0, TAG, "onPause");
		super.onPause();
	}


	public void init(){

	}


	//********************************************************************************
	//	Receiver
	//********************************************************************************
	private BroadcastReceiver receiverParam = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The changed parameter arrives as a serializable extra under the key "Param".
			updateParamUI((Param) intent.getSerializableExtra("Param"));
		}
	};
	private BroadcastReceiver receiverRadio = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateRadioUI();
		}
	};


	//********************************************************************************
	//	Update List
	//********************************************************************************
	protected void updateParamUI(Param param) {
		// Param.Length means refresh every control; any other value refreshes only the control
		// whose source names it. For example, Length refreshes both the radio group and the
		// slider, while the Param matching skbGoHomeHeight's source refreshes just the slider.
		if (param == Param.Length ||
				param == Param.valueOf(rdoGoHomeHeading.getSource())) {
			// GoHome
			Global.setParamRadioGroup(rdoGoHomeHeading);
		}
		
		// Slider
		if (param == Param.Length ||
				param == Param.valueOf(skbGoHomeHeight.getSource())) {
			Global.setParamSeekBar(skbGoHomeHeight);
		}
	}
	
	/**
	 * Nothing calls this while the view is being built, so these controls keep their layout state
	 * until the first radio broadcast.
	 */
	private void updateRadioUI() {
		Global.setRadioMappingSeekBar(skbReturnHome);
		Global.setRadioSwitch(swReturnHome_1);
		Global.setRadioSwitch(swReturnHome_2);
		Global.setRadioSwitch(swReturnHome_3);
	}
}
