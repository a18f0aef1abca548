package com.quarira.transkey;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

public class RecycleUtils {
	/** Recursively traverse all views and their child if any to recycle them. */
	public static void recursiveRecycle(View root) {
		if (root == null)
			return;

		root.setBackgroundDrawable(null);

		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			int count = group.getChildCount();
			for (int i = 0; i < count; i++) {
				recursiveRecycle(group.getChildAt(i));
			}

			if (!(root instanceof AdapterView)) {
				group.removeAllViews();
			}
		}

		if (root instanceof ImageView) {
			((ImageView) root).setImageDrawable(null);
		}
	}

	private RecycleUtils() {
		// Don't let anyone instantiate this class.
	}
}
