package com.weldevo.piano.Common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Keyboard scroll view. With scrolling disabled it takes no touches, so they reach the activity's
 * onTouchEvent, and it moves only through scrollBy; scroll bar and overscroll are off then.
 */
public class LockedScrollView extends HorizontalScrollView {

	private boolean scrollingEnabled = true;

	public LockedScrollView(Context context) {
		super(context);
	}

	public LockedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollingEnabled(boolean enabled) {
		scrollingEnabled = enabled;
		setHorizontalScrollBarEnabled(enabled);
		setOverScrollMode(enabled ? OVER_SCROLL_IF_CONTENT_SCROLLS : OVER_SCROLL_NEVER);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// False while disabled, without calling super, so the touch goes back to the parent and
		// the view never drags.
		return scrollingEnabled && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never intercepting while disabled leaves every move with the child keys.
		return scrollingEnabled && super.onInterceptTouchEvent(ev);
	}
}
