/*
 * GridView that reports the full height of all its rows when measured.
 */
package com.brirolin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/*
 * 以全部內容高度量測的 GridView (可放在 ScrollView 內)
 */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec with a very large size lets the grid report all its rows inside a
		// ScrollView; MAX_VALUE >> 2 fits within the spec's size bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
