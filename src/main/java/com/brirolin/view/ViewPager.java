/*
 * ViewPager whose swiping can be turned off with setScroll. While scroll is false, both touch
 * handlers return false, so touches neither get intercepted nor change pages; paging from code is
 * not affected.
 */
package com.brirolin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/*
 * 可關閉滑動換頁的 ViewPager
 */
public class ViewPager extends android.support.v4.view.ViewPager {
	private boolean scroll = true;

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScroll(boolean scroll) {
		this.scroll = scroll;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return scroll && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return scroll && super.onInterceptTouchEvent(event);
	}
}
