/*
 * Shows one parameter seek bar and keeps it in step with parameter data. onCreateView binds the
 * bar, fills it once and registers a broadcast receiver, and onDestroyView removes that receiver.
 * Each broadcast refreshes the bar only when it names the bar's parameter.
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

import com.brirolin.cerberus.cmr.Global;
import com.brirolin.cerberus.cmr.R;
import com.brirolin.cerberus.cmr.struct.Param;
import com.brirolin.cerberus.cmr.view.UnBindDrawablesFragment;
import com.brirolin.utility.Log;
import com.brirolin.view.MySeekBar;

public class Setup_Fragment9_1 extends UnBindDrawablesFragment {

	private static final String TAG = Setup_Fragment9_1.class.getName();
	
	private MySeekBar skbMagneticDeclination;

	/**
	 * Reads the changed Param from the "Param" extra and passes it on for the single-bar check.
	 */
	private BroadcastReceiver receiverParam = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Param param = (Param) intent.getSerializableExtra("Param");

			updateParamUI(param);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.toConsole(0, TAG, "*****onCreate******");

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setup_fragment9_1, container,
				false);

		skbMagneticDeclination = (MySeekBar) view.findViewById(R.id.skbMagneticDeclination);
		skbMagneticDeclination.setOnValueChangedListener(onValueChangedListener);

		// Param.Length serves as a refresh-everything value, so the bar shows current data before
		// any broadcast arrives.
		updateParamUI(Param.Length);

		this.getActivity().registerReceiver(receiverParam, new IntentFilter(Global.BROADCAST_ACTION_PARAM));
		
		return view;
	}

	@Override
	public void onDestroyView() {
		Log.toConsole(1, TAG, "onDestroyView");
		// Must mirror the registration in onCreateView; Android throws IllegalArgumentException
		// when unregistering a receiver that is not registered.
		this.getActivity().unregisterReceiver(receiverParam);
		super.onDestroyView();
	}

	protected void updateParamUI(Param param) {
		// Refreshes on a full refresh or a matching parameter and ignores any other; Param.valueOf
		// throws if the bar's source is not a Param constant name.
		if ((param == Param.Length)
				|| (param == Param.valueOf(skbMagneticDeclination.getSource())))
			Global.setParamSeekBar(skbMagneticDeclination);
	}	

}
