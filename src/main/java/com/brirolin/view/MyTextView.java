/*
 * A TextView that reads its bounds, decimal places, unit, source and direction flag from XML
 * attributes and can show an extra "setted" drawable state. The constructor reads the attributes
 * only outside the layout editor, so in preview the fields keep Java defaults. setSetted stores
 * the flag and refreshes, which makes Android call onCreateDrawableState to merge that state in.
 */
package com.brirolin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brirolin.R;

public class MyTextView extends TextView {
	private boolean mSetted = false;
	private String source, unit;
	private double minValue, maxValue;
	private int decimalPlaces;
	private boolean hasDirection;

	private Context context;
	private static final int[] STATE_SETTED = { R.attr.state_setted };

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!this.isInEditMode()) {
			this.context = context;
			getAttrs(attrs);
		}
	}

	private void getAttrs(AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.MyTextView);
		this.source = a.getString(R.styleable.MyTextView_source);
		this.hasDirection = a.getBoolean(R.styleable.MyTextView_hasDirection, false);
		// Without the attribute, the bounds fall back to plus or minus Float.MAX_VALUE, widened to
		// double, so the range is effectively open.
		this.minValue = a.getFloat(R.styleable.MyTextView_minValue, -Float.MAX_VALUE);
		this.maxValue = a.getFloat(R.styleable.MyTextView_maxValue, Float.MAX_VALUE);
		this.decimalPlaces = a.getInteger(R.styleable.MyTextView_decimalPlaces, 0);
		this.unit = a.getString(R.styleable.MyTextView_unit);
		// This makes getUnit return an empty string rather than null.
		if(this.unit == null) {
			this.unit = "";
		}
		// Recycling must come after the last read, because the TypedArray is returned to a shared
		// pool.
		a.recycle();
	}
	
	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		final int[] drawableState;
		if (mSetted) {
			// The extra slot is needed because mergeDrawableStates writes STATE_SETTED into the
			// array's free space.
			drawableState = super.onCreateDrawableState(extraSpace + 1);
			mergeDrawableStates(drawableState, STATE_SETTED);
		} else {
			drawableState = super.onCreateDrawableState(extraSpace);
		}
		return drawableState;
	}
	
	public double getMinValue() {
		return minValue;
	}

	public double getMaxValue() {
		return maxValue;
	}

	public int getDecimalPlaces() {
		return decimalPlaces;
	}

	public String getUnit() {
		return unit;
	}
	
	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
	
	public boolean hasDirection() {
		return hasDirection;
	}
	
	public void setSetted(boolean setted) {
		if (mSetted != setted) {
			mSetted = setted;
		}
		// The drawable state is refreshed even when the flag is unchanged.
		refreshDrawableState();
	}
}
