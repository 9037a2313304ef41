package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * A scroll view whose banner image moves at half the speed of the content above which it sits.
 */
public class ParallaxScrollView extends ScrollView {
	private ImageView parallaxImageView;

	public ParallaxScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParallaxImageView(ImageView imageView) {
		parallaxImageView = imageView;
	}

	@Override
	protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
		super.onScrollChanged(left, top, oldLeft, oldTop);
		if (parallaxImageView != null)
			parallaxImageView.setTranslationY(top / 2f);
	}
}
