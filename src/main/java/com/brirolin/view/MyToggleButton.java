/*
 * A ToggleButton that maps its checked and unchecked states to two numbers read from layout
 * attributes. It reports changes through its own listener, which tells code changes made by
 * setValue apart from user taps.
 */
package com.brirolin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.brirolin.R;

public class MyToggleButton extends ToggleButton {
    private double checkedValue, normalValue;

	private String source;

	private Context context;

	public MyToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor, attributes are not read, so both values stay 0 and source stays
		// null.
		if (!this.isInEditMode()) {
			this.context = context;
			getAttrs(attrs);
		}
	}

	private void getAttrs(AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.MyToggleButton);
		this.source = a.getString(R.styleable.MyToggleButton_source);
		this.checkedValue = a.getFloat(R.styleable.MyToggleButton_checkedValue, 1.0f);
		this.normalValue = a.getFloat(R.styleable.MyToggleButton_normalValue, 0.0f);
		a.recycle();
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
	
	public double getValue() {
		return this.isChecked() ? this.checkedValue : this.normalValue;
	}

	public void setValue(double value){
        codeAssign = true;
        // Checks only on an exact match. With checkedValue 1.0, setValue(0.5) unchecks. The flag
        // wraps the call because setChecked fires the listener during the call.
        this.setChecked(value == checkedValue);
        // Cleared here as well, because no callback runs when the state is unchanged.
        codeAssign = false;
	}

	public boolean codeAssign = false;

	private CompoundButton.OnCheckedChangeListener onToggleButtonCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
			onCheckedChangeListener.onCheckedChanged((MyToggleButton)compoundButton, b, !codeAssign);
			codeAssign = false;
		}
	};

    private OnCheckedChangeListener onCheckedChangeListener;

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener){
        this.onCheckedChangeListener = onCheckedChangeListener;
        // A null listener removes the wrapper, so the wrapper never forwards to null.
        super.setOnCheckedChangeListener(onCheckedChangeListener == null ? null : onToggleButtonCheckedChangeListener);
    }

	public interface OnCheckedChangeListener {
		void onCheckedChanged(MyToggleButton myToggleButton, boolean b, boolean userChange);
	}
}
