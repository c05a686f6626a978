/*
 * Shows a settings page for gyro calibration, the height limit, saving and loading parameters,
 * factory reset and an about box. It keeps its controls in step with the parameter values held in
 * Global.Informations. Taps open confirmation alerts or dialog fragments, and confirmed actions
 * send commands through Global.commProcess when the config reports a connection. updateParamUI
 * rebuilds the controls: once with Param.Length on creation, then for each Param carried by a
 * Global.BROADCAST_ACTION_PARAM broadcast. Param.Length serves as a refresh-all value, which the
 * reset path broadcasts itself. The receiver is registered in onCreateView and unregistered in
 * onDestroyView.
 */
package com.brirolin.cerberus.cmr.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.brirolin.cerberus.cmr.Global;
import com.brirolin.cerberus.cmr.R;
import com.brirolin.cerberus.cmr.dialog.MenuMore_Dialog_About;
import com.brirolin.cerberus.cmr.dialog.MenuMore_Dialog_HeightLimit;
import com.brirolin.cerberus.cmr.dialog.OpenFile_Dialog;
import com.brirolin.cerberus.cmr.struct.Param;
import com.brirolin.cerberus.cmr.view.UnBindDrawablesFragment;
import com.brirolin.communication.Calibrate;
import com.brirolin.filesystem.DataType;
import com.brirolin.utility.Log;
import com.brirolin.view.MyRadioGroup;
import com.brirolin.view.MyTextView;

