/*
 * Dialog-fragment base whose listener fields push user edits from custom controls into the shared
 * parameter store. Each listener turns the control's source string into a Param and writes the
 * display value through Global.Informations.setParamDataUIValue. It then broadcasts
 * BROADCAST_ACTION_PARAM carrying that Param. When the configuration reports a connection and a
 * comm process exists, it also has Global.commProcess update that parameter. Spinner and
 * radio-group handlers act only on changes flagged as made by the user, while seek-bar handlers
 * act on every reported change. dismiss is guarded so that it does nothing unless the dialog is
 * showing.
 */
package com.brirolin.cerberus.cmr.view;

import android.content.Intent;
import android.util.Log;
import android.widget.RadioButton;

import com.brirolin.cerberus.cmr.Global;
import com.brirolin.cerberus.cmr.struct.Param;
import com.brirolin.view.MyRadioGroup;
import com.brirolin.view.MySeekBar;
import com.brirolin.view.MySpinner;

public class UnBindDrawablesDialogFragment extends com.brirolin.view.UnBindDrawablesDialogFragment {
    private static String TAG = UnBindDrawablesDialogFragment.class.getName();

    protected MySpinner.OnItemSelectedListener onItemSelectedListener = new MySpinner.OnItemSelectedListener() {
        @Override
        public void onItemSelected(MySpinner spinner, int position, boolean bByPerson) {
            // Selections not flagged as made by the user are ignored, so setting the spinner from
            // code causes no store write, broadcast or device update.
            if (bByPerson) {
                Param param = Param.valueOf(spinner.getSource());
                Log.d(TAG, "\t\t" + param + ": " + spinner.getValue() + " (MySpinner.OnItemSelectedListener)");
                Global.Informations.setParamDataUIValue(param, spinner.getValue());
                Intent intent = new Intent(Global.BROADCAST_ACTION_PARAM);
                intent.putExtra("Param", param);
                getActivity().sendBroadcast(intent);
                // The store and the broadcast are updated even while disconnected; only the device
                // update depends on the connection.
                if (Global.Config.getOnConnected() && Global.commProcess != null) {
                    Global.commProcess.updateParamData(param);
                }
            }
        }
    };

    protected MySeekBar.OnValueChangedListener onValueChangedListener = new MySeekBar.OnValueChangedListener() {
        @Override
        public void OnValueChanged(MySeekBar bar, double value) {
            // No user flag is checked here, so every value the bar reports is stored, broadcast
            // and, when connected, sent on.
            Param param = Param.valueOf(bar.getSource());
            Log.d(TAG, "\t\t" + param + ": " + value + " (MySeekBar.OnValueChangedListener)");
            Global.Informations.setParamDataUIValue(param, value);
            Intent intent = new Intent(Global.BROADCAST_ACTION_PARAM);
            intent.putExtra("Param", param);
            getActivity().sendBroadcast(intent);
            if (Global.Config.getOnConnected() && Global.commProcess != null) {
                Global.commProcess.updateParamData(param);
            }
        }
    };

    /**
     * Performs the same store write, broadcast and device update as onValueChangedListener, but
     * for the seek bar's OnRTValueChangedListener callback.
     */
    protected MySeekBar.OnRTValueChangedListener onRTValueChangedListener = new MySeekBar.OnRTValueChangedListener() {
        @Override
        public void OnValueChanged(MySeekBar bar, double value) {
            Param param = Param.valueOf(bar.getSource());
            Log.d(TAG, "\t\t" + param + ": " + value + " (MySeekBar.OnValueChangedListener)");
            Global.Informations.setParamDataUIValue(param, value);
            Intent intent = new Intent(Global.BROADCAST_ACTION_PARAM);
            intent.putExtra("Param", param);
            getActivity().sendBroadcast(intent);
            if (Global.Config.getOnConnected() && Global.commProcess != null) {
                Global.commProcess.updateParamData(param);
            }
        }
    };

    protected MyRadioGroup.OnCheckedChangeListener onCheckedChangeListener = new MyRadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(MyRadioGroup group, int checkedId, boolean bByPerson) {
            if (bByPerson) {
                RadioButton radioButton = group.findViewById(checkedId);

                Param param = Param.valueOf(group.getSource());
                // The stored value is the checked button's tag string parsed as a double, so tag
                // "2.5" stores 2.5. A tag that is not a numeric String throws.
                double value = Double.valueOf((String) radioButton.getTag());
                Log.d(TAG, "\t\t" + param + ": " + value + " (MyRadioGroup.OnCheckedChangeListener)");
                Global.Informations.setParamDataUIValue(param, value);
                Intent intent = new Intent(Global.BROADCAST_ACTION_PARAM);
                intent.putExtra("Param", param);
                getActivity().sendBroadcast(intent);
                if (Global.Config.getOnConnected() && Global.commProcess != null) {
                    Global.commProcess.updateParamData(param);
                }
            }
        }
    };

    @Override
    public void dismiss() {
        // Checking isShowing lets callers dismiss repeatedly, or before the dialog exists, without
        // reaching super.dismiss.
        if (this.isShowing()) {
            super.dismiss();
        }
    }

    @Override
    public boolean isShowing() {
        // getDialog() returns null when no dialog is attached, and that case counts as not
        // showing.
        return ((getDialog() != null) && getDialog().isShowing());
    }
}
