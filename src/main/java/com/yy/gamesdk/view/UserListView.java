/*
 * A PopupWindow whose content is a ListView backed by the inner adapter. The adapter reads the
 * shared list on every call, builds each row anew and sends taps to the two listeners the caller
 * supplied. showView sizes the popup to the anchor's width when that is known and drops it below
 * the anchor. After a delete the adapter is told to refresh, so the rows follow the list's new
 * contents.
 */
package com.yy.gamesdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yy.gamesdk.data.UserInfo;
import com.yy.gamesdk.logic.UserManagerImp;

import java.util.List;

/**
 * Dropdown of the stored users under an anchor view. Each row's name and delete button carry the
 * row's UserInfo as tag; the list is the caller's own (UserManagerImp's), so a deleted user is
 * gone from it when the rows are refreshed.
 */
public class UserListView extends PopupWindow {
	/**
	 * This is held by reference, not copied; the adapter reads the size and items from it on every
	 * call.
	 */
	private final List<UserInfo> mUsers;
	private final View.OnClickListener mOnPick;
	private final View.OnClickListener mOnDelete;
	private final UserAdapter mAdapter = new UserAdapter();

	public UserListView(Context context, List<UserInfo> users, View.OnClickListener onPick,
			View.OnClickListener onDelete) {
		super(context);
		mUsers = users;
		mOnPick = onPick;
		mOnDelete = onDelete;
		ListView list = new ListView(context);
		list.setAdapter(mAdapter);
		setContentView(list);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setOutsideTouchable(true);
		setFocusable(true);
	}

	public void showView(View anchor) {
		// A width of 0 means the anchor has not been laid out yet, so the popup keeps its
		// wrap-content width.
		if (anchor.getWidth() > 0) {
			setWidth(anchor.getWidth());
		}
		showAsDropDown(anchor);
	}

	public void hideView() {
		dismiss();
	}

	private class UserAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mUsers.size();
		}

		@Override
		public Object getItem(int position) {
			return mUsers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context ctx = parent.getContext();
			UserInfo user = mUsers.get(position);
			LinearLayout row = new LinearLayout(ctx);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);

			TextView name = new TextView(ctx);
			name.setText(UserManagerImp.getDisplayName(user));
			name.setTextColor(Color.BLACK);
			name.setTextSize(16);
			name.setSingleLine(true);
			// This converts 10 dp to pixels; at density 2.0 the padding is 20 px on each side.
			int pad = (int) (10 * ctx.getResources().getDisplayMetrics().density);
			name.setPadding(pad, pad, pad, pad);
			name.setTag(user);
			name.setOnClickListener(mOnPick);
			// A zero width with weight 1 lets the name fill whatever space the delete button
			// leaves.
			row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

			Button del = new Button(ctx);
			del.setText("×");
			del.setTag(user);
			del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The caller's listener runs first, so the refresh that follows sees the list
					// after the user has been removed from it.
					mOnDelete.onClick(v);
					notifyDataSetChanged();
				}
			});
			row.addView(del, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			return row;
		}
	}
}
