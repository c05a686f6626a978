/*
 * Shows nine parameter seek bars in three X, Y and Z groups and keeps them in step with parameter
 * data. onCreateView binds the bars and gives each the same onValueChangedListener. It then fills
 * every bar once and registers a broadcast receiver until onDestroyView. Each broadcast refreshes
 * only the bar whose source names the changed parameter.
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

public class Setup_Fragment9_0 extends UnBindDrawablesFragment {

	private static final String TAG = Setup_Fragment9_0.class.getName();

	private MySeekBar skbAntX;
	private MySeekBar skbAntY;
	private MySeekBar skbAntZ;
	private MySeekBar skbAnt2X;
	private MySeekBar skbAnt2Y;
	private MySeekBar skbAnt2Z;
	private MySeekBar skbAnt3X;
	private MySeekBar skbAnt3Y;
	private MySeekBar skbAnt3Z;

	/**
	 * Reads the changed Param from the "Param" extra of each parameter broadcast and passes it on,
	 * so only matching bars are refreshed.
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

		// init has an empty body, so nothing is prepared here before the view is built.
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setup_fragment9_0, container,
				false);

		skbAntX = (MySeekBar) view.findViewById(R.id.skbAntX);
		skbAntY = (MySeekBar) view.findViewById(R.id.skbAntY);
		skbAntZ = (MySeekBar) view.findViewById(R.id.skbAntZ);
		skbAnt2X = (MySeekBar) view.findViewById(R.id.skbAnt2X);
		skbAnt2Y = (MySeekBar) view.findViewById(R.id.skbAnt2Y);
		skbAnt2Z = (MySeekBar) view.findViewById(R.id.skbAnt2Z);
		skbAnt3X = (MySeekBar) view.findViewById(R.id.skbAnt3X);
		skbAnt3Y = (MySeekBar) view.findViewById(R.id.skbAnt3Y);
		skbAnt3Z = (MySeekBar) view.findViewById(R.id.skbAnt3Z);

		skbAntX.setOnValueChangedListener(onValueChangedListener);
		skbAntY.setOnValueChangedListener(onValueChangedListener);
		skbAntZ.setOnValueChangedListener(onValueChangedListener);
		skbAnt2X.setOnValueChangedListener(onValueChangedListener);
		skbAnt2Y.setOnValueChangedListener(onValueChangedListener);
		skbAnt2Z.setOnValueChangedListener(onValueChangedListener);
		skbAnt3X.setOnValueChangedListener(onValueChangedListener);
		skbAnt3Y.setOnValueChangedListener(onValueChangedListener);
		skbAnt3Z.setOnValueChangedListener(onValueChangedListener);

		// Param.Length serves as a refresh-everything value, so all nine bars show current data
		// before any broadcast arrives.
		updateParamUI(Param.Length);

		// Paired with the unregister in onDestroyView, so the receiver runs only while these bars
		// exist.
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
	
	@Override
	public void onPause() {
		// Only logs; parameter updates keep flowing while paused because the receiver is removed
		// in onDestroyView, not here.
		Log.toConsole(0, TAG, "onPause");
		super.onPause();
	}

	protected void updateParamUI(Param param) {
		// Param.Length means refresh all nine; otherwise each bar is checked on its own, so for
		// example a broadcast for skbAnt2Y's parameter refreshes only that bar. Param.valueOf
		// throws if a bar's source is not a Param constant name.
		boolean isUpdateAll = (param == Param.Length);
		
		if (isUpdateAll
				|| (param == Param.valueOf(skbAntX.getSource())))
			Global.setParamSeekBar(skbAntX);

		if (isUpdateAll
				|| (param == Param.valueOf(skbAntY.getSource())))
			Global.setParamSeekBar(skbAntY);

		if (isUpdateAll
				|| (param == Param.valueOf(skbAntZ.getSource())))
			Global.setParamSeekBar(skbAntZ);

		if (isUpdateAll
				|| (param == Param.valueOf(skbAnt2X.getSource())))
			Global.setParamSeekBar(skbAnt2X);

		if (isUpdateAll
				|| (param == Param.valueOf(skbAnt2Y.getSource())))
			Global.setParamSeekBar(skbAnt2Y);

		if (isUpdateAll
				|| (param == Param.valueOf(skbAnt2Z.getSource())))
			Global.setParamSeekBar(skbAnt2Z);

		if (isUpdateAll
				|| (param == Param.valueOf(skbAnt3X.getSource())))
			Global.setParamSeekBar(skbAnt3X);

		if (isUpdateAll
				|| (param == Param.valueOf(skbAnt3Y.getSource())))
			Global.setParamSeekBar(skbAnt3Y);

		if (isUpdateAll
				|| (param == Param.valueOf(skbAnt3Z.getSource())))
			Global.setParamSeekBar(skbAnt3Z);
	}

	/**
	 * Left empty, so onCreate prepares no state for this fragment.
	 */
	public void init() {
		
	}

}
