/*
 * Renders a list of MessageBean entries into rows of the item_replymsg layout, one row per
 * message, and gives each row a tap action that matches its message type. getView reuses recycled
 * rows through ViewHolder and first resets every optional part of the row. It then switches on the
 * numeric type (1 to 7) to fill the avatar, name, badge, time and text, plus any voice clips and
 * the gray quoted block. Voice clips are downloaded on a worker thread and played through a
 * main-thread Handler. Taps on the reply icon go to the caller's Reply_ivClickListener, which
 * reads the row position from the icon's tag.
 */
package com.ixvizo.pfys.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import com.ixvizo.pfys.bean.MessageBean;
import com.ixvizo.pfys.bean.ShareBean;
import com.ixvizo.pfys.face.FaceConversionUtil;
import com.ixvizo.pfys.ui.WebViewActivity;
import com.ixvizo.pfys.ui.bargain.ExperienceService;
import com.ixvizo.pfys.ui.bargain.GoodsActivity;
import com.ixvizo.pfys.ui.bargain.SalesDetailAct;
import com.ixvizo.pfys.ui.bargain.ServiceActivity;
import com.ixvizo.pfys.ui.doctor.DoctorDetailActivity;
import com.ixvizo.pfys.ui.home.PostDetailActivity;
import com.ixvizo.pfys.utils.AudioRecordManager;
import com.ixvizo.pfys.utils.DensityUtils;
import com.ixvizo.pfys.utils.DeviceManager;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.ToolsManager;
import com.ixvizo.pfys.utils.Utils;

import java.util.ArrayList;

/**
 * MessageAdapter(消息)
 */
