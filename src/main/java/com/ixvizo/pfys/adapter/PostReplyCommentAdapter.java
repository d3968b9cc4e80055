/*
 * Binds the nested comments under a reply, building for each one a single styled line made of the
 * sender, a two-character separator, the target, a colon and either the text or nothing for a
 * voice comment. Account badges are placed by appending a placeholder word to a name and covering
 * exactly that word with an image span, so the span offsets come from the plain name and
 * placeholder lengths. Both names are then coloured blue over ranges computed from the same
 * strings. Voice comments also show a bubble whose width scales with duration; tapping it
 * downloads the clip on a worker thread and plays it on the UI thread through a Handler.
 */
package com.ixvizo.pfys.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.bean.PostReplyBean;
import com.ixvizo.pfys.face.FaceConversionUtil;
import com.ixvizo.pfys.utils.AudioRecordManager;
import com.ixvizo.pfys.utils.DensityUtils;
import com.ixvizo.pfys.utils.DeviceManager;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.Utils;
import com.ixvizo.pfys.wight.ui.VerticalImageSpan;

import java.util.ArrayList;

public class PostReplyCommentAdapter extends BaseAdapter {

	/**
	 * May be null, and getCount then reports zero.
	 */
	private ArrayList<PostReplyBean> mListDatas;
	private LayoutInflater inflater;
	private Context mContext;