public class MenuMore_Fragment extends UnBindDrawablesFragment
{
    private static final String TAG = MenuMore_Fragment.class.getName();
    private MyRadioGroup rdoAutoGyroCalibration;
    private MyRadioGroup rdoHeightLimitEnable;
    private Button btnCalibration;
    private MyTextView txvHeightLimit;
    private Button btnSave;
    private Button btnLoad;
    private Button btnReset;
    private Button btnAbout;
    /**
     * Holds whichever alert was created last; the gyro and reset confirmations both write here.
     */
    private Dialog alertDialog;
    private MenuMore_Dialog_HeightLimit dialogHeight;
     
    
    //*********************************************************************************************
    //  OnClick
    //*********************************************************************************************
    private View.OnClickListener onGyroManualClickListener = new View.OnClickListener()
    {        
        // Runs only for the positive button; the negative button has no listener and just closes
        // the alert.
        private DialogInterface.OnClickListener onPositiveButtonClickListener = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                if (Global.Config.getOnConnected() == true)//取得連綫，執行陀螺儀校正
                {
                    Global.commProcess.sendGyroCalibrate(Calibrate.Start);                      
                }
            }
        };
        @Override
        public void onClick(View v)
        {
            // Not cancelable, so the back key cannot close it and the user must pick yes or no.
            alertDialog = new AlertDialog.Builder(getActivity())
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage(getString(R.string.more_gyro_manual_tip_title))
                    .setPositiveButton(getString(R.string.more_gyro_manual_tip_yes), onPositiveButtonClickListener)
                    .setNegativeButton(getString(R.string.more_gyro_manual_tip_no), null)
                    .setCancelable(false)
                    .create();
            alertDialog.show();            
        }
    };     
    private View.OnClickListener onHeightLimitClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // A new dialog instance is made on every tap; the text that opens it is enabled by
            // updateParamUI only when HeightLimitEnable is 1.
            dialogHeight = new MenuMore_Dialog_HeightLimit();
            dialogHeight.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);
            dialogHeight.show(getFragmentManager(), TAG);
        }
    };
    private View.OnClickListener btnSaveOnClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        	// Save passes mode 2 and load passes mode 1; showFileDialog accepts read-only storage
        	// only for mode 1.
        	showFileDialog(DataType.ParamData, 2);
        }
    };
    private View.OnClickListener btnLoadOnClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        	showFileDialog(DataType.ParamData, 1);
        }
    };
    private View.OnClickListener btnResetOnClick = new View.OnClickListener()
    {
        private DialogInterface.OnClickListener onPositiveButtonClick = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Local parameter data is cleared whether or not a connection exists; only the
                // factory reset and the request for all parameters depend on the link.
                Global.Informations.clearParamDatas();
                if (Global.Config.getOnConnected())//取得連綫，執行恢復預設值功能
                {
                    Global.commProcess.sendFactoryReset();
                    Global.commProcess.askAllParamData();
                }
                // The success toast appears even when offline, when only local data was cleared.
                Toast.makeText(getActivity().getApplication(), getResources().getString(R.string.more_reset_success), Toast.LENGTH_SHORT).show();
                
                // Broadcasting Param.Length makes every listening receiver, this fragment's own
                // included, refresh all of its parameter views.
                Intent i = new Intent(Global.BROADCAST_ACTION_PARAM);
                i.putExtra("Param", Param.Length);
                getActivity().sendBroadcast(i);
            }
        };
        @Override
        public void onClick(View v)
        {
            alertDialog = new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.more_reset))
                .setMessage(getString(R.string.more_reset_content))
                .setPositiveButton(R.string.dialog_btn_confirmed, onPositiveButtonClick)
                .setNegativeButton(R.string.dialog_btn_cancel, null)
                .create();
            alertDialog.show();
        }
    };
    
    private View.OnClickListener btnAboutOnClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            MenuMore_Dialog_About dialogAbout;
            // A local variable suffices here, since nothing refers to the about dialog after it is
            // shown.
            dialogAbout = new MenuMore_Dialog_About();
            dialogAbout.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);
            dialogAbout.show(getFragmentManager(), TAG);
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.toConsole(0, TAG, "*****onCreate******");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {        
        View view = inflater.inflate(R.layout.menu_more_fragment, container, false);
                
        this.rdoAutoGyroCalibration = (MyRadioGroup)view.findViewById(R.id.rdoAutoGyroCalibration);
        this.rdoAutoGyroCalibration.setOnCheckedChangeListener(this.onCheckedChangeListener);
        this.rdoHeightLimitEnable = (MyRadioGroup)view.findViewById(R.id.rdoHeightLimitEnable);
        this.rdoHeightLimitEnable.setOnCheckedChangeListener(this.onCheckedChangeListener);
        this.btnCalibration = (Button)view.findViewById(R.id.btnStartCalibrate);
        this.btnCalibration.setOnClickListener(this.onGyroManualClickListener);        
        this.btnSave = (Button)view.findViewById(R.id.btnSave);
        this.btnSave.setOnClickListener(this.btnSaveOnClick);
        this.btnLoad = (Button)view.findViewById(R.id.btnLoad);
        this.btnLoad.setOnClickListener(this.btnLoadOnClick);        
        this.btnReset = (Button)view.findViewById(R.id.btnReset);
        this.btnReset.setOnClickListener(this.btnResetOnClick);
        this.btnAbout = (Button)view.findViewById(R.id.btnAbout);        
        this.btnAbout.setOnClickListener(this.btnAboutOnClick);
        this.txvHeightLimit = (MyTextView)view.findViewById(R.id.txvHeightLimit);
        this.txvHeightLimit.setOnClickListener(this.onHeightLimitClickListener);
        
        // Param.Length refreshes all three controls from stored values before the receiver starts
        // delivering single-parameter updates.
        this.updateParamUI(Param.Length);
        // The view is rebuilt each time onCreateView runs, and the matching unregister in
        // onDestroyView keeps exactly one registration alive.
        this.getActivity().registerReceiver(this.receiverParam, new IntentFilter(Global.BROADCAST_ACTION_PARAM));
        return view;
    }
    
    @Override
    public void onDestroyView()
    {
        Log.toConsole(1, TAG, "onDestroyView");
        // Android throws if a receiver that was never registered is unregistered, so this must
        // stay paired with the call in onCreateView.
        this.getActivity().unregisterReceiver(this.receiverParam);        
        super.onDestroyView();        
    }
    
    //*********************************************************************************************
    //  Function 
    //*********************************************************************************************    
    private void showFileDialog(DataType dataType, int dowork)
    {
        String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(state) || (dowork == 1 && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)))
        {
            DialogFragment df = OpenFile_Dialog.newInstance(dataType, dowork);
            // Shown through the activity's fragment manager rather than this fragment's own, under
            // a fixed tag.
            df.show(getActivity().getFragmentManager(), "Open_File_Dialog");
        }
        else
        {
            Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.home_file_toast_wrongaccess), Toast.LENGTH_SHORT);
            toast.show();
        }
    }
    protected void updateParamUI(Param param)
    {
        // Param.Length is a refresh-all value, not a real parameter; any other value refreshes
        // only the control whose source matches it.
        boolean isLengthChange = (param == Param.Length);
        // Example: a broadcast for the parameter bound to rdoHeightLimitEnable skips this block
        // and the text-view block and runs only the next one.
        if(isLengthChange || param == Param.valueOf(this.rdoAutoGyroCalibration.getSource()))
        {
            Global.setParamRadioGroup(this.rdoAutoGyroCalibration);
            // The manual calibration button is enabled only when the AutoGyroCalibration value is
            // exactly 0; any other value disables it.
            setEnabled(this.btnCalibration, Global.Informations.getParamDataUIValue(Param.AutoGyroCalibration) == 0);
        }
        if(isLengthChange || param == Param.valueOf(this.rdoHeightLimitEnable.getSource()))
        {
            Global.setParamRadioGroup(this.rdoHeightLimitEnable);
            // The height text, which opens the height limit dialog, is enabled only when
            // HeightLimitEnable is exactly 1.
            setEnabled(this.txvHeightLimit, Global.Informations.getParamDataUIValue(Param.HeightLimitEnable) == 1);
        }
        // This check only decides whether the height text's content is refreshed; its enabled
        // state is set by the block above.
        if(isLengthChange || param == Param.valueOf(this.txvHeightLimit.getSource()))
            Global.setParamTextView(this.txvHeightLimit);
    }
    
    //*********************************************************************************************
    //  Param Receiver
    //*********************************************************************************************    
    private BroadcastReceiver receiverParam = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            // The reset path sends Param.Length in this extra, which makes updateParamUI refresh
            // every control.
            Param param = (Param)intent.getSerializableExtra("Param");
            updateParamUI(param);
        }
    };    
    
}
