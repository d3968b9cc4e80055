/*
 * Binds reply rows of a post to a list, each row showing avatar, name, time, a floor number with a
 * suffix, attached images, either emoticon text or a playable voice clip, nested comments, an
 * account badge and a like button. getView reads everything from mListDatas by position and
 * rebinds a recycled ViewHolder, so each branch resets the views the other branch changed. Likes,
 * reply-icon taps and nested-comment taps go to listeners passed in by the caller, which recover
 * the row through an Integer position tag. Voice playback downloads the clip on a worker thread
 * and hands the local path back to the UI thread through a Handler.
 */
package com.ixvizo.pfys.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.bean.PostReplyBean;
import com.ixvizo.pfys.face.FaceConversionUtil;
import com.ixvizo.pfys.ui.doctor.DoctorDetailActivity;
import com.ixvizo.pfys.ui.doctor.IxviZoDoctorDetailActivity;
import com.ixvizo.pfys.ui.personal.PersonalSpace;
import com.ixvizo.pfys.utils.AudioRecordManager;
import com.ixvizo.pfys.utils.DensityUtils;
import com.ixvizo.pfys.utils.DeviceManager;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.ToolsManager;
import com.ixvizo.pfys.utils.Utils;
import com.ixvizo.pfys.wight.linearlistview.LinearListView;
import com.ixvizo.pfys.wight.ui.RoundImageView;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class PostReplyAdapter<MyOnCompletionListener> extends BaseAdapter {

	/**
	 * May be null, and getCount then reports zero. Click handlers look rows up here again by
	 * position when the click fires, so the list must still hold the same rows at that index.
	 */
	private ArrayList<PostReplyBean> mListDatas;
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * One instance of each listener is shared by every row; rows are told apart only by the
	 * Integer position stored as the clicked view's tag.
	 */
	private MyReplypraiseClickListener myReplypraiseClickListener;
	private Reply_ivClickListener myReply_ivClickListener;
	private MyLinearListViewItemClickListener myLinearListViewItemClickListener;

	public PostReplyAdapter(Context context, ArrayList<PostReplyBean> listData,
			MyReplypraiseClickListener myReplypraiseClickListener,
			Reply_ivClickListener myReply_ivClickListener,
			MyLinearListViewItemClickListener myLinearListViewItemClickListener) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		this.mListDatas = listData;
		this.myReplypraiseClickListener = myReplypraiseClickListener;
		this.myReply_ivClickListener = myReply_ivClickListener;
		this.myLinearListViewItemClickListener = myLinearListViewItemClickListener;
	}

	@Override
	public int getCount() {
		return mListDatas != null && mListDatas.size() > 0 ? mListDatas.size()
				: 0;
	}

	/**
	 * Only swaps the list reference; the list is redrawn once the caller invokes
	 * notifyDataSetChanged.
	 */
	public void setData(ArrayList<PostReplyBean> mListDatas) {
		this.mListDatas = mListDatas;
	}

	@Override
	public Object getItem(int position) {
		return mListDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	/**
	 * Reuses the ViewHolder kept in the recycled view's tag, so every field set in one branch
	 * below has to be set again in the other branch for the row to look right.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_post_reply, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ToolsManager.imageLoader(mContext).displayImage(
				mListDatas.get(position).getAvatar(),
				viewHolder.post_reply_img,
				ToolsManager.getRoundImageViewOptions(mContext));
		viewHolder.post_reply_name.setText(mListDatas.get(position).getName());
		viewHolder.post_reply_time.setText(mListDatas.get(position).getCdate());
		// The storey value is shown with a fixed suffix appended to it.
		viewHolder.post_reply_storey.setText(mListDatas.get(position)
				.getStorey() + "楼");

		// A fresh image adapter is built on every bind, so the grid always shows this row's map
		// list and never a recycled row's images.
		PostDetailImagesAdapter postDetailImagesAdapter = new PostDetailImagesAdapter(
				mContext, viewHolder.post_gv_img,
				mListDatas.get(position).getMaplist());
		viewHolder.post_gv_img.setAdapter(postDetailImagesAdapter);

		// Is_record equal to "1" marks a voice reply, and content then holds the audio source
		// instead of text.
		if ("1".equals(mListDatas.get(position).getIs_record())) {
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) viewHolder.post_reply_content
					.getLayoutParams();
			final int width = DeviceManager.getScreenWidth(mContext);// 最宽
			// Integer.valueOf throws NumberFormatException if record_sec is not a decimal number.
			final int record_sec = Integer.valueOf(mListDatas.get(position)
					.getRecord_sec());

			final int mincontentwidth = DensityUtils.dp2px(mContext, 40);// 最窄
			// The bubble grows linearly from 40dp to full screen width, which it reaches at 90
			// seconds; the multiplication happens before the integer division. Example: screen
			// 1080px, 40dp = 120px, 30 s gives 120 + 960*30*2/180 = 120 + 320 = 440px.
			int contentwidth = mincontentwidth + (width - mincontentwidth)
					* record_sec * 2 / 180;
			p.width = contentwidth;
			viewHolder.post_reply_content.setLayoutParams(p);

			// The text is blanked because the duration is shown in post_reply_record_sec and the
			// bubble is drawn by its background.
			viewHolder.post_reply_content.setText("");
			viewHolder.post_reply_content
					.setBackgroundResource(R.drawable.audio_record_nomal);
			viewHolder.post_play_iv.setVisibility(View.VISIBLE);

			viewHolder.post_reply_record_sec.setVisibility(View.VISIBLE);
			viewHolder.post_reply_record_sec.setText(mListDatas.get(position)
					.getRecord_sec()
					+ "\"");

			// Final copy so the anonymous listener, Handler and completion callback can reach the
			// row's views.
			final ViewHolder audioHolder = viewHolder;
			viewHolder.post_reply_content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The Handler is built inside onClick, on the UI thread, so handleMessage runs
					// there and may change views. Playback starts only when the worker returns a
					// path that StringUtils.isEmpty rejects as empty.
					final Handler handler = new Handler() {
						public void handleMessage(android.os.Message msg) {
							String path = (String) msg.obj;
							if (!StringUtils.isEmpty(path)) {
								audioHolder.post_reply_content
										.setBackgroundResource(R.drawable.audio_record_checked);
								AudioRecordManager
										.getIntance(mContext)
										.PlayRecord(
												path,
												audioHolder.post_play_iv,
												new MediaPlayer.OnCompletionListener() {

													// Once the clip ends, the play animation stops and
													// the bubble goes back to its idle background,
													// undoing the checked state set before playback.
													@Override
													public void onCompletion(
															MediaPlayer arg0) {
														AudioRecordManager
																.getIntance(
																		mContext)
																.StopAnim(
																		audioHolder.post_play_iv);
														audioHolder.post_reply_content
																.setBackgroundResource(R.drawable.audio_record_nomal);
													}
												});
							}
						}
					};

					// Fetching the audio runs off the UI thread. It reads mListDatas at click
					// time, not bind time, and posts whatever Utils.SaveAudios returns as msg.obj.
					new Thread(new Runnable() {

						@Override
						public void run() {
							String url = mListDatas.get(position).getContent();
							handler.sendMessage(handler.obtainMessage(0,
									Utils.SaveAudios(url)));
						}
					}).start();
				}
			});
		} else {
			// The text branch undoes everything the voice branch may have left on a recycled row:
			// the fixed width, the bubble background, the click listener and the duration and play
			// views.
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) viewHolder.post_reply_content
					.getLayoutParams();
			p.width = LinearLayout.LayoutParams.MATCH_PARENT;
			viewHolder.post_reply_content.setLayoutParams(p);

			// The content is run through FaceConversionUtil so that emoticon codes in the text
			// come back as spans.
			SpannableString spannableString = FaceConversionUtil.getInstace()
					.getExpressionString(mContext,
							mListDatas.get(position).getContent());
			viewHolder.post_reply_content.setText(spannableString);
			viewHolder.post_reply_content.setBackground(null);
			viewHolder.post_reply_content.setOnClickListener(null);
			viewHolder.post_reply_content.setClickable(false);

			viewHolder.post_reply_record_sec.setVisibility(View.GONE);
			viewHolder.post_play_iv.setVisibility(View.GONE);
		}

		// Nested comments get their own adapter. The list is hidden when there are none, so a
		// recycled row doesn't show another reply's comments.
		ArrayList<PostReplyBean> arrayList = mListDatas.get(position)
				.getComments();
		if (arrayList != null && arrayList.size() > 0) {
			viewHolder.ll_listview.setVisibility(View.VISIBLE);
			PostReplyCommentAdapter postReplyCommentAdapter = new PostReplyCommentAdapter(
					mContext, arrayList);
			viewHolder.ll_listview.setAdapter(postReplyCommentAdapter);
			viewHolder.ll_listview
					.setOnItemClickListener(myLinearListViewItemClickListener);

			// The outer row position goes on the list's tag, and MyLinearListViewItemClickListener
			// reads it back next to the index of the tapped comment.
			viewHolder.ll_listview.setTag(position);
		} else {
			viewHolder.ll_listview.setVisibility(View.GONE);
		}

		// Tapping the header opens a profile chosen by account type: 2 opens DoctorDetailActivity,
		// 3 opens IxviZoDoctorDetailActivity, and any other value opens PersonalSpace.
		viewHolder.ll_reply_post.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mListDatas.get(position).getAccount_type() == 2) {
					Intent intent = new Intent(mContext,
							DoctorDetailActivity.class);
					// The doctor screens get pid as an int parsed from account_id, which throws if
					// it is not numeric. PersonalSpace gets uid as the raw value.
					intent.putExtra("pid", Integer.valueOf(mListDatas.get(
							position).getAccount_id()));
					mContext.startActivity(intent);
				} else if (mListDatas.get(position).getAccount_type() == 3) {
					Intent intent = new Intent(mContext,
							IxviZoDoctorDetailActivity.class);
					intent.putExtra("pid", Integer.valueOf(mListDatas.get(
							position).getAccount_id()));
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext, PersonalSpace.class);
					intent.putExtra("uid", mListDatas.get(position)
							.getAccount_id());
					mContext.startActivity(intent);
				}
			}
		});

		// The shared reply listener finds the row through this position tag.
		viewHolder.reply_reply_iv.setOnClickListener(myReply_ivClickListener);
		viewHolder.reply_reply_iv.setTag(position);

		// Type 1 hides the badge, 2 shows the authenticated-doctor icon, 3 shows the official
		// icon.
		int type = mListDatas.get(position).getAccount_type();
		if (type == 1) {
			viewHolder.is_doctor_iv.setVisibility(View.GONE);
			viewHolder.is_doctor_iv.setBackgroundResource(0);
		} else if (type == 2) {
			viewHolder.is_doctor_iv.setVisibility(View.VISIBLE);
			viewHolder.is_doctor_iv
					.setBackgroundResource(R.drawable.authenticate_doctor);
		} else if (type == 3) {
			viewHolder.is_doctor_iv.setVisibility(View.VISIBLE);
			viewHolder.is_doctor_iv.setBackgroundResource(R.drawable.official_pic);
		}
		viewHolder.post_reply_praise_num.setText(mListDatas.get(position)
				.getBe_like_count());

		// A reply already liked (is_like 1) gets a disabled button with the pressed icon.
		// Otherwise the button is enabled and wired to the shared like listener with this row's
		// position as its tag.
		if (mListDatas.get(position).getIs_like() == 1) {
			viewHolder.post_reply_praise.setEnabled(false);
			viewHolder.post_reply_praise
					.setBackgroundResource(R.drawable.praise_pressed);
		} else {
			viewHolder.post_reply_praise.setEnabled(true);
			viewHolder.post_reply_praise
					.setBackgroundResource(R.drawable.praise_nomal);
			viewHolder.post_reply_praise
					.setOnClickListener(myReplypraiseClickListener);
			viewHolder.post_reply_praise.setTag(position);
		}
		return convertView;
	}

	/**
	 * Caches the row's child views, found once when the layout is inflated, so rebinding skips
	 * findViewById.
	 */
	public final class ViewHolder {
		private RoundImageView post_reply_img;
		private TextView post_reply_name, post_reply_storey,
				post_reply_content, post_reply_time, post_reply_praise_num,
				post_reply_record_sec;
		private ImageView post_reply_praise, reply_reply_iv, is_doctor_iv,post_play_iv;
		private LinearListView ll_listview;
		private GridView post_gv_img;
		private LinearLayout ll_reply_post;

		ViewHolder(View v) {
			post_reply_img = (RoundImageView) v.findViewById(R.id.post_reply_img);
			post_reply_name = (TextView) v.findViewById(R.id.post_reply_name);
			post_reply_storey = (TextView) v
					.findViewById(R.id.post_reply_storey);
			post_reply_content = (TextView) v
					.findViewById(R.id.post_reply_content);
			post_reply_record_sec = (TextView) v
					.findViewById(R.id.post_reply_record_sec);
			post_reply_time = (TextView) v.findViewById(R.id.post_reply_time);
			reply_reply_iv = (ImageView) v.findViewById(R.id.reply_reply_iv);
			post_reply_praise = (ImageView) v
					.findViewById(R.id.post_reply_praise);
			post_reply_praise_num = (TextView) v
					.findViewById(R.id.post_reply_praise_num);
			ll_listview = (LinearListView) v.findViewById(R.id.ll_listview);
			is_doctor_iv = (ImageView) v.findViewById(R.id.is_doctor_iv);
			post_gv_img = (GridView) v.findViewById(R.id.post_gv_img);
			ll_reply_post = (LinearLayout) v.findViewById(R.id.ll_reply_post);
			post_play_iv = (ImageView) v.findViewById(R.id.post_play_iv);
		}
	}

	/**
	 * Turns a plain click into MyonClick(position, view). The view's tag must be the Integer set
	 * in getView; a missing tag throws NullPointerException when it is unboxed.
	 */
	public static abstract class MyReplypraiseClickListener implements
			View.OnClickListener {
		@Override
		public void onClick(View v) {
			MyonClick((Integer) v.getTag(), v);
		}

		public abstract void MyonClick(int position, View v);
	}

	public static abstract class Reply_ivClickListener implements
			View.OnClickListener {
		@Override
		public void onClick(View v) {
			MyonClick((Integer) v.getTag(), v);
		}

		public abstract void MyonClick(int position, View v);
	}

	/**
	 * Passes both the outer reply position, taken from the LinearListView's tag, and the index of
	 * the tapped comment inside that reply.
	 */
	public static abstract class MyLinearListViewItemClickListener implements
			LinearListView.OnNewItemClickListener {
		@Override
		public void onItemClick(LinearListView parent, View view, int position,
				long id) {
			MyItemClick((Integer) parent.getTag(), position);
		}

		public abstract void MyItemClick(int position, int pos);
	}
}
