/*
 * Supplies list rows from a caller-owned ArrayList of HomeBargain items, inflating
 * home_bargain_item only when no recycled row is offered and caching its child views in a
 * ViewHolder stored as the row's tag. Each getView call rebinds every field from the item at that
 * position: the image through ToolsManager's image loader, title and attribute text, the current
 * and struck-through original price, and an optional distance. The list is held by reference, so
 * its size and contents at bind time decide what is shown.
 */
package com.ixvizo.pfys.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.bean.HomeBargain;
import com.ixvizo.pfys.utils.ToolsManager;

import java.util.ArrayList;

public class HomeBargainAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private ArrayList<HomeBargain> mListDatas;
	private Context mContext;

	/**
	 * The list must be non-null, since getCount and getView read it directly.
	 */
	public HomeBargainAdapter(Context context, ArrayList<HomeBargain> list) {
		this.inflater = LayoutInflater.from(context);
		this.mContext = context;
		this.mListDatas = list;
	}

	@Override
	public int getCount() {
		return mListDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mListDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		// A null convertView means no recycled row is available; otherwise the holder saved in its
		// tag is reused, skipping the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.home_bargain_item, null);
			viewholder = new ViewHolder(convertView);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		ToolsManager.imageLoader(mContext).displayImage(
				mListDatas.get(position).getbImg(),
				viewholder.home_bargain_img,
				ToolsManager.getOptions(mContext));

		viewholder.home_bargain_title.setText(mListDatas.get(position)
				.getbTitle());
		viewholder.home_bargain_attr.setText(mListDatas.get(position)
				.getbArrt());

		viewholder.home_bargain_fee.setText("\uffe5"
				+ mListDatas.get(position).getbPrice());
		viewholder.home_bargain_fee_o.setText("\uffe5"
				+ mListDatas.get(position).getbPrice_o());
		// setFlags replaces the paint's flags as a whole, so anti-aliasing is passed again
		// alongside the strike-through.
		viewholder.home_bargain_fee_o.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		// Rows are recycled, so both branches set visibility: a row hidden for an item without
		// distance must be shown again when reused, e.g. "3.5" becomes "3.5km"; INVISIBLE keeps
		// the view's space so the row layout does not shift.
		if (null == mListDatas.get(position).getbDis()
				|| mListDatas.get(position).getbDis().equals("")) {
			viewholder.home_bargain_dis.setVisibility(View.INVISIBLE);
		} else {
			viewholder.home_bargain_dis.setText(mListDatas.get(position)
					.getbDis() + "km");
			viewholder.home_bargain_dis.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public final class ViewHolder {
		private ImageView home_bargain_img;
		private TextView home_bargain_title;
		private TextView home_bargain_attr;
		private TextView home_bargain_fee;
		private TextView home_bargain_fee_o;
		private TextView home_bargain_dis;

		ViewHolder(View view) {
			home_bargain_img = (ImageView) view
					.findViewById(R.id.home_bargain_img);
			home_bargain_title = (TextView) view
					.findViewById(R.id.home_bargain_title);
			home_bargain_attr = (TextView) view
					.findViewById(R.id.home_bargain_attr);
			home_bargain_fee = (TextView) view
					.findViewById(R.id.home_bargain_fee);
			home_bargain_fee_o = (TextView) view
					.findViewById(R.id.home_bargain_fee_o);
			home_bargain_dis = (TextView) view
					.findViewById(R.id.home_bargain_dis);
		}
	}

}
