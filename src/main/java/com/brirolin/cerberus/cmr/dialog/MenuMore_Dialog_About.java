/*
 * Builds the About dialog's view from shared state in Global, filling the software version every
 * time and the firmware version and serial number only while the device is connected. Nothing is
 * written back to Global. When disconnected, the serial and firmware rows are hidden instead of
 * filled.
 */
package com.brirolin.cerberus.cmr.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.brirolin.cerberus.cmr.Global;
import com.brirolin.cerberus.cmr.R;
import com.brirolin.cerberus.cmr.view.UnBindDrawablesDialogFragment;

public class MenuMore_Dialog_About extends UnBindDrawablesDialogFragment
{
	private static String TAG = MenuMore_Dialog_About.class.getName();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The title feature has to be requested before the content view is set, which is why it
		// comes before the layout is inflated.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		View view = inflater.inflate(R.layout.menu_more_dialog_about, container, false);
		
		TextView txtSerialNumber = (TextView)view.findViewById(R.id.txtSerialNumber);
		TextView txtFWVersion = (TextView)view.findViewById(R.id.txtFWVersion);
		TextView txtSWVersion = (TextView)view.findViewById(R.id.txtSWVersion);
		
		// Software version is always the same
		int swVersion[] = Global.Informations.getSwVersion();
		// The array needs at least three entries; for example {1, 4, 2} is shown as "1.4.2".
		txtSWVersion.setText(String.format("%d.%d.%d", swVersion[0], swVersion[1], swVersion[2]));
		
		// Update only if connected
		if (Global.Config.getOnConnected())
		{
			int fwVersion[] = Global.Informations.getFwVersion();
			txtFWVersion.setText(String.format("%d.%d.%d", fwVersion[0], fwVersion[1], fwVersion[2]));
			
            // The bytes are read by index up to 7, so the array must hold at least eight bytes.
            byte sn[] = Global.Informations.SerialNumber;

            // When all eight bytes are zero, the field is left blank instead of showing a string
            // of zeros.
            if (sn[0] == 0x00 && 
            	sn[1] == 0x00 &&
            	sn[2] == 0x00 &&
            	sn[3] == 0x00 &&
            	sn[4] == 0x00 &&
            	sn[5] == 0x00 &&
            	sn[6] == 0x00 && 
            	sn[7] == 0x00)
                txtSerialNumber.setText("");
            else
                txtSerialNumber.setText(String.format("%02X%02X-%02X%02X-%02X%02X-%02X%02X", 
                		sn[0], sn[1], sn[2], sn[3], sn[4], sn[5], sn[6], sn[7]));			                
		}
		else
		{
			// INVISIBLE keeps the rows' space in the layout, so the dialog does not change size
			// between the connected and disconnected states.
			view.findViewById(R.id.layoutSN).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.layoutFW).setVisibility(View.INVISIBLE);
		}

		return view;
	}
}
