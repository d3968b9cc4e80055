package com.ixvizo.pfys.wight.viewflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The horizontal flow of views that a {@link FlowIndicator} follows. Nothing in the app shows one;
 * only what the indicators reference is here: the type and its switch listener.
 */
public class ViewFlow extends FrameLayout {

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Told when the flow switches to another view.
	 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}
}
