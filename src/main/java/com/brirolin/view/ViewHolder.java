/*
 * A plain holder for a row's text view, image view and integer value.
 */
package com.brirolin.view;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	public TextView textView;
	public ImageView imageView;
	public int Value;
}
