/*
 * A Spinner that reads its look from layout attributes and, outside dropdown mode, shows its items
 * as a grid of images in a dialog instead of the platform popup. Items come from setItems, which
 * also picks the adapter. Selection callbacks pass through a wrapper that reports whether a change
 * came from code or from the user. The codeAssign flag is raised before selections made from code
 * and cleared by the next selection callback.
 */
package com.brirolin.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brirolin.R;
import com.brirolin.utility.Log;

import java.util.ArrayList;

public class MySpinner extends Spinner implements AdapterView.OnItemClickListener {
	/**
	 * Static, so one open grid dialog is shared by every instance; it is null while no dialog is
	 * showing.
	 */
	public static SelectDialog dialog = null;
	private int spinnerMode, spinnerType;
	private float textSize, popup_titleTextSize, popup_columnWidth,
			popup_padding, popup_rowSpacing, popup_columnSpacing;
	private int textColor, popup_titleTextColor;
	private int popup_numColumns;
	private boolean readonly;
	private String source, popup_titleText;
	private Context context;
	private ArrayList<Item> list;
	private OnItemSelectedListener onItemSelectedListener;

	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.MySpinner);
		spinnerMode = a.getInt(R.styleable.MySpinner_spinnerMode, Spinner.MODE_DIALOG);
		source = a.getString(R.styleable.MySpinner_source);
		spinnerType = a.getInt(R.styleable.MySpinner_spinnerType, 0);
		readonly = a.getBoolean(R.styleable.MySpinner_readonly, false);
		// getDimension returns pixels, so these fallbacks (70, 300, 60) are raw pixel sizes, not
		// dp.
		textSize = a.getDimension(R.styleable.MySpinner_textSize, 70);
		textColor = a.getColor(R.styleable.MySpinner_textColor, Color.BLACK);
		popup_titleText = a.getString(R.styleable.MySpinner_popup_titleText);
		popup_titleTextSize = a.getDimension(
				R.styleable.MySpinner_popup_titleTextSize, 70);
		popup_titleTextColor = a.getColor(
				R.styleable.MySpinner_popup_titleTextColor, Color.BLACK);
		popup_numColumns = a
				.getInt(R.styleable.MySpinner_popup_numColumns, 1);
		popup_columnWidth = a.getDimension(
				R.styleable.MySpinner_popup_columnWidth, 300);
		popup_padding = a
				.getDimension(R.styleable.MySpinner_popup_padding, 70);
		popup_rowSpacing = a.getDimension(
				R.styleable.MySpinner_popup_rowSpacing, 60);
		popup_columnSpacing = a.getDimension(
				R.styleable.MySpinner_popup_columnSpacing, 60);
		a.recycle();

	}

	private boolean mSetted = false;

	public void setSetted(boolean setted) {
		if (mSetted != setted) {
			mSetted = setted;
		}
		// Runs even when the flag is unchanged, so drawables are always re-queried.
		refreshDrawableState();
	}

	private static final int[] STATE_SETTED = { R.attr.state_setted };

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public double getValue() {
		return ((Item)getSelectedItem()).value;
	}

	public boolean codeAssign = false;

	/**
	 * The flag is raised only when the position actually changes, so it is not left set when no
	 * selection callback follows to clear it.
	 */
	public void setCodeAssignSelection(int position) {
		if (getSelectedItemPosition() != position) {
			codeAssign = true;
			setSelection(position);
		}
	}

	/**
	 * Searches the items in order with exact double equality and selects the first match. For
	 * values 0.5 and 1.0, passing 1.0 selects index 1. If nothing matches, or the value is already
	 * selected, nothing happens.
	 */
	public void setCodeAssignSelectionValue(double value) {
		if (getValue() != value) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).value == value) {
					setCodeAssignSelection(i);
					return;
				}
			}
		}
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		final int[] drawableState;
		if (mSetted) {
			// Asks for one extra slot so the setted state can be merged in, letting a state-list
			// drawable style that state.
			drawableState = super.onCreateDrawableState(extraSpace + 1);
			mergeDrawableStates(drawableState, STATE_SETTED);
		} else {
			drawableState = super.onCreateDrawableState(extraSpace);
		}
		return drawableState;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When readonly, touches are not consumed, so the spinner never opens from a tap.
		return readonly ? false : super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return readonly ? false : super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		boolean result = true;
		if (spinnerMode == Spinner.MODE_DROPDOWN) {
			result = super.performClick();
		} else {
			LayoutInflater inflater = LayoutInflater.from(context);
			View popupView = inflater.inflate(R.layout.myspinner_popup, null);
			popupView.setBackground(getPopupBackground());
			popupView.setPadding((int)popup_padding, (int)popup_padding, (int)popup_padding, (int)popup_padding);
			TextView spinnerTitle = (TextView) popupView
					.findViewById(R.id.spinner_popup_title);
			// The title is shown only when a title attribute was given.
			if(popup_titleText != null) {
				spinnerTitle.setVisibility(View.VISIBLE);
				spinnerTitle.setText(popup_titleText);
				spinnerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						popup_titleTextSize);
				spinnerTitle.setTextColor(popup_titleTextColor);
			}

			MyGridView gridview = (MyGridView) popupView
					.findViewById(R.id.spinner_popup_grid);
			gridview.setNumColumns(popup_numColumns);
			gridview.setColumnWidth((int) popup_columnWidth);
			gridview.setHorizontalSpacing((int) popup_columnSpacing);
			gridview.setVerticalSpacing((int) popup_rowSpacing);
			gridview.setSelector(new ColorDrawable(
					Color.TRANSPARENT));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					gridview.getLayoutParams());
			// Reuses the column and row spacing as the grid's outer margins.
			lp.setMargins((int) popup_columnSpacing, (int) popup_rowSpacing, (int) popup_columnSpacing, (int) popup_rowSpacing);
			gridview.setLayoutParams(lp);

			ImageViewAdapter adapters = new ImageViewAdapter(context,
					getItems());
			gridview.setAdapter(adapters);
			gridview.setOnItemClickListener(this);
			dialog = new SelectDialog(context, R.style.dialog);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dismissed) {
					// Clears the shared field only if it still holds this dialog, so a newer
					// dialog stored there is kept.
					if (dialog == dismissed) dialog = null;
				}
			});
			dialog.show();
			dialog.addContentView(popupView, new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		// Dialog mode always reports the click as handled.
		return result;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// codeAssign is not raised here, so the listener receives userSelect as true.
		setSelection(position);
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public ArrayList<Item> getItems() {
		return list;
	}

	public void setItems(ArrayList<Item> list) {
		this.setItems(list, R.layout.item_text);
	}

	/**
	 * Only spinnerType 0 (plain ArrayAdapter with the given row layout) and 2
	 * (DetailImageViewAdapter) set an adapter; any other type keeps the previous one.
	 */
	public void setItems(ArrayList<Item> list, int resource) {
		this.list = list;
		if (spinnerType == 0) {
			this.setAdapter(new ArrayAdapter<Item>(context, resource, list));
		}

		if (spinnerType == 2) {
			DetailImageViewAdapter adapters = new DetailImageViewAdapter(
					context, list);
			this.setAdapter(adapters);
		}

		// Marks the reset to the first item as a code change, so its callback reports userSelect
		// as false.
		codeAssign = true;
		setSelection(0);
	}

	private AdapterView.OnItemSelectedListener onSpinnerItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Reports userSelect as false once after a code assignment, then clears the flag so
			// later picks count as the user's.
			onItemSelectedListener.onItemSelected(MySpinner.this, position,
					!codeAssign);
			codeAssign = false;
		}

		public void onNothingSelected(AdapterView<?> arg0) {
			Log.toConsole(3, "GA58", "沒有選擇任何項目");
		}

	};

	public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener){
		this.onItemSelectedListener = onItemSelectedListener;
		// The platform listener is always this wrapper; it forwards to the listener stored here.
		super.setOnItemSelectedListener(onSpinnerItemSelectedListener);
	}

	public interface OnItemSelectedListener {
		void onItemSelected(MySpinner myspinner, int position, boolean userSelect);
	}
}
