/*
 * A Button that adds a custom drawable state and, once a repeat listener is set, calls that
 * listener over and over while it is held. On press, a background thread posts a click to the
 * button's handler every 150 ms until release or cancel sets a volatile flag that the thread
 * polls. The thread clears both flags when it exits. Repeat clicks happen only after
 * setOnRepeatClickListener, because that call installs the touch listener.
 */
package com.brirolin.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.brirolin.R;

public class MyButton extends Button {
	private boolean mOnSetted = false;

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private static final int[] STATE_SETTED = { R.attr.state_setted };

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {

		final int[] drawableState;
		if (mOnSetted) {
			// One extra slot is reserved so mergeDrawableStates has room for state_setted
			// alongside the inherited states.
			drawableState = super.onCreateDrawableState(extraSpace + 1);
			mergeDrawableStates(drawableState, STATE_SETTED);
		} else {
			drawableState = super.onCreateDrawableState(extraSpace);
		}

		return drawableState;
	}

	public void setOnSetted(boolean setted) {
		if (mOnSetted != setted) {
			mOnSetted = setted;
		}
		// Refreshes even when the flag is unchanged, so callers can force the drawable state to be
		// recomputed.
		refreshDrawableState();
	}

	private Context context;

	public interface OnRepeatClickListener {
		public void onRepeatClick(View v);
	}

	private OnRepeatClickListener onRepeatClickListener;
	/**
	 * Makes sure that one click thread is running at the same time.
	 */
	private volatile boolean clickThreadRunning = false;
	/**
	 * Indicates that the click thread has to be canceled.
	 */
	private volatile boolean cancelClickThread = false;
	/**
	 * A Handler built with no arguments binds to the Looper of the thread that constructs the
	 * button, so posted clicks run on that thread.
	 */
	private Handler handler = new Handler();

	private OnTouchListener onTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Down and up return false, so the Button's own click handling still runs and an
			// OnClickListener fires on release; move events are consumed.
			boolean result = false;
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				// Keeps a scrolling parent from taking over the gesture while the button is held.
				MyButton.this.getParent().requestDisallowInterceptTouchEvent(
						true);
				if (!clickThreadRunning) {
					// Starting the click thread since it is not already running.
					startClickThread();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				result = true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				MyButton.this.getParent().requestDisallowInterceptTouchEvent(
						false);
				cancelClickThread = true;
				break;
			}
			return result;
		}

		private void startClickThread() {
			Thread thread = new Thread() {
				public void run() {
					try {
						clickThreadRunning = true;
						while (cancelClickThread == false) {
							// The first click is posted before the first sleep, so even a short
							// tap produces one repeat click.
							handler.post(new Runnable() {
								@Override
								public void run() {
									onClick();
								}
							});
							try {
								// Interval between repeated clicks.
								sleep(150);
							} catch (InterruptedException e) {
								throw new RuntimeException(
										"Could not wait between click.", e);
							}
						}
					} finally {
						clickThreadRunning = false;
						cancelClickThread = false;
					}
				}
			};
			thread.start();
		}
	};

	private void onClick() {
		onRepeatClickListener.onRepeatClick(this);
	}

	public void setOnRepeatClickListener(
			OnRepeatClickListener onRepeatClickListener) {
		this.onRepeatClickListener = onRepeatClickListener;
		this.setOnTouchListener(onTouchListener);
	}
}
