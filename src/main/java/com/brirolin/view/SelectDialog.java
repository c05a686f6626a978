/*
 * Dialog subclass that only passes the context and theme resource on to Dialog.
 */
package com.brirolin.view;

import android.app.Dialog;
import android.content.Context;

public class SelectDialog extends Dialog {

	public SelectDialog(Context context, int theme) {
		super(context, theme);
	}
}
