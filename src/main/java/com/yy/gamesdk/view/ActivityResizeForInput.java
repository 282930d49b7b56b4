/*
 * assistActivity hooks one instance to the first child of the activity's content frame. From then
 * on, every global layout pass runs resize, which sets that child's layout height to the height of
 * the window's visible frame. For example, a frame with top 48 and bottom 1032 gives a height of
 * 984.
 */
package com.yy.gamesdk.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Keeps a screen's content above the soft keyboard: the content view's height follows the
 * visible display frame.
 */
public class ActivityResizeForInput {
	private final View mChild;
	private int mLastHeight;

	public static void assistActivity(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		if (content != null && content.getChildCount() > 0) {
			new ActivityResizeForInput(content.getChildAt(0));
		}
	}

	private ActivityResizeForInput(View child) {
		mChild = child;
		mChild.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				resize();
			}
		});
	}

	private void resize() {
		Rect r = new Rect();
		mChild.getWindowVisibleDisplayFrame(r);
		int height = r.bottom - r.top;
		ViewGroup.LayoutParams lp = mChild.getLayoutParams();
		// Skipping unchanged heights breaks the loop in which requestLayout causes another layout
		// pass that would resize again.
		if (height > 0 && height != mLastHeight && lp != null) {
			mLastHeight = height;
			lp.height = height;
			mChild.requestLayout();
		}
	}
}
