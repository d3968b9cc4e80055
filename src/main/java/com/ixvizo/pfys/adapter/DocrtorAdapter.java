/*
 * Fills item_fragment_doctor rows from DoctorBean entries: avatar, name, position, title, tag,
 * reply count, an optional distance, and a badge image. The adapter sets no click handling; rows
 * are recycled through a ViewHolder kept in the tag. Every row gets the same badge drawable
 * whatever the entry holds.
 */
package com.ixvizo.pfys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.bean.DoctorBean;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.ToolsManager;

import java.util.ArrayList;

/**
 * 专家列表
 */
public class DocrtorAdapter extends BaseAdapter {
	/** 上下文对象 **/
	private Context mContext;
	/** 数据源 **/
	private ArrayList<DoctorBean> mListDatas;

	/**
	 * 构造方法
	 * 
	 * @param mContext
	 * @param mListDatas
	 */
	public DocrtorAdapter(Context mContext, ArrayList<DoctorBean> mListDatas) {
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
		// Ids are just positions, not ids from the data.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {// 判断是否缓存
			// Inflating with a null parent means the root's layout attributes from the XML get no
			// parent params.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_fragment_doctor, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DoctorBean bean = mListDatas.get(position);
		// 图标信息
		ToolsManager.imageLoader(mContext).displayImage(
				mListDatas.get(position).getAvatar(), holder.doctor_img,
				ToolsManager.getRoundImageViewOptions(mContext));
		// 专家名称
		holder.dortor_tv_name.setText(mListDatas.get(position).getName());
		// 职位
		holder.doctor_tv_lv.setText(mListDatas.get(position).getPosition());
		// 标题
		holder.doctor_stil.setText(String.valueOf(mListDatas.get(position)
				.getTitle()));
		// 专长部分
		holder.doctor_spe.setText(String.valueOf(mListDatas.get(position)
				.getTag()));
		// 参与回答数量
		holder.doctor_answer_tv.setText("解答" + mListDatas.get(position).getReply_count());
		//是否显示距离信息的问题。如果有，显示，否则不显示
		if(!StringUtils.isEmpty(mListDatas.get(position).getDistance())){//距离信息
			holder.doctor_dis.setText(String.valueOf(mListDatas.get(position).getDistance()));
			holder.doctor_dis.setVisibility(View.VISIBLE);
		}else{
			holder.doctor_dis.setVisibility(View.GONE);//距离为空，则不显示距离!
		}
			// Set to the same drawable on every bind, with no dependence on the entry.
			holder.docotr_lv_img.setBackgroundResource(R.drawable.doctor_lv_5);

		return convertView;
	}

	/**
	 * Caches the avatar, badge and text views once per inflated row.
	 */
	public final class ViewHolder {
		private ImageView doctor_img,//专家头像。
		                   docotr_lv_img;//徽标的图标
		private TextView dortor_tv_name, doctor_tv_lv, doctor_stil, doctor_spe,
				doctor_answer_tv, doctor_dis;

		ViewHolder(View view) {
			doctor_img = (ImageView) view.findViewById(R.id.doctor_img);
			dortor_tv_name = (TextView) view.findViewById(R.id.dortor_tv_name);
			doctor_tv_lv = (TextView) view.findViewById(R.id.doctor_tv_lv);
			doctor_stil = (TextView) view.findViewById(R.id.doctor_stil);
			doctor_spe = (TextView) view.findViewById(R.id.doctor_spe);
			docotr_lv_img  = (ImageView) view.findViewById(R.id.docotr_lv_img);
			doctor_answer_tv = (TextView) view.findViewById(R.id.doctor_answer_tv);
			doctor_dis = (TextView) view.findViewById(R.id.doctor_dis);
		}
	}
}
