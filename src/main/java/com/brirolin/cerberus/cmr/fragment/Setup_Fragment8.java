/*
 * Shows the multicopter frame choice and lets the user test motors. init builds the list of frame
 * choices, and onCreateView gives that list to two spinners. All nine motor buttons share one
 * click listener. It asks for confirmation and then, while connected, sends a motor start command
 * for the chosen button. A parameter broadcast receiver lives from onCreateView to onDestroyView.
 * It refreshes the spinners and hides motor buttons the current frame value does not need.
 */
package com.brirolin.cerberus.cmr.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brirolin.cerberus.cmr.Global;
import com.brirolin.cerberus.cmr.R;
import com.brirolin.cerberus.cmr.struct.Param;
import com.brirolin.cerberus.cmr.view.UnBindDrawablesFragment;
import com.brirolin.communication.MotorTest;
import com.brirolin.utility.Log;
import com.brirolin.view.Item;
import com.brirolin.view.MySpinner;

import java.util.ArrayList;

public class Setup_Fragment8 extends UnBindDrawablesFragment {

	private static final String TAG = Setup_Fragment8.class.getName();

	/**
	 * Holds the latest confirmation dialog; each motor button click builds and shows a new one.
	 */
	private Dialog alertDialog;

	private MySpinner spnMultiCopterFrame;
	private MySpinner spnMultiCopter;

	private Button btnMotorTest_Auto;
	private Button btnMotorTest_M1;
	private Button btnMotorTest_M2;
	private Button btnMotorTest_M3;
	private Button btnMotorTest_M4;
	private Button btnMotorTest_M5;
	private Button btnMotorTest_M6;
	private Button btnMotorTest_M7;
	private Button btnMotorTest_M8;

	/**
	 * Frame choices built once in init and handed to both spinners; the item values run 0 to 3 and
	 * then 6 to 8, with no 4 or 5.
	 */
	private ArrayList<Item> lstMultiCopterFrame;

