/*
 * Binds a list of PostReplyBean replies into item_post_reply rows, each showing the author's
 * avatar, name, time and floor number, an image grid, and either a tappable voice clip or
 * emoji-converted text. Each row also nests its comments in a LinearListView. Tapping a comment or
 * the reply icon reconfigures static views and the shared userReply object on FeedBackActivity so
 * the single input box targets that reply; when the user is not logged in, it opens the
 * verification-code login screen instead. Praise taps go to the supplied MyFeedbackClickListener,
 * which reads the row position from the view tag. The click handlers dereference
 * FeedBackActivity's and FaceRelativeLayout's statics, so those must be set before any row is
 * tapped.
 */
package com.ixvizo.pfys.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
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
import com.ixvizo.pfys.face.FaceRelativeLayout;
import com.ixvizo.pfys.ui.doctor.DoctorDetailActivity;
import com.ixvizo.pfys.ui.doctor.IxviZoDoctorDetailActivity;
import com.ixvizo.pfys.ui.personal.FeedBackActivity;
import com.ixvizo.pfys.ui.personal.VerificationCodeLoginActivity;
import com.ixvizo.pfys.utils.AudioRecordManager;
import com.ixvizo.pfys.utils.DensityUtils;
import com.ixvizo.pfys.utils.DeviceManager;
import com.ixvizo.pfys.utils.PreferenceUtil;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.ToolsManager;
import com.ixvizo.pfys.utils.Utils;
import com.ixvizo.pfys.wight.linearlistview.LinearListView;
import com.ixvizo.pfys.wight.ui.RoundImageView;

import java.util.ArrayList;

/**
 * 反馈回复适配器
 */
