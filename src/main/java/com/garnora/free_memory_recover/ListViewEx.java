/*
 * A ListView whose DPAD up/down keys and touch gestures only reach the list while recover's lock
 * is held; the lock is taken with waitAndTryLock and given back through releaseLock.
 */
package com.garnora.free_memory_recover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * Asks recover before a key or touch scroll starts, and calls releaseLock only when the last active
 * one ends. Each input source has its own flag.
 */
public class ListViewEx extends ListView {
	private FreeMemoryRecover recover;
	private boolean keyNavActive = false;
	private boolean touchActive = false;

	public ListViewEx(Context context) {
		super(context);
	}

	public ListViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Must be called before any DPAD or touch event arrives, since those handlers call recover
	 * without a null check.
	 */
	public final void setRecover(FreeMemoryRecover recover) {
		this.recover = recover;
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (!keyNavActive) {
				if (touchActive || recover.waitAndTryLock())
					keyNavActive = true;
				else
					return false;
			}
			return super.onKeyDown(keyCode, event);
		
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp (int keyCode, KeyEvent event) {
		super.onKeyUp(keyCode, event);
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (keyNavActive) {
				if (!touchActive)
					recover.releaseLock();
				keyNavActive = false;
			}
			break;
		}
		
		// Key-up always reports the event as unhandled, even after super has processed it.
		return false;
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent ev) {
		boolean ret;

		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			super.onTouchEvent(ev);
			if (touchActive) {
				if (!keyNavActive)
					recover.releaseLock();
				touchActive = false;
			}
			ret = false;
			break;
		
		case MotionEvent.ACTION_DOWN:
			if (!touchActive) {
				if (keyNavActive || recover.waitAndTryLock())
					touchActive = true;
				else {
					// A refused down is consumed without reaching super, so the list gets no
					// gesture to scroll.
					ret = true;
					break;
				}
			}
			ret = super.onTouchEvent(ev);
			break;
			
		default:
			ret = super.onTouchEvent(ev);
			break;
		}
		
		return ret;
	}
}
