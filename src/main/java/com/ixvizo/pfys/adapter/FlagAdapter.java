/*
 * Binds FlagBean entries to grid cells. Each cell loads the flag image through the shared image
 * loader with the default options, and shows the dedication and the giver's name as plain text.
 * Cells are inflated once and reused through a ViewHolder kept in the view tag.
 */
package com.ixvizo.pfys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.bean.FlagBean;
import com.ixvizo.pfys.utils.ToolsManager;

import java.util.ArrayList;

/**
 * 医生详情的锦旗展厅：每格一面锦旗的图片、赠言和赠送人（列宽和列数由页面设置）
 */
public class FlagAdapter extends BaseAdapter {

	private Context mContext;
	private GridView gridview;
	private ArrayList<FlagBean> flagList;

	public FlagAdapter(Context context, GridView gridview, ArrayList<FlagBean> flagList) {
		this.mContext = context;
		this.gridview = gridview;
		this.flagList = flagList;
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero cells.
		return ((flagList != null && flagList.size() > 0) ? flagList.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return flagList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.flag_grid_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		FlagBean bean = flagList.get(position);
		// The display call runs on every bind, including for recycled cells, so each cell is
		// pointed at this position's image instead of keeping the previous one.
		ToolsManager.imageLoader(mContext).displayImage(bean.getFlag_img(), viewHolder.flag_iv,
				ToolsManager.getOptions(mContext));
		viewHolder.flag_word_tv.setText(bean.getWord());
		viewHolder.flag_name_tv.setText(bean.getName());
		return convertView;
	}

	/**
	 * Holds the three child views looked up once at inflation, so later binds skip findViewById.
	 */
	public final class ViewHolder {
		private ImageView flag_iv;
		private TextView flag_word_tv;
		private TextView flag_name_tv;

		ViewHolder(View view) {
			flag_iv = (ImageView) view.findViewById(R.id.flag_iv);
			flag_word_tv = (TextView) view.findViewById(R.id.flag_word_tv);
			flag_name_tv = (TextView) view.findViewById(R.id.flag_name_tv);
		}
	}
}