@SuppressLint("NewApi")
public class FeedbackReplyAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<PostReplyBean> mListDatas;
	private Context mContext;
	private MyFeedbackClickListener myListener;
	public FeedbackReplyAdapter(Context context,
			ArrayList<PostReplyBean> listDatas,
			MyFeedbackClickListener myListener) {
		this.inflater = LayoutInflater.from(context);
		this.mContext = context;
		this.mListDatas = listDatas;
		this.myListener = myListener;
	}

	/**
	 * Only swaps the list reference, and the list is not copied. No refresh is triggered, so the
	 * caller must call notifyDataSetChanged afterwards.
	 */
	public void setdata(ArrayList<PostReplyBean> listDatas) {
		mListDatas = listDatas;
	}

	@Override
	public int getCount() {
		// A null or empty list yields zero rows, so getView is never asked to bind from a null
		// list.
		return mListDatas != null && mListDatas.size() > 0 ? mListDatas.size()
				: 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_post_reply, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every field of the row is rebound on each call because a recycled convertView still
		// holds the previous row's values.
		ToolsManager.imageLoader(mContext).displayImage(
				mListDatas.get(position).getAvatar(), holder.post_reply_img,
				ToolsManager.getRoundImageViewOptions(mContext));
		holder.post_reply_name.setText(mListDatas.get(position).getName());
		holder.post_reply_time.setText(mListDatas.get(position).getCdate());
		holder.post_reply_storey.setText(mListDatas.get(position).getStorey()
				+ "楼");
		// A new image-grid adapter is built on every bind, so the grid always reflects this row's
		// map list.
		PostDetailImagesAdapter imagesAdapter = new PostDetailImagesAdapter(
				mContext, holder.post_gv_img, mListDatas.get(position)
						.getMaplist());
		holder.post_gv_img.setAdapter(imagesAdapter);
		// An is_record value of "1" marks a voice reply; any other value, including null, is
		// rendered as text.
		if ("1".equals(mListDatas.get(position).getIs_record())) {// 语音
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) holder.post_reply_content
					.getLayoutParams();
			int screenWidth = DeviceManager.getScreenWidth(mContext);
			// Record_sec must be a decimal integer string, otherwise Integer.valueOf throws while
			// binding.
			int sec = Integer.valueOf(mListDatas.get(position).getRecord_sec());
			// The bubble grows linearly from 40dp up to the full screen width at 90 seconds. For
			// example, with screenWidth 1080 and 40dp = 120px, a 30-second clip gives 120 + (960 *
			// 60) / 180 = 440px, and a 90-second clip gives 1080px.
			int contentWidth = DensityUtils.dp2px(mContext, 40)
					+ ((screenWidth - DensityUtils.dp2px(mContext, 40)) * sec * 2) / 180;
			p.width = contentWidth;
			holder.post_reply_content.setLayoutParams(p);
			// The text is cleared so a recycled text row leaves no words inside the voice bubble.
			holder.post_reply_content.setText("");
			holder.post_reply_content
					.setBackgroundResource(R.drawable.audio_record_nomal);
			holder.post_play_iv.setVisibility(View.VISIBLE);
			holder.post_reply_record_sec.setVisibility(View.VISIBLE);
			holder.post_reply_record_sec.setText(mListDatas.get(position)
					.getRecord_sec() + "\"");
			final ViewHolder itemHolder = holder;
			holder.post_reply_content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The Handler is created inside onClick, which runs on the UI thread, so
					// handleMessage runs there too. That lets it touch views after the background
					// download finishes.
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							String path = (String) msg.obj;
							// An empty saved path skips playback and leaves the bubble in its
							// normal background.
							if (!StringUtils.isEmpty(path)) {
								itemHolder.post_reply_content
										.setBackgroundResource(R.drawable.audio_record_checked);

								// The checked background marks the clip as playing; the completion
								// listener stops the icon animation and restores the normal
								// background.
								AudioRecordManager.getIntance(mContext)
										.PlayRecord(path,
												itemHolder.post_play_iv,
												new MediaPlayer.OnCompletionListener() {

													@Override
													public void onCompletion(
															MediaPlayer mp) {
														AudioRecordManager
																.getIntance(
																		mContext)
																.StopAnim(
																		itemHolder.post_play_iv
																);
														itemHolder.post_reply_content
																.setBackgroundResource(R.drawable.audio_record_nomal);
													}
												});
							}
						}
					};
					// The download runs off the main thread; its result path is posted to the
					// handler as msg.obj.
					new Thread(new Runnable() {
						@Override
						public void run() {
							// For voice replies the content field holds the audio URL rather than
							// text.
							String url = mListDatas.get(position).getContent();
							String savedPath = Utils.SaveAudios(url);
							handler.sendMessage(handler.obtainMessage(0, savedPath));// 语音保存完成后通知handler播放
						}
					}).start();
				}
			});
		} else {// 文字
			// Width, background, click listener and voice views are all reset here so a recycled
			// voice row does not carry its bubble into a text row.
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) holder.post_reply_content
					.getLayoutParams();
			p.width = LinearLayout.LayoutParams.MATCH_PARENT;
			holder.post_reply_content.setLayoutParams(p);
			SpannableString spannableString = FaceConversionUtil.getInstace()
					.getExpressionString(mContext,
							mListDatas.get(position).getContent());
			holder.post_reply_content.setText(spannableString);
			holder.post_reply_content.setBackground(null);
			holder.post_reply_content.setOnClickListener(null);
			holder.post_reply_content.setClickable(false);
			holder.post_reply_record_sec.setVisibility(View.GONE);
			holder.post_play_iv.setVisibility(View.GONE);

		}
		final ArrayList<PostReplyBean> comments = mListDatas.get(position)
				.getComments();// 评论的集合
		// 楼中楼
		final String first_reply_id = mListDatas.get(position).getId();
		if (comments != null && !comments.isEmpty()) {
			holder.ll_listview.setVisibility(View.VISIBLE);
			PostReplyCommentAdapter adapter = new PostReplyCommentAdapter(
					mContext, comments);
			holder.ll_listview.setAdapter(adapter);
			// Inside this listener the position parameter shadows the row position and indexes the
			// comments list, not mListDatas.
			holder.ll_listview.setOnItemClickListener(new LinearListView.OnNewItemClickListener() {

				@Override
				public void onItemClick(LinearListView parent, View view,
						int position, long id) {
					if (PreferenceUtil.getInstance(mContext).getLogin()) {
						// Any images already picked for the reply box are discarded before the
						// reply target changes.
						if (FeedBackActivity.hasList != null
								&& FeedBackActivity.hasList.size() > 0) {
							setGridEmpty();
						}
						// Shows the face-input bar with the soft keyboard and hides the more
						// button, the picture chooser and the footer.
						FeedBackActivity.btn_more
								.setBackgroundResource(R.drawable.reply_style_more);
						FaceRelativeLayout.face_ib
								.setBackgroundResource(R.drawable.reply_style_face);
						FaceRelativeLayout.view.setVisibility(View.GONE);
						FeedBackActivity.btn_more.setVisibility(View.GONE);
						FeedBackActivity.ll_choose_pic
								.setVisibility(View.GONE);
						FeedBackActivity.feedback_footer_layout
								.setVisibility(View.GONE);
						FeedBackActivity.mFaceRelativeLayout
								.setVisibility(View.VISIBLE);
						FaceRelativeLayout.et_sendmessage.requestFocus();// 获取焦点
						// 开启软键盘
						DeviceManager.showSoftInputMode(mContext,
								FaceRelativeLayout.et_sendmessage);
						FaceRelativeLayout.et_sendmessage.setHint("回复"
								+ comments.get(position).getName());
						// A nested reply targets the comment's to_uid and id under the same thread
						// root; unlike the reply icon path, it does not set a position.
						FeedBackActivity.userReply.setTo_uid(comments.get(
								position).getTo_uid());
						FeedBackActivity.userReply
								.setFirst_reply_id(first_reply_id);
						FeedBackActivity.userReply.setTo_reply_id(comments
								.get(position).getId());

					} else {
						mContext.startActivity(new Intent(mContext,
								VerificationCodeLoginActivity.class));
					}
				}
			});
		} else {
			holder.ll_listview.setVisibility(View.GONE);
		}
		holder.ll_reply_post.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An account type of 2 opens DoctorDetailActivity and 3 opens
				// IxviZoDoctorDetailActivity, both with account_id as an Integer "pid". Other
				// types do nothing.
				if (mListDatas.get(position).getAccount_type() == 2) {
					Intent intent = new Intent(mContext,
							DoctorDetailActivity.class);
					intent.putExtra("pid",
							Integer.valueOf(mListDatas.get(position)
									.getAccount_id()));
					mContext.startActivity(intent);
				} else if (mListDatas.get(position).getAccount_type() == 3) {
					Intent intent = new Intent(mContext,
							IxviZoDoctorDetailActivity.class);
					intent.putExtra("pid",
							Integer.valueOf(mListDatas.get(position)
									.getAccount_id()));
					mContext.startActivity(intent);
				}
			}
		});
		holder.reply_reply_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replying to the top-level reply sets both first_reply_id and to_reply_id to this
				// reply's id and records the row position.
				if (PreferenceUtil.getInstance(mContext).getLogin()) {// 点击回复
					if (FeedBackActivity.hasList != null
							&& FeedBackActivity.hasList.size() > 0) {
						setGridEmpty();
					}
					FeedBackActivity.btn_more
							.setBackgroundResource(R.drawable.reply_style_more);
					FaceRelativeLayout.face_ib
							.setBackgroundResource(R.drawable.reply_style_face);
					FeedBackActivity.feedback_footer_layout
							.setVisibility(View.GONE);
					FeedBackActivity.mFaceRelativeLayout
							.setVisibility(View.VISIBLE);
					FaceRelativeLayout.view.setVisibility(View.GONE);
					FeedBackActivity.btn_more.setVisibility(View.GONE);
					FeedBackActivity.ll_choose_pic.setVisibility(View.GONE);
					FaceRelativeLayout.et_sendmessage.requestFocus();// 获取焦点
					// 开启软键盘
					DeviceManager.showSoftInputMode(mContext,
							FaceRelativeLayout.et_sendmessage);
					FaceRelativeLayout.et_sendmessage.setHint("回复"
							+ mListDatas.get(position).getName());
					// The recipient is the reply author's account_id.
					FeedBackActivity.userReply.setTo_uid(mListDatas.get(
							position).getAccount_id());
					FeedBackActivity.userReply.setFirst_reply_id(first_reply_id);
					FeedBackActivity.userReply.setTo_reply_id(first_reply_id);
					FeedBackActivity.userReply.setPosition(position);

				} else {
					mContext.startActivity(new Intent(mContext,
							VerificationCodeLoginActivity.class));
				}
			}
		});
		// Types other than 1, 2 and 3 leave the badge as the recycled view had it.
		int account_type = mListDatas.get(position).getAccount_type();
		if (account_type == 1) {// 用户
			holder.is_doctor_iv.setVisibility(View.GONE);
			holder.is_doctor_iv.setBackgroundResource(0);
		} else if (account_type == 2) {// 医生
			holder.is_doctor_iv.setVisibility(View.VISIBLE);
			holder.is_doctor_iv
					.setBackgroundResource(R.drawable.authenticate_doctor);
		} else if (account_type == 3) {// 官方
			holder.is_doctor_iv.setVisibility(View.VISIBLE);
			holder.is_doctor_iv.setBackgroundResource(R.drawable.official_pic);
		}

		holder.post_reply_praise_num.setText(mListDatas.get(position)
				.getBe_like_count());// 点赞数
		// A liked row is disabled so it cannot be praised twice. An unliked row gets the shared
		// listener plus its position as the tag, which MyonClick receives.
		if (mListDatas.get(position).getIs_like() == 1) {// 1 已点赞
			holder.post_reply_praise.setEnabled(false);
			holder.post_reply_praise
					.setBackgroundResource(R.drawable.praise_pressed);
		} else {
			holder.post_reply_praise.setEnabled(true);
			holder.post_reply_praise
					.setBackgroundResource(R.drawable.praise_nomal);
			holder.post_reply_praise.setOnClickListener(myListener);
			holder.post_reply_praise.setTag(position);
		}
		return convertView;
	}

	/**
	 * Caches the row's child views once per inflated view so rebinding skips findViewById.
	 */
	public final class ViewHolder {
		private RoundImageView post_reply_img;
		private TextView post_reply_name;
		private TextView post_reply_storey;
		private TextView post_reply_content;
		private TextView post_reply_time;
		private ImageView post_reply_praise;
		private TextView post_reply_praise_num;
		private LinearListView ll_listview;
		private ImageView is_doctor_iv;
		private ImageView reply_reply_iv;
		private GridView post_gv_img;
		private LinearLayout ll_reply_post;
		private TextView post_reply_record_sec;
		private ImageView post_play_iv;
		ViewHolder(View view) {
			post_reply_img = (RoundImageView) view
					.findViewById(R.id.post_reply_img);
			post_reply_name = (TextView) view.findViewById(R.id.post_reply_name);
			post_reply_storey = (TextView) view
					.findViewById(R.id.post_reply_storey);
			post_reply_content = (TextView) view
					.findViewById(R.id.post_reply_content);
			post_reply_record_sec = (TextView) view
					.findViewById(R.id.post_reply_record_sec);
			post_reply_time = (TextView) view.findViewById(R.id.post_reply_time);
			reply_reply_iv = (ImageView) view.findViewById(R.id.reply_reply_iv);
			post_reply_praise = (ImageView) view
					.findViewById(R.id.post_reply_praise);
			post_reply_praise_num = (TextView) view
					.findViewById(R.id.post_reply_praise_num);
			ll_listview = (LinearListView) view.findViewById(R.id.ll_listview);
			is_doctor_iv = (ImageView) view.findViewById(R.id.is_doctor_iv);
			post_gv_img = (GridView) view.findViewById(R.id.post_gv_img);
			ll_reply_post = (LinearLayout) view.findViewById(R.id.ll_reply_post);
			post_play_iv=(ImageView)view.findViewById(R.id.post_play_iv);
		}

	}

	/**
	 * 点赞接口
	 */
	public static abstract class MyFeedbackClickListener implements
			View.OnClickListener {

		/**
		 * Expects an Integer tag on the clicked view; getView sets it to the row position.
		 */
		@Override
		public void onClick(View v) {

			MyonClick((Integer) v.getTag(), v);

		}

		/**
		 * Receives the row position and the clicked praise view.
		 */
		public abstract void MyonClick(int position, View v);

	}

	/**
	 * Empties the shared picked-image list in place and gives reply_gvimg a fresh adapter over it,
	 * so the grid redraws empty.
	 */
	private void setGridEmpty() {
		FeedBackActivity.hasList.clear();
		ReplyImagesAdapter replyAdapter = new ReplyImagesAdapter(mContext,
				FeedBackActivity.reply_gvimg, FeedBackActivity.hasList, null);
		FeedBackActivity.reply_gvimg.setAdapter(replyAdapter);
	}
}
