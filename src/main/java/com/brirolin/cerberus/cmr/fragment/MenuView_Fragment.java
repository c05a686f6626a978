/*
 * Shows a summary of stored setup parameters and live radio-derived values. init, called from
 * onCreate, builds fixed code/label lists for the five spinners. onCreateView binds those lists
 * and every text view, fills them once, and registers two broadcast receivers that onDestroyView
 * unregisters. A radio broadcast refreshes the battery voltage and the effective-gain views. A
 * param broadcast reloads every parameter widget. The gain views are recomputed on both paths
 * because each combines a live radio channel value with a stored gain parameter.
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
import android.widget.TableRow;

import com.brirolin.cerberus.cmr.Global;
import com.brirolin.cerberus.cmr.R;
import com.brirolin.cerberus.cmr.struct.Param;
import com.brirolin.cerberus.cmr.struct.Radio;
import com.brirolin.cerberus.cmr.view.UnBindDrawablesFragment;
import com.brirolin.utility.Log;
import com.brirolin.view.Item;
import com.brirolin.view.MySpinner;
import com.brirolin.view.MyTextView;

import java.text.NumberFormat;
import java.util.ArrayList;

public class MenuView_Fragment extends UnBindDrawablesFragment {
	private final static String TAG = MenuView_Fragment.class.getName();

	private static NumberFormat nf = NumberFormat.getInstance();
	
	private MySpinner spnReceiverType, spnFailSafeMode,
			spnGoHomeHeading, spnMultiCopterFrame, spnBatteryCell;
	private MyTextView txvGoHomeHeight, 
			txvAntX, txvAnt2X, txvAnt3X, txvAntY, txvAnt2Y, txvAnt3Y, txvAntZ, txvAnt2Z, txvAnt3Z, 
			txvMagneticDeclination, txvBatteryVoltage, txvLPLevel1_Voltage, txvLPLevel2_Voltage;
    private MyTextView txvLPLevel1_Off, txvLPLevel2_Off;
	/**
	 * Each Item pairs a numeric code with a label. The codes are neither contiguous nor sorted
	 * (receiver type uses 0, 3, 2, 4, 8, 11), so a spinner position and its code are different
	 * numbers.
	 */
	private ArrayList<Item> lstReceiverType, lstFailSafeMode, lstGoHomeHeading, lstMultiCopterFrame, lstBatteryCell;

	/**
	 * Table row holding the fail-safe spinner. updateParamUI shows it only for receiver type codes
	 * 2 and 3.
	 */
	private TableRow layoutFailSafe;

    /**
     * Effective-gain views. setTotalGainTextView builds parameter names by appending "Channel" and
     * "Gain" to each view's getSource(), so every source must be a prefix that forms valid Param
     * constant names.
     */
    private MyTextView txvBasicAilePGain, txvBasicElevPGain, txvBasicRuddPGain;
    private MyTextView txvBasicAileIGain, txvBasicElevIGain, txvBasicRuddIGain;
    private MyTextView txvBasicAileDGain, txvBasicElevDGain, txvBasicRuddDGain;
    private MyTextView txvAttitudeAilePGain, txvAttitudeElevPGain, txvAttitudeRuddPGain;
    private MyTextView txvAltitudePGain;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		Log.toConsole(0, TAG, "*****onCreate******");
		super.onCreate(savedInstanceState);
		// The lists must exist before onCreateView hands them to the spinners. getResources needs
		// the fragment to be attached, which already holds in onCreate.
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
				
		View view = inflater.inflate(R.layout.menu_view_fragment, container,
				false);
		spnReceiverType = (MySpinner) view.findViewById(R.id.spnReceiverType);
		spnReceiverType.setItems(lstReceiverType);
        layoutFailSafe = (TableRow) view.findViewById(R.id.layoutFailSafe);
		spnFailSafeMode = (MySpinner) view.findViewById(R.id.spnFailSafeMode);
		spnFailSafeMode.setItems(lstFailSafeMode);
		spnGoHomeHeading = (MySpinner) view.findViewById(R.id.spnGoHomeHeading);
		spnGoHomeHeading.setItems(lstGoHomeHeading);
		spnMultiCopterFrame = (MySpinner) view.findViewById(R.id.spnMultiCopterFrame);
		spnMultiCopterFrame.setItems(lstMultiCopterFrame);
        spnBatteryCell = (MySpinner) view.findViewById(R.id.spnBatteryCell);
		spnBatteryCell.setItems(lstBatteryCell);
		txvGoHomeHeight = (MyTextView) view.findViewById(R.id.txvGoHomeHeight);
		txvAntX = (MyTextView) view.findViewById(R.id.txvAntX);
		txvAnt2X = (MyTextView) view.findViewById(R.id.txvAnt2X);
		txvAnt3X = (MyTextView) view.findViewById(R.id.txvAnt3X);
		txvAntY = (MyTextView) view.findViewById(R.id.txvAntY);
		txvAnt2Y = (MyTextView) view.findViewById(R.id.txvAnt2Y);
		txvAnt3Y = (MyTextView) view.findViewById(R.id.txvAnt3Y);
		txvAntZ = (MyTextView) view.findViewById(R.id.txvAntZ);
		txvAnt2Z = (MyTextView) view.findViewById(R.id.txvAnt2Z);
		txvAnt3Z = (MyTextView) view.findViewById(R.id.txvAnt3Z);
		txvMagneticDeclination = (MyTextView) view.findViewById(R.id.txvMagneticDeclination);
		txvBatteryVoltage = (MyTextView) view.findViewById(R.id.txvBatteryVoltage);
        txvLPLevel1_Off = (MyTextView) view.findViewById(R.id.txvLPLevel1_Off);
		txvLPLevel1_Voltage = (MyTextView) view.findViewById(R.id.txvLPLevel1_Voltage);
        txvLPLevel2_Off = (MyTextView) view.findViewById(R.id.txvLPLevel2_Off);
		txvLPLevel2_Voltage = (MyTextView) view.findViewById(R.id.txvLPLevel2_Voltage);

        txvBasicAilePGain = (MyTextView) view.findViewById(R.id.txvBasicAilePGain);
        txvBasicElevPGain = (MyTextView) view.findViewById(R.id.txvBasicElevPGain);
        txvBasicRuddPGain = (MyTextView) view.findViewById(R.id.txvBasicRuddPGain);
        txvBasicAileIGain = (MyTextView) view.findViewById(R.id.txvBasicAileIGain);
        txvBasicElevIGain = (MyTextView) view.findViewById(R.id.txvBasicElevIGain);
        txvBasicRuddIGain = (MyTextView) view.findViewById(R.id.txvBasicRuddIGain);
        txvBasicAileDGain = (MyTextView) view.findViewById(R.id.txvBasicAileDGain);
        txvBasicElevDGain = (MyTextView) view.findViewById(R.id.txvBasicElevDGain);
        txvBasicRuddDGain = (MyTextView) view.findViewById(R.id.txvBasicRuddDGain);
        txvAttitudeAilePGain = (MyTextView) view.findViewById(R.id.txvAttitudeAilePGain);
        txvAttitudeElevPGain = (MyTextView) view.findViewById(R.id.txvAttitudeElevPGain);
        txvAttitudeRuddPGain = (MyTextView) view.findViewById(R.id.txvAttitudeRuddPGain);
        txvAltitudePGain = (MyTextView) view.findViewById(R.id.txvAltitudePGain);

        // Fills every widget from the current stored values before any broadcast arrives, so the
        // screen is correct on first display.
        updateRadioUI();
		updateParamUI(Param.Length);
		// Both receivers are registered on the activity and touch views created just above, so
		// they must stay paired with the unregister calls in onDestroyView; a recreated view
		// registers them again.
		getActivity().registerReceiver(receiverRadio, new IntentFilter(Global.BROADCAST_ACTION_RADIO));
		getActivity().registerReceiver(receiverParam, new IntentFilter(Global.BROADCAST_ACTION_PARAM));
		return view;
	}
	
	@Override
	public void onDestroyView() {
		Log.toConsole(1, TAG, "onDestroyView");
		// Unregistering here, before the views are released, stops a late broadcast from writing
		// into a destroyed view hierarchy.
		getActivity().unregisterReceiver(receiverRadio);
		getActivity().unregisterReceiver(receiverParam);

		super.onDestroyView();
	}
	
	/**
	 * Builds fresh lists on every call and replaces the old ones. Spinners already bound keep the
	 * lists they were given.
	 */
	public void init() {
        lstReceiverType = new ArrayList<Item>();
        lstReceiverType.add(new Item(0, getResources().getString(R.string.setup1_item0)));
        lstReceiverType.add(new Item(3, getResources().getString(R.string.setup1_item3)));
        lstReceiverType.add(new Item(2, getResources().getString(R.string.setup1_item2)));
        lstReceiverType.add(new Item(4, getResources().getString(R.string.setup1_item4)));
        lstReceiverType.add(new Item(8, getResources().getString(R.string.setup1_item8)));
        lstReceiverType.add(new Item(11, getResources().getString(R.string.setup1_item11)));
		lstFailSafeMode = new ArrayList<Item>();
		lstFailSafeMode.add(new Item(1, getResources().getString(R.string.setup1_failsafe_hold)));
		lstFailSafeMode.add(new Item(2, getResources().getString(R.string.setup1_failsafe_rtl)));
		lstGoHomeHeading = new ArrayList<Item>();
		lstGoHomeHeading.add(new Item(0, getResources().getString(R.string.setup4_heading_item0)));
		lstGoHomeHeading.add(new Item(1, getResources().getString(R.string.setup4_heading_item1)));
		lstMultiCopterFrame = new ArrayList<Item>();
		lstMultiCopterFrame.add(new Item(0, getResources().getString(R.string.setup8_item0)));
		lstMultiCopterFrame.add(new Item(1, getResources().getString(R.string.setup8_item1)));
		lstMultiCopterFrame.add(new Item(2, getResources().getString(R.string.setup8_item2)));
		lstMultiCopterFrame.add(new Item(3, getResources().getString(R.string.setup8_item3)));
		lstMultiCopterFrame.add(new Item(6, getResources().getString(R.string.setup8_item6)));
		lstMultiCopterFrame.add(new Item(7, getResources().getString(R.string.setup8_item7)));
		lstMultiCopterFrame.add(new Item(8, getResources().getString(R.string.setup8_item8)));
		lstBatteryCell = new ArrayList<Item>();
		lstBatteryCell.add(new Item(3, "3-cell"));
		lstBatteryCell.add(new Item(4, "4-cell"));
		lstBatteryCell.add(new Item(5, "5-cell"));
		lstBatteryCell.add(new Item(6, "6-cell"));
	}

	/**
	 * Ignores the intent's contents and simply re-reads the current radio values.
	 */
	private BroadcastReceiver receiverRadio = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			updateRadioUI();
		}
	};
	
	/**
	 * The sender must put a Serializable Param extra under the key "Param", because the cast
	 * expects that type.
	 */
	private BroadcastReceiver receiverParam = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
	        Param param = (Param) intent.getSerializableExtra("Param");
	        updateParamUI(param);
		}
	};
	
	/**
	 * Refreshes only the widgets that depend on live radio input: battery voltage and the thirteen
	 * effective-gain views.
	 */
	private void updateRadioUI() {
		Global.setRadioTextView(txvBatteryVoltage);
        setTotalGainTextView(txvBasicAilePGain);
        setTotalGainTextView(txvBasicElevPGain);
        setTotalGainTextView(txvBasicRuddPGain);
        setTotalGainTextView(txvBasicAileIGain);
        setTotalGainTextView(txvBasicElevIGain);
        setTotalGainTextView(txvBasicRuddIGain);
        setTotalGainTextView(txvBasicAileDGain);
        setTotalGainTextView(txvBasicElevDGain);
        setTotalGainTextView(txvBasicRuddDGain);
        setTotalGainTextView(txvAttitudeAilePGain);
        setTotalGainTextView(txvAttitudeElevPGain);
        setTotalGainTextView(txvAttitudeRuddPGain);
        setTotalGainTextView(txvAltitudePGain);
	}
	
	protected void updateParamUI(Param param) {
		Global.setParamSpinner(spnReceiverType);
		// Only receiver type codes 2 and 3 reveal the fail-safe row. Every other code collapses it
		// with GONE, so it takes no space.
		if (Global.Informations.getParamDataUIValue(Param.ReceiverType) == 2 || Global.Informations.getParamDataUIValue(Param.ReceiverType) == 3) {
			layoutFailSafe.setVisibility(View.VISIBLE);
		} else {
			layoutFailSafe.setVisibility(View.GONE);
		}
		Global.setParamSpinner(spnFailSafeMode);
		Global.setParamSpinner(spnGoHomeHeading);
		Global.setParamSpinner(spnMultiCopterFrame);
        Global.setParamSpinner(spnBatteryCell);
		Global.setParamTextView(txvGoHomeHeight);
		Global.setParamTextView(txvAntX);
		Global.setParamTextView(txvAnt2X);
		Global.setParamTextView(txvAnt3X);
		Global.setParamTextView(txvAntY);
		Global.setParamTextView(txvAnt2Y);
		Global.setParamTextView(txvAnt3Y);
		Global.setParamTextView(txvAntZ);
		Global.setParamTextView(txvAnt2Z);
		Global.setParamTextView(txvAnt3Z);
		Global.setParamTextView(txvMagneticDeclination);
		Global.setParamTextView(txvLPLevel1_Voltage);
		Global.setParamTextView(txvLPLevel2_Voltage);

        setTotalGainTextView(txvBasicAilePGain);
        setTotalGainTextView(txvBasicElevPGain);
        setTotalGainTextView(txvBasicRuddPGain);
        setTotalGainTextView(txvBasicAileIGain);
        setTotalGainTextView(txvBasicElevIGain);
        setTotalGainTextView(txvBasicRuddIGain);
        setTotalGainTextView(txvBasicAileDGain);
        setTotalGainTextView(txvBasicElevDGain);
        setTotalGainTextView(txvBasicRuddDGain);
        setTotalGainTextView(txvAttitudeAilePGain);
        setTotalGainTextView(txvAttitudeElevPGain);
        setTotalGainTextView(txvAttitudeRuddPGain);
        setTotalGainTextView(txvAltitudePGain);

        // All four low-power views are hidden first, then exactly one per level is shown: the
        // "Off" view when its enable value is 0, otherwise the voltage view.
        txvLPLevel1_Off.setVisibility(View.GONE);
		txvLPLevel1_Voltage.setVisibility(View.GONE);
        txvLPLevel2_Off.setVisibility(View.GONE);
        txvLPLevel2_Voltage.setVisibility(View.GONE);
	    if (Global.Informations.getParamDataUIValue(Param.LPLevel1_Enable) == 0) {
            txvLPLevel1_Off.setVisibility(View.VISIBLE);
	    } else {
	    	txvLPLevel1_Voltage.setVisibility(View.VISIBLE);
	    }
	    if (Global.Informations.getParamDataUIValue(Param.LPLevel2_Enable) == 0) {
            txvLPLevel2_Off.setVisibility(View.VISIBLE);
	    } else {
	    	txvLPLevel2_Voltage.setVisibility(View.VISIBLE);
	    }
	}

    /**
     * Reads the "<source>Channel" parameter as an index into RadioMapping, takes that channel's
     * current value, maps it to a 0–200 scale and multiplies by the "<source>Gain" percentage.
     * Param.valueOf throws IllegalArgumentException if a built name is not a Param constant. A
     * channel parameter outside RadioMapping's bounds throws ArrayIndexOutOfBoundsException.
     */
    private void setTotalGainTextView(MyTextView target) {
        Radio r = Global.Informations.RadioMapping[Global.Informations.getParamDataValue(Param.valueOf(target.getSource() + "Channel"))];
        double radio = Global.Informations.getRadioValue(r);
        double gain = Global.Informations.getParamDataUIValue(Param.valueOf(target.getSource() + "Gain"));

        nf.setMaximumFractionDigits(0);
        // The mapping is piecewise linear. Negative input uses (radio+800)/8, so -800 maps to 0
        // and -400 to 50. Zero and positive input use (radio+400)/4, so 0 maps to 100 and 400 to
        // 200. The lower half is therefore twice as wide in raw units as the upper half.
        if (radio < 0) {
            radio += 800;
            radio /= 8;
        } else {
            radio += 400;
            radio /= 4;
        }
        // Applies the gain as a percentage: a mapped value of 150 with gain 80 gives 150*80/100 =
        // 120.
        radio = radio * gain / 100;
        // The int cast truncates toward zero, so 120.9 shows as 120. The view's unit string is
        // appended directly.
        target.setText((int)radio + target.getUnit());
    }
}
