/*
 * Shows the radio setup page: channel-assignment spinners for the auxiliary functions, direction
 * toggles, live seek bars for each stick and mapped channel, and a button that opens a stick
 * calibration dialog. init builds the dialog and the spinner item lists in onCreate, and
 * onCreateView then binds those lists to the spinners and registers each spinner in the shared
 * Global.Config.paramChNumber map. PARAM broadcasts refresh spinners and toggles and re-run the
 * duplicate-channel check, while RADIO broadcasts refresh the seek bars and the failsafe label. A
 * channel chosen by the user is written into the global parameter data and, when no channel is
 * repeated and a connection exists, all parameters are sent and then read back.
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
import android.widget.Button;
import android.widget.TextView;

import com.brirolin.cerberus.cmr.Global;
import com.brirolin.cerberus.cmr.R;
import com.brirolin.cerberus.cmr.dialog.Setup2_Dialog_StickCalibration;
import com.brirolin.cerberus.cmr.struct.Param;
import com.brirolin.cerberus.cmr.struct.Radio;
import com.brirolin.cerberus.cmr.view.UnBindDrawablesFragment;
import com.brirolin.utility.Log;
import com.brirolin.view.Item;
import com.brirolin.view.MySeekBar;
import com.brirolin.view.MySpinner;
import com.brirolin.view.MyToggleButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class Setup_Fragment2 extends UnBindDrawablesFragment {

	private static final String TAG = Setup_Fragment2.class.getName();

	// (MySeekBar)
	private MySeekBar skbAileron, skbElevator, skbThrottle, skbRudder,
			skbFlightMode, skbReturnHome, skbSmartMode, skbLandingGear,
			skbGimbalCH1, skbGimbalCH2, skbGimbalCH3, skbGimbalCH4,
			skbGimbalCH5, skbGimbalCH6, skbGimbalCH7, skbGimbalCH8;

	// (MyToggleButton)
	private MyToggleButton tgbAileronDir, tgbElevatorDir, tgbThrottleDir,
			tgbRudderDir, tgbFlightModeDir, tgbReturnHomeDir, tgbSmartModeDir,
			tgbLandingGearDir;

	// Channel (MySpinner)
	private MySpinner spnFlightModeChannel, spnReturnHomeChannel,
			spnSmartModeChannel, spnLandingGearChannel, spnGimbalCH1Channel,
			spnGimbalCH2Channel, spnGimbalCH3Channel, spnGimbalCH4Channel,
			spnGimbalCH5Channel, spnGimbalCH6Channel, spnGimbalCH7Channel,
			spnGimbalCH8Channel;

	/**
	 * Groups controls so that updates and listener setup can loop over them; skbAllMappingRadio
	 * holds only the twelve mapped channels, while the four stick bars are refreshed one by one in
	 * updateRadioUI.
	 */
	private MySeekBar[] skbAllMappingRadio;
	private MyToggleButton[] tgbAllDir;
	private MySpinner[] spnAllChannel;

	private Button btnStickCalibrate;
	private TextView txvFailsafe;

	// Stick Calibration dialog
	private Setup2_Dialog_StickCalibration dlgStickCalibrate;

	/**
	 * MySpinner Value
	 */
	private ArrayList<Item> lstChNumberA, lstChNumberB;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.toConsole(0, TAG, "*****onCreate******");
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.setup_fragment2, container, false);

		spnFlightModeChannel = (MySpinner) view.findViewById(R.id.spnFlightModeChannel);
		spnReturnHomeChannel = (MySpinner) view.findViewById(R.id.spnReturnHomeChannel);
		spnSmartModeChannel = (MySpinner) view.findViewById(R.id.spnSmartModeChannel);
		spnLandingGearChannel = (MySpinner) view.findViewById(R.id.spnLandingGearChannel);
		spnGimbalCH1Channel = (MySpinner) view.findViewById(R.id.spnGimbalCH1Channel);
		spnGimbalCH2Channel = (MySpinner) view.findViewById(R.id.spnGimbalCH2Channel);
		spnGimbalCH3Channel = (MySpinner) view.findViewById(R.id.spnGimbalCH3Channel);
		spnGimbalCH4Channel = (MySpinner) view.findViewById(R.id.spnGimbalCH4Channel);
		spnGimbalCH5Channel = (MySpinner) view.findViewById(R.id.spnGimbalCH5Channel);
		spnGimbalCH6Channel = (MySpinner) view.findViewById(R.id.spnGimbalCH6Channel);
		spnGimbalCH7Channel = (MySpinner) view.findViewById(R.id.spnGimbalCH7Channel);
		spnGimbalCH8Channel = (MySpinner) view.findViewById(R.id.spnGimbalCH8Channel);

		spnAllChannel = new MySpinner[] { 
				spnFlightModeChannel, spnReturnHomeChannel,
				spnSmartModeChannel, spnLandingGearChannel,
				spnGimbalCH1Channel, spnGimbalCH2Channel, spnGimbalCH3Channel,
				spnGimbalCH4Channel, spnGimbalCH5Channel, spnGimbalCH6Channel,
				spnGimbalCH7Channel, spnGimbalCH8Channel };
		
		// Flight mode gets list A, which has no 0 "X" entry, so that spinner cannot select an
		// unassigned channel; every other function gets list B, which can.
		for (MySpinner spn : spnAllChannel) {
			if (spn == spnFlightModeChannel)
				spn.setItems(lstChNumberA);
			else
				spn.setItems(lstChNumberB);

			spn.setOnItemSelectedListener(onChannelItemSelectedListener);

			// Each spinner is keyed by the Param named in its source string, and Param.valueOf
			// throws if the source matches no constant. hasRepeated scans this shared map, so the
			// entries are removed again in onDestroyView.
			Global.Config.paramChNumber.put(Param.valueOf(spn.getSource()), spn);
		}

		skbAileron = (MySeekBar) view.findViewById(R.id.skbAileron);
		skbElevator = (MySeekBar) view.findViewById(R.id.skbElevator);
		skbRudder = (MySeekBar) view.findViewById(R.id.skbRudder);
		skbThrottle = (MySeekBar) view.findViewById(R.id.skbThrottle);
		skbFlightMode = (MySeekBar) view.findViewById(R.id.skbFlightMode);
		skbReturnHome = (MySeekBar) view.findViewById(R.id.skbReturnHome);
		skbSmartMode = (MySeekBar) view.findViewById(R.id.skbSmartMode);
		skbLandingGear = (MySeekBar) view.findViewById(R.id.skbLandingGear);
		skbGimbalCH1 = (MySeekBar) view.findViewById(R.id.skbGimbalCH1);
		skbGimbalCH2 = (MySeekBar) view.findViewById(R.id.skbGimbalCH2);
		skbGimbalCH3 = (MySeekBar) view.findViewById(R.id.skbGimbalCH3);
		skbGimbalCH4 = (MySeekBar) view.findViewById(R.id.skbGimbalCH4);
		skbGimbalCH5 = (MySeekBar) view.findViewById(R.id.skbGimbalCH5);
		skbGimbalCH6 = (MySeekBar) view.findViewById(R.id.skbGimbalCH6);
		skbGimbalCH7 = (MySeekBar) view.findViewById(R.id.skbGimbalCH7);
		skbGimbalCH8 = (MySeekBar) view.findViewById(R.id.skbGimbalCH8);

		skbAllMappingRadio = new MySeekBar[] { 
				skbFlightMode, skbReturnHome,
				skbSmartMode, skbLandingGear,
				skbGimbalCH1, skbGimbalCH2,
				skbGimbalCH3, skbGimbalCH4,
				skbGimbalCH5, skbGimbalCH6,
				skbGimbalCH7, skbGimbalCH8 };
		
		tgbAileronDir = (MyToggleButton) view.findViewById(R.id.tgbAileronDir);
		tgbElevatorDir = (MyToggleButton) view.findViewById(R.id.tgbElevatorDir);
		tgbThrottleDir = (MyToggleButton) view.findViewById(R.id.tgbThrottleDir);
		tgbRudderDir = (MyToggleButton) view.findViewById(R.id.tgbRudderDir);
		tgbFlightModeDir = (MyToggleButton) view.findViewById(R.id.tgbFlightModeDir);
		tgbReturnHomeDir = (MyToggleButton) view.findViewById(R.id.tgbReturnHomeDir);
		tgbSmartModeDir = (MyToggleButton) view.findViewById(R.id.tgbSmartModeDir);
		tgbLandingGearDir = (MyToggleButton) view.findViewById(R.id.tgbLandingGearDir);

		tgbAllDir = new MyToggleButton[] { 
				tgbAileronDir, tgbElevatorDir, 
				tgbThrottleDir, tgbRudderDir,
				tgbFlightModeDir, tgbReturnHomeDir, 
				tgbSmartModeDir, tgbLandingGearDir };

		for (MyToggleButton tgb : tgbAllDir)
			tgb.setOnClickListener(onToggleButtonClickListener);

		txvFailsafe = (TextView) view.findViewById(R.id.txvFailsafe);

		btnStickCalibrate = (Button) view.findViewById(R.id.btnStickCalibrate);
		btnStickCalibrate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is created once in init and reused on every click.
				dlgStickCalibrate.show(getFragmentManager(), TAG);
			}
		});

		// Param.Length acts as an update-all marker, filling every spinner and toggle from current
		// data before the receivers are registered; later changes arrive through the broadcasts.
		updateParamUI(Param.Length);
		updateRadioUI();

		getActivity().registerReceiver(receiverParam, new IntentFilter(Global.BROADCAST_ACTION_PARAM));
		getActivity().registerReceiver(receiverRadio, new IntentFilter(Global.BROADCAST_ACTION_RADIO));

		return view;
	}

	@Override
	public void onDestroyView() {
		Log.toConsole(1, TAG, "onDestroyView");
		getActivity().unregisterReceiver(receiverParam);
		getActivity().unregisterReceiver(receiverRadio);
		// Removing through the values view drops each map entry whose spinner belongs to this
		// view, so later duplicate checks only see spinners of a live view.
		Global.Config.paramChNumber.values().removeAll(Arrays.asList(spnAllChannel));
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		Log.toConsole(0, TAG, "onPause");
		// Closes the calibration dialog whenever the page pauses, so it does not outlive the
		// visible page.
		dlgStickCalibrate.dismiss();
		super.onPause();
	}

	/**
	 * Check has repeated item or not
	 * 
	 * @return boolean
	 */
	private boolean hasRepeated() {

		// Logs each shared map entry with its param name and spinner source.
		for (Entry<Param, MySpinner> kvp : Global.Config.paramChNumber.entrySet())
			Log.toConsole(0, TAG, " " + kvp.getKey().name() + "   " + kvp.getValue().getSource());

		// Check repeat
		boolean hasRepeated = false;
		// Groups the map entries by their current parameter value, so entries sharing a channel
		// number land in the same list.
		Map<Short, List<Entry<Param, MySpinner>>> temp = new HashMap<Short, List<Entry<Param, MySpinner>>>();
		short sValue;

		for (Entry<Param, MySpinner> kvp : Global.Config.paramChNumber.entrySet()) {

			sValue = Global.Informations.getParamDataValue(kvp.getKey());

			if (!temp.containsKey(sValue))
				temp.put(sValue, new ArrayList<Entry<Param, MySpinner>>());

			temp.get(sValue).add(kvp);
		}

		// A group is flagged only when RepeatedFilter accepts it. For example, FlightModeChannel
		// and GimbalCH1Channel both at 7 form one group of two, both spinners get setSetted(true)
		// and the method returns true, while two functions left at 0 stay unmarked.
		for (Entry<Short, List<Entry<Param, MySpinner>>> kvp : temp.entrySet()) {
			// Values 0 and 19 are never marked as repeated
			if (kvp.getKey() != 0 && kvp.getKey() != 19 && RepeatedFilter(kvp.getValue())) {
				hasRepeated = true;
				for (Entry<Param, MySpinner> mySpinner : kvp.getValue())
					mySpinner.getValue().setSetted(true);
			} else
				for (Entry<Param, MySpinner> mySpinner : kvp.getValue())
					mySpinner.getValue().setSetted(false);
		}

		return hasRepeated;
	}
	/**
	 * Returns true when the group has two or more entries and at least one key is among the listed
	 * channel or direction params; a single-entry group is never a repeat.
	 */
	private boolean RepeatedFilter(List<Entry<Param, MySpinner>> mySpinnerList) {
		// not repeat
		if (mySpinnerList.size() == 1) return false;

		for (Entry<Param, MySpinner> kvp : mySpinnerList)	{
			// channel or direction parameter
			if (kvp.getKey() == Param.FlightModeChannel ||
				kvp.getKey() == Param.FlightModeDir	||
				kvp.getKey() == Param.ReturnHomeChannel	||
				kvp.getKey() == Param.ReturnHomeDir	||
				kvp.getKey() == Param.SmartModeChannel 	||
				kvp.getKey() == Param.SmartModeDir 	||
				kvp.getKey() == Param.LandingGearChannel ||
				kvp.getKey() == Param.LandingGearDir ||
				kvp.getKey() == Param.GimbalCH1Channel ||
				kvp.getKey() == Param.GimbalCH2Channel ||
				kvp.getKey() == Param.GimbalCH3Channel ||
				kvp.getKey() == Param.GimbalCH4Channel ||
				kvp.getKey() == Param.GimbalCH5Channel ||
				kvp.getKey() == Param.GimbalCH6Channel ||
				kvp.getKey() == Param.GimbalCH7Channel ||
				kvp.getKey() == Param.GimbalCH8Channel)	
				return  true;
		}
		
		return false;
	}

	/**
	 * UI control when PARAM data received 
	 * 
	 */
	protected void updateParamUI(Param param) {

		// Param.Length is a wildcard meaning refresh everything; any other param refreshes only
		// the control whose source names it.
		boolean isUpdateAll = (param == Param.Length);

		// spinner channel
		for (MySpinner spn : spnAllChannel) {
			if (isUpdateAll || param == Param.valueOf(spn.getSource()))
				Global.setParamSpinner(spn);
		}

		// dir
		for (MyToggleButton tgb : tgbAllDir) {
			if (isUpdateAll || param == Param.valueOf(tgb.getSource()))
				Global.setParamToggleButton(tgb);
		}

		// Runs after the controls are refreshed so the repeat marks match the newly loaded values;
		// the returned flag is not used here.
		hasRepeated();
	}

	/**
	 * UI control when RADIO data received 
	 * 
	 */
	private void updateRadioUI() {

		int vis;

		Global.setRadioSeekBar(skbAileron);
		Global.setRadioSeekBar(skbElevator);
		Global.setRadioSeekBar(skbRudder);
		Global.setRadioSeekBar(skbThrottle);

		for (MySeekBar skb : skbAllMappingRadio)
			Global.setRadioMappingSeekBar(skb);

		// The failsafe label is shown only while the ModeInfo radio value equals 9, and is removed
		// from the layout otherwise.
		vis = Global.Informations.getRadioUIValue(Radio.ModeInfo) == 9 ? View.VISIBLE : View.GONE;
		txvFailsafe.setVisibility(vis);
	}

	/**
	 * Called from onCreate before any view exists; onCreateView and the calibrate button depend on
	 * the dialog and lists built here. Each item carries a numeric value and a label: list A
	 * covers channels 5 to 18, and list B adds a leading 0 shown as "X".
	 */
	public void init() {
		dlgStickCalibrate = new Setup2_Dialog_StickCalibration();
		dlgStickCalibrate.setStyle(Setup2_Dialog_StickCalibration.STYLE_NO_TITLE, R.style.DialogStyle);

		// ArrayList<Item> for MySpinner (channel numbers)
		lstChNumberA = new ArrayList<Item>();
		lstChNumberA.add(new Item(5., "5"));
		lstChNumberA.add(new Item(6., "6"));
		lstChNumberA.add(new Item(7., "7"));
		lstChNumberA.add(new Item(8., "8"));
		lstChNumberA.add(new Item(9., "9"));
		lstChNumberA.add(new Item(10., "10"));
		lstChNumberA.add(new Item(11., "11"));
		lstChNumberA.add(new Item(12., "12"));
		lstChNumberA.add(new Item(13., "13"));
		lstChNumberA.add(new Item(14., "14"));
		lstChNumberA.add(new Item(15., "15"));
		lstChNumberA.add(new Item(16., "16"));
		lstChNumberA.add(new Item(17., "17"));
		lstChNumberA.add(new Item(18., "18"));

		lstChNumberB = new ArrayList<Item>();
		lstChNumberB.add(new Item(0., "X"));
		lstChNumberB.add(new Item(5., "5"));
		lstChNumberB.add(new Item(6., "6"));
		lstChNumberB.add(new Item(7., "7"));
		lstChNumberB.add(new Item(8., "8"));
		lstChNumberB.add(new Item(9., "9"));
		lstChNumberB.add(new Item(10., "10"));
		lstChNumberB.add(new Item(11., "11"));
		lstChNumberB.add(new Item(12., "12"));
		lstChNumberB.add(new Item(13., "13"));
		lstChNumberB.add(new Item(14., "14"));
		lstChNumberB.add(new Item(15., "15"));
		lstChNumberB.add(new Item(16., "16"));
		lstChNumberB.add(new Item(17., "17"));
		lstChNumberB.add(new Item(18., "18"));
	}

	/**
	 * Stores the selected channel and sends parameters when no channel is repeated
	 */
	MySpinner.OnItemSelectedListener onChannelItemSelectedListener = new MySpinner.OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(MySpinner spinner, int position, boolean fromUser) {

			// The spinner's source string names the Param that its value belongs to.
			Param param = Param.valueOf(spinner.getSource());

			Log.toConsole(0, TAG, "\t\t" + param + ": " +  spinner.getValue() + " (MySpinner.OnItemSelectedListener)");
			// Stored before hasRepeated runs below, so the duplicate check sees the new selection.
			Global.Informations.setParamDataUIValue(param, spinner.getValue());	

			// broadcast RADIO update, not calibrating
			Intent intent = new Intent(Global.BROADCAST_ACTION_RADIO);
			intent.putExtra("InCalibrating", false);
			// This broadcast also reaches this fragment's own receiverRadio, which refreshes the
			// seek bars and the failsafe label.
			getActivity().sendBroadcast(intent);

			// Selections with fromUser false never send data, and a repeated channel blocks
			// sending. updateAllParamData runs before askAllParamData, so the read-back follows
			// the write.
			if (!hasRepeated() && fromUser && Global.Config.getOnConnected() && Global.commProcess != null) {
				Global.commProcess.updateAllParamData();
				Global.commProcess.askAllParamData();
			}
		}
	};

	private BroadcastReceiver receiverParam = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A Param.Length extra refreshes all controls; any other value refreshes only the
			// matching ones.
			Param param = (Param) intent.getSerializableExtra("Param");
			updateParamUI(param);
		}
	};
	
	/**
	 * Ignores the intent's extras and always redraws every radio control.
	 */
	private BroadcastReceiver receiverRadio = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateRadioUI();
		}
	};
	
}
