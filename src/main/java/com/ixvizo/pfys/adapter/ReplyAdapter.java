/*
 * Shows a list of messages with replies, drawing each MsgContentBean into a list_item_reply row. A
 * message body is either text, with expressions converted by FaceConversionUtil, or a voice bubble
 * whose width grows with the clip length. Tapping a bubble downloads the audio on a new thread
 * through Utils.SaveAudios; when the saved path reaches a Handler on the main thread,
 * AudioRecordManager plays it while the bubble shows its checked background. A nested MsgReplyBean
 * is drawn the same way below the message, prefixed by its memo in blue. Because rows are
 * recycled, each branch resets the views that the other branch changes.
 */
package com.ixvizo.pfys.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.bean.MsgContentBean;
import com.ixvizo.pfys.bean.MsgReplyBean;
import com.ixvizo.pfys.face.FaceConversionUtil;
import com.ixvizo.pfys.utils.AudioRecordManager;
import com.ixvizo.pfys.utils.DensityUtils;
import com.ixvizo.pfys.utils.DeviceManager;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.Utils;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class ReplyAdapter extends BaseAdapter {

	private ArrayList<MsgContentBean> mListDatas;
	private Context mContext;
	
	public ReplyAdapter(Context context, ArrayList<MsgContentBean> mmListDatas) {
		this.mContext=context;
		this.mListDatas=mmListDatas;
	}
	 
	
	@Override
	public int getCount() {
		return mListDatas!=null&&mListDatas.size()>0?mListDatas.size():0;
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
		ViewHolder holder;
		if (convertView==null) {
			convertView=LayoutInflater.from(mContext).inflate(R.layout.list_item_reply, null);
			holder=new ViewHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder= (ViewHolder) convertView.getTag();
		}
		
		// A final copy of the holder is needed so the anonymous listeners and handlers below can
		// capture it.
		final ViewHolder holder1=holder;
		
		MsgContentBean db=mListDatas.get(position);
		holder.item_name.setText(db.getName());
		holder.item_memo.setText(db.getContentmemo());
		holder.item_time.setText(db.getContentcdate());
		LinearLayout.LayoutParams p;
		int as = 0,screenWidth,sec;
		// The row is treated as voice only when is_record is exactly the string "1"; any other
		// value, including null, takes the text branch.
		if ("1".equals(db.getIs_record())) {
			p = (LinearLayout.LayoutParams) holder.item_reply.getLayoutParams();
			screenWidth=DeviceManager.getScreenWidth(mContext);
			// record_sec must hold a decimal integer, or Integer.valueOf throws
			// NumberFormatException and the row fails to bind.
			sec=Integer.valueOf(mListDatas.get(position).getRecord_sec());
			// bubble width grows with the recording length
			as=DensityUtils.dp2px(mContext, 40)+(screenWidth-DensityUtils.dp2px(mContext, 40))*sec*2/180;
			// Example: on a 1080 px screen where 40 dp is 120 px, a 10 s clip gives 120 +
			// 960*10*2/180 = 120 + 106 = 226 px, since integer division drops the .67. A 90 s clip
			// reaches the full 1080 px, and longer clips are wider than the screen.
			p.width=as;
			holder.item_reply.setLayoutParams(p);
			// Clears any text a recycled text row left behind, so only the background, play icon
			// and seconds label show.
			holder.item_reply.setText("");
			
			holder.item_reply.setBackgroundResource(R.drawable.audio_record_nomal);
			holder.item_play_iv.setVisibility(View.VISIBLE);
			holder.item_reply_record_sec.setVisibility(View.VISIBLE);
			// The label is the raw record_sec followed by a double-quote mark, e.g. 10" for ten
			// seconds.
			holder.item_reply_record_sec.setText(mListDatas.get(position).getRecord_sec()+"\"");
			holder.item_reply.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The file is fetched on a worker thread to keep the download off the main
					// thread, and the saved path comes back in the message to the handler of this click.
					 // The Handler is built inside onClick, on the main thread, so handleMessage
					 // can touch the row's views.
					 final Handler handler=new Handler(){

						@Override
						public void handleMessage(Message msg) {
							String path=(String) msg.obj;
							// The path from SaveAudios arrives as msg.obj. A null or empty path
							// plays nothing, and the bubble keeps its normal background.
							if (!StringUtils.isEmpty(path)) {
								holder1.item_reply.setBackgroundResource(R.drawable.audio_record_checked);
								// The play icon is passed so AudioRecordManager can animate it. On
								// completion the animation stops and the normal background
								// replaces the checked one set just before.
								AudioRecordManager.getIntance(mContext).PlayRecord(path, holder1.item_play_iv, new MediaPlayer.OnCompletionListener() {
									
									@Override
									public void onCompletion(MediaPlayer mp) {
										AudioRecordManager.getIntance(mContext).StopAnim(holder1.item_play_iv);
										holder1.item_reply.setBackgroundResource(R.drawable.audio_record_nomal);
									}
								});
							}
						}
					};
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The URL is read from the list when the thread runs, using the
							// position captured at bind time.
							String url=mListDatas.get(position).getContent();
							// The message uses what 0 and carries the saved path as obj;
							// sendToTarget queues it for the handler created in onClick.
							handler.obtainMessage(0, Utils.SaveAudios(url)).sendToTarget();
						}
					}).start();
					
					
				}
			});
			
		}else {
			p = (LinearLayout.LayoutParams) holder.item_reply.getLayoutParams();
			// p is the same params object that the voice branch may have narrowed, so a text row
			// resets it to full width.
			p.width=LinearLayout.LayoutParams.MATCH_PARENT;
			holder.item_reply.setText(FaceConversionUtil.getInstace().getExpressionString(mContext, db.getContent()));
			holder.item_reply.setBackground(null);
			// Dropping the listener and clickability stops a recycled voice row from downloading
			// audio when a text message is tapped.
			holder.item_reply.setOnClickListener(null);
			holder.item_reply.setClickable(false);
			holder.item_play_iv.setVisibility(View.GONE);
			holder.item_reply_record_sec.setVisibility(View.GONE);
		}
		holder.item_posts.setText(db.getTitle());
		
		final MsgReplyBean msgReplyBean=db.getReply();
		// getReply() must not be null here. A non-empty memo is what marks a reply as present.
		if (!StringUtils.isEmpty(msgReplyBean.getMemo())) {
			
			// The memo is followed by a fixed label meaning "replied:". Text replies append their
			// content to it, while voice replies keep only this prefix and show the bubble
			// instead.
			String comment=msgReplyBean.getMemo()+"回复了:";
			
			
			
			if ("1".equals(msgReplyBean.getIs_record())) {
				p = (LinearLayout.LayoutParams) holder.voice_content.getLayoutParams();
				screenWidth=DeviceManager.getScreenWidth(mContext);
				sec=Integer.valueOf(msgReplyBean.getRecord_sec());
				// Same width formula as the main bubble, using the reply's own record_sec.
				as=DensityUtils.dp2px(mContext, 40)+(screenWidth-DensityUtils.dp2px(mContext, 40))*sec*2/180;
				p.width=as;
				holder.voice_content.setLayoutParams(p);
				holder.voice_content.setBackgroundResource(R.drawable.audio_record_nomal);
				holder.voice_fg.setVisibility(View.VISIBLE);
				holder.voice_content.setVisibility(View.VISIBLE);
				holder.voice_play_iv.setVisibility(View.VISIBLE);
				holder.voice_sec.setVisibility(View.VISIBLE);
				holder.voice_sec.setText(msgReplyBean.getRecord_sec()+"\"");
				holder.voice_content.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						 final Handler handler=new Handler(){

							@Override
							public void handleMessage(Message msg) {
								String commentpath=(String) msg.obj;
								if (!StringUtils.isEmpty(commentpath)) {
									holder1.voice_content.setBackgroundResource(R.drawable.audio_record_checked);
									AudioRecordManager.getIntance(mContext).PlayRecord(commentpath, holder1.voice_play_iv, new MediaPlayer.OnCompletionListener() {
										
										@Override
										public void onCompletion(MediaPlayer mp) {
											AudioRecordManager.getIntance(mContext).StopAnim(holder1.voice_play_iv);
											holder1.voice_content.setBackgroundResource(R.drawable.audio_record_nomal);
										}
									});
								}
							}
						};
						new Thread(new Runnable() {
							@Override
							public void run() {
								// The reply bean was captured when the listener was set, so the
								// thread plays that reply's audio.
								String url=msgReplyBean.getContent();
								handler.obtainMessage(0, Utils.SaveAudios(url)).sendToTarget();
							}
						}).start();
					}
				});
				
			}else {
				comment+=msgReplyBean.getContent();
				holder.voice_fg.setVisibility(View.GONE);
				holder.voice_content.setVisibility(View.GONE);
				holder.voice_sec.setVisibility(View.GONE);
				holder.voice_play_iv.setVisibility(View.GONE);
			}
			// Expression codes in the combined text are converted first, then the blue span is
			// laid over the result.
			SpannableString spannableString = FaceConversionUtil.getInstace().
					getExpressionString(mContext, comment);
			ForegroundColorSpan blueSpan = new ForegroundColorSpan(
					mContext.getResources().getColor(R.color.normal_blue));
			SpannableStringBuilder style = new SpannableStringBuilder(
					spannableString);
			// Example: the memo "abc" colors indices 0 to 3, which covers only the memo; the label
			// and the content keep the default color.
			style.setSpan(blueSpan, 0 , msgReplyBean.getMemo().length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			holder.item_repeat_replay.setText(style);
			holder.item_repeat_replay.setVisibility(View.VISIBLE);
		}else {
			// With no reply memo, both the reply text and the voice frame are hidden so a recycled
			// row shows no stale reply.
			holder.item_repeat_replay.setVisibility(View.GONE);
			holder.voice_fg.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Child views are looked up once per inflated row so that rebinding a recycled row needs no
	 * findViewById calls.
	 */
	public final class ViewHolder {
		
		private TextView item_name, item_memo;

		private TextView item_time;

		private TextView item_reply,item_posts,item_repeat_replay,item_reply_record_sec;
		private TextView voice_content,voice_sec;
		
		private ImageView item_play_iv,voice_play_iv;
		private LinearLayout ll_gray_bottom;
		private FrameLayout voice_fg;
		private ImageView item_reply_iv;
		ViewHolder(View view) {
			item_name = (TextView) view.findViewById(R.id.item_name);
			item_memo = (TextView) view.findViewById(R.id.item_memo);
			item_time = (TextView) view.findViewById(R.id.item_time);
			item_reply =  (TextView) view.findViewById(R.id.item_reply);
			item_posts =  (TextView) view.findViewById(R.id.item_posts);
			item_repeat_replay =  (TextView) view.findViewById(R.id.item_repeat_replay);
			item_reply_record_sec= (TextView) view.findViewById(R.id.item_reply_record_sec);
			ll_gray_bottom = (LinearLayout) view.findViewById(R.id.ll_gray_bottom);
			item_reply_iv = (ImageView) view.findViewById(R.id.item_reply_iv); 
			item_play_iv=(ImageView) view.findViewById(R.id.item_play_iv);
			voice_content=  (TextView) view.findViewById(R.id.voice_content);
			voice_sec=  (TextView) view.findViewById(R.id.voice_sec);
			voice_play_iv=(ImageView) view.findViewById(R.id.voice_play_iv);
			voice_fg=(FrameLayout) view.findViewById(R.id.voice_fg);
		}
	}

}
