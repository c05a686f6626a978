/*
 * Fragment base that supplies ready-made listeners for seek bars, radio groups, toggle buttons and
 * spinners. Subclasses attach these fields to their controls, and each control's source string
 * selects the Param it edits. Every listener writes the new display value into Global.Informations
 * and broadcasts BROADCAST_ACTION_PARAM with the affected Param. When connected and a comm process
 * exists, it also has Global.commProcess update that parameter. Helpers grey out disabled views
 * and close one of the package's dialog fragments without a null check at each call site.
 */
package com.brirolin.cerberus.cmr.view;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;

import com.brirolin.cerberus.cmr.Global;
import com.brirolin.cerberus.cmr.struct.Param;
import com.brirolin.view.MyRadioGroup;
import com.brirolin.view.MySeekBar;
import com.brirolin.view.MySpinner;
import com.brirolin.view.MyToggleButton;

public class UnBindDrawablesFragment extends com.brirolin.view.UnBindDrawablesFragment {
    protected static String TAG = UnBindDrawablesFragment.class.getName();

    protected MySeekBar.OnValueChangedListener onValueChangedListener = new MySeekBar.OnValueChangedListener() {
        @Override
        public void OnValueChanged(MySeekBar bar, double value) {
            // Unlike the spinner and radio-group handlers, this one checks no user flag, so every
            // value the bar reports is stored and, when connected, sent on.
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
     * Its handling is identical to onValueChangedListener; the log text also names
     * OnValueChangedListener, so log lines alone do not tell the two callbacks apart.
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
            // Radio changes made from code are dropped; only checks the user makes reach the store
            // and the device.
            if (bByPerson) {
                RadioButton radioButton = group.findViewById(checkedId);

                Param param = Param.valueOf(group.getSource());
                // The view id only locates the button, and the value comes from its tag string
                // parsed as a double, so tag "1" gives 1.0.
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

    protected View.OnClickListener onToggleButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast requires that this listener be attached only to MyToggleButton views; any
            // other view throws ClassCastException.
            MyToggleButton button = (MyToggleButton) v;

            Param param = Param.valueOf(button.getSource());
            double value = button.getValue();

            Log.d(TAG, "\t\t" + param + ": " + value + " (MyToggleButton.onClickListener)");
            Global.Informations.setParamDataUIValue(param, value);
            Intent intent = new Intent(Global.BROADCAST_ACTION_PARAM);
            intent.putExtra("Param", param);
            getActivity().sendBroadcast(intent);
            if (Global.Config.getOnConnected() && Global.commProcess != null) {
                Global.commProcess.updateParamData(param);
            }
        }
    };

    protected MySpinner.OnItemSelectedListener onItemSelectedListener = new MySpinner.OnItemSelectedListener() {
        @Override
        public void onItemSelected(MySpinner spinner, int position, boolean bByPerson) {
            // Only user selections are handled, so a spinner set from code does not echo a write
            // or a device update.
            if (bByPerson) {
                Param param = Param.valueOf(spinner.getSource());
                Log.d(TAG, "\t\t" + param + ": " + spinner.getValue() + " (MySpinner.OnItemSelectedListener)");
                Global.Informations.setParamDataUIValue(param, spinner.getValue());
                Intent intent = new Intent(Global.BROADCAST_ACTION_PARAM);
                intent.putExtra("Param", param);
                getActivity().sendBroadcast(intent);
                if (Global.Config.getOnConnected() && Global.commProcess != null) {
                    Global.commProcess.updateParamData(param);
                }
            }
        }
    };

    /**
     * Besides setting the enabled state, this dims a disabled view to 30 percent opacity and
     * restores full opacity when enabled.
     */
    protected void setEnabled(View v, boolean isEnabled) {
        v.setEnabled(isEnabled);
        if(isEnabled) {
            v.setAlpha(1f);
        }
        else {
            v.setAlpha(0.3f);
        }
    }

    protected void closeDialog(UnBindDrawablesDialogFragment dialogFragment) {
        // A null dialog is skipped here, and the dialog's own dismiss further does nothing when it
        // is not showing.
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }
}
