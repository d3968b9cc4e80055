/*
 * Binds HomeFacial topics to home-page rows. The author avatar is loaded with the round-image
 * options, and the name, date and counts are set as given. The title is converted by
 * FaceConversionUtil into a SpannableString. Each row is inflated once and then reused through a
 * ViewHolder in the view tag.
 */
package com.ixvizo.pfys.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.bean.HomeFacial;
import com.ixvizo.pfys.face.FaceConversionUtil;
import com.ixvizo.pfys.utils.ToolsManager;
import com.ixvizo.pfys.wight.ui.RoundImageView;

import java.util.ArrayList;

/**
 * 首页每日新话题列表
 */
public class HomeFacialAdapter extends BaseAdapter {
	/** 上下文对象 **/
	private Context mContext;
	/** 数据源 **/
	private ArrayList<HomeFacial> mListDatas;

	public HomeFacialAdapter(Context mContext, ArrayList<HomeFacial> mListDatas) {
		super();
		this.mContext = mContext;
		this.mListDatas = mListDatas;
	}

	@Override
	public int getCount() {
		// A null or empty list yields no rows, so getItem and getView are not asked for any
		// position.
		return (mListDatas != null && mListDatas.size() > 0) ? mListDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mListDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {// 判断是否缓存
			convertView = LayoutInflater.from(mContext).inflate(R.layout.home_facial_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every view in the holder is reassigned on each bind, so a recycled row keeps nothing
		// from the topic it showed before.
		HomeFacial bean = mListDatas.get(position);
		// 作者头像
		ToolsManager.imageLoader(mContext).displayImage(bean.getAvatar(), holder.facial_author_iv,
				ToolsManager.getRoundImageViewOptions(mContext));
		// 作者信息
		holder.facial_author_tv.setText(bean.getName());
		// 发布时间
		holder.facial_time_tv.setText(bean.getCdate());
		// 标题
		SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(mContext, bean.getTitle());
		// Only the title goes through the conversion; the name, the date and the two counts are
		// passed to setText unchanged.
		holder.facial_title_tv.setText(spannableString);
		// 查看次数
		holder.facial_read_tv.setText(bean.getRead_count());
		// 回复次数
		holder.facial_reply_tv.setText(bean.getReply_count());
		return convertView;
	}

	/**
	 * Caches the avatar view and the five TextViews found once at inflation.
	 */
	public final class ViewHolder {
		private RoundImageView facial_author_iv;
		private TextView facial_author_tv, facial_time_tv, facial_title_tv, facial_read_tv, facial_reply_tv;

		ViewHolder(View view) {
			facial_author_iv = (RoundImageView) view.findViewById(R.id.facial_author_iv);
			facial_author_tv = (TextView) view.findViewById(R.id.facial_author_tv);
			facial_time_tv = (TextView) view.findViewById(R.id.facial_time_tv);
			facial_title_tv = (TextView) view.findViewById(R.id.facial_title_tv);
			facial_read_tv = (TextView) view.findViewById(R.id.facial_read_tv);
			facial_reply_tv = (TextView) view.findViewById(R.id.facial_reply_tv);
		}
	}
}
