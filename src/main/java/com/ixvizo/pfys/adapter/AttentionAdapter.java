/*
 * Adapts a list of AttentionBean users into follow-list rows showing an avatar, a name, either a
 * doctor badge or a sex label, and a follow button. The button's state comes from the bean's
 * isfollowed flag, and it is hidden on the logged-in user's own entry. Clicks on the button go to
 * a MyAttentionClickListener, which reads the row position from the button's tag and passes it to
 * the subclass's MyonClick.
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
import com.ixvizo.pfys.bean.AttentionBean;
import com.ixvizo.pfys.utils.PreferenceUtil;
import com.ixvizo.pfys.utils.ToolsManager;

import java.util.ArrayList;

/**
 * 关注列表适配器
 *
 */
public class AttentionAdapter extends BaseAdapter {
    private Context mContext;

    private MyAttentionClickListener myclickListener;

    private ArrayList<AttentionBean> mListDatas;

    public AttentionAdapter(Context mContext, ArrayList<AttentionBean> mListDatas, MyAttentionClickListener myclickListener) {
        this.mContext = mContext;// 上下文
        this.mListDatas = mListDatas;// 数据集合
        this.myclickListener = myclickListener;
    }

    @Override
    public int getCount() {

        return null != mListDatas && mListDatas.size() > 0 ? mListDatas.size() : 0;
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
        // 针对自定义view的优化
        ViewHolder holder;
        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.attention_item_layout, null);
            holder = new ViewHolder(convertView);//界面对象创建
            convertView.setTag(holder);

        } else {
            //获取ViewHolder对象
            holder = (ViewHolder) convertView.getTag();
        }
        //给控件赋值
        AttentionBean bean = mListDatas.get(position);
        ToolsManager.imageLoader(mContext).displayImage(bean.getAvatar(), holder.user_img,
                ToolsManager.getRoundImageViewOptions(mContext));
        holder.username_tv.setText(bean.getName());

        String account_type = bean.getAccount_type();
        // Account types "2" and "3" mark a doctor; the sex label goes INVISIBLE rather than GONE
        // so the row layout keeps its space.
        if (account_type.equals("2") || account_type.equals("3")) {
            //注册为医生
            holder.isdoctor_iv.setVisibility(View.VISIBLE);
            holder.sex_tv.setVisibility(View.INVISIBLE);
        } else {
            holder.isdoctor_iv.setVisibility(View.GONE);
            holder.sex_tv.setVisibility(View.VISIBLE);
            String sex = bean.getSex();
            // Sex "1" shows male and "2" female. Any other value sets no text, so a recycled row
            // keeps the label it had.
            if (sex.equals("1")) {
                holder.sex_tv.setText("男");
            } else if (sex.equals("2")) {
                holder.sex_tv.setText("女");
            }
        }

        // Followed ("1") shows a grey label on the followed background, and not followed ("0")
        // shows a red follow label. Other values leave the recycled button as it was.
        if(bean.getIsfollowed().equals("1")){//已关注
            holder.attention_tv.setText("已关注");
            holder.attention_tv.setTextColor(mContext.getResources().getColor(R.color.light_gray));
            holder.attention_tv.setBackgroundResource(R.drawable.is_attention_icon);
        }else if(bean.getIsfollowed().equals("0")){
            holder.attention_tv.setText("+关注");
            holder.attention_tv.setTextColor(mContext.getResources().getColor(R.color.normal_red));
            holder.attention_tv.setBackgroundResource(R.drawable.no_attention_icon);
        }
        // Compares the row's account id with the stored uid and hides the button on the user's own
        // row; INVISIBLE keeps the row's layout fixed.
        if (bean.getAccount_id().equals(PreferenceUtil.getInstance(mContext).getUid())) {//自己
            holder.attention_tv.setVisibility(View.INVISIBLE);
        } else {
            holder.attention_tv.setVisibility(View.VISIBLE);
        }
        holder.attention_tv.setOnClickListener(myclickListener);
        // The shared listener reads this tag back as an Integer position at click time, so the tag
        // must stay an Integer.
        holder.attention_tv.setTag(position);
        return convertView;
    }
    public abstract static class MyAttentionClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Expects the Integer position that getView stores in the button's tag.
            MyonClick((Integer) v.getTag(), v);
        }
        public abstract void MyonClick(int position,View v);
    }

    public final class ViewHolder {
        private ImageView user_img, isdoctor_iv;
        private TextView username_tv, sex_tv, attention_tv;

        ViewHolder(View view) {
            user_img = (ImageView) view.findViewById(R.id.user_img);//头像
            isdoctor_iv = (ImageView) view.findViewById(R.id.isdoctor_iv);
            username_tv = (TextView) view.findViewById(R.id.username_tv);//用户名
            sex_tv = (TextView) view.findViewById(R.id.sex_tv);//性别
            attention_tv = (TextView) view.findViewById(R.id.attention_tv);//关注
        }
    }
}
