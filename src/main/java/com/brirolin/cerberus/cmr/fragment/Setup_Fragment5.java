/*
 * Builds a smart-mode setup page with a radio-driven slider, three switch labels and two option
 * spinners. Parameter broadcasts refresh the spinners through Global, and radio broadcasts refresh
 * the slider and labels. The spinner option lists are built in onCreate and handed to the spinners
 * when the view is created. Both receivers live only between onCreateView and onDestroyView.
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

public class Setup_Fragment5 extends UnBindDrawablesFragment {
	private static final String TAG = Setup_Fragment5.class.getName();

	private MySeekBar skbSmartMode;
	private MyTextView swSmartMode_1,swSmartMode_2,swSmartMode_3;

	/**
	 * Each spinner shows the list with the matching number, and both spinners share one selection
	 * listener.
	 */
	private MySpinner spnSmartMode1, spnSmartMode2;
	private ArrayList<Item> lstSmartMode1, lstSmartMode2;
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.toConsole(0, TAG, "*****onCreate******");
		super.onCreate(savedInstanceState);
		// init must run here, before onCreateView, because setItems there reads the lists it
		// builds. getResources is usable at this point because the fragment is already attached.
		init();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.setup_fragment5, container, false);

		// Smart Mode
		skbSmartMode = (MySeekBar) v.findViewById(R.id.skbSmartMode);
		swSmartMode_1 = (MyTextView) v.findViewById(R.id.swSmartMode_1);
		swSmartMode_2 = (MyTextView) v.findViewById(R.id.swSmartMode_2);
		swSmartMode_3 = (MyTextView) v.findViewById(R.id.swSmartMode_3);

		// Custom
		spnSmartMode1 = (MySpinner) v.findViewById(R.id.spnSmartMode1);
		// The list is passed in before the listener is attached.
		spnSmartMode1.setItems(lstSmartMode1);
		spnSmartMode1.setOnItemSelectedListener(onItemSelectedListener);
		spnSmartMode2 = (MySpinner) v.findViewById(R.id.spnSmartMode2);
		spnSmartMode2.setItems(lstSmartMode2);
		spnSmartMode2.setOnItemSelectedListener(onItemSelectedListener);

		// Update UI
		updateParamUI(Param.Length);
		
		// Register
		getActivity().registerReceiver(receiverParam,
				new IntentFilter(Global.BROADCAST_ACTION_PARAM));
		// Views and spinner items are all in place before registration, so an early broadcast can
		// update them. Each registration is paired with one unregister in onDestroyView.
		getActivity().registerReceiver(receiverRadio,
				new IntentFilter(Global.BROADCAST_ACTION_RADIO));


		return v;
	}

	@Override
	public void onDestroyView() {
		Log.toConsole(1, TAG, "onDestroyView");
		// Unregister
		getActivity().unregisterReceiver(receiverParam);
		// Unregistering before super stops updates from reaching views that are being destroyed.
		getActivity().unregisterReceiver(receiverRadio);
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		Log.toConsole(0, TAG, "onPause");
		super.onPause();
	}


	/**
	 * Each Item pairs a numeric value with a label from string resources. The first list holds
	 * values 0.0 to 3.0.
	 */
	public void init(){
		// Smart Mode
		lstSmartMode1 = new ArrayList<Item>();
		lstSmartMode1.add(new Item(0.0,
				getResources().getString(R.string.setup5_item0)));
		lstSmartMode1.add(new Item(1.0,
				getResources().getString(R.string.setup5_item1)));
		lstSmartMode1.add(new Item(2.0,
				getResources().getString(R.string.setup5_item2)));
		lstSmartMode1.add(new Item(3.0,
				getResources().getString(R.string.setup5_item3)));

		// The second list repeats the same four labels and values, then adds a fifth option with
		// value 4.0. Its options therefore run from 0.0 to 4.0, one more than the first spinner.
		lstSmartMode2 = new ArrayList<Item>();
		lstSmartMode2.add(new Item(0.0,
				getResources().getString(R.string.setup5_item0)));
		lstSmartMode2.add(new Item(1.0,
				getResources().getString(R.string.setup5_item1)));
		lstSmartMode2.add(new Item(2.0,
				getResources().getString(R.string.setup5_item2)));
		lstSmartMode2.add(new Item(3.0,
				getResources().getString(R.string.setup5_item3)));
		lstSmartMode2.add(new Item(4.0,
				getResources().getString(R.string.setup5_item4)));
	}


	//********************************************************************************
	//	Receiver
	//********************************************************************************
	private BroadcastReceiver receiverParam = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The changed parameter is read from the "Param" extra; Length asks for a full
			// refresh.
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
		// Spinner
		if (param == Param.Length ||
				param == Param.valueOf(spnSmartMode1.getSource())) {
			// This runs for a full refresh, or when the broadcast names this spinner's own source.
			Global.setParamSpinner(spnSmartMode1);
		}
		// Each spinner is tested on its own. If both spinners share a source, one broadcast
		// refreshes both.
		if (param == Param.Length ||
				param == Param.valueOf(spnSmartMode2.getSource())) {
			Global.setParamSpinner(spnSmartMode2);
		}
	}
	
	/**
	 * Nothing calls this during view creation, so these controls change only once a radio
	 * broadcast arrives.
	 */
	private void updateRadioUI() {
		Global.setRadioMappingSeekBar(skbSmartMode);
		Global.setRadioSwitch(swSmartMode_1);
		Global.setRadioSwitch(swSmartMode_2);
		Global.setRadioSwitch(swSmartMode_3);
	}
}
