/*
 * Turns a list of RecBean paragraphs into rows for an article detail screen. Each row shows the
 * paragraph content, run through FaceConversionUtil into a SpannableString. When the paragraph
 * carries images, the row also gets a LinearListView fed by a new ArticleImgAdapter. Inflated rows
 * are reused through a ViewHolder stored in the view tag.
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
import com.ixvizo.pfys.bean.RecBean;
import com.ixvizo.pfys.face.FaceConversionUtil;
import com.ixvizo.pfys.wight.linearlistview.LinearListView;

import java.util.ArrayList;

/**
 * 文章详情的段落列表：每段文字加它的图片
 */
public class ArticleListAdapter extends BaseAdapter {
	/** 上下文对象 **/
	private Context mContext;
	/** 数据源 **/
	private ArrayList<RecBean> mListDatas;

	public ArticleListAdapter(Context mContext, ArrayList<RecBean> mListDatas) {
		super();
		this.mContext = mContext;
		this.mListDatas = mListDatas;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no row is requested until data is present.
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
			// Passing parent with attach false lets the layout params resolve against the list
			// without the row being added twice.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.article_part_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RecBean bean = mListDatas.get(position);
		// 段落内容
		SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(mContext, bean.getContent());
		holder.part_content_tv.setText(spannableString);
		// 段落图片
		if (bean.getMaplist() != null && bean.getMaplist().size() > 0) {
			// Visibility is set in both branches because a recycled row may still be hidden, or
			// may still show images from the paragraph it held before.
			holder.part_img_lv.setVisibility(View.VISIBLE);
			// A fresh image adapter is created on every bind, so the nested list always reflects
			// this paragraph's map list.
			ArticleImgAdapter adapter = new ArticleImgAdapter(mContext, bean.getMaplist());
			holder.part_img_lv.setAdapter(adapter);
		} else {
			holder.part_img_lv.setVisibility(View.GONE);
		}
		return convertView;
	}

	public final class ViewHolder {
		private TextView part_content_tv;
		private LinearListView part_img_lv;

		ViewHolder(View view) {
			part_content_tv = (TextView) view.findViewById(R.id.part_content_tv);
			part_img_lv = (LinearListView) view.findViewById(R.id.part_img_lv);
		}
	}
}
