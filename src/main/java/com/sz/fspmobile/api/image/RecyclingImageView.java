package com.sz.fspmobile.api.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 보여주는 RecyclingBitmapDrawable 에 표시 여부를 알려 주는 ImageView
 */
public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context) {
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		setImageDrawable(null);
		super.onDetachedFromWindow();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		Drawable previous = getDrawable();
		super.setImageDrawable(drawable);
		if (drawable instanceof RecyclingBitmapDrawable) {
			((RecyclingBitmapDrawable) drawable).setIsDisplayed(true);
		}
		if (previous instanceof RecyclingBitmapDrawable) {
			((RecyclingBitmapDrawable) previous).setIsDisplayed(false);
		}
	}
}
