package com.sz.fspmobile.api.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * 메모리 캐시와 화면 어디에도 쓰이지 않게 되면 비트맵을 해제하는 BitmapDrawable
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {
	private int cacheRefCount = 0;
	private int displayRefCount = 0;
	private boolean hasBeenDisplayed = false;

	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	public void setIsDisplayed(boolean isDisplayed) {
		synchronized (this) {
			if (isDisplayed) {
				displayRefCount++;
				hasBeenDisplayed = true;
			} else {
				displayRefCount--;
			}
		}
		checkState();
	}

	public void setIsCached(boolean isCached) {
		synchronized (this) {
			if (isCached) {
				cacheRefCount++;
			} else {
				cacheRefCount--;
			}
		}
		checkState();
	}

	private synchronized void checkState() {
		if (cacheRefCount <= 0 && displayRefCount <= 0 && hasBeenDisplayed
				&& getBitmap() != null && !getBitmap().isRecycled()) {
			getBitmap().recycle();
		}
	}
}
