/*
 * Dialog fragment that inflates my_progress_dialog and shows a caller-supplied message in its
 * progress_text view.
 */
package com.brirolin.cerberus.cmr.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirolin.cerberus.cmr.R;
import com.brirolin.cerberus.cmr.view.UnBindDrawablesDialogFragment;

public class MyProgressDialog extends UnBindDrawablesDialogFragment
{
	private String text = "";

	/**
	 * Call this before the view is created, because the text is read only in onCreateView;
	 * otherwise the empty default is shown.
	 */
	public void setText(String text)
	{
		this.text = text;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.my_progress_dialog, container, false);
		((TextView)view.findViewById(R.id.progress_text)).setText(text);
		return view;
	}
}
