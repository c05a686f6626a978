/*
 * Runs a dialog for the radio's stick calibration. Start and Finish send calibration commands over
 * Global.commProcess and swap which of the two buttons is visible, while Cancel closes the dialog
 * and sends a cancel command. Commands go out only while commProcess exists and the config reports
 * a connection, so a disconnected Start or Finish tap does nothing. The four stick seek bars are
 * refreshed on creation and again on every Global.BROADCAST_ACTION_RADIO broadcast. That broadcast
 * arrives through a receiver registered in onCreateView and unregistered in onDestroyView, so
 * those two calls must stay paired.
 */
package com.brirolin.cerberus.cmr.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.brirolin.cerberus.cmr.Global;
import com.brirolin.cerberus.cmr.R;
import com.brirolin.cerberus.cmr.struct.Radio;
import com.brirolin.cerberus.cmr.view.UnBindDrawablesDialogFragment;
import com.brirolin.communication.Calibrate;
import com.brirolin.utility.Log;
import com.brirolin.view.MySeekBar;

public class Setup2_Dialog_StickCalibration extends UnBindDrawablesDialogFragment
{
    private static String TAG = Setup2_Dialog_StickCalibration.class.getName();
    private MySeekBar skbAileron;
    private MySeekBar skbElevator;
    private MySeekBar skbRudder;
    private MySeekBar skbThrottle;
    private Button btnStart;
    private Button btnFinish;
    private Button btnCancel;
   
    //***********************************************************************************************
    //  OnClick
    //***********************************************************************************************
    public View.OnClickListener onStartClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Both the link object and the connected flag are checked; without a connection the
            // tap is ignored and the buttons keep their current state.
            if (Global.commProcess != null && Global.Config.getOnConnected() == true)
            {
                Global.commProcess.sendRadioCalibrate(Calibrate.Start);
                // Only the buttons change here; the seek bars switch to selection mode later, when
                // updateRadioUI runs on the next radio broadcast.
                changeState(Calibrate.Start);
            }
        }
    };
    public View.OnClickListener onFinishClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) 
        {
            if (Global.commProcess != null && Global.Config.getOnConnected() == true)
            {
                Global.commProcess.sendRadioCalibrate(Calibrate.Finish);
                // changeState has no branch for Finish, so the buttons are left as they are and
                // the dialog is simply closed.
                changeState(Calibrate.Finish);
                dismiss();
            }
        }
    };
    public View.OnClickListener onCancelClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        	// Dismissal comes before the connection check, so Cancel always closes the dialog; the
        	// Standby reset and the Cancel command are only applied while connected.
        	dismiss();
            if (Global.commProcess != null && Global.Config.getOnConnected() == true)
            {                
            	changeState(Calibrate.Standby);
            	Global.commProcess.sendRadioCalibrate(Calibrate.Cancel);
            }
        }
    };  

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        // A window feature must be requested before content is set, which is why this runs before
        // inflating.
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.setup2_dialog_calibration, container, false);
        
        this.skbAileron = (MySeekBar)view.findViewById(R.id.skbAileron);
        this.skbElevator = (MySeekBar)view.findViewById(R.id.skbElevator);        
        this.skbRudder = (MySeekBar)view.findViewById(R.id.skbRudder); 
        this.skbThrottle = (MySeekBar)view.findViewById(R.id.skbThrottle); 
        
        this.btnStart = (Button)view.findViewById(R.id.btnStart);
        this.btnStart.setOnClickListener(this.onStartClickListener);
        this.btnFinish = (Button)view.findViewById(R.id.btnFinish);
        this.btnFinish.setOnClickListener(this.onFinishClickListener);
        this.btnCancel = (Button)view.findViewById(R.id.btnCancel);
        this.btnCancel.setOnClickListener(this.onCancelClickListener);
        
        // The dialog always opens in Standby (Start visible, Finish hidden), before any radio
        // broadcast has been received.
        this.changeState(Calibrate.Standby);
        this.updateRadioUI();
        // Registered after the first updateRadioUI so stored values paint first and later
        // broadcasts refresh them.
        this.getActivity().registerReceiver(this.receiverRadio, new IntentFilter(Global.BROADCAST_ACTION_RADIO));
        return view;
    }

    @Override
    public void onDestroyView()
    {
        Log.toConsole(1, TAG, "onDestroyView");
        // Android throws if a receiver that was never registered is unregistered, so this must
        // stay paired with the registration in onCreateView.
        this.getActivity().unregisterReceiver(this.receiverRadio);
        super.onDestroyView();
    }
    
    //***********************************************************************************************
    //  Fucntion
    //***********************************************************************************************        
    private void changeState(Calibrate c)
    {
        if(c == Calibrate.Standby)
        {
            this.btnStart.setVisibility(View.VISIBLE);
            this.btnFinish.setVisibility(View.INVISIBLE);
        }
        else if(c == Calibrate.Start)
        {
            this.btnStart.setVisibility(View.INVISIBLE);
            this.btnFinish.setVisibility(View.VISIBLE);
        }        
    }    
    private void updateRadioUI()
    {
    	// The stored calibration flag is compared, as a double, with Calibrate.Start.idx; when
    	// equal all four bars show their selection, otherwise none do.
    	double rpptValue = Global.Informations.getRadioUIValue(Radio.InRadioCalibration);        
        this.skbAileron.setShowSelection(rpptValue == Calibrate.Start.idx);
        this.skbElevator.setShowSelection(rpptValue == Calibrate.Start.idx);
        this.skbRudder.setShowSelection(rpptValue == Calibrate.Start.idx);
        this.skbThrottle.setShowSelection(rpptValue == Calibrate.Start.idx);
        
        Global.setRadioCalibrateSeekBar(this.skbAileron);
        Global.setRadioCalibrateSeekBar(this.skbElevator);
        Global.setRadioCalibrateSeekBar(this.skbRudder);
        Global.setRadioCalibrateSeekBar(this.skbThrottle);
    }
    
    //***********************************************************************************************
    //  Radio Receiver
    //***********************************************************************************************          
    private BroadcastReceiver receiverRadio = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
        	// Any radio broadcast triggers a full refresh; the intent's extras are not read.
        	updateRadioUI();
        }
    };
}
