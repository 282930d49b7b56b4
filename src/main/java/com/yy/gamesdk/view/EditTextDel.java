/*
 * Every constructor ends in init, which loads the delete drawable and registers a text watcher.
 * updateDelIcon then puts the drawable into the right compound slot, or takes it out, after each
 * text change, after setEnabled and once at the end of init. onTouchEvent clears the text when a
 * touch lifts over the icon's strip at the right edge.
 */
package com.yy.gamesdk.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a delete icon on the right while it holds text and is enabled; tapping the icon
 * clears the text.
 */
public class EditTextDel extends EditText {
	private Drawable mDel;

	public EditTextDel(Context context) {
		super(context);
		init();
	}

	public EditTextDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditTextDel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mDel = getContext().getDrawable(android.R.drawable.ic_delete);
		// Bounds are set by hand because setCompoundDrawables draws with the drawable's own
		// bounds, and onTouchEvent measures its hit strip from them too.
		mDel.setBounds(0, 0, mDel.getIntrinsicWidth(), mDel.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateDelIcon();
			}
		});
		updateDelIcon();
	}

	private void updateDelIcon() {
		if (mDel == null) {
			return;
		}
		boolean show = isEnabled() && length() > 0;
		Drawable[] d = getCompoundDrawables();
		// Only a change of state rewrites the drawables, and the other three slots are passed back
		// as they were.
		if ((d[2] == mDel) != show) {
			setCompoundDrawables(d[0], d[1], show ? mDel : null, d[3]);
		}
	}

	private boolean isDelIconShown() {
		return mDel != null && getCompoundDrawables()[2] == mDel;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		updateDelIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && isDelIconShown()
				&& event.getX() >= getWidth() - getPaddingRight() - mDel.getBounds().width()) {
			setText("");
		}
		return super.onTouchEvent(event);
	}
}
