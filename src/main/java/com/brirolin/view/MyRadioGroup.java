/*
 * A RadioGroup whose checked-change callback gains a fromUser flag. check(double) finds the child
 * RadioButton whose String tag parses to that value and checks it after setting codeAssign. The
 * internal listener reads and clears codeAssign, so that change is reported with fromUser false
 * and any other change with true. It also reads a source string from XML and dims itself and its
 * children when disabled.
 */
package com.brirolin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brirolin.R;
import com.brirolin.utility.Log;

public class MyRadioGroup extends RadioGroup {
	private Context context;

	/**
	 * 为true时表示下一次选择改变由代码引起。
	 */
	public boolean codeAssign = false;

	/**
	 * 自定义改变监听器，在改变后判断是通过RadioButton.setChecked(true)引起还是用户点击引起。再向外传递监听事件。
	 */
	private OnRadioGroupCheckedChangeListener onRadioGroupCheckedChangeListener = new OnRadioGroupCheckedChangeListener();
	/**
	 * 外部设置的改变监听器。
	 */
	private OnCheckedChangeListener onCheckedChangeListener;
	
	/**
	 * 来源。
	 */
	private String source;



	/**
	 * 构造一个MyRadioGroup。
	 */
	public MyRadioGroup(Context context, AttributeSet attr) {
		super(context, attr);
		getAttrs(attr, context);
	}

	private void getAttrs(AttributeSet attrs, Context context) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.MyRadioGroup);
		source = a.getString(R.styleable.MyRadioGroup_source);
		a.recycle();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// A disabled group is drawn at a quarter of full opacity, and its children are disabled
		// too so their buttons stop taking clicks.
		this.setAlpha(enabled?1:0.25f);
		for (int i = 0; i < getChildCount(); i++) {
			MyRadioGroup.this.getChildAt(i).setEnabled(enabled);
		}
	}

	/**
	 * 得到这个MyRadioGroup的来源。
	 * 
	 * @return 返回来源。
	 */
	public String getSource() {
		return source;
	}

	/**
	 * 为MyRadioGroup设置来源。
	 * 
	 * @param source
	 *            为MyRadioGroup设置的来源。
	 */
	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * 得到当前选中项目的值（RadioButton的tag）。
	 * 
	 * @return 当前选中项目代表的值。
	 */
	public double getSelectedValue() {
		RadioButton rb = (RadioButton)findViewById(getCheckedRadioButtonId());
		// The checked child's tag must be a String holding a number, e.g. "1.5", which
		// Double.valueOf turns into 1.5.
		return Double.valueOf((String) rb.getTag());
	}

	/**
	 * 将MyRadioGroup选择到value指定的项目
	 * 
	 * @param value
	 *            要选择的项目代表的值。
	 */
	public void check(double value) {
		RadioButton button = (RadioButton)findViewById(getCheckedRadioButtonId());
		// Nothing happens, and no callback fires, when the checked button already carries the
		// value or when no child matches. Every child is cast to RadioButton, so each child must
		// be one.
		if (button ==null || Double.valueOf((String) button.getTag()) != value) {
			int count = this.getChildCount();
			for (int i = 0; i < count; i++) {
				RadioButton rb = (RadioButton) this.getChildAt(i);
				if (Double.valueOf((String) rb.getTag()) == value) {
					// Set just before setChecked so the callback this triggers is reported as not
					// coming from the user.
					codeAssign = true;
					rb.setChecked(true);
					break;
				}
			}
		}
	}

	/**
	 * 设置改变监听器
	 * 
	 * @param onCheckedChangeListener
	 * @return 无返回值。
	 */
	public void setOnCheckedChangeListener(
			OnCheckedChangeListener onCheckedChangeListener) {
		this.onCheckedChangeListener = onCheckedChangeListener;
		// 连接到OnCheckedChangeListener,加入了自定义判断代码的OnCheckedChangeListener。
		super.setOnCheckedChangeListener(onRadioGroupCheckedChangeListener);
	}

	private class OnRadioGroupCheckedChangeListener implements
			RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Clearing the flag here makes it cover one change only; a later tap is again reported
			// with fromUser true.
			boolean fromUser = !codeAssign;
			codeAssign = false;
			// 将其转换为MyRadioGroup类型对象，并向外传递改变监听事件
			onCheckedChangeListener.onCheckedChanged((MyRadioGroup) group,
					checkedId, fromUser);
			Log.toConsole(0, MyRadioGroup.class.getName(),"*********************");
		}
	}

	/**
	 * 这个接口用于定义OnCheckedChangeListener中的onCheckedChanged(RadioGroup
	 * group, int checkId)方法的参数最后面加上一个boolean fromUser，以区分是由代码引起还是由用户点击引起。
	 * 
	 */
	public interface OnCheckedChangeListener {
		/**
		 * 事件监听器的回调方法。
		 * 
		 * @param group
		 *            被点击的目标。
		 * @param checkedId
		 *            被点击的RadioButton的Id。
		 */
		public void onCheckedChanged(MyRadioGroup group, int checkedId,
				boolean fromUser);
	}
}
