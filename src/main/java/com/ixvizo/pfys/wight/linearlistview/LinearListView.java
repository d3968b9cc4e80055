package com.ixvizo.pfys.wight.linearlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 由ListAdapter填充的LinearLayout（不滚动，行数少的列表嵌在别的列表或ScrollView里用）。
 * 适配器notifyDataSetChanged时重新填充；点一行回调OnNewItemClickListener。
 * 布局里没写android:orientation时按竖直排列。
 */
public class LinearListView extends LinearLayout {

	private ListAdapter mAdapter;
	private OnNewItemClickListener mOnItemClickListener;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			setupChildren();
		}

		@Override
		public void onInvalidated() {
			setupChildren();
		}
	};

	public LinearListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation") == null) {
			setOrientation(VERTICAL);
		}
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		setupChildren();
	}

	public void setOnItemClickListener(OnNewItemClickListener listener) {
		mOnItemClickListener = listener;
		for (int i = 0; i < getChildCount(); i++) {
			setChildClick(getChildAt(i), i);
		}
	}

	private void setupChildren() {
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View child = mAdapter.getView(i, null, this);
			addView(child);
			setChildClick(child, i);
		}
	}

	private void setChildClick(View child, final int position) {
		if (mOnItemClickListener == null) {
			return;
		}
		child.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(LinearListView.this, v,
							position, mAdapter.getItemId(position));
				}
			}
		});
	}

	/**
	 * 行点击回调
	 */
	public interface OnNewItemClickListener {
		void onItemClick(LinearListView parent, View view, int position, long id);
	}
}
