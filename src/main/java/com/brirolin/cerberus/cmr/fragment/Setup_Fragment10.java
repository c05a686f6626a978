/*
 * Binds a settings screen to device parameters and live readings: three spinners and two radio
 * groups mirror stored Param values, a text view shows a reading, and a button opens a calibration
 * dialog. onCreate builds the cell-count and voltage lists, onCreateView wires the views, fills
 * them once and registers two receivers, and onDestroyView unregisters both. Parameter broadcasts
 * go to updateParamUI, which refreshes only the control bound to the changed Param, or every
 * control for Param.Length; radio broadcasts only refresh the text view.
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

import com.brirolin.cerberus.cmr.Global;
import com.brirolin.cerberus.cmr.R;
import com.brirolin.cerberus.cmr.dialog.Setup10_Dialog_VoltageCalibration;
import com.brirolin.cerberus.cmr.struct.Param;
import com.brirolin.cerberus.cmr.view.UnBindDrawablesFragment;
import com.brirolin.utility.Log;
import com.brirolin.view.Item;
import com.brirolin.view.MyRadioGroup;
import com.brirolin.view.MySpinner;
import com.brirolin.view.MyTextView;

import java.util.ArrayList;

public class Setup_Fragment10 extends UnBindDrawablesFragment {

	private static final String TAG = Setup_Fragment10.class.getName();

	/** UI Component **/
	private MyTextView txvBatteryVoltage;
	/**
	 * Offers four choices, 3 to 6 cells.
	 */
	private MySpinner spnBatteryCell;
	/**
	 * Both level spinners share lstVoltage, so changing that list changes both menus.
	 */
	private MySpinner spnLPLevel1_Voltage;
	private MySpinner spnLPLevel2_Voltage;
	private MyRadioGroup rdoLPLevel1_Enable;
	private MyRadioGroup rdoLPLevel2_Enable;
	private Button btnCalibrate;

	/** Data source **/
	private ArrayList<Item> lstBatteryCell;
	private ArrayList<Item> lstVoltage;

	/** BriroLin **/
	private Setup10_Dialog_VoltageCalibration dialogCalibrate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.toConsole(0, TAG, "*****onCreate******");
		super.onCreate(savedInstanceState);

		this.init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setup_fragment10, container, false);

		txvBatteryVoltage = (MyTextView) view.findViewById(R.id.txvBatteryVoltage);

		spnBatteryCell = (MySpinner) view.findViewById(R.id.spnBatteryCell);
		spnBatteryCell.setItems(lstBatteryCell);
		spnBatteryCell.setOnItemSelectedListener(onItemSelectedListener);

		spnLPLevel1_Voltage = (MySpinner) view.findViewById(R.id.spnLPLevel1_Voltage);
		spnLPLevel1_Voltage.setItems(lstVoltage);
		spnLPLevel1_Voltage.setOnItemSelectedListener(onItemSelectedListener);

		spnLPLevel2_Voltage = (MySpinner) view.findViewById(R.id.spnLPLevel2_Voltage);
		spnLPLevel2_Voltage.setItems(lstVoltage);
		spnLPLevel2_Voltage.setOnItemSelectedListener(onItemSelectedListener);

		rdoLPLevel1_Enable = (MyRadioGroup) view.findViewById(R.id.rdoLPLevel1_Enable);
		rdoLPLevel1_Enable.setOnCheckedChangeListener(onCheckedChangeListener);

		rdoLPLevel2_Enable = (MyRadioGroup) view.findViewById(R.id.rdoLPLevel2_Enable);
		rdoLPLevel2_Enable.setOnCheckedChangeListener(onCheckedChangeListener);

		btnCalibrate = (Button) view.findViewById(R.id.btnCalibrate);
		btnCalibrate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh dialog is created on each click and shown through the fragment manager
				// with TAG as its tag; dialogCalibrate keeps only the latest one.
				dialogCalibrate = new Setup10_Dialog_VoltageCalibration();
				dialogCalibrate.setStyle(Setup10_Dialog_VoltageCalibration.STYLE_NO_TITLE, R.style.DialogStyle);
				dialogCalibrate.show(getFragmentManager(), TAG);
			}
		});

		// Fills every control from stored values and the text view from the latest reading before
		// any broadcast arrives.
		updateParamUI(Param.Length);
		updateRadioUI();

		// Both receivers are unregistered in onDestroyView; adding another here needs a matching
		// unregister there, or the receiver outlives the view fields it writes to.
		getActivity().registerReceiver(receiverParam, new IntentFilter(Global.BROADCAST_ACTION_PARAM));
		getActivity().registerReceiver(receiverRadio, new IntentFilter(Global.BROADCAST_ACTION_RADIO));

		return view;
	}

	@Override
	public void onDestroyView() {
		Log.toConsole(1, TAG, "onDestroyView");
		getActivity().unregisterReceiver(receiverParam);
		getActivity().unregisterReceiver(receiverRadio);
		super.onDestroyView();
	}

	public void  init() {
		lstBatteryCell = new ArrayList<Item>();
		lstBatteryCell.add(new Item(3, "3-cell"));
		lstBatteryCell.add(new Item(4, "4-cell"));
		lstBatteryCell.add(new Item(5, "5-cell"));
		lstBatteryCell.add(new Item(6, "6-cell"));

		// Sixteen thresholds from 3.70 V down to 3.40 V in 0.02 V steps; each Item value matches
		// its label.
		lstVoltage = new ArrayList<Item>();
		lstVoltage.add(new Item(3.70, "3.70 V"));
		lstVoltage.add(new Item(3.68, "3.68 V"));
		lstVoltage.add(new Item(3.66, "3.66 V"));
		lstVoltage.add(new Item(3.64, "3.64 V"));
		lstVoltage.add(new Item(3.62, "3.62 V"));
		lstVoltage.add(new Item(3.60, "3.60 V"));
		lstVoltage.add(new Item(3.58, "3.58 V"));
		lstVoltage.add(new Item(3.56, "3.56 V"));
		lstVoltage.add(new Item(3.54, "3.54 V"));
		lstVoltage.add(new Item(3.52, "3.52 V"));
		lstVoltage.add(new Item(3.50, "3.50 V"));
		lstVoltage.add(new Item(3.48, "3.48 V"));
		lstVoltage.add(new Item(3.46, "3.46 V"));
		lstVoltage.add(new Item(3.44, "3.44 V"));
		lstVoltage.add(new Item(3.42, "3.42 V"));
		lstVoltage.add(new Item(3.40, "3.40 V"));
	}

	private BroadcastReceiver receiverParam = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			updateParamUI((Param) intent.getSerializableExtra("Param"));
		}
	};

	private BroadcastReceiver receiverRadio = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores the intent's contents and simply redraws the reading.
			updateRadioUI();
		}
	};

	protected void updateParamUI(Param param) {
		// Example: a broadcast for the Param behind spnLPLevel1_Voltage refreshes only that
		// spinner, while Param.Length sets flag and refreshes all five controls.
		boolean flag = param == Param.Length;

		if (flag || param == Param.valueOf(spnBatteryCell.getSource())) Global.setParamSpinner(spnBatteryCell);
		if (flag || param == Param.valueOf(spnLPLevel1_Voltage.getSource())) Global.setParamSpinner(spnLPLevel1_Voltage);
		if (flag || param == Param.valueOf(spnLPLevel2_Voltage.getSource())) Global.setParamSpinner(spnLPLevel2_Voltage);
		if (flag || param == Param.valueOf(rdoLPLevel1_Enable.getSource())) Global.setParamRadioGroup(rdoLPLevel1_Enable);
		if (flag || param == Param.valueOf(rdoLPLevel2_Enable.getSource())) Global.setParamRadioGroup(rdoLPLevel2_Enable);
	}

	private void updateRadioUI() {
		// Global.setRadioTextView fills the text view; this screen adds nothing of its own to the
		// reading.
		Global.setRadioTextView(txvBatteryVoltage);
	}
}
