/*
 * Fills item_skin_health rows from CirclePostBean posts: author avatar, name, date, title with
 * emoticons converted, read and reply counts, badges, category names, like count and an optional
 * strip of images. A tap on the row and a touch release on the image strip both open
 * PostDetailActivity, with the post id parsed to an int under the "pid" extra. Views are recycled
 * through a ViewHolder kept in the row tag. Most visibility flags are therefore set in both
 * branches, so a reused row does not show another post's state.
 */
package com.ixvizo.pfys.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.bean.CirclePostBean;
import com.ixvizo.pfys.face.FaceConversionUtil;
import com.ixvizo.pfys.ui.home.HomeFacialGalleryLiayoutView;
import com.ixvizo.pfys.ui.home.PostDetailActivity;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.ToolsManager;
import com.ixvizo.pfys.wight.ui.RoundImageView;

import java.util.ArrayList;

/**
 * 圈子帖子列表
 */
public class CirclePostAdapter extends BaseAdapter {
	/** 上下文对象 **/
	private Context mContext;
	/** 数据源 **/
	private ArrayList<CirclePostBean> mListDatas;

	/**
	 * 构造方法
	 * 
	 * @param mContext
	 * @param mListDatas
	 */
	public CirclePostAdapter(Context mContext,
			ArrayList<CirclePostBean> mListDatas) {
		super();
		this.mContext = mContext;
		this.mListDatas = mListDatas;
	}

	/**
	 * A null or empty list gives 0 rows.
	 */
	@Override
	public int getCount() {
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
		// Ids are just positions, so they do not follow a post when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {// 判断是否缓存
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_skin_health, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Final so the listeners below can capture it; each bind creates new listeners tied to
		// this row's post.
		final CirclePostBean	 bean =	mListDatas.get(position);
		// 作者头像
		ToolsManager.imageLoader(mContext).displayImage(bean.getAvatar(),
				holder.shi_tiezi_author_iv, ToolsManager.getRoundImageViewOptions(mContext));
		// 作者信息
		holder.shi_tiezi_author_tv.setText(bean.getName());
		// 发布时间
		holder.shi_tiezi_time_tv.setText(bean.getCdate());
		// 内容即标题
		SpannableString spannableString = FaceConversionUtil.getInstace()
				.getExpressionString(mContext, bean.getTitle());
		holder.shi_tiezi_title.setText(spannableString);

		// 查看次数
		holder.shi_chakan_tv.setText(bean.getRead_count());
		// 回复留言次数
		holder.shi_liuyan_tv.setText(bean.getReply_count());
		// A new gallery adapter is built on every bind and given to the strip together with the
		// post id and the literal "FromListView"; without images the strip is hidden.
		if (bean.getImgs() != null && bean.getImgs().size() > 0) {
			// 图片集合
			holder.skin_health_item_gallery.setVisibility(View.VISIBLE);
			HomeFacialGalleryAdapter adapter = new HomeFacialGalleryAdapter(mContext,bean.getImgs());
			holder.skin_health_item_gallery.setAdapter(adapter,bean.getId(),"FromListView");
		} else {
			holder.skin_health_item_gallery.setVisibility(View.GONE);
		}
		
		
		// A HorizontalScrollView handles touches for scrolling, so this listener opens the post on
		// ACTION_UP and returns true only then; returning false for down and move lets the strip
		// keep scrolling.
		holder.hScrollview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				if (event.getAction() == MotionEvent.ACTION_UP) {
					int pid = Integer.parseInt(bean.getId());
					Intent intent = new Intent(mContext, PostDetailActivity.class);
					intent.putExtra("pid", pid);
					mContext.startActivity(intent);
					result = true;
				}
				return result;
			}
		});
		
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
		String last_reply_doctor_id = bean.getLast_reply_doctor_id();
		// The expert reply icon shows only when the id is not empty and parses to a value above 0;
		// "0" hides it and "15" shows it.
		if(!StringUtils.isEmpty(last_reply_doctor_id)&&Integer.valueOf(last_reply_doctor_id)>0){
			holder.doctor_reply.setVisibility(View.VISIBLE);
		}else{
			holder.doctor_reply.setVisibility(View.GONE);
		}
		
		
		// 热门
		if (bean.getIs_hot().equals("1")) {
			holder.post_is_hot.setVisibility(View.VISIBLE);
		} else {
			holder.post_is_hot.setVisibility(View.GONE);
		}
		// 帖子类型名称
		holder.category_tv.setText(bean.getPost_type_name());
		// 子类型名称
		holder.post_type_tv.setText(bean.getTag_title());
		//赞的次数
		if(!"1".equals(bean.getPost_type())){
			holder.praise_tv.setVisibility(View.VISIBLE);
			//赞的次数
			holder.praise_tv.setText(bean.getBe_like_count());
		}else{
			holder.praise_tv.setVisibility(View.GONE);
		}
		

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
		// The divider is hidden only under the last row; with 5 posts, position 4 has no line.
		if(position == mListDatas.size()-1){
			holder.line_v.setVisibility(View.GONE);
		}else{
			holder.line_v.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Caches the row's child views once per inflated row so that rebinding skips findViewById.
	 */
	public final class ViewHolder {
		private RoundImageView shi_tiezi_author_iv;
		private TextView shi_tiezi_author_tv, shi_tiezi_time_tv,
				shi_tiezi_title, shi_chakan_tv, shi_liuyan_tv;
		private HomeFacialGalleryLiayoutView skin_health_item_gallery;
		private ImageView doctor_reply,//专家回复的标识位。
		               post_is_hot,//热帖标志位
		                is_doctor_iv;// 设置是否为专家身份//是否是认证个人或者专家的标志位。
		private TextView post_type_tv,//子类的类型
		               category_tv,//主题的类型
		               praise_tv;//点赞的次数。
		private View line_v;
		 private HorizontalScrollView   hScrollview;

		ViewHolder(View view) {
			shi_tiezi_author_iv = (RoundImageView) view
					.findViewById(R.id.shi_tiezi_author_iv);
			shi_tiezi_author_tv = (TextView) view
					.findViewById(R.id.shi_tiezi_author_tv);
			shi_tiezi_time_tv = (TextView) view
					.findViewById(R.id.shi_tiezi_time_tv);
			shi_tiezi_title = (TextView) view
					.findViewById(R.id.shi_tiezi_title);
			shi_chakan_tv = (TextView) view.findViewById(R.id.shi_chakan_tv);
			shi_liuyan_tv = (TextView) view.findViewById(R.id.shi_liuyan_tv);
			skin_health_item_gallery = (HomeFacialGalleryLiayoutView) view.findViewById(R.id.skin_health_item_gallery);
			 hScrollview = (HorizontalScrollView) view.findViewById(R.id.hScrollview);
			doctor_reply = (ImageView) view.findViewById(R.id.doctor_reply);
			post_is_hot = (ImageView) view.findViewById(R.id.post_is_hot);
			is_doctor_iv = (ImageView) view.findViewById(R.id.is_doctor_iv);
			

			post_type_tv = (TextView) view.findViewById(R.id.post_type_tv);
			category_tv = (TextView) view.findViewById(R.id.category_tv);
			
			 praise_tv =(TextView) view.findViewById(R.id.praise_tv);
			 line_v = view.findViewById(R.id.line_v);
		}
	}
}
