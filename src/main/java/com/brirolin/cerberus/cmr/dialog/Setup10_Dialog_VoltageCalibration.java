/*
 * Dialog that takes a voltage typed by the user and asks the communication process to calibrate
 * against it. The start listener parses the field, sends the value, closes this dialog, and raises
 * a separate alert if the send reports failure. The stop button closes the dialog without sending
 * anything. Both listeners are field initializers, so they already exist when onCreateView
 * attaches them to the buttons.
 */
package com.brirolin.cerberus.cmr.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.brirolin.cerberus.cmr.Global;
import com.brirolin.cerberus.cmr.R;
import com.brirolin.cerberus.cmr.view.UnBindDrawablesDialogFragment;

public class Setup10_Dialog_VoltageCalibration extends UnBindDrawablesDialogFragment
{
	private static String TAG = Setup10_Dialog_VoltageCalibration.class.getName();
	
	private Button btnCalibrateStart, btnCalibrateStop;
	private EditText editText;
	
	/**
	 * Holds the failure alert once a send has failed, and is null until then.
	 */
	Dialog dlgFailed;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		View view = inflater.inflate(R.layout.setup10_dialog_calibration, container, false);
		editText = (EditText)view.findViewById(R.id.txtPDBVoltage);
		
		btnCalibrateStart = (Button)view.findViewById(R.id.btnCalibrateStart);
		btnCalibrateStart.setOnClickListener(onCalibrateStartClickListener);
		
		btnCalibrateStop = (Button)view.findViewById(R.id.btnCalibrateStop);
		btnCalibrateStop.setOnClickListener(onCalibrateStopClickListener);
		
		return view;
	}

	private View.OnClickListener onCalibrateStartClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			float NewVoltage;
			try
			{
				// parseFloat trims surrounding whitespace, so " 12.5 " gives 12.5, while an empty
				// or non-numeric field throws.
				NewVoltage = Float.parseFloat(editText.getText().toString());
			}
			catch (NumberFormatException e)
			{
				// Bad input is ignored without a message, and the dialog stays open for another
				// try.
				return;
			}
			boolean success = Global.commProcess.sendVoltageCalibrate(NewVoltage);
			// The dialog closes whether or not the send worked, and only the result decides
			// whether the alert follows.
			Setup10_Dialog_VoltageCalibration.this.dismiss();
			if (!success)
			{
				dlgFailed = new AlertDialog.Builder(getActivity())
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(getString(R.string.setup10_calibrate_title))
						.setMessage(getString(R.string.setup10_calibrate_fail))
						.setPositiveButton(getString(R.string.setup10_calibrate_ok), null)
						.setCancelable(false)
						.create();
				// The alert cannot be cancelled, so only its OK button, which has no listener,
				// closes it.
				dlgFailed.show();
			}
		}
	};
	
	private View.OnClickListener onCalibrateStopClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			// Closes without sending any calibration value.
			Setup10_Dialog_VoltageCalibration.this.dismiss();
		}
	};
	
}