	/**
	 * One listener serves all nine motor buttons, so it must remember which button was clicked for
	 * the dialog's positive handler to use later.
	 */
	private View.OnClickListener onMotorTestClickListener = new View.OnClickListener() {

		// Last clicked button, overwritten on every click and read only when the user confirms.
		private View v;

		private DialogInterface.OnClickListener onPositiveButtonClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// While disconnected, confirming just closes the dialog and nothing is sent.
				if (Global.Config.getOnConnected()) {
					// 127 means no motor button matched
					byte id_motor = 127;

					// Auto maps to 0 and M1 to M8 map to 1 to 8; for example, confirming after a
					// tap on btnMotorTest_M3 sends motor id 3.
					if (v.getId() == R.id.btnMotorTest_Auto)
						id_motor = 0;
					else if (v.getId() == R.id.btnMotorTest_M1)
						id_motor = 1;
					else if (v.getId() == R.id.btnMotorTest_M2)
						id_motor = 2;
					else if (v.getId() == R.id.btnMotorTest_M3)
						id_motor = 3;
					else if (v.getId() == R.id.btnMotorTest_M4)
						id_motor = 4;
					else if (v.getId() == R.id.btnMotorTest_M5)
						id_motor = 5;
					else if (v.getId() == R.id.btnMotorTest_M6)
						id_motor = 6;
					else if (v.getId() == R.id.btnMotorTest_M7)
						id_motor = 7;
					else if (v.getId() == R.id.btnMotorTest_M8)
						id_motor = 8;

					// Only a matched button leads to a start command, so a click from any other
					// view sends nothing.
					if (id_motor != 127)
						Global.commProcess.sendMotorTest(MotorTest.Start, id_motor);
				}
			}
		};

		@Override
		public void onClick(View v) {
			// Saved before the dialog opens because the positive handler runs later and has no
			// other way to know the source button.
			this.v = v;

			// Not cancelable, so the back key or an outside tap cannot dismiss it; only Yes or No
			// closes it, and No has no listener and does nothing else.
			alertDialog = new AlertDialog.Builder(getActivity())
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(getString(R.string.setup8_motortest))
					.setMessage(getString(R.string.setup8_motortest_ask))
					.setPositiveButton(
							getString(R.string.setup8_motortest_yes),
							onPositiveButtonClickListener)
					.setNegativeButton(getString(R.string.setup8_motortest_no),
							null).setCancelable(false).create();
			alertDialog.show();
		}

	};

	/**
	 * Reads the changed Param from the "Param" extra of each parameter broadcast and passes it on,
	 * so only the affected controls are refreshed.
	 */
	private BroadcastReceiver receiverParam = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Param param = (Param) intent.getSerializableExtra("Param");

			updateParamUI(param);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.toConsole(0, TAG, "*****onCreate******");

		super.onCreate(savedInstanceState);

		// The frame list must exist before onCreateView, which hands it to both spinners;
		// getResources works here because the fragment is attached by onCreate.
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setup_fragment8, container, false);

		spnMultiCopterFrame = (MySpinner) view.findViewById(R.id.spnMultiCopterFrame);
		spnMultiCopterFrame.setItems(lstMultiCopterFrame);
		spnMultiCopterFrame.setOnItemSelectedListener(onItemSelectedListener);
		spnMultiCopter = (MySpinner) view.findViewById(R.id.spnMultiCopter);
		spnMultiCopter.setItems(lstMultiCopterFrame);

		btnMotorTest_Auto = (Button) view.findViewById(R.id.btnMotorTest_Auto);
		btnMotorTest_M1 = (Button) view.findViewById(R.id.btnMotorTest_M1);
		btnMotorTest_M2 = (Button) view.findViewById(R.id.btnMotorTest_M2);
		btnMotorTest_M3 = (Button) view.findViewById(R.id.btnMotorTest_M3);
		btnMotorTest_M4 = (Button) view.findViewById(R.id.btnMotorTest_M4);
		btnMotorTest_M5 = (Button) view.findViewById(R.id.btnMotorTest_M5);
		btnMotorTest_M6 = (Button) view.findViewById(R.id.btnMotorTest_M6);
		btnMotorTest_M7 = (Button) view.findViewById(R.id.btnMotorTest_M7);
		btnMotorTest_M8 = (Button) view.findViewById(R.id.btnMotorTest_M8);

		btnMotorTest_Auto
				.setOnClickListener(onMotorTestClickListener);
		btnMotorTest_M1
				.setOnClickListener(onMotorTestClickListener);
		btnMotorTest_M2
				.setOnClickListener(onMotorTestClickListener);
		btnMotorTest_M3
				.setOnClickListener(onMotorTestClickListener);
		btnMotorTest_M4
				.setOnClickListener(onMotorTestClickListener);
		btnMotorTest_M5
				.setOnClickListener(onMotorTestClickListener);
		btnMotorTest_M6
				.setOnClickListener(onMotorTestClickListener);
		btnMotorTest_M7
				.setOnClickListener(onMotorTestClickListener);
		btnMotorTest_M8
				.setOnClickListener(onMotorTestClickListener);

		// Param.Length serves as a refresh-everything value, so the spinners and button visibility
		// show current data before any broadcast arrives.
		updateParamUI(Param.Length);

		// Paired with the unregister in onDestroyView, so the receiver runs only while these views
		// exist.
		this.getActivity().registerReceiver(receiverParam, new IntentFilter(Global.BROADCAST_ACTION_PARAM));

		return view;
	}

	@Override
	public void onDestroyView() {
		Log.toConsole(1, TAG, "onDestroyView");

		// Must mirror the registration in onCreateView; Android throws IllegalArgumentException
		// when unregistering a receiver that is not registered.
		this.getActivity().unregisterReceiver(receiverParam);

		super.onDestroyView();
	}

	protected void updateParamUI(Param param) {
		// Runs on a full refresh or when the broadcast names the frame spinner's parameter;
		// Param.valueOf throws if that source is not a Param constant name.
		if ((param == Param.Length)
				|| (param == Param.valueOf(spnMultiCopterFrame.getSource()))) {
			Global.setParamSpinner(spnMultiCopterFrame);
			Global.setParamSpinner(spnMultiCopter);

			// Frame value below 2 shows only Auto and M1 to M4, 2 up to 6 adds M5 and M6, and 6 or
			// more shows all eight; for example, 3 shows M1 to M6 and hides M7 and M8.
			double value = Global.Informations.getParamDataUIValue(Param.MultiCopterFrame);
			btnMotorTest_M5.setVisibility(value >= 2 ? View.VISIBLE
					: View.GONE);
			btnMotorTest_M6.setVisibility(value >= 2 ? View.VISIBLE
					: View.GONE);
			btnMotorTest_M7.setVisibility(value >= 6 ? View.VISIBLE
					: View.GONE);
			btnMotorTest_M8.setVisibility(value >= 6 ? View.VISIBLE
					: View.GONE);
		}
	}

	public void init() {
		lstMultiCopterFrame = new ArrayList<Item>();

		lstMultiCopterFrame.add(new Item(0, getResources().getString(
				R.string.setup8_item0), R.drawable.multicopter_frame_0,
				R.drawable.multicopter_0));
		lstMultiCopterFrame.add(new Item(1, getResources().getString(
				R.string.setup8_item1), R.drawable.multicopter_frame_1,
				R.drawable.multicopter_1));
		lstMultiCopterFrame.add(new Item(2, getResources().getString(
				R.string.setup8_item2), R.drawable.multicopter_frame_2,
				R.drawable.multicopter_2));
		lstMultiCopterFrame.add(new Item(3, getResources().getString(
				R.string.setup8_item3), R.drawable.multicopter_frame_3,
				R.drawable.multicopter_3));

		lstMultiCopterFrame.add(new Item(6, getResources().getString(
				R.string.setup8_item6), R.drawable.multicopter_frame_6,
				R.drawable.multicopter_6));
		lstMultiCopterFrame.add(new Item(7, getResources().getString(
				R.string.setup8_item7), R.drawable.multicopter_frame_7,
				R.drawable.multicopter_7));
		lstMultiCopterFrame.add(new Item(8, getResources().getString(
				R.string.setup8_item8), R.drawable.multicopter_frame_8,
				R.drawable.multicopter_8));
	}

}
