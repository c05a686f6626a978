/*
 * Shows the flight-mode setup page: a spinner choosing between two flight-mode items, a seek bar
 * for the mapped flight-mode channel and three switch labels. init fills the item list in
 * onCreate, and onCreateView then binds it to the spinner, loads the spinner from parameter data
 * and registers the PARAM and RADIO receivers, which stay registered until onDestroyView.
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
import com.brirolin.view.Item;
import com.brirolin.view.MySeekBar;
import com.brirolin.view.MySpinner;
import com.brirolin.view.MyTextView;

import java.util.ArrayList;

public class Setup_Fragment3 extends UnBindDrawablesFragment {

	private static final String TAG = Setup_Fragment3.class.getName();

	// Flight Mode (MySpinner)
    private MySpinner spnFlightMode1;
    // Progress Bar
    private MySeekBar skbFlightMode;
    // Flight Mode switch
    private MyTextView swFlightMode_1, swFlightMode_2, swFlightMode_3;
    
    // Spinner Items
    private ArrayList<Item> lstFlightMode;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		Log.toConsole(0, TAG, "*****onCreate******");
		super.onCreate(savedInstanceState);
		
		init();
	}

	@Override
	public View onCreateView(	LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.setup_fragment3, container, false);
		
		skbFlightMode = (MySeekBar) view.findViewById(R.id.skbFlightMode);

		swFlightMode_1 = (MyTextView) view.findViewById(R.id.swFlightMode_1);
		swFlightMode_2 = (MyTextView) view.findViewById(R.id.swFlightMode_2);
    	swFlightMode_3 = (MyTextView) view.findViewById(R.id.swFlightMode_3);

		spnFlightMode1 = (MySpinner) view.findViewById(R.id.spnFlightMode1);
		spnFlightMode1.setItems(lstFlightMode);
		spnFlightMode1.setOnItemSelectedListener(onItemSelectedListener);

		// Param.Length forces the initial load of the spinner from current parameter data before
		// any broadcast arrives.
		updateParamUI(Param.Length);

		// Register Receiver
		getActivity().registerReceiver(receiverParam, new IntentFilter(Global.BROADCAST_ACTION_PARAM));
		getActivity().registerReceiver(receiverRadio, new IntentFilter(Global.BROADCAST_ACTION_RADIO));
		
		return view;
	}

	@Override
	public void onDestroyView() {

		Log.toConsole(1, TAG, "onDestroyView");
		// Unregister Receiver
		getActivity().unregisterReceiver(receiverParam);
		getActivity().unregisterReceiver(receiverRadio);
		
		super.onDestroyView();
	}

	@Override
	public void onPause() {

		Log.toConsole(0, TAG, "onPause");
		super.onPause();
	}

	/**
	 * UI control when PARAM data received 
	 * 
	 */
	protected void updateParamUI(Param param) {

		// Only Param.Length or the spinner's own source param updates it; every other param is
		// ignored.
		if (param == Param.Length || param == Param.valueOf(spnFlightMode1.getSource()))
			Global.setParamSpinner(spnFlightMode1);
	}

	/**
	 * UI control when RADIO data received
	 * 
	 */
	private void updateRadioUI() {
		// The seek bar and all three switch labels are refreshed together, and none of them is
		// filled until the first RADIO broadcast arrives.
		Global.setRadioMappingSeekBar(skbFlightMode);
		Global.setRadioSwitch(swFlightMode_1);
		Global.setRadioSwitch(swFlightMode_2);
		Global.setRadioSwitch(swFlightMode_3);
	}
	
	/**
	 * Uses getResources, so the fragment must already be attached, which holds in onCreate; the
	 * two items carry the values 1 and 2.
	 */
	public void init() {
		// for MySpinner (flight mode items)
		lstFlightMode = new ArrayList<Item>();
		lstFlightMode.add(new Item(1., getResources().getString(R.string.setup3_item0)));
		lstFlightMode.add(new Item(2., getResources().getString(R.string.setup3_item1)));
	}

	private BroadcastReceiver receiverParam = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A Param.Length extra refreshes the spinner unconditionally.
			Param param = (Param) intent.getSerializableExtra("Param");
			updateParamUI(param);
		}
	};
	
	private BroadcastReceiver receiverRadio = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateRadioUI();
		}
	};
	
}
