package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A drawer: its first child is the handle and its second the content, which starts closed.
 * Tapping the handle opens or closes the content and tells the listeners.
 */
public class MultiDirectionSlidingDrawer extends LinearLayout {
	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	private OnDrawerOpenListener openListener;
	private DialpadListener closeListener;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		getChildAt(1).setVisibility(GONE);
		getChildAt(0).setOnClickListener(new View.OnClickListener() {
			public void onClick(View handle) {
				toggle();
			}
		});
	}

	public void toggle() {
		View content = getChildAt(1);
		if (content.getVisibility() == VISIBLE) {
			content.setVisibility(GONE);
			if (closeListener != null)
				closeListener.onDialpadClosed();
		} else {
			content.setVisibility(VISIBLE);
			if (openListener != null)
				openListener.onDrawerOpened();
		}
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
		openListener = listener;
	}

	public void setOnDrawerCloseListener(DialpadListener listener) {
		closeListener = listener;
	}
}