@SuppressLint("NewApi")
public class MessageAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, load avatars, read colors and start every activity a row tap opens.
     */
    private Context mContext;
    /**
     * The list is held by reference, not copied, so outside changes to it show up on the next
     * bind. getCount treats a null list as empty.
     */
    private ArrayList<MessageBean> mListDatas;
    /**
     * One listener shared by all rows. It is attached to each row's reply icon in getView.
     */
    private Reply_ivClickListener myReply_ivClickListener;
    /**
     * Read only when a type 5 message has act type "4". It supplies the invite URL and is passed
     * along as the "bean" extra, so it must be non-null for that tap.
     */
    private ShareBean shareBean;
    private LayoutInflater inflater;

    /**
     * Stores the four references as given. The list may later be swapped with setData.
     */
    public MessageAdapter(Context context, ArrayList<MessageBean> al,Reply_ivClickListener rl,ShareBean mShareBean) {
        mContext=context;
        mListDatas = al;
        myReply_ivClickListener=rl;
        shareBean=mShareBean;
    }

    @Override
    public int getCount() {
        // A null or empty list both give 0, so the ListView asks for no rows and getView is never
        // reached with a null list.
        return mListDatas != null && mListDatas.size() > 0 ? mListDatas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the bean at the given index. An index outside the list makes ArrayList throw
        // IndexOutOfBoundsException.
        return mListDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not tied to a message and change whenever the
        // list is replaced or reordered.
        return position;
    }

    /**
     * Only swaps the reference. The caller must call notifyDataSetChanged afterwards, or the
     * ListView keeps showing the old rows.
     */
    public void setData(ArrayList<MessageBean> MessageBeans) {
        this.mListDatas = MessageBeans;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The type string is parsed with Integer.valueOf in the switch below. A non-numeric value
        // throws NumberFormatException, and a number outside 1 to 7 leaves the row in its reset
        // state with no tap action.
        final String  type = mListDatas.get(position).getType();
        ViewHolder holder = null;
        // A row is inflated only when the ListView has none to recycle. The holder is kept in the
        // view's tag so later binds skip the findViewById lookups.
        if (convertView == null) {
            convertView=LayoutInflater.from(mContext).inflate(R.layout.item_replymsg, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder)convertView.getTag();
        final MessageBean msgbean=mListDatas.get(position);
        // Parsed once and used by every branch. 1 hides the badge, 2 shows the doctor badge and 3
        // shows the official badge. Any other value leaves the badge as the recycled row last had
        // it.
        final int account_type=Integer.valueOf(msgbean.getContent().getAccount_type());
        // Only the exact string "0" shows the new-message marker. "1", null or anything else hides
        // it.
        if("0".equals(msgbean.getIs_read())){
            holder.is_new_msg.setVisibility(View.VISIBLE);
        }else{
            holder.is_new_msg.setVisibility(View.GONE);
        }
        // Rows are recycled, so a row that last showed a voice clip still has a narrow width, a
        // bubble background and a click listener. These steps return the reply area to full-width
        // plain text before any branch runs.
        LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) holder.item_reply.getLayoutParams();
        p1.width = LinearLayout.LayoutParams.MATCH_PARENT;
        holder.item_reply.setLayoutParams(p1);
        holder.item_reply.setBackground(null);
        holder.item_reply.setOnClickListener(null);
        holder.item_reply.setClickable(false);
        // Clears the previous row-level tap, so types that set none (type 1) cannot open the
        // previous message's target.
        convertView.setOnClickListener(null);
        // Every optional voice and quote view is hidden here. Each branch turns back on only what
        // its message needs.
        holder.item_play_iv.setVisibility(View.GONE);
        holder.item_reply_record_sec.setVisibility(View.GONE);
        holder.voice_fg.setVisibility(View.GONE);
        holder.voice_content.setVisibility(View.GONE);
        holder.voice_sec.setVisibility(View.GONE);
        holder.voice_play_iv.setVisibility(View.GONE);
        holder.item_reply_iv.setVisibility(View.GONE);
        holder.ll_gray_bottom.setVisibility(View.GONE);

        // Each case fills the same header fields and differs in its reply-area content and tap
        // target.
        switch (Integer.valueOf(type)) {
            // Shows the content as plain text with no expression conversion and sets no row tap.
            case 1:  //圈子评论
                ToolsManager.imageLoader(mContext).displayImage(msgbean.getContent().getAvatar(), holder.doctor_img, ToolsManager.getRoundImageViewOptions(mContext));
                holder.item_name.setText(msgbean.getContent().getName());
                holder.item_memo.setText(msgbean.getContent().getContentmemo());
                if(account_type==1){
                    holder.is_doctor_iv.setVisibility(View.GONE);
                    holder.is_doctor_iv.setBackgroundResource(0);
                }else if(account_type==2){
                    holder.is_doctor_iv.setVisibility(View.VISIBLE);
                    holder.is_doctor_iv.setBackgroundResource(R.drawable.authenticate_doctor);
                }else if(account_type==3){
                    holder.is_doctor_iv.setVisibility(View.VISIBLE);
                    holder.is_doctor_iv.setBackgroundResource(R.drawable.official_pic);
                }
                holder.item_time.setText(msgbean.getCdate());
                holder.item_reply.setText(msgbean.getContent().getContent());
                break;
            case 2://评论回复
                // Type 2 is the only type that shows the reply icon, though the icon's listener is
                // attached to every row below.
                holder.item_reply_iv.setVisibility(View.VISIBLE);
                ToolsManager.imageLoader(mContext).displayImage(msgbean.getContent().getAvatar(), holder.doctor_img, ToolsManager.getRoundImageViewOptions(mContext));
                holder.item_name.setText(msgbean.getContent().getName());
                holder.item_memo.setText(msgbean.getContent().getContentmemo());
                if(account_type==1){
                    holder.is_doctor_iv.setVisibility(View.GONE);
                    holder.is_doctor_iv.setBackgroundResource(0);
                }else if(account_type==2){
                    holder.is_doctor_iv.setVisibility(View.VISIBLE);
                    holder.is_doctor_iv.setBackgroundResource(R.drawable.authenticate_doctor);
                }else if(account_type==3){
                    holder.is_doctor_iv.setVisibility(View.VISIBLE);
                    holder.is_doctor_iv.setBackgroundResource(R.drawable.official_pic);
                }
                holder.item_time.setText(msgbean.getCdate());
                // When is_record is "1", the content is a voice clip, and the reply TextView
                // becomes a bubble whose width grows with the clip length.
                if("1".equals(msgbean.getContent().getIs_record())){
                    LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) holder.item_reply.getLayoutParams();
                    int screenWidth =DeviceManager.getScreenWidth(mContext);
                    int sec = Integer.valueOf(msgbean.getContent().getRecord_sec());
                    // Width is 40dp plus a share of the remaining screen width that reaches the
                    // full remainder at 90 seconds. Example: a 1080px screen with 40dp = 120px and
                    // a 30s clip gives 120 + 960*30*2/180 = 120 + 320 = 440px. The multiplications
                    // run before the integer division, so the remainder is truncated only once.
                    // Clips longer than 90s come out wider than the screen.
                    int as = DensityUtils.dp2px(mContext, 40) + (screenWidth - DensityUtils.dp2px(mContext, 40)) * sec * 2 /180;
                    p.width = as ;
                    holder.item_reply.setLayoutParams(p);
                    holder.item_reply.setText("");
                    holder.item_reply.setBackgroundResource(R.drawable.audio_record_nomal);
                    holder.item_play_iv.setVisibility(View.VISIBLE);
                    holder.item_reply_record_sec.setVisibility(View.VISIBLE);
                    // Shows the length followed by a double-quote mark, e.g. 30".
                    holder.item_reply_record_sec.setText(msgbean.getContent().getRecord_sec()+"\"");
                    // A final copy is needed because the anonymous listener can only capture final
                    // locals, and holder is assigned in two branches.
                    final ViewHolder holderRef=holder;
                    holder.item_reply.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The handler is created inside onClick, which runs on the main
                            // thread, so handleMessage also runs there and may change views and
                            // start playback. Each voice click builds its own.
                            final Handler handler=new Handler(){
                                // A null or empty path, which is how a failed download would reach
                                // here, is skipped, so the bubble keeps its normal background and
                                // nothing plays.
                                public void handleMessage(Message msg) {
                                    String file=(String) msg.obj;
                                    if (!StringUtils.isEmpty(file)) {
                                        // The checked background marks the bubble while it plays.
                                        // The completion callback stops the animation on
                                        // item_play_iv and restores the normal background.
                                        holderRef.item_reply.setBackgroundResource(R.drawable.audio_record_checked);
                                        AudioRecordManager.getIntance(mContext).PlayRecord(file,holderRef.item_play_iv,new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                AudioRecordManager.getIntance(mContext).StopAnim(holderRef.item_play_iv);
                                                holderRef.item_reply.setBackgroundResource(R.drawable.audio_record_nomal);
                                            }
                                        });
                                    }
                                };
                            };
                            // Each click starts a new thread, so repeated taps start separate
                            // downloads and playbacks.
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    // For a voice message the content field holds the audio URL,
                                    // not text.
                                    String url=msgbean.getContent().getContent();
                                    // The audio file is fetched on a worker thread. Its local path
                                    // is sent with the message to handleMessage.
                                    handler.obtainMessage(0, Utils.SaveAudios(url)).sendToTarget();
                                }
                            }).start();
                        }
                    });
                }else{
                    // Text reply: full width is restored explicitly, because a recycled row may
                    // have last carried a voice bubble width.
                    LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) holder.item_reply.getLayoutParams();
                    p.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    holder.item_reply.setLayoutParams(p);
                    // Expression codes in the text are converted into a spannable before display.
                    holder.item_reply.setText(FaceConversionUtil.getInstace().getExpressionString(mContext, msgbean.getContent().getContent()));
                    holder.item_reply.setBackground(null);
                    holder.item_play_iv.setVisibility(View.GONE);
                    holder.item_reply_record_sec.setVisibility(View.GONE);
                }
                // The gray block below the reply shows the original post's title.
                holder.item_content.setText(FaceConversionUtil.getInstace().getExpressionString(mContext, msgbean.getContent().getTitle()));
                holder.ll_gray_bottom.setVisibility(View.VISIBLE);
                // The quoted reply line appears only when the reply has a non-empty memo.
                // Otherwise both the quote line and the voice frame are hidden.
                if(!StringUtils.isEmpty(msgbean.getContent().getReply().getMemo())){
                    // The memo gets a trailing colon. A voice reply shows only this prefix in
                    // text, because its content is the audio URL and plays from voice_content
                    // instead.
                    String comment=msgbean.getContent().getReply().getMemo()+":";
                    if("1".equals(msgbean.getContent().getReply().getIs_record())){
                        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) holder.voice_content.getLayoutParams();
                        int screenWidth =DeviceManager.getScreenWidth(mContext);
                        int sec = Integer.valueOf(msgbean.getContent().getReply().getRecord_sec());
                        // Same width formula as above, applied to the quoted reply's clip length.
                        int as = DensityUtils.dp2px(mContext, 40) + (screenWidth - DensityUtils.dp2px(mContext, 40)) * sec * 2 /180;
                        p.width = as ;
                        holder.voice_content.setLayoutParams(p);
                        holder.voice_content.setBackgroundResource(R.drawable.audio_record_nomal);
                        holder.voice_fg.setVisibility(View.VISIBLE);
                        holder.voice_content.setVisibility(View.VISIBLE);
                        holder.voice_play_iv.setVisibility(View.VISIBLE);
                        holder.voice_sec.setVisibility(View.VISIBLE);
                        holder.voice_sec.setText(msgbean.getContent().getReply().getRecord_sec()+"\"");
                        final ViewHolder holderRef=holder;
                        holder.voice_content.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Same download-then-play flow as the reply bubble, but it drives
                                // voice_content and voice_play_iv.
                                final Handler handler=new Handler(){
                                    public void handleMessage(Message msg) {
                                        String file=(String) msg.obj;
                                        if (!StringUtils.isEmpty(file)) {
                                            holderRef.voice_content.setBackgroundResource(R.drawable.audio_record_checked);
                                            AudioRecordManager.getIntance(mContext).PlayRecord(file,holderRef.voice_play_iv,new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer mp) {
                                                    AudioRecordManager.getIntance(mContext).StopAnim(holderRef.voice_play_iv);
                                                    holderRef.voice_content.setBackgroundResource(R.drawable.audio_record_nomal);
                                                }
                                            });
                                        }
                                    };
                                };
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The quoted reply's content field is the audio URL here.
                                        String url=msgbean.getContent().getReply().getContent();
                                        handler.obtainMessage(0, Utils.SaveAudios(url)).sendToTarget();
                                    }
                                }).start();
                            }
                        });
                    }else{
                        // For a text reply the content follows the colon, e.g. memo "user" and
                        // content "thanks" give "user:thanks".
                        comment+=msgbean.getContent().getReply().getContent();
                        holder.voice_fg.setVisibility(View.GONE);
                        holder.voice_content.setVisibility(View.GONE);
                        holder.voice_sec.setVisibility(View.GONE);
                        holder.voice_play_iv.setVisibility(View.GONE);
                    }
                    // Expressions are converted first, then the color span is laid over the
                    // result.
                    SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(mContext,comment);
                    ForegroundColorSpan span = new ForegroundColorSpan(mContext.getResources().getColor(R.color.normal_blue));
                    SpannableStringBuilder style = new SpannableStringBuilder(spannableString);
                    // The span covers index 0 up to the memo's length, so only the memo is colored
                    // and the colon and reply text are not. With memo "user", indices 0 to 4 are
                    // colored.
                    style.setSpan(span,0,msgbean.getContent().getReply().getMemo().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    holder.item_repeat_replay.setText(style);
                    holder.item_repeat_replay.setVisibility(View.VISIBLE);
                }else{
                    holder.item_repeat_replay.setVisibility(View.GONE);
                    holder.voice_fg.setVisibility(View.GONE);
                }
                // A row tap opens the post, with post_id parsed to an int for the "pid" extra.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PostDetailActivity.class);
                        intent.putExtra("pid", Integer.valueOf(msgbean.getContent().getPost_id()));
                        mContext.startActivity(intent);
                    }
                });
                break;
            // Likes on a comment. The row opens PostDetailActivity using obj_id, not post_id, as
            // "pid".
            case 3: // 评论的点赞消息
                ToolsManager.imageLoader(mContext).displayImage(msgbean.getContent().getAvatar(), holder.doctor_img, ToolsManager.getRoundImageViewOptions(mContext));
                holder.item_name.setText(msgbean.getContent().getName());
                holder.item_memo.setText(msgbean.getContent().getContentmemo());
                if(account_type==1){
                    holder.is_doctor_iv.setVisibility(View.GONE);
                    holder.is_doctor_iv.setBackgroundResource(0);
                }else if(account_type==2){
                    holder.is_doctor_iv.setVisibility(View.VISIBLE);
                    holder.is_doctor_iv.setBackgroundResource(R.drawable.authenticate_doctor);
                }else if(account_type==3){
                    holder.is_doctor_iv.setVisibility(View.VISIBLE);
                    holder.is_doctor_iv.setBackgroundResource(R.drawable.official_pic);
                }
                holder.item_time.setText(msgbean.getCdate());
                // Unlike type 1, the content goes through expression conversion.
                holder.item_reply.setText(FaceConversionUtil.getInstace().getExpressionString(mContext, msgbean.getContent().getContent()));
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PostDetailActivity.class);
                        intent.putExtra("pid", Integer.valueOf(msgbean.getContent().getObj_id()));
                        mContext.startActivity(intent);
                    }
                });
                break;
            // Likes on an article. The row opens DoctorDetailActivity, still under the "pid" key,
            // with obj_id parsed to an int.
            case 4: // 文章的点赞消息
                ToolsManager.imageLoader(mContext).displayImage(msgbean.getContent().getAvatar(), holder.doctor_img, ToolsManager.getRoundImageViewOptions(mContext));
                holder.item_name.setText(msgbean.getContent().getName());
                holder.item_memo.setText(msgbean.getContent().getContentmemo());
                if(account_type==1){
                    holder.is_doctor_iv.setVisibility(View.GONE);
                    holder.is_doctor_iv.setBackgroundResource(0);
                }else if(account_type==2){
                    holder.is_doctor_iv.setVisibility(View.VISIBLE);
                    holder.is_doctor_iv.setBackgroundResource(R.drawable.authenticate_doctor);
                }else if(account_type==3){
                    holder.is_doctor_iv.setVisibility(View.VISIBLE);
                    holder.is_doctor_iv.setBackgroundResource(R.drawable.official_pic);
                }
                holder.item_time.setText(msgbean.getCdate());
                holder.item_reply.setText(FaceConversionUtil.getInstace().getExpressionString(mContext, msgbean.getContent().getContent()));
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, DoctorDetailActivity.class);
                        intent.putExtra("pid", Integer.valueOf(msgbean.getContent().getObj_id()));
                        mContext.startActivity(intent);
                    }
                });
                break;
            // Benefit messages: the gray block shows the act's title, and the quoted reply line is
            // hidden explicitly.
            case 5: // 用户获得优惠福利消息 进入商品页面
                ToolsManager.imageLoader(mContext).displayImage(msgbean.getContent().getAvatar(), holder.doctor_img, ToolsManager.getRoundImageViewOptions(mContext));
                holder.item_name.setText(msgbean.getContent().getName());
                holder.item_memo.setText(msgbean.getContent().getContentmemo());
                if(account_type==1){
                    holder.is_doctor_iv.setVisibility(View.GONE);
                    holder.is_doctor_iv.setBackgroundResource(0);
                }else if(account_type==2){
                    holder.is_doctor_iv.setVisibility(View.VISIBLE);
                    holder.is_doctor_iv.setBackgroundResource(R.drawable.authenticate_doctor);
                }else if(account_type==3){
                    holder.is_doctor_iv.setVisibility(View.VISIBLE);
                    holder.is_doctor_iv.setBackgroundResource(R.drawable.official_pic);
                }
                holder.item_time.setText(msgbean.getCdate());
                holder.item_reply.setText(msgbean.getContent().getContent());
                holder.item_content.setText(msgbean.getContent().getAct().getTitle());
                holder.item_repeat_replay.setVisibility(View.GONE);
                holder.ll_gray_bottom.setVisibility(View.VISIBLE);
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The act type chooses the target. "1" opens ServiceActivity, "3" a web
                        // page, "5" GoodsActivity and "6" ExperienceService. "2" and "4" open web
                        // pages only for a logged-in user. Any other value does nothing.
                        String acttype = msgbean.getContent().getAct().getType();

                        if (acttype.equals("1")) {//体验服务

                            Intent intent = new Intent(mContext,ServiceActivity.class);
                            intent.putExtra("goods_id",msgbean.getContent().getAct().getGoods_id());
                            mContext.startActivity(intent);
                        }else if(acttype.equals("3")){//文章URL跳转

                            Intent intent = new Intent(mContext,WebViewActivity.class);
                            intent.putExtra("type", acttype);
                            intent.putExtra("title", msgbean.getContent().getAct().getTitle());
                            intent.putExtra("url", msgbean.getContent().getAct().getUrl());
                            mContext.startActivity(intent);

                        }else if(acttype.equals("5")){//商品URL跳转

                            Intent intent = new Intent(mContext,GoodsActivity.class);
                            intent.putExtra("goods_id",msgbean.getContent().getAct().getGoods_id());
                            mContext.startActivity(intent);
                        }else if(acttype.equals("6")){//体验裸价

                            Intent intent = new Intent(mContext,ExperienceService.class);
                            intent.putExtra("goods_id",msgbean.getContent().getAct().getGoods_id());
                            mContext.startActivity(intent);
                        }else if(acttype.equals("2")){//签到
                            // Opens the page only when Utils.isLogin returns true. Otherwise this
                            // adapter starts no activity.
                            if(Utils.isLogin(mContext,null)){
                                Intent intent = new Intent(mContext,WebViewActivity.class);
                                intent.putExtra("type", acttype);
                                intent.putExtra("title", msgbean.getContent().getAct().getTitle());
                                intent.putExtra("url", msgbean.getContent().getAct().getUrl());
                                mContext.startActivity(intent);
                            }

                        }else if(acttype.equals("4")){//邀请有礼
                            if(Utils.isLogin(mContext,null)){
                                Intent intent = new Intent(mContext,WebViewActivity.class);
                                intent.putExtra("type", acttype);
                                intent.putExtra("title", msgbean.getContent().getAct().getTitle());
                                // The URL comes from the shared ShareBean, not from the message,
                                // and the bean itself is passed along as well.
                                intent.putExtra("url", shareBean.getInvite_url());
                                intent.putExtra("bean",shareBean);
                                mContext.startActivity(intent);
                            }
                        }
                    }
                });
                break;

            // The row opens a web page with a fixed type "2", an empty title and the URL from the
            // message content.
            case 6: //H5跳转
                ToolsManager.imageLoader(mContext).displayImage(msgbean.getContent().getAvatar(), holder.doctor_img, ToolsManager.getRoundImageViewOptions(mContext));
                holder.item_name.setText(msgbean.getContent().getName());
                holder.item_memo.setText(msgbean.getContent().getContentmemo());
                if(account_type==1){
                    holder.is_doctor_iv.setVisibility(View.GONE);
                    holder.is_doctor_iv.setBackgroundResource(0);
                }else if(account_type==2){
                    holder.is_doctor_iv.setVisibility(View.VISIBLE);
                    holder.is_doctor_iv.setBackgroundResource(R.drawable.authenticate_doctor);
                }else if(account_type==3){
                    holder.is_doctor_iv.setVisibility(View.VISIBLE);
                    holder.is_doctor_iv.setBackgroundResource(R.drawable.official_pic);
                }
                holder.item_time.setText(msgbean.getCdate());
                holder.item_reply.setText(msgbean.getContent().getContent());

                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        //H5页面
                        Intent intent = new Intent(mContext,WebViewActivity.class);
                        intent.putExtra("type", "2");
                        intent.putExtra("title", "");
                        intent.putExtra("url", msgbean.getContent().getUrl());
                        mContext.startActivity(intent);

                    }
                });
                break;

            // The row opens SalesDetailAct. obj_id is passed as the raw string under "goods_id"
            // and is not parsed to an int as in types 2 to 4.
            case 7: //商品H5页面
                ToolsManager.imageLoader(mContext).displayImage(msgbean.getContent().getAvatar(), holder.doctor_img, ToolsManager.getRoundImageViewOptions(mContext));
                holder.item_name.setText(msgbean.getContent().getName());
                holder.item_memo.setText(msgbean.getContent().getContentmemo());
                if(account_type==1){
                    holder.is_doctor_iv.setVisibility(View.GONE);
                    holder.is_doctor_iv.setBackgroundResource(0);
                }else if(account_type==2){
                    holder.is_doctor_iv.setVisibility(View.VISIBLE);
                    holder.is_doctor_iv.setBackgroundResource(R.drawable.authenticate_doctor);
                }else if(account_type==3){
                    holder.is_doctor_iv.setVisibility(View.VISIBLE);
                    holder.is_doctor_iv.setBackgroundResource(R.drawable.official_pic);
                }
                holder.item_time.setText(msgbean.getCdate());
                holder.item_reply.setText(msgbean.getContent().getContent());
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // 商品H5页面
                        Intent intent = new Intent(mContext,SalesDetailAct.class);
                        intent.putExtra("goods_id",msgbean.getContent().getObj_id());
                        mContext.startActivity(intent);

                    }
                });
                break;
        }
        // The listener is set on every row even though the icon is visible only for type 2. The
        // tag is rewritten on each bind, so a recycled icon always reports the row's current
        // position.
        holder.item_reply_iv.setOnClickListener(myReply_ivClickListener);
        holder.item_reply_iv.setTag(position);
        return convertView;
    }

    /**
     * 模拟外部接口：负责接收adapter的点击事件
     */
    public static abstract class Reply_ivClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The cast needs the tag to be an Integer, which getView guarantees for item_reply_iv.
            // Attaching this listener to a view with no such tag would fail.
            MyonClick((Integer) v.getTag(), v);
        }
        /**
         * Implemented by the adapter's owner to act on the tapped row's reply icon.
         */
        public abstract void MyonClick(int position, View v);
    }
    /**
     * Caches the child views of one inflated item_replymsg row. One holder is built per inflated
     * row and reused for every message bound to it.
     */
    public final class ViewHolder {
        private ImageView doctor_img;
        private ImageView is_doctor_iv;
        private TextView item_name;
        private TextView item_memo;
        private TextView item_time;
        private TextView item_reply;
        private TextView item_content;
        private TextView item_repeat_replay;
        private LinearLayout ll_gray_bottom;
        private ImageView item_reply_iv;
        private TextView item_reply_record_sec;
        private ImageView item_play_iv;
        private TextView voice_content;
        private TextView voice_sec;
        private ImageView voice_play_iv;
        private FrameLayout voice_fg;
        private ImageView is_new_msg;

        ViewHolder(View view) {
            // Each lookup runs once per inflated row. The casts must match the view types declared
            // in the layout.
            is_new_msg=(ImageView) view.findViewById(R.id.is_new_msg);
            doctor_img = (ImageView) view.findViewById(R.id.doctor_img);
            is_doctor_iv = (ImageView) view.findViewById(R.id.is_doctor_iv);
            item_name = (TextView) view.findViewById(R.id.item_name);
            item_memo = (TextView) view.findViewById(R.id.item_memo);
            item_time = (TextView) view.findViewById(R.id.item_time);
            item_reply = (TextView) view.findViewById(R.id.item_reply);
            item_content = (TextView) view.findViewById(R.id.item_content);
            item_repeat_replay = (TextView) view.findViewById(R.id.item_repeat_replay);
            ll_gray_bottom = (LinearLayout) view.findViewById(R.id.ll_gray_bottom);
            item_reply_iv = (ImageView) view.findViewById(R.id.item_reply_iv);
            item_reply_record_sec = (TextView) view.findViewById(R.id.item_reply_record_sec);
            item_play_iv = (ImageView) view.findViewById(R.id.item_play_iv);
            voice_content = (TextView) view.findViewById(R.id.voice_content);
            voice_sec = (TextView) view.findViewById(R.id.voice_sec);
            voice_play_iv = (ImageView) view.findViewById(R.id.voice_play_iv);
            voice_fg=(FrameLayout) view.findViewById(R.id.voice_fg);
        }
    }
}
