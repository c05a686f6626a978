/*
 * A compound slider that inflates a layout holding a SeekBar, a second SeekBar that shows a
 * selection range, minus and plus repeat buttons, two value labels and four corner labels, all
 * styled from XML attributes. Values are doubles mapped to integer progress by scaling the offset
 * from minValue by 10 to the power of decimalPlaces. Three listeners report changes: the real-time
 * one during a drag and on each button step, the value-changed one when a drag ends or a button is
 * released, and the seek-bar one on progress changes and on setValue.
 */
package com.brirolin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.brirolin.R;
import com.brirolin.utility.DisplayUtil;

public class MySeekBar extends RelativeLayout implements SeekBar.OnSeekBarChangeListener, MyButton.OnRepeatClickListener, View.OnClickListener{
    /**
     * Order matters here: connUI needs the inflated views, and initUI needs both the views and the
     * attributes. initUI is skipped in the layout editor, so listeners and ranges are set only at
     * run time.
     */
    public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		inflate(context, R.layout.myseekbar, this);
		connUI();
		getAttrs(attrs);
		if(!isInEditMode()){
			initUI();
		}
	}

	private Context context;
	private TableLayout root;
	private SeekBar part_progress;
	private SeekBar part_seekbar;
	private MyButton part_btn_minus;
	private MyButton part_btn_plus;
	private TextView part_value_topleft;
	private TextView part_value_bottomright;
	private TextView part_txt_topleft;
	private TextView part_txt_topright;
	private TextView part_txt_bottomleft;
	private TextView part_txt_bottomright;

    private int seekbarPaddingLeft;
    private int seekbarPaddingRight;
    private int thumbOffset;
    private int seekbarPaddingTop;
    private int seekbarPaddingBottom;

    /**
     * Starts at Double.MIN_VALUE, the smallest positive double, so a first setValue(0) still
     * differs and updates the views.
     */
    private double value = Double.MIN_VALUE;
    private double maxValue;
    private double minValue = 0;

    private boolean readonly;
    private boolean showSelection;
    private String source;
    private int progressHeight;

    private String textTopLeft;
    private String textTopRight;
    private String textBottomLeft;
    private String textBottomRight;

	private int decimalPlaces;
	/**
	 * _minValue and _maxValue hold the XML range until initUI applies them through setMinValue and
	 * setMaxValue.
	 */
	private float _minValue;
	private float _maxValue;
	/**
	 * Scale between value and progress, equal to 10^decimalPlaces, e.g. 100 for two decimal
	 * places.
	 */
	private double zoom;
	private float valueTextSize;
	private int valueTextColor;

	private float textSize;
	private int textColor;

	private Drawable thumb;

	private Drawable progressDrawable;
	private int showValue;
	private boolean hasDirection;

	private OnRTValueChangedListener onRTValueChangedListener;
	private OnValueChangedListener onValueChangedListener;
	private OnSeekBarChangeListener onSeekBarChangeListener;

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Only the root is faded, to a quarter of full opacity; the child views are disabled one
		// by one.
		root.setAlpha(enabled?1:0.25f);
		part_seekbar.setEnabled(enabled);
		part_progress.setEnabled(enabled);
		part_btn_minus.setEnabled(enabled);
		part_btn_plus.setEnabled(enabled);
	}

    public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public boolean isShowSelection() {
		return showSelection;
	}
	public void setShowSelection(boolean showSelection) {
		this.showSelection = showSelection;
		part_progress.setVisibility(showSelection?VISIBLE:GONE);
		// With the selection shown, the main track is made transparent, so the visible bars come
		// from part_progress's progress and secondary progress.
		part_seekbar.setProgressDrawable(showSelection ? new ColorDrawable(Color.TRANSPARENT) : progressDrawable);
		android.view.ViewGroup.LayoutParams layoutParams_seekbar = part_seekbar.getLayoutParams();
		layoutParams_seekbar.height = progressHeight;
		part_seekbar.setLayoutParams(layoutParams_seekbar);
	}

	public boolean hasDirection() {
		return hasDirection;
	}

	/**
	 * Progress is (value - minValue) * zoom truncated to int: with minValue 0 and zoom 10, 12.34
	 * becomes 123. An equal value returns early and notifies nobody.
	 */
	public void setValue(double value) {
		if (this.value!=value){
			this.value = value;
			part_seekbar.setProgress((int) ((value - minValue) * zoom));
			// The label shows decimalPlaces digits; for example, "%.1f" formats 12.34 as "12.3".
			part_value_topleft.setText(String.format("%." + decimalPlaces + "f", value));
			part_value_bottomright.setText(String.format("%." + decimalPlaces + "f", value));
			if (onSeekBarChangeListener!=null){
				onSeekBarChangeListener.onProgressChanged(this, value);
			}
		}
	}

	/**
	 * The selection start and end use part_progress's primary and secondary progress, scaled the
	 * same way as the value.
	 */
	public void setSelectionStart(double value) {
		part_progress.setProgress((int) ((value - minValue) * zoom));
	}

	public void setSelectionEnd(double value) {
		part_progress.setSecondaryProgress((int) ((value - minValue) * zoom));
	}

	/**
	 * Both bars share the range (maxValue - minValue) * zoom; with a range of 0 to 100 and zoom
	 * 10, the maximum progress is 1000.
	 */
	public void setMaxValue(double maxValue){
		this.maxValue = maxValue;
		part_seekbar.setMax((int) ((maxValue - minValue) * zoom));
		part_progress.setMax((int) ((maxValue - minValue) * zoom));
	}

	public void setMinValue(double minValue){
		part_seekbar.setMax((int) ((maxValue - minValue) * zoom));
		part_progress.setMax((int) ((maxValue - minValue) * zoom));
		this.minValue = minValue;
		// The progress is recomputed because its offset is measured from minValue.
		part_seekbar.setProgress((int) ((value - minValue) * zoom));
	}

    private void connUI(){
        root = (TableLayout)findViewById(R.id.root);
        part_seekbar = (SeekBar)findViewById(R.id.part_seekbar);
        part_progress = (SeekBar)findViewById(R.id.part_progress);
        part_btn_minus  = (MyButton)findViewById(R.id.part_btn_minus);
        part_btn_plus = (MyButton)findViewById(R.id.part_btn_plus);
        part_value_topleft = (TextView)findViewById(R.id.part_value_topleft);
        part_value_bottomright = (TextView)findViewById(R.id.part_value_bottomright);
        part_txt_topleft = (TextView)findViewById(R.id.part_txt_topleft);
        part_txt_topright = (TextView)findViewById(R.id.part_txt_topright);
        part_txt_bottomleft = (TextView)findViewById(R.id.part_txt_bottomleft);
        part_txt_bottomright = (TextView)findViewById(R.id.part_txt_bottomright);
    }

    /**
     * Defaults when an attribute is absent: range 0 to 100, no decimal places, 15sp text,
     * showValue 16 and a height of WRAP_CONTENT.
     */
    private void getAttrs(AttributeSet attrs){
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MySeekBar);
              
        source = a.getString(R.styleable.MySeekBar_source);
		hasDirection = a.getBoolean(R.styleable.MySeekBar_hasDirection,false);

        readonly = a.getBoolean(R.styleable.MySeekBar_readonly,false);
		showSelection = a.getBoolean(R.styleable.MySeekBar_showSelection,false);

		progressHeight = (int)a.getDimension(R.styleable.MySeekBar_progressHeight,ViewGroup.LayoutParams.WRAP_CONTENT);

		progressDrawable = a.getDrawable(R.styleable.MySeekBar_progressDrawable);
		thumb = a.getDrawable(R.styleable.MySeekBar_thumb);
		thumbOffset = (int)a.getDimension(R.styleable.MySeekBar_thumbOffset,0);
		showValue = a.getInt(R.styleable.MySeekBar_showValue,16);

		seekbarPaddingLeft = (int)a.getDimension(R.styleable.MySeekBar_seekbarPaddingLeft,0);
		seekbarPaddingTop = (int)a.getDimension(R.styleable.MySeekBar_seekbarPaddingTop,0);
        seekbarPaddingRight = (int)a.getDimension(R.styleable.MySeekBar_seekbarPaddingRight,0);
        seekbarPaddingBottom = (int)a.getDimension(R.styleable.MySeekBar_seekbarPaddingBottom,0);

        _minValue = a.getFloat(R.styleable.MySeekBar_minValue,0);
        _maxValue = a.getFloat(R.styleable.MySeekBar_maxValue,100);
        decimalPlaces = a.getInteger(R.styleable.MySeekBar_decimalPlaces,0);
		zoom = Math.pow(10, decimalPlaces);

		valueTextSize = a.getDimension(R.styleable.MySeekBar_valueTextSize, DisplayUtil.sp2px(context, 15));
		valueTextColor = a.getColor(R.styleable.MySeekBar_valueTextColor, Color.rgb(0, 255, 255));
        textTopLeft = a.getString(R.styleable.MySeekBar_textTopLeft);
        textTopRight = a.getString(R.styleable.MySeekBar_textTopRight);
        textBottomLeft = a.getString(R.styleable.MySeekBar_textBottomLeft);
        textBottomRight = a.getString(R.styleable.MySeekBar_textBottomRight);

        textSize = a.getDimension(R.styleable.MySeekBar_textSize,DisplayUtil.sp2px(context, 15));
        textColor = a.getColor(R.styleable.MySeekBar_textColor,Color.BLACK);
        a.recycle();         
    }

    private void initUI() {
		// setMinValue runs first so that setMaxValue scales the range from the new minimum.
		setMinValue(_minValue);
		setMaxValue(_maxValue);

		part_seekbar.setOnSeekBarChangeListener(this);
		// The touch listener lets touches through unless readonly is set, and readonly also hides
		// the step buttons further down.
		part_seekbar.setOnTouchListener(onTouchListener);
		part_btn_minus.setOnRepeatClickListener(this);
        // Each button gets both listeners: repeat clicks step the value while it is held, and the
        // plain click reports the final value on release.
        part_btn_minus.setOnClickListener(this);
		part_btn_plus.setOnRepeatClickListener(this);
        part_btn_plus.setOnClickListener(this);

		part_progress.setThumbOffset(thumbOffset);
		part_progress.setPadding(seekbarPaddingLeft, seekbarPaddingTop, seekbarPaddingRight, seekbarPaddingBottom);

		part_seekbar.setThumb(thumb);
		part_seekbar.setThumbOffset(thumbOffset);
		part_seekbar.setPadding(seekbarPaddingLeft, seekbarPaddingTop, seekbarPaddingRight, seekbarPaddingBottom);

		android.view.ViewGroup.LayoutParams layoutParams_progress = part_progress.getLayoutParams();
		layoutParams_progress.height = progressHeight;
		part_progress.setLayoutParams(layoutParams_progress);
		// Without a selection, part_progress is hidden and both bars take the progressDrawable
		// from XML.
		if (!showSelection){
			part_progress.setVisibility(GONE);

			part_progress.setProgressDrawable(progressDrawable);
			part_seekbar.setProgressDrawable(progressDrawable);
		}

		android.view.ViewGroup.LayoutParams layoutParams_seekbar = part_seekbar.getLayoutParams();
		layoutParams_seekbar.height = progressHeight;
		part_seekbar.setLayoutParams(layoutParams_seekbar);

		part_value_topleft.setTextSize(TypedValue.COMPLEX_UNIT_PX,valueTextSize);
		part_value_topleft.setTextColor(valueTextColor);
		part_value_bottomright.setTextSize(TypedValue.COMPLEX_UNIT_PX,valueTextSize);
		part_value_bottomright.setTextColor(valueTextColor);

		part_txt_topleft.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		part_txt_topleft.setTextColor(textColor);
		part_txt_topright.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		part_txt_topright.setTextColor(textColor);
		part_txt_bottomleft.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		part_txt_bottomleft.setTextColor(textColor);
		part_txt_bottomright.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		part_txt_bottomright.setTextColor(textColor);

		if(readonly){
			part_btn_minus.setVisibility(GONE);
			part_btn_plus.setVisibility(GONE);
		}

		part_txt_topleft.setPadding(seekbarPaddingLeft, 0, 0, 0);
		part_txt_topright.setPadding(0, 0, seekbarPaddingRight, 0);
		part_txt_bottomleft.setPadding(seekbarPaddingLeft, 0, 0, 0);
		part_txt_bottomright.setPadding(0, 0, seekbarPaddingRight, 0);
		// showValue is a bit mask: bit 0 (value 1) shows the top-left value label and bit 4 (value
		// 16) shows the bottom-right one, so the default of 16 shows only the bottom-right label.
		// Labels are only ever made visible here, never hidden.
		if ((showValue & (1)) == (1)){
			part_value_topleft.setVisibility(VISIBLE);
		}
		if ((showValue & (1<<4)) == (1<<4)){
			part_value_bottomright.setVisibility(VISIBLE);
		}

		// A corner label is shown only when its text attribute is present and non-empty.
		if (textTopLeft!=null && !textTopLeft.isEmpty()){//设置文本
            setText(part_txt_topleft, textTopLeft);
        }
		if (textTopRight!=null&& !textTopRight.isEmpty()){//设置文本
            setText(part_txt_topright, textTopRight);
        }
		if (textBottomLeft!=null&& !textBottomLeft.isEmpty()){//设置文本
            setText(part_txt_bottomleft, textBottomLeft);
        }
		if (textBottomRight!=null&& !textBottomRight.isEmpty()){//设置文本
            setText(part_txt_bottomright, textBottomRight);
        }
    }

	// 只读时拦截对SeekBar的触摸
	private OnTouchListener onTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Returning true consumes the touch, so a readonly SeekBar never moves; false lets the
			// SeekBar handle the touch itself.
			return readonly;
		}
	};

    private void setText(TextView view, String text){
        view.setText(text);
        view.setVisibility(VISIBLE);
    }

	@Override//SeekBar
	public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
		// Only user drags recompute value here, because setValue and onRepeatClick set value
		// before they change progress. Progress maps back as (progress + minValue*zoom)/zoom: 123
		// with minValue 0 and zoom 10 gives 12.3.
		if (fromUser) {
			value = (progressValue + minValue * zoom) / zoom;
			part_value_topleft.setText(String.format("%." + decimalPlaces + "f", value));
			part_value_bottomright.setText(String.format("%." + decimalPlaces + "f", value));
			if (onRTValueChangedListener!=null){
				onRTValueChangedListener.OnValueChanged(this, value);
			}
		}
		// This listener hears every progress change, whether it comes from the user or from code.
		if (onSeekBarChangeListener!=null){
			onSeekBarChangeListener.onProgressChanged(this, value);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// A drag reports its final value just once, when the finger lifts.
		if (onValueChangedListener!=null){
			onValueChangedListener.OnValueChanged(this, value);
		}
	}

	@Override// MyButton
	public void onRepeatClick(View view) {//RT
		if (view == part_btn_minus) {
			// Each step moves by one unit in the last decimal place and is clamped to the range:
			// with zoom 10, 12.3 becomes 12.2, and 0.0 at minValue 0 stays 0.0.
			value = Math.max(minValue, (value*zoom - 1) / zoom);
		} else if (view == part_btn_plus) {
			value = Math.min(maxValue, (value*zoom + 1) / zoom);
		}
		// Any onProgressChanged call that results from this has fromUser false, so value is not
		// recomputed there.
		part_seekbar.setProgress((int) ((value - minValue) * zoom));
		part_value_topleft.setText(String.format("%." + decimalPlaces + "f", value));
		part_value_bottomright.setText(String.format("%." + decimalPlaces + "f", value));
		if (onRTValueChangedListener!=null){
			onRTValueChangedListener.OnValueChanged(this, value);
		}
	}

	@Override
	public void onClick(View view) {
		// Fires on button release after the repeat steps and reports the value those steps
		// reached.
		if (onValueChangedListener!=null){
			onValueChangedListener.OnValueChanged(this, value);
		}
	}

	public void setOnValueChangedListener(OnValueChangedListener onValueChangedListener){
		this.onValueChangedListener = onValueChangedListener;
	}

	public void setOnRTValueChangedListener(OnRTValueChangedListener onRTValueChangedListener){
		this.onRTValueChangedListener = onRTValueChangedListener;
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener){
		this.onSeekBarChangeListener = onSeekBarChangeListener;
	}

	/**
	 * Notified when a change is finished, either when a drag ends or when a step button is
	 * released.
	 */
	public interface OnValueChangedListener{
		public void OnValueChanged(MySeekBar mySeekBar, double value);
	}

	/**
	 * Notified on each step along the way: every change during a user drag and every repeat button
	 * step.
	 */
	public interface OnRTValueChangedListener{
		public void OnValueChanged(MySeekBar mySeekBar, double value);
	}

	/**
	 * Notified on progress changes, including those made by setValue.
	 */
	public interface OnSeekBarChangeListener{
		public void onProgressChanged(MySeekBar mySeekBar, double value);
	}
}
