/*
 * Binds a list of maps to item rows, each showing the "icon" image and the "title" text, and
 * checks the box only on the row whose position equals currentItem. Taps on a row's inner layout
 * all go to one MyClickListener. It reads the row position stored as that layout's tag and passes
 * it to the abstract myClick. setCurrentItem only stores the index, so the checks change only when
 * getView runs again for the visible rows.
 */
package com.ixvizo.pfys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.utils.ToolsManager;
import com.ixvizo.pfys.wight.ui.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseTypeAdapter extends BaseAdapter {
	/** 上下文对象 **/
	private Context mContext;
	/** 数据源 **/
	private ArrayList<HashMap<String, String>> typelist;

	/**
	 * Position of the checked row; it starts at 0, so the first row is checked until
	 * setCurrentItem is called.
	 */
	private int currentItem = 0;
	/**mygv中需要添加一个单击的监听事件**/
	private MyClickListener myClickListener;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param typelist
	 */
	public ChooseTypeAdapter(Context context, ArrayList<HashMap<String, String>> typelist,MyClickListener myClickListener) {
		super();
		mContext = context;
		this.typelist = typelist;
		this.myClickListener =myClickListener;
	}

	@Override
	public int getCount() {
		// A null or empty list gives 0 rows, so the list shows nothing instead of failing.
		int size = 0;
		if (typelist != null && typelist.size() > 0) {
			size = typelist.size();
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		return typelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only stores the index; rows already on screen keep their old check until the list rebinds
	 * them, for example after notifyDataSetChanged.
	 */
	public void setCurrentItem(int currentItem) {
		this.currentItem = currentItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {// 判断是否缓存
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.choose_type_gallery_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the box because a recycled view may still hold another row's state;
		// with currentItem 2, the view reused from row 2 for row 7 is unchecked here.
		if (position == currentItem) {
			holder.checkbox.setChecked(true);
		} else {
			holder.checkbox.setChecked(false);
		}
		// 设置图片网址
		ToolsManager.imageLoader(mContext).displayImage(
				typelist.get(position).get("icon"), holder.image,
				ToolsManager.getOptions(mContext));
		holder.textview.setText(typelist.get(position).get("title"));
		
		// The position tag is written on every bind, so a recycled layout reports the row it now
		// shows, not the one it was inflated for.
		holder.layout_ll.setOnClickListener(myClickListener);
        holder.layout_ll.setTag(position);
		
		return convertView;
	}

	/**
	 * Looks up the child views once per inflated row, so rebinding does not call findViewById
	 * again.
	 */
	public final class ViewHolder {
		private LinearLayout layout_ll;
		private CheckBox checkbox;
		private RoundImageView image;
		private TextView textview;

		ViewHolder(View view) {
			this.layout_ll = (LinearLayout) view.findViewById(R.id.layout_ll);
			this.checkbox = (CheckBox) view.findViewById(R.id.checkbox);
			this.image = (RoundImageView) view.findViewById(R.id.type_image);
			this.textview = (TextView) view.findViewById(R.id.type_text);
		}
	}
	
	
	//mygv中需要添加一个单击的监听事件
	public abstract static class MyClickListener implements View.OnClickListener {
      /**
       * Receives the position of the tapped row.
       */
      public abstract void myClick(int i);
     @Override
     public void onClick(View v) {
        // The tag is the Integer set in getView; unboxing turns it into the int passed to myClick.
        myClick((Integer)v.getTag());
       }
    }
}
