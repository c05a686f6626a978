/*
 * Detaches background drawables throughout a view tree.
 */
package com.brirolin.view;

import android.view.View;
import android.view.ViewGroup;

public class ViewManager {

	// 釋放整個 View 樹的背景圖
	public static void unbindDrawables(View view) {
		// Walks depth first into every child of a ViewGroup, clearing each background's callback
		// so the drawable no longer refers to its view.
		if (view == null) return;
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindDrawables(group.getChildAt(i));
			}
		}
	}
}
