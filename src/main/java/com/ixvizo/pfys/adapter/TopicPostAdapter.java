/*
 * Binds a list of CirclePostBean posts to list rows, one item_topic_layout row per post, and
 * reuses recycled rows through a ViewHolder stored as each row's tag. getView fills the date, the
 * converted title, and the read and reply counts. It shows a doctor-reply marker and, when the
 * stored doctor value is "2" or "3", a tag label. It then sets a click that opens
 * PostDetailActivity with the post id. The list is held by reference and not copied, so later
 * changes to the caller's list appear once the adapter is refreshed.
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
import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.bean.CirclePostBean;
import com.ixvizo.pfys.face.FaceConversionUtil;
import com.ixvizo.pfys.ui.home.PostDetailActivity;
import com.ixvizo.pfys.utils.PreferenceUtil;
import com.ixvizo.pfys.utils.StringUtils;

import java.util.ArrayList;

/**
 * 话题贴子列表adapter
 */
public class TopicPostAdapter extends BaseAdapter
{
	/**
	 * The caller's list, read directly by getItem and getView; getCount reports 0 when it is null
	 * or empty, so no rows are requested in that case.
	 */
	private ArrayList<CirclePostBean> mListDatas;
	private Context mContext;

	public TopicPostAdapter(Context context,ArrayList<CirclePostBean> listGalleryDatas)
	{
		this.mContext = context;
		this.mListDatas = listGalleryDatas;
	}

	@Override
	public int getCount()
	{
		// 如果mListDatas为null或者size<=0返回0，否则返回mListDatas.size
		return (mListDatas != null && mListDatas.size() > 0) ? mListDatas.size() : 0;

	}

	@Override
	public Object getItem(int position)
	{
		// Unlike getCount, this has no null guard and indexes the list directly.
		return mListDatas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids shift whenever entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// A null convertView means no recycled row is available; the holder is then built once for
		// the new row and found again later through the tag.
		if (convertView == null)
		{
			// Passing parent with attachToRoot false keeps the row layout's own params without
			// adding the row to the parent here.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_topic_layout, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Declared final so the click listener below captures the bean of this row's current
		// position.
		final CirclePostBean bean = mListDatas.get(position);
		// 显示贴子时间
		holder.shi_tiezi_time_tv.setText(bean.getCdate());

		// The raw title is passed through FaceConversionUtil.getExpressionString, and the returned
		// SpannableString is shown as is.
		SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(mContext, bean.getTitle());
		holder.shi_tiezi_title.setText(spannableString);

		// The counts are Strings, so setText takes them as text and not as a resource id.
		holder.shi_chakan_tv.setText(bean.getRead_count());
		holder.shi_liuyan_tv.setText(bean.getReply_count());

		String last_reply_doctor_id = bean.getLast_reply_doctor_id();
		// The marker shows only when the id is non-empty and parses to a positive number: "12"
		// shows it, while "0" or "" hides it. A non-numeric id makes Integer.valueOf throw
		// NumberFormatException. Both branches set the visibility because recycled rows keep their
		// old state.
		if (!StringUtils.isEmpty(last_reply_doctor_id) && Integer.valueOf(last_reply_doctor_id) > 0)
		{
			holder.doctor_reply.setVisibility(View.VISIBLE);
		} else
		{
			holder.doctor_reply.setVisibility(View.GONE);
		}
		
		// The label shows only for the exact values "2" or "3"; any other value, null included,
		// hides it. The preference is read twice, once per comparison.
		if("2".equals(PreferenceUtil.getInstance(mContext).getDoctor())||"3".equals(PreferenceUtil.getInstance(mContext).getDoctor())){
			holder.post_type_tv.setText(bean.getTag_title());
			holder.post_type_tv.setVisibility(View.VISIBLE);
		}else{
			holder.post_type_tv.setVisibility(View.GONE);
		}
		// item的点击事件
		convertView.setOnClickListener(new View.OnClickListener()
		{
			// Parses the String id with Integer.parseInt and sends it as the int extra "pid"; an
			// id that is not a number throws at click time.
			@Override
			public void onClick(View v)
			{
				// 进入帖子详情
				int pid = Integer.parseInt(bean.getId());
				Intent intent = new Intent(mContext, PostDetailActivity.class);
				intent.putExtra("pid", pid);
				mContext.startActivity(intent);

			}
		});
		// Hides the divider only under the last row. With 5 posts, position 4 hides line_v and
		// positions 0 to 3 show it.
		if(position==mListDatas.size()-1){
			holder.line_v.setVisibility(View.GONE);
		}else{
			holder.line_v.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Caches the row's child views, looked up once in the constructor, so recycled rows skip
	 * findViewById.
	 */
	public final class ViewHolder
	{
	private View line_v;
		// 贴子创建日期
		private TextView shi_tiezi_time_tv;
		// 贴子标题
		private TextView shi_tiezi_title;
		// 贴子阅读人数
		private TextView shi_chakan_tv;
		// 贴子回复人数
		private TextView shi_liuyan_tv;
		// 医生回复标识
		private ImageView doctor_reply;
		// 贴子类型  
		private TextView post_type_tv;

		ViewHolder(View v)
		{
			shi_tiezi_time_tv = (TextView) v.findViewById(R.id.shi_tiezi_time_tv);
			shi_tiezi_title = (TextView) v.findViewById(R.id.shi_tiezi_title);
			shi_chakan_tv = (TextView) v.findViewById(R.id.shi_chakan_tv);
			shi_liuyan_tv = (TextView) v.findViewById(R.id.shi_liuyan_tv);
			doctor_reply = (ImageView) v.findViewById(R.id.doctor_reply);
			post_type_tv = (TextView) v.findViewById(R.id.post_type_tv);
			line_v = v.findViewById(R.id.line_v);
		}
	}
}
