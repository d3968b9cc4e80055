/*
 * Shows news entries, each a map of string fields, in the item_news layout. For each row, getView
 * does the following. It loads the "img" url through the shared image loader, or hides the image
 * if there is none. It turns "title" into a SpannableString through FaceConversionUtil and shows
 * "type_name" only when the stored doctor preference is "2" or "3". It fills in the "read_count"
 * and "reply_count" values. The divider line is hidden on the last row only.
 */
package com.ixvizo.pfys.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.face.FaceConversionUtil;
import com.ixvizo.pfys.utils.PreferenceUtil;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.ToolsManager;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<HashMap<String, String>> mListDatas;

    public NewsAdapter(Context context, ArrayList<HashMap<String, String>> listDatas) {
        this.mContext = context;
        this.mListDatas = listDatas;
    }

    @Override
    public int getCount() {
        return ((mListDatas != null && mListDatas.size() > 0) ? mListDatas.size() : 0);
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
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_news, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, String> map = mListDatas.get(position);
        String img = map.get("img");
        // An empty url hides the image with GONE so the text takes its space. Otherwise the view
        // is made visible again, which matters when a recycled row had hidden it.
        if (!StringUtils.isEmpty(img)) {
            viewHolder.news_iv.setVisibility(View.VISIBLE);
            ToolsManager.imageLoader(mContext).displayImage(img, viewHolder.news_iv,
                    ToolsManager.getOptions(mContext));
        } else {
            viewHolder.news_iv.setVisibility(View.GONE);
        }

        // The title is passed through FaceConversionUtil and set as the returned SpannableString
        // rather than as plain text.
        SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(mContext,
                map.get("title"));
        viewHolder.content_tv.setText(spannableString);
        // The preference is read per row. Any value other than "2" or "3", including null, hides
        // the type label with GONE.
        if ("2".equals(PreferenceUtil.getInstance(mContext).getDoctor()) || "3".equals(PreferenceUtil.getInstance(mContext).getDoctor())) {
            viewHolder.type_tv.setText(map.get("type_name"));
            viewHolder.type_tv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.type_tv.setVisibility(View.GONE);
        }
        viewHolder.read_tv.setText(map.get("read_count"));
        viewHolder.msg_tv.setText(map.get("reply_count"));

        // Only the last row drops its divider. Every other row sets it visible again, because the
        // row view may be recycled from the last position.
        if (position == mListDatas.size() - 1) {
            viewHolder.line_v.setVisibility(View.GONE);
        } else {
            viewHolder.line_v.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Keeps one row's text views, image and divider from a single lookup at inflation.
     */
    public final class ViewHolder {
        private TextView content_tv;
        private TextView type_tv;
        private TextView read_tv;
        private TextView msg_tv;
        private ImageView news_iv;
        private View line_v;

        ViewHolder(View view) {
            content_tv = (TextView) view.findViewById(R.id.content_tv);
            type_tv = (TextView) view.findViewById(R.id.type_tv);
            read_tv = (TextView) view.findViewById(R.id.read_tv);
            msg_tv = (TextView) view.findViewById(R.id.msg_tv);
            news_iv = (ImageView) view.findViewById(R.id.news_iv);
            line_v = view.findViewById(R.id.line_v);
        }
    }
}
