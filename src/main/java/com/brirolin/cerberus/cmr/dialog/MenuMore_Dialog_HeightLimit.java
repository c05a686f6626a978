/*
 * A dialog fragment that shows one seek bar for the height limit. After inflating its layout, it
 * attaches onValueChangedListener and fills the bar through Global.setParamSeekBar. It then
 * listens for Global.BROADCAST_ACTION_PARAM broadcasts and refills the bar on each one, so the bar
 * follows parameter updates for as long as the view exists.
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

import com.brirolin.cerberus.cmr.Global;
import com.brirolin.cerberus.cmr.R;
import com.brirolin.cerberus.cmr.view.UnBindDrawablesDialogFragment;
import com.brirolin.view.MySeekBar;

public class MenuMore_Dialog_HeightLimit extends UnBindDrawablesDialogFragment
{
	private MySeekBar skbHeightLimit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.menu_more_dialog_heightlimit, container, false);

		skbHeightLimit = (MySeekBar)view.findViewById(R.id.skbHeightLimit);
		skbHeightLimit.setOnValueChangedListener(onValueChangedListener);
		Global.setParamSeekBar(skbHeightLimit);

		// This registration is paired with the unregister in onDestroyView, so each created view
		// has exactly one live receiver.
		getActivity().registerReceiver(receiverParam, new IntentFilter(Global.BROADCAST_ACTION_PARAM));
		return view;
	}

	@Override
	public void onDestroyView()
	{
		// Unregistering here stops receiverParam from touching skbHeightLimit once its view is
		// being destroyed.
		getActivity().unregisterReceiver(receiverParam);
		super.onDestroyView();
	}

	private BroadcastReceiver receiverParam = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Global.setParamSeekBar(skbHeightLimit);
		}
	};
}
