package com.ixvizo.pfys.wight.viewflow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The vertical flow of views that a {@link VerticalFlowIndicator} follows. Nothing in the app shows
 * one; only the type the indicator references is here.
 */
public class VerticalViewFlow extends FrameLayout {

	public VerticalViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
