package com.garnora.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The app's own ViewFlipper, as inflated from layouts.
 */
public class ViewFlipperFix extends ViewFlipper {
	public ViewFlipperFix(Context context) {
		super(context);
	}

	public ViewFlipperFix(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
