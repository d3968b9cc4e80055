/*
 * Fills item_diary rows from RecBean entries: the date, the content with emoticons converted, and
 * a grid of images when the entry has any. Each bind builds a new PostDetailImagesAdapter for the
 * grid and then has ToolsManager size the grid. Rows are recycled through a ViewHolder, so the
 * grid is shown or hidden on every bind.
 */
package com.ixvizo.pfys.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.bean.RecBean;
import com.ixvizo.pfys.face.FaceConversionUtil;
import com.ixvizo.pfys.utils.ToolsManager;

import java.util.ArrayList;

/**
 * 日记列表
 */
public class DiaryListAdapter extends BaseAdapter {
	/** 上下文对象 **/
	private Context mContext;
	/** 数据源 **/
	private ArrayList<RecBean> mListDatas;

	/**
	 * 构造方法
	 * 
	 * @param mContext
	 * @param mListDatas
	 */
	public DiaryListAdapter(Context mContext,ArrayList<RecBean> mListDatas) {
		super();
		this.mContext = mContext;
		this.mListDatas = mListDatas;
	}

	@Override
	public int getCount() {
		// A null or empty list gives 0 rows.
		int size = 0;
		if (mListDatas != null && mListDatas.size() > 0) {
			size = mListDatas.size();
		}
		return size;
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
			// Passing the parent with false applies its layout params and leaves attaching to the
			// list.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_diary, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		RecBean	 bean =	mListDatas.get(position);
		
		holder.diary_time_tv.setText(bean.getCdate());
		// 内容即标题
		SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(mContext, bean.getContent());
		holder.diary_content_tv.setText(spannableString);
		
		// The grid is used only when the map list is non-null and has items; both checks come
		// before reading the size.
		if (bean.getMaplist()!=null&&bean.getMaplist().size() > 0) {
			holder.post_gv_img.setVisibility(View.VISIBLE);
			// The adapter gets the grid view itself along with this entry's image maps.
			PostDetailImagesAdapter adapter = new PostDetailImagesAdapter(	mContext,
					holder.post_gv_img,mListDatas.get(position).getMaplist());
			holder.post_gv_img.setAdapter(adapter);
			
			// Runs after setAdapter, so the height helper works with the new adapter's items; 3 is
			// passed as given.
			ToolsManager.setGridViewHeightBasedOnChildren(holder.post_gv_img, 3);
		} else {
			// Hiding the grid here keeps a recycled row from showing the previous entry's images.
			holder.post_gv_img.setVisibility(View.GONE);
		}

		
		return convertView;
	}

	/**
	 * Caches the time, content and grid views once per inflated row.
	 */
	public final class ViewHolder {
		private TextView diary_time_tv, diary_content_tv;
		private GridView post_gv_img;
		ViewHolder(View view) {
			diary_time_tv =(TextView) view.findViewById(R.id.diary_time_tv);
			diary_content_tv = (TextView) view.findViewById(R.id.diary_content_tv);
			post_gv_img = (GridView) view.findViewById(R.id.post_gv_img);
		}
	}
}