	public PostReplyCommentAdapter(Context context,
			ArrayList<PostReplyBean> listData) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		this.mListDatas = listData;
	}

	@Override
	public int getCount() {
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
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Inflated against the parent with attachToRoot false, so the layout's own params are
			// kept and voice_content can be cast to LinearLayout.LayoutParams.
			convertView = inflater.inflate(R.layout.item_post_reply_comment,
					parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Held final so the worker thread reads the content of the row bound here.
		final PostReplyBean bean = mListDatas.get(position);
		String from_name = bean.getName();
		// The placeholder word is later covered by a badge image. Example: name "Ann", type 2
		// gives "Annauthenticate_doctor", and the image covers offsets 3 to 22. Other types add
		// nothing.
		if (bean.getAccount_type() == 2) {
			from_name += "authenticate_doctor";
		} else if (bean.getAccount_type() == 3) {
			from_name += "official_pic";
		}
		String to_name = bean.getTo_name();
		if (bean.getTo_account_type() == 2) {
			to_name += "authenticate_doctor";
		} else if (bean.getTo_account_type() == 3) {
			to_name += "official_pic";
		}
		// Every offset below is measured in this exact string, so its layout (sender, separator,
		// target, colon) has to match the span calculations.
		String base = from_name + "回复" + to_name + ":";

		// Voice comments leave the content out of base, so the text ends at the colon and the
		// bubble carries the clip.
		if ("1".equals(bean.getIs_record())) {
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) viewHolder.voice_content
					.getLayoutParams();
			final int width = DeviceManager.getScreenWidth(mContext);// 最宽
			final int record_sec = Integer.valueOf(mListDatas.get(position)
					.getRecord_sec());

			final int mincontentwidth = DensityUtils.dp2px(mContext, 40);// 最窄
			// Same scale as in PostReplyAdapter: 40dp at 0 seconds, full screen width at 90
			// seconds.
			int contentwidth = mincontentwidth + (width - mincontentwidth)
					* record_sec * 2 / 180;
			p.width = contentwidth;
			viewHolder.voice_content.setLayoutParams(p);

			viewHolder.voice_content
					.setBackgroundResource(R.drawable.audio_record_nomal);
			viewHolder.voice_content.setVisibility(View.VISIBLE);
			viewHolder.voice_play_iv.setVisibility(View.VISIBLE);
			viewHolder.voice_sec.setVisibility(View.VISIBLE);
			viewHolder.voice_sec.setText(mListDatas.get(position)
					.getRecord_sec() + "\"");
			final ViewHolder audioHolder = viewHolder;
			viewHolder.voice_content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Created on the UI thread inside onClick, so playback and background changes
					// happen there. An empty path skips playback and leaves the bubble idle.
					final Handler handler = new Handler() {
						public void handleMessage(android.os.Message msg) {
							String path = (String) msg.obj;
							if (!StringUtils.isEmpty(path)) {
								audioHolder.voice_content
										.setBackgroundResource(R.drawable.audio_record_checked);
								AudioRecordManager
										.getIntance(mContext)
										.PlayRecord(
												path,
												audioHolder.voice_play_iv,
												new MediaPlayer.OnCompletionListener() {

													@Override
													public void onCompletion(
															MediaPlayer arg0) {
														AudioRecordManager
																.getIntance(
																		mContext)
																.StopAnim(
																		audioHolder.voice_play_iv);
														audioHolder.voice_content
																.setBackgroundResource(R.drawable.audio_record_nomal);

													}
												});
							}
						}
					};

					// The download runs off the UI thread; sendToTarget delivers the result to the
					// Handler above.
					new Thread(new Runnable() {

						@Override
						public void run() {
							String url = bean.getContent();
							String path = Utils.SaveAudios(url);
							handler.obtainMessage(0, path).sendToTarget();
						}
					}).start();
				}
			});
		} else {
			// The text branch hides all three voice views so a recycled voice row doesn't show
			// them.
			base += bean.getContent();
			viewHolder.voice_content.setVisibility(View.GONE);
			viewHolder.voice_sec.setVisibility(View.GONE);
			viewHolder.voice_play_iv.setVisibility(View.GONE);
		}

		// The emoticon pass runs before the badge spans are set; the span offsets below assume it
		// leaves the text length unchanged.
		SpannableString spannableString = FaceConversionUtil.getInstace()
				.getExpressionString(mContext, base);
		// Looks up the drawable by the placeholder's name and decodes it to a bitmap. The span
		// starts where the real name ends and ends at from_name's end, so it covers only the
		// placeholder.
		if (bean.getAccount_type() == 2) {
			int resId = mContext.getResources().getIdentifier(
					"authenticate_doctor", "drawable",
					mContext.getPackageName());
			Bitmap bmpIcon = BitmapFactory.decodeResource(
					mContext.getResources(), resId);
			VerticalImageSpan verticalImageSpan = new VerticalImageSpan(
					mContext, bmpIcon);
			spannableString.setSpan(verticalImageSpan, bean.getName().length(),
					from_name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if (bean.getAccount_type() == 3) {
			int resId = mContext.getResources().getIdentifier("official_pic",
					"drawable", mContext.getPackageName());
			Bitmap bmpIcon = BitmapFactory.decodeResource(
					mContext.getResources(), resId);
			VerticalImageSpan verticalImageSpan = new VerticalImageSpan(
					mContext, bmpIcon);
			spannableString.setSpan(verticalImageSpan, bean.getName().length(),
					from_name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (bean.getTo_account_type() == 2) {
			int resId = mContext.getResources().getIdentifier(
					"authenticate_doctor", "drawable",
					mContext.getPackageName());
			Bitmap bmpIcon = BitmapFactory.decodeResource(
					mContext.getResources(), resId);
			VerticalImageSpan verticalImageSpan = new VerticalImageSpan(
					mContext, bmpIcon);
			// The start is the offset after sender, separator and plain target name, and the end
			// adds the placeholder. Example: from "Ann" (type 1), to "Bo" (type 2): 3+2+2 = 7 up
			// to 3+2+2+19 = 26.
			spannableString.setSpan(verticalImageSpan,
					(from_name + "回复" + bean.getTo_name()).length(),
					(from_name + "回复" + to_name).length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if (bean.getTo_account_type() == 3) {
			int resId = mContext.getResources().getIdentifier("official_pic",
					"drawable", mContext.getPackageName());
			Bitmap bmpIcon = BitmapFactory.decodeResource(
					mContext.getResources(), resId);
			VerticalImageSpan verticalImageSpan = new VerticalImageSpan(
					mContext, bmpIcon);
			spannableString.setSpan(verticalImageSpan,
					(from_name + "回复" + bean.getTo_name()).length(),
					(from_name + "回复" + to_name).length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// Both colour spans use the same colour. One covers the whole sender including its badge
		// placeholder; the other starts just past the separator and runs over to_name including
		// its placeholder.
		SpannableStringBuilder style = new SpannableStringBuilder(
				spannableString);
		ForegroundColorSpan fcs_author = new ForegroundColorSpan(
				mContext.getResources().getColor(R.color.normal_blue));
		ForegroundColorSpan fcs_reply = new ForegroundColorSpan(mContext
				.getResources().getColor(R.color.normal_blue));
		style.setSpan(fcs_reply, 0, from_name.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		// indexOf returns the first separator, and the +2 skips its two characters. Example: "Ann"
		// to "Bo" gives a range of 5 to 7.
		style.setSpan(fcs_author, base.indexOf("回复") + 2,
				base.indexOf("回复") + 2 + to_name.length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		viewHolder.comment.setText(style);

		return convertView;
	}

	/**
	 * Holds the comment line and the three voice views, found once per inflated row.
	 */
	public final class ViewHolder {
		private TextView comment, voice_content, voice_sec;
		private ImageView voice_play_iv;

		ViewHolder(View v) {
			comment = (TextView) v.findViewById(R.id.comment);
			voice_content = (TextView) v.findViewById(R.id.voice_content);
			voice_sec = (TextView) v.findViewById(R.id.voice_sec);
			voice_play_iv = (ImageView) v.findViewById(R.id.voice_play_iv);
		}
	}
}
