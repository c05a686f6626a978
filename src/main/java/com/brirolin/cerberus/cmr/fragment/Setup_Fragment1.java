/*
 * Binds a settings screen to device parameters: two spinners share one list of six items, a radio
 * group mirrors a stored value, and two buttons send commands through Global.commProcess. onCreate
 * builds the item list, onCreateView wires the views, fills them once and registers a receiver for
 * Global.BROADCAST_ACTION_PARAM, and onDestroyView unregisters it. Each broadcast names the
 * changed Param, and updateUI refreshes only the controls bound to it, or every control for
 * Param.Length. Both buttons do nothing unless Global.Config reports a connection.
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
import android.widget.LinearLayout;

import com.brirolin.cerberus.cmr.Global;
import com.brirolin.cerberus.cmr.R;
import com.brirolin.cerberus.cmr.struct.Param;
import com.brirolin.cerberus.cmr.view.UnBindDrawablesFragment;
import com.brirolin.utility.Log;
import com.brirolin.view.Item;
import com.brirolin.view.MyRadioGroup;
import com.brirolin.view.MySpinner;

import java.util.ArrayList;

public class Setup_Fragment1 extends UnBindDrawablesFragment {

	private static final String TAG = Setup_Fragment1.class.getName();

	/**
	 * Holds only the most recently created dialog; each button path overwrites it before showing a
	 * new one.
	 */
	private Dialog alertDialog;

	/** UI Component **/
	private MySpinner spnReceiverType;
	/**
	 * Filled from the same list as spnReceiverType and refreshed whenever that spinner's parameter
	 * changes; it gets no selection listener here.
	 */
	private MySpinner spnReceiver;
	/**
	 * Visible only while the stored ReceiverType value is 2 or 3 (see updateUI).
	 */
	private LinearLayout satellitePanel;
	private Button btnBinding;
	private MyRadioGroup rdoFailSafe;
	/**
	 * Visible only while the stored ReceiverType value is 11.
	 */
	private Button btnAutoMapping;

	/** Data source **/
	private ArrayList<Item> lst_receiver_type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.toConsole(0, TAG, "*****onCreate******");
		super.onCreate(savedInstanceState);
		// The item list must exist before onCreateView hands it to both spinners; getResources
		// works here because the fragment is already attached when onCreate runs.
		this.init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setup_fragment1, container, false);

		spnReceiverType = (MySpinner) view.findViewById(R.id.spnReceiverType);
		spnReceiverType.setItems(this.lst_receiver_type);
		spnReceiverType.setOnItemSelectedListener(this.onItemSelectedListener);

		spnReceiver = (MySpinner) view.findViewById(R.id.spnReceiver);
		spnReceiver.setItems(this.lst_receiver_type);

		satellitePanel = (LinearLayout) view.findViewById(R.id.satellitePanel);

		btnBinding = (Button) view.findViewById(R.id.btnBinding);
		btnBinding.setOnClickListener(onBindingClickListener);

		rdoFailSafe = (MyRadioGroup) view.findViewById(R.id.rdoFailSafe);
		rdoFailSafe.setOnCheckedChangeListener(onCheckedChangeListener);

		btnAutoMapping = (Button) view.findViewById(R.id.btnAutoMapping);
		btnAutoMapping.setOnClickListener(onAutoMappingClickListener);

		// Param.Length makes updateUI refresh every control, so the new view starts from the
		// current stored values rather than the layout defaults.
		updateUI(Param.Length);

		// Registered once per created view and unregistered in onDestroyView, so the pair stays
		// balanced when the view is recreated; the receiver writes to these view fields, which
		// only hold live views between the two calls.
		getActivity().registerReceiver(receiver, new IntentFilter(Global.BROADCAST_ACTION_PARAM));

		return view;
	}

	@Override
	public void onDestroyView() {
		Log.toConsole(1, TAG, "onDestroyView");
		getActivity().unregisterReceiver(this.receiver);
		super.onDestroyView();
	}

	/**
	 * Each Item pairs the parameter value sent for that choice with a label and two drawables;
	 * list order sets display order, which is why the values run 0, 3, 2, 4, 8, 11 rather than
	 * sorted.
	 */
	public void  init() {
		lst_receiver_type = new ArrayList<Item>();
		lst_receiver_type.add(new Item(0, getResources().getString(R.string.setup1_item0), R.drawable.receiver_type_sbus, R.drawable.receiver_sbus));
		lst_receiver_type.add(new Item(3, getResources().getString(R.string.setup1_item3), R.drawable.receiver_type_dsmx, R.drawable.receiver_dsmx));
		lst_receiver_type.add(new Item(2, getResources().getString(R.string.setup1_item2), R.drawable.receiver_type_dsm2, R.drawable.receiver_dsm2));
		lst_receiver_type.add(new Item(4, getResources().getString(R.string.setup1_item4), R.drawable.receiver_type_xbus, R.drawable.receiver_xbus));
		lst_receiver_type.add(new Item(8, getResources().getString(R.string.setup1_item8), R.drawable.receiver_type_srxl, R.drawable.receiver_srxl));
		lst_receiver_type.add(new Item(11, getResources().getString(R.string.setup1_item11), R.drawable.receiver_type_exbus, R.drawable.receiver_exbus));
	}


	private View.OnClickListener onBindingClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (Global.Config.getOnConnected()) {
				// The reply is a nullable Boolean; checking null first keeps the unboxing in the
				// condition from throwing, and a null or false reply shows nothing.
				Boolean response = Global.commProcess.sendBinding();

				if (response != null && response) {
					alertDialog = new AlertDialog.Builder(getActivity())
							.setIcon(android.R.drawable.ic_dialog_info).setTitle("\u63d0\u793a")
							.setMessage(getString(R.string.setup1_binding_alert))
							.setPositiveButton(getString(R.string.dialog_btn_confirmed), null)
							.setCancelable(false).create();

					alertDialog.show();

					Log.toConsole(0, TAG, "\t\t onBindingClickListener (Button.OnClickListener)");
				}
			}
		}
	};

	private View.OnClickListener onAutoMappingClickListener = new View.OnClickListener() {
		// Runs only after the user confirms: sets ElevatorDir and FlightModeDir to -1 locally,
		// pushes all parameters, then reads them all back.
		private DialogInterface.OnClickListener positiveOnClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Global.Informations.setParamDataValue(Param.ElevatorDir, (short) -1);
				Global.Informations.setParamDataValue(Param.FlightModeDir, (short) -1);

				boolean result = true;

				// &= does not short-circuit, so askAllParamData still runs when the update fails;
				// result ends true only if both calls return true, otherwise the failure dialog is
				// shown.
				result &= Global.commProcess.updateAllParamData();
				result &= Global.commProcess.askAllParamData();

				if (result) {
					alertDialog = new AlertDialog.Builder(getActivity())
							.setIcon(android.R.drawable.ic_dialog_info).setTitle("\u63d0\u793a")
							.setMessage(getString(R.string.setup1_automapping_finish))
							.setPositiveButton(getString(R.string.dialog_btn_confirmed), null)
							.setCancelable(false).create();

					alertDialog.show();
				} else {
					alertDialog = new AlertDialog.Builder(getActivity())
							.setIcon(android.R.drawable.ic_dialog_info).setTitle("\u63d0\u793a")
							.setMessage(getString(R.string.setup1_automapping_failed))
							.setPositiveButton(getString(R.string.dialog_btn_confirmed), null)
							.setCancelable(false).create();

					alertDialog.show();
				}
			}
		};

		@Override
		public void onClick(View v) {
			if (Global.Config.getOnConnected()) {
				// This confirmation dialog does nothing on cancel; only its positive button runs
				// positiveOnClickListener.
				alertDialog = new AlertDialog.Builder(getActivity())
						.setIcon(android.R.drawable.ic_dialog_info).setTitle("\u63d0\u793a")
						.setMessage(getString(R.string.setup1_automapping_confirm))
						.setPositiveButton(getString(R.string.dialog_btn_confirmed), positiveOnClickListener)
						.setNegativeButton(getString(R.string.dialog_btn_cancel), null)
						.setCancelable(false).create();

				alertDialog.show();

				Log.toConsole(0, TAG, "\t\t onAutoMappingClickListener (Button.OnClickListener)");
			}

		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The "Param" extra names which parameter changed and is passed straight to updateUI.
			updateUI((Param) intent.getSerializableExtra("Param"));
		}
	};

	private void updateUI(Param param) {

		// Both spinners are refreshed on a full refresh or when the changed Param matches
		// spnReceiverType's source.
		if(param == Param.Length || param == Param.valueOf(spnReceiverType.getSource())) {
			Global.setParamSpinner(spnReceiverType);
			Global.setParamSpinner(spnReceiver);

			double p = Global.Informations.getParamDataUIValue(Param.ReceiverType);
			// Example: a stored value of 3 shows the satellite panel and hides the auto-mapping
			// button; 11 does the reverse; 0 hides both.
			satellitePanel.setVisibility( (p == 2 || p == 3) ? View.VISIBLE : View.GONE );

			btnAutoMapping.setVisibility( (p == 11) ? View.VISIBLE : View.GONE );
		}

		// Checked separately from the block above, so a Param.Length call refreshes both groups.
		if (param == Param.Length || param == Param.valueOf(rdoFailSafe.getSource())) {
			Global.setParamRadioGroup(rdoFailSafe);
		}
	}
}
