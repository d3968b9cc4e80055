/*
 * Renders logistics detail entries as a vertical timeline in the logistics_detail_item layout.
 * getView picks the connector lines and the point drawable from the row's place in the list. The
 * first row gets a green point with only the line below it, the last row gets a gray point with
 * only the line above it, and middle rows show both lines. Each row then shows the entry's context
 * text and ftime value, and row views are reused through a ViewHolder tag.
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
import com.ixvizo.pfys.bean.LogisticsDetailBean;

import java.util.ArrayList;

public class LogisticsInfoAdapter extends BaseAdapter {

    private ArrayList<LogisticsDetailBean> mListDatas;
    private Context mContext;

    public LogisticsInfoAdapter(Context context, ArrayList<LogisticsDetailBean> listDatas) {
        this.mContext = context;
        this.mListDatas = listDatas;
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows.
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
            // The inflater is looked up from the stored context each time a new row is needed
            // rather than kept in a field.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.logistics_detail_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        LogisticsDetailBean bean = mListDatas.get(position);
        // Every branch sets all four timeline views, because a recycled row may still carry the
        // look of another position. The first-row check comes before the last-row check, so a
        // single-entry list is drawn as a first row: green point, hidden top and split lines,
        // visible bottom line.
        if (position == 0) {
            viewHolder.split_line.setVisibility(View.INVISIBLE);
            viewHolder.top_line.setVisibility(View.INVISIBLE);
            viewHolder.bottom_line.setVisibility(View.VISIBLE);
            viewHolder.point_iv.setBackgroundResource(R.drawable.green_point);
        } else if (position == mListDatas.size() - 1) {
            viewHolder.split_line.setVisibility(View.VISIBLE);
            viewHolder.top_line.setVisibility(View.VISIBLE);
            viewHolder.bottom_line.setVisibility(View.INVISIBLE);
            viewHolder.point_iv.setBackgroundResource(R.drawable.gray_point);
        } else {
            viewHolder.split_line.setVisibility(View.VISIBLE);
            viewHolder.top_line.setVisibility(View.VISIBLE);
            viewHolder.bottom_line.setVisibility(View.VISIBLE);
            viewHolder.point_iv.setBackgroundResource(R.drawable.gray_point);
        }
        viewHolder.content_tv.setText(bean.getContext());
        viewHolder.time_tv.setText(bean.getFtime());

        return convertView;
    }

    /**
     * Holds one row's timeline parts (top, bottom and split lines and the point image) and its two
     * text views.
     */
    public final class ViewHolder {
        private View top_line;
        private View bottom_line;
        private View split_line;
        private ImageView point_iv;
        private TextView content_tv;
        private TextView time_tv;

        ViewHolder(View view) {
            top_line = view.findViewById(R.id.top_line);
            bottom_line = view.findViewById(R.id.bottom_line);
            split_line = view.findViewById(R.id.split_line);
            point_iv = (ImageView) view.findViewById(R.id.point_iv);
            content_tv = (TextView) view.findViewById(R.id.content_tv);
            time_tv = (TextView) view.findViewById(R.id.time_tv);
        }
    }
}
