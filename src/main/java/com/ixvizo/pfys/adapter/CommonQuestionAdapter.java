/*
 * Fills common_question_item rows from HomeFacial entries: author avatar, name, date, title with
 * emoticons converted, read and reply counts, account badge, hot icon, and the category and sub
 * type names. It has no image strip, like count or divider handling. The expert reply icon is
 * hidden on every row whatever the data says. Tapping a row opens PostDetailActivity with the
 * entry id parsed to an int under the "pid" extra.
 */
package com.ixvizo.pfys.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.bean.HomeFacial;
import com.ixvizo.pfys.face.FaceConversionUtil;
import com.ixvizo.pfys.ui.home.PostDetailActivity;
import com.ixvizo.pfys.utils.ToolsManager;
import com.ixvizo.pfys.wight.ui.RoundImageView;

import java.util.ArrayList;

/**
 * 常见问题列表
 */
public class CommonQuestionAdapter extends BaseAdapter {
	/** 上下文对象 **/
	private Context mContext;
	/** 数据源 **/
	private ArrayList<HomeFacial> mListDatas;

	/**
	 * 构造方法
	 * 
	 * @param mContext
	 * @param mListDatas
	 */
	public CommonQuestionAdapter(Context mContext,ArrayList<HomeFacial> mListDatas) {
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
			// Inflating with a null parent means the root's layout attributes from the XML get no
			// parent params.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.common_question_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Final so the click listener below can capture this row's entry.
		final HomeFacial bean = mListDatas.get(position);
		// 作者头像
		ToolsManager.imageLoader(mContext).displayImage(bean.getAvatar(),	holder.shi_tiezi_author_iv, ToolsManager.getRoundImageViewOptions(mContext));
		// 作者信息
		holder.shi_tiezi_author_tv.setText(bean.getName());
		// 发布时间
		holder.shi_tiezi_time_tv.setText(bean.getCdate());
		// 内容即标题
		SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(mContext, bean.getTitle());
		holder.shi_tiezi_title.setText(spannableString);

		// 查看次数
		holder.shi_chakan_tv.setText(bean.getRead_count());
		// 回复留言次数
		holder.shi_liuyan_tv.setText(bean.getReply_count());

		// Type 1 hides the badge and clears its background, 2 shows the expert badge, and 3 shows
		// the official badge.
		int account_type = bean.getAccount_type();
		if(account_type==1){//普通会员
			holder.is_doctor_iv.setVisibility(View.GONE);
			holder.is_doctor_iv.setBackgroundResource(0);
		}else if(account_type==2){//是专家。
			holder.is_doctor_iv.setVisibility(View.VISIBLE);
			holder.is_doctor_iv.setBackgroundResource(R.drawable.authenticate_doctor);
		}else if(account_type==3){//官方账号
			holder.is_doctor_iv.setVisibility(View.VISIBLE);
			holder.is_doctor_iv.setBackgroundResource(R.drawable.official_pic);
		}

		// 专家回复图标
		holder.doctor_reply.setVisibility(View.GONE);
		// 热门
		if (bean.getIs_hot().equals("1")) {
			holder.post_is_hot.setVisibility(View.VISIBLE);
		} else {
			holder.post_is_hot.setVisibility(View.GONE);
		}
		// 帖子子级类型
		holder.post_type_tv.setText(bean.getTag_title());
		holder.category_tv.setText(bean.getPost_type_name());

		// 点击事件
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pid = Integer.parseInt(bean.getId());
				Intent intent = new Intent(mContext, PostDetailActivity.class);
				intent.putExtra("pid", pid);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Looks up each child view once per inflated row; the holder lives in the row tag.
	 */
	public final class ViewHolder {
		private RoundImageView shi_tiezi_author_iv;
		private TextView shi_tiezi_author_tv, shi_tiezi_time_tv,
				shi_tiezi_title, shi_chakan_tv, shi_liuyan_tv;
		private RelativeLayout skin_health_item_layout;
		private ImageView doctor_reply,//专家回复的标识位。
		               post_is_hot,//热帖标志位
		                is_doctor_iv;// 设置是否为专家身份//是否是认证个人或者专家的标志位。
		private TextView post_type_tv,//子类的类型
		               category_tv;//主题的类型

		ViewHolder(View view) {
			skin_health_item_layout = (RelativeLayout) view.findViewById(R.id.skin_health_item_layout);
			shi_tiezi_author_iv = (RoundImageView) view.findViewById(R.id.shi_tiezi_author_iv);
			shi_tiezi_author_tv = (TextView) view.findViewById(R.id.shi_tiezi_author_tv);
			shi_tiezi_time_tv = (TextView) view.findViewById(R.id.shi_tiezi_time_tv);
			shi_tiezi_title = (TextView) view	.findViewById(R.id.shi_tiezi_title);
			shi_chakan_tv = (TextView) view.findViewById(R.id.shi_chakan_tv);
			shi_liuyan_tv = (TextView) view.findViewById(R.id.shi_liuyan_tv);
			
			doctor_reply = (ImageView) view.findViewById(R.id.doctor_reply);
			post_is_hot = (ImageView) view.findViewById(R.id.post_is_hot);
			is_doctor_iv = (ImageView) view.findViewById(R.id.is_doctor_iv);
			post_type_tv = (TextView) view.findViewById(R.id.post_type_tv);
			category_tv = (TextView) view.findViewById(R.id.category_tv);
		}
	}
}
