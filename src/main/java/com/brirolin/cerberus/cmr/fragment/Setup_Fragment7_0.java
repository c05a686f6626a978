/*
 * A settings fragment for nine gain entries, one per Aile/Elev/Rudd and P/I/D pair, each with a
 * channel spinner, a gain seek bar and labels for the mapped radio value and the resulting total.
 * onCreate builds the shared channel choice list, then onCreateView binds the views, registers
 * each spinner in Global.Config.paramChNumber, fills the controls from stored parameters and
 * registers two broadcast receivers. A channel pick writes into Global.Informations, broadcasts a
 * radio refresh, and sends parameters to the device only when the pick came from the user and
 * hasRepeated finds no conflict. The reset dialog clears the nine gains and broadcasts a full
 * refresh. onDestroyView undoes the receiver and spinner registrations made in onCreateView.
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

public class Setup_Fragment7_0 extends UnBindDrawablesFragment {

    private static final String TAG = Setup_Fragment7_0.class.getName();
    /**
     * Static, so every instance shares it. The progress listener sets zero fraction digits before
     * each format, so a value of 37.6 shows as 38 under the default HALF_EVEN rounding.
     */
    private static NumberFormat nf = NumberFormat.getInstance();

    private Map<MySpinner, Param> paramChNumber;

    private MySpinner spnBasicAilePChannel;
    private MySpinner spnBasicElevPChannel;
    private MySpinner spnBasicRuddPChannel;
    private MySpinner spnBasicAileIChannel;
    private MySpinner spnBasicElevIChannel;
    private MySpinner spnBasicRuddIChannel;
    private MySpinner spnBasicAileDChannel;
    private MySpinner spnBasicElevDChannel;
    private MySpinner spnBasicRuddDChannel;

    /**
     * The three arrays list their views in the same order: the P row, then I, then D, each as
     * Aile, Elev, Rudd. Pairing does not rely on this order, because each view finds its Param
     * through its own source string.
     */
    private MySpinner[] spnAllChannel;
    private MyTextView[] txvAllMappingRadio;
    private MyTextView[] txvAllTotalGain;

    private MySeekBar skbBasicAilePGain;
    private MySeekBar skbBasicElevPGain;
    private MySeekBar skbBasicRuddPGain;
    private MySeekBar skbBasicAileIGain;
    private MySeekBar skbBasicElevIGain;
    private MySeekBar skbBasicRuddIGain;
    private MySeekBar skbBasicAileDGain;
    private MySeekBar skbBasicElevDGain;
    private MySeekBar skbBasicRuddDGain;

    private MyTextView txvBasicAilePChannel;
    private MyTextView txvBasicElevPChannel;
    private MyTextView txvBasicRuddPChannel;
    private MyTextView txvBasicAileIChannel;
    private MyTextView txvBasicElevIChannel;
    private MyTextView txvBasicRuddIChannel;
    private MyTextView txvBasicAileDChannel;
    private MyTextView txvBasicElevDChannel;
    private MyTextView txvBasicRuddDChannel;

    private MyTextView txvBasicAilePGain;
    private MyTextView txvBasicElevPGain;
    private MyTextView txvBasicRuddPGain;
    private MyTextView txvBasicAileIGain;
    private MyTextView txvBasicElevIGain;
    private MyTextView txvBasicRuddIGain;
    private MyTextView txvBasicAileDGain;
    private MyTextView txvBasicElevDGain;
    private MyTextView txvBasicRuddDGain;

    private MyTextView txvBasicAilePTotal;
    private MyTextView txvBasicElevPTotal;
    private MyTextView txvBasicRuddPTotal;
    private MyTextView txvBasicAileITotal;
    private MyTextView txvBasicElevITotal;
    private MyTextView txvBasicRuddITotal;
    private MyTextView txvBasicAileDTotal;
    private MyTextView txvBasicElevDTotal;
    private MyTextView txvBasicRuddDTotal;

    /**
     * Built in init from onCreate, which runs before onCreateView hands this list to the spinners.
     */
    private ArrayList<Item> lstChNumberC;
    /**
     * Both maps are keyed by the same nine seek bars. The keySet of mapSeekBarToGain is also what
     * updateParamUI iterates to refresh the sliders.
     */
    private Map<MySeekBar, MyTextView> mapSeekBarToGain;
    private Map<MySeekBar, MyTextView> mapSeekBarToTotal;

    private Button btnReset;

    /**
     * Holds whichever dialog was created last. Both the reset confirmation and the result message
     * are stored here.
     */
    private Dialog alertDialog;

    /**
     * init has to run here, not in onCreateView, because every spinner built there takes
     * lstChNumberC as its item list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.toConsole(0, TAG, "*****onCreate******");
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.toConsole(0, TAG, "*****onCreateView******");
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.setup_fragment7_0, container, false);

        skbBasicAilePGain = (MySeekBar) view.findViewById(R.id.skbBasicAilePGain);
        skbBasicElevPGain = (MySeekBar) view.findViewById(R.id.skbBasicElevPGain);
        skbBasicRuddPGain = (MySeekBar) view.findViewById(R.id.skbBasicRuddPGain);
        skbBasicAileIGain = (MySeekBar) view.findViewById(R.id.skbBasicAileIGain);
        skbBasicElevIGain = (MySeekBar) view.findViewById(R.id.skbBasicElevIGain);
        skbBasicRuddIGain = (MySeekBar) view.findViewById(R.id.skbBasicRuddIGain);
        skbBasicAileDGain = (MySeekBar) view.findViewById(R.id.skbBasicAileDGain);
        skbBasicElevDGain = (MySeekBar) view.findViewById(R.id.skbBasicElevDGain);
        skbBasicRuddDGain = (MySeekBar) view.findViewById(R.id.skbBasicRuddDGain);

        txvBasicAilePGain = (MyTextView) view.findViewById(R.id.txvBasicAilePGain);
        txvBasicElevPGain = (MyTextView) view.findViewById(R.id.txvBasicElevPGain);
        txvBasicRuddPGain = (MyTextView) view.findViewById(R.id.txvBasicRuddPGain);
        txvBasicAileIGain = (MyTextView) view.findViewById(R.id.txvBasicAileIGain);
        txvBasicElevIGain = (MyTextView) view.findViewById(R.id.txvBasicElevIGain);
        txvBasicRuddIGain = (MyTextView) view.findViewById(R.id.txvBasicRuddIGain);
        txvBasicAileDGain = (MyTextView) view.findViewById(R.id.txvBasicAileDGain);
        txvBasicElevDGain = (MyTextView) view.findViewById(R.id.txvBasicElevDGain);
        txvBasicRuddDGain = (MyTextView) view.findViewById(R.id.txvBasicRuddDGain);

        // Lets the progress listener find the gain label for the seek bar that moved.
        mapSeekBarToGain = new HashMap<MySeekBar, MyTextView>();
        mapSeekBarToGain.put(skbBasicAilePGain, txvBasicAilePGain);
        mapSeekBarToGain.put(skbBasicElevPGain, txvBasicElevPGain);
        mapSeekBarToGain.put(skbBasicRuddPGain, txvBasicRuddPGain);
        mapSeekBarToGain.put(skbBasicAileIGain, txvBasicAileIGain);
        mapSeekBarToGain.put(skbBasicElevIGain, txvBasicElevIGain);
        mapSeekBarToGain.put(skbBasicRuddIGain, txvBasicRuddIGain);
        mapSeekBarToGain.put(skbBasicAileDGain, txvBasicAileDGain);
        mapSeekBarToGain.put(skbBasicElevDGain, txvBasicElevDGain);
        mapSeekBarToGain.put(skbBasicRuddDGain, txvBasicRuddDGain);

        spnBasicAilePChannel = (MySpinner) view.findViewById(R.id.spnBasicAilePChannel);
        spnBasicElevPChannel = (MySpinner) view.findViewById(R.id.spnBasicElevPChannel);
        spnBasicRuddPChannel = (MySpinner) view.findViewById(R.id.spnBasicRuddPChannel);
        spnBasicAileIChannel = (MySpinner) view.findViewById(R.id.spnBasicAileIChannel);
        spnBasicElevIChannel = (MySpinner) view.findViewById(R.id.spnBasicElevIChannel);
        spnBasicRuddIChannel = (MySpinner) view.findViewById(R.id.spnBasicRuddIChannel);
        spnBasicAileDChannel = (MySpinner) view.findViewById(R.id.spnBasicAileDChannel);
        spnBasicElevDChannel = (MySpinner) view.findViewById(R.id.spnBasicElevDChannel);
        spnBasicRuddDChannel = (MySpinner) view.findViewById(R.id.spnBasicRuddDChannel);

        spnAllChannel = new MySpinner[] { spnBasicAilePChannel, spnBasicElevPChannel, spnBasicRuddPChannel,
                spnBasicAileIChannel, spnBasicElevIChannel, spnBasicRuddIChannel,
                spnBasicAileDChannel, spnBasicElevDChannel, spnBasicRuddDChannel };

        txvBasicAilePChannel = (MyTextView) view.findViewById(R.id.txvBasicAilePChannel);
        txvBasicElevPChannel = (MyTextView) view.findViewById(R.id.txvBasicElevPChannel);
        txvBasicRuddPChannel = (MyTextView) view.findViewById(R.id.txvBasicRuddPChannel);
        txvBasicAileIChannel = (MyTextView) view.findViewById(R.id.txvBasicAileIChannel);
        txvBasicElevIChannel = (MyTextView) view.findViewById(R.id.txvBasicElevIChannel);
        txvBasicRuddIChannel = (MyTextView) view.findViewById(R.id.txvBasicRuddIChannel);
        txvBasicAileDChannel = (MyTextView) view.findViewById(R.id.txvBasicAileDChannel);
        txvBasicElevDChannel = (MyTextView) view.findViewById(R.id.txvBasicElevDChannel);
        txvBasicRuddDChannel = (MyTextView) view.findViewById(R.id.txvBasicRuddDChannel);

        txvAllMappingRadio = new MyTextView[] { txvBasicAilePChannel, txvBasicElevPChannel, txvBasicRuddPChannel,
                txvBasicAileIChannel, txvBasicElevIChannel, txvBasicRuddIChannel,
                txvBasicAileDChannel, txvBasicElevDChannel, txvBasicRuddDChannel };

        txvBasicAilePTotal = (MyTextView) view.findViewById(R.id.txvBasicAilePTotal);
        txvBasicElevPTotal = (MyTextView) view.findViewById(R.id.txvBasicElevPTotal);
        txvBasicRuddPTotal = (MyTextView) view.findViewById(R.id.txvBasicRuddPTotal);
        txvBasicAileITotal = (MyTextView) view.findViewById(R.id.txvBasicAileITotal);
        txvBasicElevITotal = (MyTextView) view.findViewById(R.id.txvBasicElevITotal);
        txvBasicRuddITotal = (MyTextView) view.findViewById(R.id.txvBasicRuddITotal);
        txvBasicAileDTotal = (MyTextView) view.findViewById(R.id.txvBasicAileDTotal);
        txvBasicElevDTotal = (MyTextView) view.findViewById(R.id.txvBasicElevDTotal);
        txvBasicRuddDTotal = (MyTextView) view.findViewById(R.id.txvBasicRuddDTotal);

        txvAllTotalGain = new MyTextView[] { txvBasicAilePTotal, txvBasicElevPTotal, txvBasicRuddPTotal,
                txvBasicAileITotal, txvBasicElevITotal, txvBasicRuddITotal,
                txvBasicAileDTotal, txvBasicElevDTotal, txvBasicRuddDTotal };

        // Lets the progress listener find the total label that must be recomputed along with the
        // gain label.
        mapSeekBarToTotal = new HashMap<MySeekBar, MyTextView>();
        mapSeekBarToTotal.put(skbBasicAilePGain, txvBasicAilePTotal);
        mapSeekBarToTotal.put(skbBasicElevPGain, txvBasicElevPTotal);
        mapSeekBarToTotal.put(skbBasicRuddPGain, txvBasicRuddPTotal);
        mapSeekBarToTotal.put(skbBasicAileIGain, txvBasicAileITotal);
        mapSeekBarToTotal.put(skbBasicElevIGain, txvBasicElevITotal);
        mapSeekBarToTotal.put(skbBasicRuddIGain, txvBasicRuddITotal);
        mapSeekBarToTotal.put(skbBasicAileDGain, txvBasicAileDTotal);
        mapSeekBarToTotal.put(skbBasicElevDGain, txvBasicElevDTotal);
        mapSeekBarToTotal.put(skbBasicRuddDGain, txvBasicRuddDTotal);

        // All spinners share one item list and one listener. Each spinner is stored in the global
        // map under the Param named by its source string. Param.valueOf throws
        // IllegalArgumentException if that string names no constant. The global map may also hold
        // entries under other Param keys, such as the mode and gimbal channels that RepeatedFilter
        // checks, so hasRepeated compares these spinners against those entries.
        for (MySpinner spn : spnAllChannel) {
            spn.setItems(lstChNumberC);
            spn.setOnItemSelectedListener(onChannelItemSelectedListener);
            Global.Config.paramChNumber.put(Param.valueOf(spn.getSource()), spn);
        }

        btnReset = (Button) view.findViewById(R.id.btnReset);
        btnReset.setOnClickListener(onResetClickListener);

        // Each slider gets both listeners. onSeekBarChangeListener is the one that redraws the
        // gain and total labels while the slider moves.
        skbBasicAilePGain.setOnValueChangedListener(onValueChangedListener);
        skbBasicAilePGain.setOnSeekBarChangeListener(onSeekBarChangeListener);
        skbBasicElevPGain.setOnValueChangedListener(onValueChangedListener);
        skbBasicElevPGain.setOnSeekBarChangeListener(onSeekBarChangeListener);
        skbBasicRuddPGain.setOnValueChangedListener(onValueChangedListener);
        skbBasicRuddPGain.setOnSeekBarChangeListener(onSeekBarChangeListener);
        skbBasicAileIGain.setOnValueChangedListener(onValueChangedListener);
        skbBasicAileIGain.setOnSeekBarChangeListener(onSeekBarChangeListener);
        skbBasicElevIGain.setOnValueChangedListener(onValueChangedListener);
        skbBasicElevIGain.setOnSeekBarChangeListener(onSeekBarChangeListener);
        skbBasicRuddIGain.setOnValueChangedListener(onValueChangedListener);
        skbBasicRuddIGain.setOnSeekBarChangeListener(onSeekBarChangeListener);
        skbBasicAileDGain.setOnValueChangedListener(onValueChangedListener);
        skbBasicAileDGain.setOnSeekBarChangeListener(onSeekBarChangeListener);
        skbBasicElevDGain.setOnValueChangedListener(onValueChangedListener);
        skbBasicElevDGain.setOnSeekBarChangeListener(onSeekBarChangeListener);
        skbBasicRuddDGain.setOnValueChangedListener(onValueChangedListener);
        skbBasicRuddDGain.setOnSeekBarChangeListener(onSeekBarChangeListener);

        // Param.Length serves as the "refresh everything" value in updateParamUI, so all nine
        // spinners and all nine sliders load their stored values.
        updateParamUI(Param.Length);
        updateRadioUI();

        // Registered here and unregistered in onDestroyView, so each pair matches one view
        // lifetime. Unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        getActivity().registerReceiver(receiverParam,
                new IntentFilter(Global.BROADCAST_ACTION_PARAM));
        getActivity().registerReceiver(receiverRadio,
                new IntentFilter(Global.BROADCAST_ACTION_RADIO));

        return view;
    }

    @Override
    public void onDestroyView() {
        Log.toConsole(1, TAG, "onDestroyView");
        getActivity().unregisterReceiver(receiverParam);
        getActivity().unregisterReceiver(receiverRadio);
        // Removing through the values() view deletes every entry whose value is one of this view's
        // spinners. Without this, the global map would keep spinners from a destroyed view, and
        // later conflict checks would call setSetted on them.
        Global.Config.paramChNumber.values().removeAll(Arrays.asList(spnAllChannel));
        super.onDestroyView();
    }

    MySpinner.OnItemSelectedListener onChannelItemSelectedListener = new MySpinner.OnItemSelectedListener() {

        // The new value is written to Global.Informations first, because both the radio refresh
        // and hasRepeated read channel values from there, not from the spinners.
        @Override
        public void onItemSelected(final MySpinner spinner, final int position, final boolean fromUser) {
            Param param = Param.valueOf(spinner.getSource());
            Log.toConsole(0, TAG, "\t\t" + param + ": " + spinner.getValue() + " (MySpinner.OnItemSelectedListener)");
            Global.Informations.setParamDataUIValue(param, spinner.getValue());

            // Refresh the radio-dependent views at once
            Intent intent = new Intent(Global.BROADCAST_ACTION_RADIO);
            intent.putExtra("InCalibrating", false);
            getActivity().sendBroadcast(intent);

            // hasRepeated is evaluated first, so the conflict flags on the spinners are refreshed
            // even for selections made by code. Only a user selection with no conflict pushes all
            // parameters and then asks for them back.
            if (!hasRepeated() && fromUser) {
                if (Global.Config.getOnConnected() && Global.commProcess != null) {
                    Global.commProcess.updateAllParamData();
                    Global.commProcess.askAllParamData();
                }
            }
        }

    };

    /**
     * Groups every registered channel parameter by its stored value, then marks each spinner in a
     * group as set or unset. Example: if BasicAilePChannel and FlightModeChannel both hold 7, the
     * group for 7 has two entries and one of them is a mode channel, so both spinners get
     * setSetted(true) and the method returns true. Values 0 and 19 are never flagged, however many
     * parameters share them.
     */
    private boolean hasRepeated() {
        boolean hasRepeated = false;
        Map<Short, List<Map.Entry<Param, MySpinner>>> temp = new HashMap<Short, List<Map.Entry<Param, MySpinner>>>();
        //***Grouping by channel value***
        for (Map.Entry<Param, MySpinner> kvp : Global.Config.paramChNumber.entrySet()) {
            // Each spinner is bucketed by the value in Global.Informations, so a spinner whose
            // selection has not been written there yet falls into the bucket of its old value.
            short sValue = Global.Informations.getParamDataValue(kvp.getKey());
            if (!temp.containsKey(sValue)) { // Create a new list.
                temp.put(sValue, new ArrayList<Map.Entry<Param, MySpinner>>());
            }
            temp.get(sValue).add(kvp);
        }
        //***Groups sharing an assigned channel with a mode/gimbal channel are flagged, the rest are cleared***
        for (Map.Entry<Short, List<Map.Entry<Param, MySpinner>>> kvp : temp.entrySet()) {
            // The Short key is unboxed for these comparisons, so they compare numbers, not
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

    // True when a group of several entries contains a mode, direction or gimbal channel parameter
    private boolean RepeatedFilter(List<Map.Entry<Param, MySpinner>> mySpinnerList) {
        // A group made up only of basic gain channels returns false, so two gains on channel 7 are
        // allowed. As soon as any entry's key is one of the listed mode, direction or gimbal
        // parameters, the method returns true.
        if (mySpinnerList.size()== 1) {
            return false;
        }
        for (Map.Entry<Param, MySpinner> kvp : mySpinnerList) {
            if (kvp.getKey() != Param.FlightModeChannel && kvp.getKey() != Param.FlightModeDir &&
                    kvp.getKey() != Param.ReturnHomeChannel && kvp.getKey() != Param.ReturnHomeDir &&
                    kvp.getKey() != Param.SmartModeChannel && kvp.getKey() != Param.SmartModeDir &&
                    kvp.getKey() != Param.LandingGearChannel && kvp.getKey() != Param.LandingGearDir &&
                    kvp.getKey() != Param.GimbalCH1Channel && kvp.getKey() != Param.GimbalCH2Channel &&
                    kvp.getKey() != Param.GimbalCH3Channel && kvp.getKey() != Param.GimbalCH4Channel &&
                    kvp.getKey() != Param.GimbalCH5Channel && kvp.getKey() != Param.GimbalCH6Channel &&
                    kvp.getKey() != Param.GimbalCH7Channel && kvp.getKey() != Param.GimbalCH8Channel) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * The dialog cannot be cancelled, so the user has to choose. The null listener on the negative
     * button means "no" only closes the dialog.
     */
    private View.OnClickListener onResetClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            alertDialog = new AlertDialog.Builder(getActivity())
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(getString(R.string.setup7_basic_resume))
                    .setMessage(getString(R.string.setup7_basic_resume_ask))
                    .setPositiveButton(getString(R.string.setup7_basic_resume_yes), onPositiveButtonClickListener)
                    .setNegativeButton(getString(R.string.setup7_basic_resume_no), null)
                    .setCancelable(false)
                    .create();
            alertDialog.show();
        }

    };

    private DialogInterface.OnClickListener onPositiveButtonClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(final DialogInterface dialog, final int id) {
            String strMessage;
            boolean result = true;
            // Only the nine gain properties are cleared. The channel assignments keep their
            // values.
            Global.Informations.getParamDataProperty(Param.BasicAilePGain).Clear();
            Global.Informations.getParamDataProperty(Param.BasicElevPGain).Clear();
            Global.Informations.getParamDataProperty(Param.BasicRuddPGain).Clear();
            Global.Informations.getParamDataProperty(Param.BasicAileIGain).Clear();
            Global.Informations.getParamDataProperty(Param.BasicElevIGain).Clear();
            Global.Informations.getParamDataProperty(Param.BasicRuddIGain).Clear();
            Global.Informations.getParamDataProperty(Param.BasicAileDGain).Clear();
            Global.Informations.getParamDataProperty(Param.BasicElevDGain).Clear();
            Global.Informations.getParamDataProperty(Param.BasicRuddDGain).Clear();
            if (Global.Config.getOnConnected()) {
                result &= Global.commProcess.updateAllParamData();
                result &= Global.commProcess.askAllParamData();
            }
            // Param.Length makes receiverParam refresh every spinner and slider, so they show the
            // cleared values.
            Intent intent = new Intent(Global.BROADCAST_ACTION_PARAM);
            intent.putExtra("Param", Param.Length);
            getActivity().sendBroadcast(intent);
            if (result) {
                strMessage = getResources().getString(R.string.setup7_basic_resume_finish);
            }else {
                strMessage = getResources().getString(R.string.setup7_basic_resume_fail);
            }

            alertDialog = new AlertDialog.Builder(getActivity())
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(getString(R.string.setup7_basic_resume))
                    .setMessage(strMessage)
                    .setPositiveButton(getString(R.string.setup7_basic_resume_ok), null)
                    .setCancelable(false)
                    .create();
            alertDialog.show();
        }

    };

    protected MySeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new MySeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(final MySeekBar seekBar, final double value) {
            MyTextView gainTextView = mapSeekBarToGain.get(seekBar);
            nf.setMaximumFractionDigits(0);
            gainTextView.setText(nf.format(value) + gainTextView.getUnit());
            Radio radio = Global.Informations.RadioMapping[Global.Informations.getParamDataValue(Param.valueOf(gainTextView.getSource() + "Channel"))];
            RadioProperty rppt = Global.Informations.getRadioProperty(radio);
            double dValue = rppt.getUIValue();
            MyTextView totalTextView = mapSeekBarToTotal.get(seekBar);
            // Negative radio values scale (200 + d) / 2 and others scale 100 + d, and both meet at
            // 100 when d is 0. Example: d = -40 and value = 50 give 160 / 2 * 50 / 100 = 40. d =
            // 20 and value = 50 give 120 * 50 / 100 = 60. The int cast truncates toward zero.
            if (dValue < 0) {
                totalTextView.setText((int) ((200.0 + dValue) / 2.0 * value / 100) + totalTextView.getUnit());
            } else {
                totalTextView.setText((int)((100.0 + dValue) * value / 100) + totalTextView.getUnit());
            }
        }

    };

    /**
     * Param.Length refreshes every control. Any other Param refreshes only the spinner or slider
     * whose source names it. A null Param matches nothing, so nothing is refreshed.
     */
    private void updateParamUI(final Param param) {
        boolean flag = (param == Param.Length);
        /*---------------Channel Spinners and Gain Sliders---------------*/
        for (MySpinner spn : spnAllChannel) {
            if (flag || param == Param.valueOf(spn.getSource())) {
                // Global.setParamSpinner loads the spinner's selection from global data. That can
                // fire onChannelItemSelectedListener with fromUser false, which re-runs the
                // conflict check without sending anything to the device.
                Global.setParamSpinner(spn);
            }
        }

        for (MySeekBar skb : mapSeekBarToGain.keySet()) {
            if (flag || param == Param.valueOf(skb.getSource())) {
                Global.setParamSeekBar(skb);
            }
        }
    }

    private BroadcastReceiver receiverParam = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The "Param" extra is read as a Serializable and cast to Param. If the sender sets no
            // extra, null reaches updateParamUI and no control changes.
            updateParamUI((Param) intent.getSerializableExtra("Param"));
        }

    };

    /*---------------Gain Slider Radio Mapping---------------*/
    public void setRadioMappingGainTextView(MyTextView textView) {
        // Shows the radio scale factor for the channel assigned to this row: (200 + d) / 2 when d
        // is negative, otherwise 100 + d. Example: d = -40 shows 80, d = 30 shows 130 and d = 0
        // shows 100. The label's source plus "Channel" must name a Param, as in the progress
        // listener.
        Radio radio = Global.Informations.RadioMapping[Global.Informations.getParamDataValue(Param.valueOf(textView.getSource() + "Channel"))];
        RadioProperty rppt = Global.Informations.getRadioProperty(radio);
        double dValue = rppt.getUIValue();
        if (dValue < 0) {
            textView.setText((int)((200.0 + dValue) / 2) + textView.getUnit());
        } else {
            textView.setText((int)(100.0 + dValue) + textView.getUnit());
        }
    }

    public void setTotalGain(MyTextView textView) {
        // Multiplies the same scale factor by the stored gain for this row, found by appending
        // "Gain" to the label's source, and divides by 100. Example: d = 30 gives a factor of 130,
        // and a stored gain of 40 gives 130 * 40 / 100 = 52.
        Radio radio = Global.Informations.RadioMapping[Global.Informations.getParamDataValue(Param.valueOf(textView.getSource() + "Channel"))];
        RadioProperty rppt = Global.Informations.getRadioProperty(radio);
        double dValue = rppt.getUIValue();
        if (dValue < 0) {
            textView.setText((int)( ((200.0 + dValue) / 2) * Global.Informations.getParamDataUIValue(Param.valueOf(textView.getSource() + "Gain")) / 100) + textView.getUnit());
        } else {
            textView.setText((int)( (dValue +100.0) * Global.Informations.getParamDataUIValue(Param.valueOf(textView.getSource() + "Gain")) / 100) + textView.getUnit());
        }
    }

    /**
     * Runs once when the view is created and again on every radio broadcast, including the one
     * each channel selection sends. It does not touch the gain labels, which change only through
     * the progress listener.
     */
    private void updateRadioUI() {
        for (MyTextView txv : txvAllMappingRadio) {
            setRadioMappingGainTextView(txv);
        }
        for (MyTextView txv : txvAllTotalGain) {
            setTotalGain(txv);
        }
    }

    private BroadcastReceiver receiverRadio = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The intent's extras, such as InCalibrating, are ignored. Every radio broadcast
            // recomputes all eighteen labels.
            updateRadioUI();
        }

    };

    // Channel choices for the gain spinners; 19 stands for "not assigned"
    public void init() {
        // Built once per instance, and the same list object goes to all nine spinners. Insertion
        // order is the order shown, with "X" first and then channels 5 to 18. Its value 19 is the
        // one hasRepeated skips, so rows left unassigned never count as conflicts.
        lstChNumberC = new ArrayList<Item>();
        lstChNumberC.add(new Item(19d, "X"));
        lstChNumberC.add(new Item(5d, "5"));
        lstChNumberC.add(new Item(6d, "6"));
        lstChNumberC.add(new Item(7d, "7"));
        lstChNumberC.add(new Item(8d, "8"));
        lstChNumberC.add(new Item(9d, "9"));
        lstChNumberC.add(new Item(10d, "10"));
        lstChNumberC.add(new Item(11d, "11"));
        lstChNumberC.add(new Item(12d, "12"));
        lstChNumberC.add(new Item(13d, "13"));
        lstChNumberC.add(new Item(14d, "14"));
        lstChNumberC.add(new Item(15d, "15"));
        lstChNumberC.add(new Item(16d, "16"));
        lstChNumberC.add(new Item(17d, "17"));
        lstChNumberC.add(new Item(18d, "18"));
    }

}
