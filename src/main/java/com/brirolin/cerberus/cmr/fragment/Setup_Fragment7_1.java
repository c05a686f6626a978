/*
 * Drives a setup screen for the four P gains AttitudeAileP, AttitudeElevP, AttitudeRuddP and
 * AltitudeP. Each gain has a seek bar, a channel spinner, a text showing the percentage derived
 * from the mapped radio channel, and a total that scales that percentage by the gain. Stored
 * values live in Global.Informations: updateParamUI and updateRadioUI read them into the widgets,
 * and spinner choices are written back before a broadcast. Parameter and radio broadcasts,
 * registered in onCreateView and dropped in onDestroyView, trigger the refreshes. Spinners are
 * also shared through Global.Config.paramChNumber, so hasRepeated can check channel clashes across
 * every registered spinner.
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
import com.brirolin.cerberus.cmr.struct.Radio;
import com.brirolin.cerberus.cmr.struct.RadioProperty;
import com.brirolin.cerberus.cmr.view.UnBindDrawablesFragment;
import com.brirolin.utility.Log;
import com.brirolin.view.Item;
import com.brirolin.view.MySeekBar;
import com.brirolin.view.MySpinner;
import com.brirolin.view.MyTextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Setup_Fragment7_1 extends UnBindDrawablesFragment {
	private final static String TAG = Setup_Fragment7_1.class.getName();
	/**
	 * Shared by every instance; onProgressChanged sets its maximum fraction digits to 0 before
	 * each format, so gains show as whole numbers.
	 */
	private static NumberFormat nf = NumberFormat.getInstance();

	private MySeekBar skbAttitudeAilePGain, skbAttitudeElevPGain, skbAttitudeRuddPGain, skbAltitudePGain;
	private MyTextView txvAttitudeAilePGain, txvAttitudeElevPGain, txvAttitudeRuddPGain, txvAltitudePGain;
	private MySpinner spnAttitudeAilePChannel, spnAttitudeElevPChannel, spnAttitudeRuddPChannel, spnAltitudePChannel;
	private MyTextView txvAttitudeAilePChannel, txvAttitudeElevPChannel, txvAttitudeRuddPChannel, txvAltitudePChannel;

	/**
	 * Filled in onCreateView in the same Aile, Elev, Rudd, Altitude order as the other arrays;
	 * updateRadioUI walks them.
	 */
	private MyTextView[] txvAllMappingRadio;
	private MyTextView[] txvAllTotalGain;

	private MySpinner[] spnAllChannel;
	/**
	 * Built by init and handed to every spinner in onCreateView, so it must exist before the view
	 * is created.
	 */
	private ArrayList<Item> lstChNumberC;

	private Button btnReset;

	private MyTextView txvAttitudeAilePTotal, txvAttitudeElevPTotal, txvAttitudeRuddPTotal, txvAltitudePTotal;

	/**
	 * Keyed by seek bar so onProgressChanged can find the gain and total texts of the bar that
	 * moved; this map's key set also drives the seek bar loop in updateParamUI.
	 */
	private Map<MySeekBar, MyTextView> mapSeekBarToGain;
	private Map<MySeekBar, MyTextView> mapSeekBarToTotal;

	/**
	 * Holds whichever dialog the reset flow showed last; the confirmation and the result dialog
	 * both overwrite it.
	 */
	private Dialog alertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.toConsole(0, TAG, "*****onCreate******");
		super.onCreate(savedInstanceState);
		// init runs here, before onCreateView, so lstChNumberC is ready when the spinners receive
		// their items.
		init();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.toConsole(0, TAG, "*****onCreateView******");

		View view = inflater.inflate(R.layout.setup_fragment7_1, container, false);
		skbAttitudeAilePGain = (MySeekBar) view.findViewById(R.id.skbAttitudeAilePGain);
		skbAttitudeElevPGain = (MySeekBar) view.findViewById(R.id.skbAttitudeElevPGain);
		skbAttitudeRuddPGain = (MySeekBar) view.findViewById(R.id.skbAttitudeRuddPGain);
		skbAltitudePGain = (MySeekBar) view.findViewById(R.id.skbAltitudePGain);

		txvAttitudeAilePGain = (MyTextView) view.findViewById(R.id.txvAttitudeAilePGain);
		txvAttitudeElevPGain = (MyTextView) view.findViewById(R.id.txvAttitudeElevPGain);
		txvAttitudeRuddPGain = (MyTextView) view.findViewById(R.id.txvAttitudeRuddPGain);
		txvAltitudePGain = (MyTextView) view.findViewById(R.id.txvAltitudePGain);

		mapSeekBarToGain = new HashMap<>();
		mapSeekBarToGain.put(skbAttitudeAilePGain, txvAttitudeAilePGain);
		mapSeekBarToGain.put(skbAttitudeElevPGain, txvAttitudeElevPGain);
		mapSeekBarToGain.put(skbAttitudeRuddPGain, txvAttitudeRuddPGain);
		mapSeekBarToGain.put(skbAltitudePGain, txvAltitudePGain);

		spnAttitudeAilePChannel = (MySpinner) view.findViewById(R.id.spnAttitudeAilePChannel);
		spnAttitudeElevPChannel = (MySpinner) view.findViewById(R.id.spnAttitudeElevPChannel);
		spnAttitudeRuddPChannel = (MySpinner) view.findViewById(R.id.spnAttitudeRuddPChannel);
		spnAltitudePChannel = (MySpinner) view.findViewById(R.id.spnAltitudePChannel);

		spnAllChannel = new MySpinner[] { spnAttitudeAilePChannel, spnAttitudeElevPChannel, spnAttitudeRuddPChannel,
				spnAltitudePChannel };

		txvAttitudeAilePChannel = (MyTextView) view.findViewById(R.id.txvAttitudeAilePChannel);
		txvAttitudeElevPChannel = (MyTextView) view.findViewById(R.id.txvAttitudeElevPChannel);
		txvAttitudeRuddPChannel = (MyTextView) view.findViewById(R.id.txvAttitudeRuddPChannel);
		txvAltitudePChannel = (MyTextView) view.findViewById(R.id.txvAltitudePChannel);

		txvAllMappingRadio = new MyTextView[] { txvAttitudeAilePChannel, txvAttitudeElevPChannel,
				txvAttitudeRuddPChannel, txvAltitudePChannel };

		txvAttitudeAilePTotal = (MyTextView) view.findViewById(R.id.txvAttitudeAilePTotal);
		txvAttitudeElevPTotal = (MyTextView) view.findViewById(R.id.txvAttitudeElevPTotal);
		txvAttitudeRuddPTotal = (MyTextView) view.findViewById(R.id.txvAttitudeRuddPTotal);
		txvAltitudePTotal = (MyTextView) view.findViewById(R.id.txvAltitudePTotal);

		txvAllTotalGain = new MyTextView[] { txvAttitudeAilePTotal, txvAttitudeElevPTotal, txvAttitudeRuddPTotal,
				txvAltitudePTotal };

		mapSeekBarToTotal = new HashMap<>();
		mapSeekBarToTotal.put(skbAttitudeAilePGain, txvAttitudeAilePTotal);
		mapSeekBarToTotal.put(skbAttitudeElevPGain, txvAttitudeElevPTotal);
		mapSeekBarToTotal.put(skbAttitudeRuddPGain, txvAttitudeRuddPTotal);
		mapSeekBarToTotal.put(skbAltitudePGain, txvAltitudePTotal);

		// Each spinner is registered in the shared map under the Param named by its source string.
		// Param.valueOf throws IllegalArgumentException if the source names no constant, and a
		// spinner put later under the same Param replaces the earlier one.
		for (MySpinner spn : spnAllChannel) {
			spn.setItems(lstChNumberC);
			spn.setOnItemSelectedListener(onChannelItemSelectedListener);
			Global.Config.paramChNumber.put(Param.valueOf(spn.getSource()), spn);
		}

		btnReset = (Button) view.findViewById(R.id.btnReset);
		btnReset.setOnClickListener(onResetClickListener);

		skbAttitudeAilePGain.setOnValueChangedListener(onValueChangedListener);
		skbAttitudeAilePGain.setOnSeekBarChangeListener(onSeekBarChangeListener);
		skbAttitudeElevPGain.setOnValueChangedListener(onValueChangedListener);
		skbAttitudeElevPGain.setOnSeekBarChangeListener(onSeekBarChangeListener);
		skbAttitudeRuddPGain.setOnValueChangedListener(onValueChangedListener);
		skbAttitudeRuddPGain.setOnSeekBarChangeListener(onSeekBarChangeListener);

		skbAltitudePGain.setOnValueChangedListener(onValueChangedListener);
		skbAltitudePGain.setOnSeekBarChangeListener(onSeekBarChangeListener);

		// Param.Length makes updateParamUI refresh every widget; once the widgets hold stored
		// values, updateRadioUI fills the mapping and total texts.
		updateParamUI(Param.Length);
		updateRadioUI();

		getActivity().registerReceiver(receiverParam, new IntentFilter(Global.BROADCAST_ACTION_PARAM));
		getActivity().registerReceiver(receiverRadio, new IntentFilter(Global.BROADCAST_ACTION_RADIO));

		return view;
	}

	@Override
	public void onDestroyView() {
		Log.toConsole(1, TAG, "onDestroyView");
		// Receivers registered in onCreateView are unregistered here, so each create and destroy
		// pair stays balanced.
		getActivity().unregisterReceiver(receiverParam);
		getActivity().unregisterReceiver(receiverRadio);
		// Removing through the values view drops every map entry that points at this fragment's
		// spinners, so hasRepeated stops seeing views that are gone.
		Global.Config.paramChNumber.values().removeAll(Arrays.asList(spnAllChannel));
		super.onDestroyView();
	}

	/**
	 * Stores the chosen channel, then broadcasts a radio update so receiverRadio recomputes the
	 * mapping and total texts against the new channel.
	 */
	MySpinner.OnItemSelectedListener onChannelItemSelectedListener = new MySpinner.OnItemSelectedListener() {

		@Override
		public void onItemSelected(MySpinner spinner, int position, boolean fromUser) {
			Param param = Param.valueOf(spinner.getSource());
			Log.toConsole(0, TAG,
					"\t\t" + param + ": " + spinner.getValue() + " (MySpinner.OnItemSelectedListener)");
			Global.Informations.setParamDataUIValue(param, spinner.getValue());

			Intent intent = new Intent(Global.BROADCAST_ACTION_RADIO);
			intent.putExtra("InCalibrating", false);
			getActivity().sendBroadcast(intent);

			// hasRepeated runs on every selection, so clash markings refresh even for programmatic
			// changes. Values are pushed to the device and read back only when the choice came
			// from the user, no clash was found, a connection exists and commProcess is set.
			if (!hasRepeated()) {
				if (fromUser && Global.Config.getOnConnected() && Global.commProcess != null) {
					Global.commProcess.updateAllParamData();
					Global.commProcess.askAllParamData();
				}
			}
		}
	};

	/**
	 * Groups every registered spinner by its stored channel value. Groups for 0 or 19 are never
	 * flagged. A group is flagged only when RepeatedFilter accepts it, and its spinners get
	 * setSetted(true); every other spinner gets setSetted(false). Example: FlightModeChannel and
	 * GimbalCH1Channel both on 7 form a flagged group, while two spinners on 7 whose Params are
	 * absent from RepeatedFilter's list do not.
	 */
	private boolean hasRepeated() {
		boolean hasRepeated = false;
		Map<Short, List<Map.Entry<Param, MySpinner>>> temp = new HashMap<>();

		for (Map.Entry<Param, MySpinner> kvp : Global.Config.paramChNumber.entrySet()) {
			short sValue = Global.Informations.getParamDataValue(kvp.getKey());
			if (!temp.containsKey(sValue))
				temp.put(sValue, new ArrayList<Map.Entry<Param, MySpinner>>());
			temp.get(sValue).add(kvp);
		}

		for (Map.Entry<Short, List<Map.Entry<Param, MySpinner>>> kvp : temp.entrySet()) {
			// The Short key is unboxed for these comparisons, so values are compared rather than
			// references.
			if (kvp.getKey() != 0 && kvp.getKey() != 19 && RepeatedFilter(kvp.getValue())) {
				hasRepeated = true;
				for (Map.Entry<Param, MySpinner> mySpinner : kvp.getValue()) {
					mySpinner.getValue().setSetted(true);
				}
			} else {
				for (Map.Entry<Param, MySpinner> mySpinner : kvp.getValue()) {
					mySpinner.getValue().setSetted(false);
				}
			}
		}
		return hasRepeated;
	}

	/**
	 * A single-member group is never a clash. A larger group counts only if at least one member is
	 * among the listed FlightMode, ReturnHome, SmartMode, LandingGear or GimbalCH Params.
	 */
	private boolean RepeatedFilter(List<Map.Entry<Param, MySpinner>> mySpinnerList) {
		if (mySpinnerList.size() == 1)
			return false;

		for (Map.Entry<Param, MySpinner> kvp : mySpinnerList) {
			if (kvp.getKey() == Param.FlightModeChannel || kvp.getKey() == Param.FlightModeDir
					|| kvp.getKey() == Param.ReturnHomeChannel || kvp.getKey() == Param.ReturnHomeDir
					|| kvp.getKey() == Param.SmartModeChannel || kvp.getKey() == Param.SmartModeDir
					|| kvp.getKey() == Param.LandingGearChannel || kvp.getKey() == Param.LandingGearDir
					|| kvp.getKey() == Param.GimbalCH1Channel || kvp.getKey() == Param.GimbalCH2Channel
					|| kvp.getKey() == Param.GimbalCH3Channel || kvp.getKey() == Param.GimbalCH4Channel
					|| kvp.getKey() == Param.GimbalCH5Channel || kvp.getKey() == Param.GimbalCH6Channel
					|| kvp.getKey() == Param.GimbalCH7Channel || kvp.getKey() == Param.GimbalCH8Channel) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Updates the gain and total texts while the bar moves, using the live bar value rather than
	 * the stored gain that setTotalGain reads.
	 */
	protected MySeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new MySeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(MySeekBar seekBar, double value) {
			
			MyTextView gainTextView=mapSeekBarToGain.get(seekBar);
			nf.setMaximumFractionDigits(0);
			gainTextView.setText(nf.format(value) + gainTextView.getUnit());
			
			// The channel Param is named by the gain text's source plus "Channel". Its stored
			// value indexes RadioMapping to pick the radio whose UI value scales the total.
			Radio radio = Global.Informations.RadioMapping[Global.Informations
					.getParamDataValue(Param.valueOf(gainTextView.getSource() + "Channel"))];
			RadioProperty rppt = Global.Informations.getRadioProperty(radio);
			double dValue = rppt.getUIValue();
			
			MyTextView totalTextView=mapSeekBarToTotal.get(seekBar);

			// Negative radio values are halved toward 100. Radio -40 with bar 80 gives
			// (200-40)/2=80, then 80*80/100=64. Radio 30 with bar 50 gives 130*50/100=65. The int
			// cast truncates.
			if (dValue < 0) {
				totalTextView.setText((int) ((200 + dValue) / 2 * value / 100) + totalTextView.getUnit());
			} else {
				totalTextView.setText((int) ((100 + dValue) * value / 100) + totalTextView.getUnit());
			}

		};
	};

	/**
	 * Shows the percentage the mapped radio contributes. A negative value v gives (200+v)/2, so
	 * -40 shows 80. Zero or positive gives 100+v, so 30 shows 130. Both branches give 100 at zero.
	 */
	public void setRadioMappingGainTextView(MyTextView textView) {
		Radio radio = Global.Informations.RadioMapping[Global.Informations
				.getParamDataValue(Param.valueOf(textView.getSource() + "Channel"))];
		RadioProperty rppt = Global.Informations.getRadioProperty(radio);
		double dValue = rppt.getUIValue();

		if (dValue < 0) {
			textView.setText((int) ((200 + dValue) / 2) + textView.getUnit());
		} else {
			textView.setText((int) (100 + dValue) + textView.getUnit());
		}
	}

	/**
	 * Uses the same formula as onProgressChanged, but takes the gain from the stored UI value of
	 * the Param named by the source plus "Gain", so it reflects saved data rather than the bar.
	 */
	public void setTotalGain(MyTextView textView) {
		Radio radio = Global.Informations.RadioMapping[Global.Informations
				.getParamDataValue(Param.valueOf(textView.getSource() + "Channel"))];
		RadioProperty rppt = Global.Informations.getRadioProperty(radio);
		double dValue = rppt.getUIValue();

		if (dValue < 0) {
			textView.setText((int) ((200 + dValue) / 2
					* Global.Informations.getParamDataUIValue(
							Param.valueOf(textView.getSource() + "Gain")) / 100)
					+ textView.getUnit());
		} else {
			textView.setText(
					(int) ((dValue + 100) * Global.Informations.getParamDataUIValue(
							Param.valueOf(textView.getSource() + "Gain")) / 100)
							+ textView.getUnit());
		}
	}

	/**
	 * Refreshes only the widgets whose source names param, or all of them when param is
	 * Param.Length; the values are applied by Global.setParamSpinner and Global.setParamSeekBar.
	 */
	private void updateParamUI(Param param) {
		boolean flag = (param == Param.Length);

		// SpinBox 的設定
		for (MySpinner spn : spnAllChannel) {
			if (flag || param == Param.valueOf(spn.getSource()))
				Global.setParamSpinner(spn);
		}

		// SeekBar 的設定
		for (MySeekBar skb : mapSeekBarToGain.keySet()) {
			if (!flag && param != Param.valueOf(skb.getSource()))
				continue;

			Global.setParamSeekBar(skb);
		}

	}

	private void updateRadioUI() {
		for (MyTextView txv : txvAllMappingRadio) {
			setRadioMappingGainTextView(txv);
		}

		for (MyTextView txv : txvAllTotalGain) {
			setTotalGain(txv);
		}
	}

	/**
	 * Item values are the stored channel numbers, and the first item holds 19. hasRepeated never
	 * flags 19, nor 0.
	 */
	public void init() {
		lstChNumberC = new ArrayList<Item>();
		lstChNumberC.add(new Item(19, "X"));
		lstChNumberC.add(new Item(5, "5"));
		lstChNumberC.add(new Item(6, "6"));
		lstChNumberC.add(new Item(7, "7"));
		lstChNumberC.add(new Item(8, "8"));
		lstChNumberC.add(new Item(9, "9"));
		lstChNumberC.add(new Item(10, "10"));
		lstChNumberC.add(new Item(11, "11"));
		lstChNumberC.add(new Item(12, "12"));
		lstChNumberC.add(new Item(13, "13"));
		lstChNumberC.add(new Item(14, "14"));
		lstChNumberC.add(new Item(15, "15"));
		lstChNumberC.add(new Item(16, "16"));
		lstChNumberC.add(new Item(17, "17"));
		lstChNumberC.add(new Item(18, "18"));
	}

	/**
	 * Asks before resetting. The negative button closes the dialog with no change, and
	 * setCancelable(false) stops back presses or outside taps from dismissing it.
	 */
	private View.OnClickListener onResetClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			alertDialog = new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(getString(R.string.setup7_basic_resume))
					.setMessage(getString(R.string.setup7_basic_resume_ask))
					.setPositiveButton(getString(R.string.setup7_basic_resume_yes), onPositiveButtonClickListener)
					.setNegativeButton(getString(R.string.setup7_basic_resume_no), null).setCancelable(false).create();
			alertDialog.show();
		}

		private DialogInterface.OnClickListener onPositiveButtonClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {

				// Clear resets each of the four gain properties; the push to the device and the
				// read back happen only when connected.
				Global.Informations.getParamDataProperty(Param.AttitudeAilePGain).Clear();
				Global.Informations.getParamDataProperty(Param.AttitudeElevPGain).Clear();
				Global.Informations.getParamDataProperty(Param.AttitudeRuddPGain).Clear();
				Global.Informations.getParamDataProperty(Param.AltitudePGain).Clear();

				// result starts true, so when offline the finish message is shown. When connected,
				// both calls' results are ANDed in, so either one failing shows the fail message.
				boolean result = true;
				if (Global.Config.getOnConnected()) {
					result &= Global.commProcess.updateAllParamData();
					result &= Global.commProcess.askAllParamData();
				}

				// Broadcasting Param.Length makes every param receiver, including receiverParam
				// here, reload all its widgets from the cleared values.
				Intent intent = new Intent(Global.BROADCAST_ACTION_PARAM);
				intent.putExtra("Param", Param.Length);
				getActivity().sendBroadcast(intent);

				String strMessage;
				if (result) {
					strMessage = getResources().getString(R.string.setup7_basic_resume_finish);
				} else {
					strMessage = getResources().getString(R.string.setup7_basic_resume_fail);
				}
				alertDialog = new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(getString(R.string.setup7_basic_resume)).setMessage(strMessage)
						.setPositiveButton(getString(R.string.setup7_basic_resume_ok), null).setCancelable(false)
						.create();
				alertDialog.show();

			}
		};
	};

	/**
	 * Reads the Param from the "Param" extra and refreshes the matching widgets, so senders must
	 * put a Param there.
	 */
	private BroadcastReceiver receiverParam = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateParamUI((Param) intent.getSerializableExtra("Param"));
		}
	};

	/**
	 * Any radio broadcast recomputes all mapping and total texts; its extras are not read.
	 */
	private BroadcastReceiver receiverRadio = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateRadioUI();
		}
	};

}
