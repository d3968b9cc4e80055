/*
 * Lists OrderBean rows in the order_item layout, showing the thumbnail, goods name,
 * price-and-quantity text, paid amount, status title and date. Clicks on each row's order_buy view
 * go to one shared MyButtonListener. getView stores the row position in that view's tag, and the
 * listener reads it back and hands it to the caller's Click method. Row views are reused through a
 * ViewHolder tag.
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
import com.ixvizo.pfys.bean.OrderBean;
import com.ixvizo.pfys.utils.ToolsManager;

import java.util.ArrayList;

public class OrderAdapter extends BaseAdapter {

    private ArrayList<OrderBean> mListDatas;
    private Context mContext;
    /**
     * One listener instance is shared by every row, and it tells rows apart only by the tag set in
     * getView.
     */
    private MyButtonListener myClickListener;

    public OrderAdapter(Context context, ArrayList<OrderBean> listDatas, MyButtonListener myClickListener) {
        this.mContext = context;
        this.mListDatas = listDatas;
        this.myClickListener = myClickListener;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.order_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        OrderBean orderBean = mListDatas.get(position);

        // The thumbnail is loaded through the shared image loader without passing display options.
        ToolsManager.imageLoader(mContext).displayImage(orderBean.getThumb(), viewHolder.order_img);
        viewHolder.order_name.setText(orderBean.getGoods_name());
        viewHolder.order_num.setText(orderBean.getTxt_price_num());
        viewHolder.order_pay.setText(orderBean.getTxt_real_amount());
        viewHolder.order_status.setText(orderBean.getTitle());
        viewHolder.order_date.setText(orderBean.getCdate());

        // Both the listener and the tag are set on every bind. A recycled row therefore always
        // reports its current position, not the one it was first created for.
        viewHolder.order_buy.setOnClickListener(myClickListener);
        viewHolder.order_buy.setTag(position);

        return convertView;
    }

    public final class ViewHolder {
        private ImageView order_img;
        private TextView order_name;
        private TextView order_num;
        private TextView order_pay;
        private TextView order_status;
        private TextView order_date;
        private TextView order_buy;

        ViewHolder(View view) {
            order_img = (ImageView) view.findViewById(R.id.order_img);
            order_name = (TextView) view.findViewById(R.id.order_name);
            order_num = (TextView) view.findViewById(R.id.order_num);
            order_pay = (TextView) view.findViewById(R.id.order_pay);
            order_status = (TextView) view.findViewById(R.id.order_status);
            order_date = (TextView) view.findViewById(R.id.order_date);
            order_buy = (TextView) view.findViewById(R.id.order_buy);
        }
    }

    /**
     * Subclasses implement Click(position). onClick casts the view's tag to Integer, so the
     * listener must only be attached to views whose tag is the row position, as getView does. For
     * example, tapping order_buy in the third row calls Click(2).
     */
    public static abstract class MyButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Click((Integer) v.getTag());
        }

        public abstract void Click(int position);
    }
}
