/*
 * Binds a list of IntegralBean rows into the integral_item layout, reusing recycled row views
 * through a ViewHolder stored as each view's tag. For a position, getView reads the bean and fills
 * the title, the tips and a "+"-prefixed amount. It then decides whether integral_right is shown,
 * first from the bean's is_get value and then from its id. The adapter reads the caller's list
 * directly rather than keeping a copy of its own.
 */
package com.ixvizo.pfys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.bean.IntegralBean;
import com.ixvizo.pfys.utils.StringUtils;

import java.util.ArrayList;

public class IntegralAdapter extends BaseAdapter {

    /**
     * Created once from the constructor's context so each new row can be inflated without another
     * lookup.
     */
    private LayoutInflater inflater;
    private ArrayList<IntegralBean> mListDatas;
    private Context mContext;

    public IntegralAdapter(Context context, ArrayList<IntegralBean> listDatas) {
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mListDatas = listDatas;
    }

    @Override
    public int getCount() {
        return mListDatas.size();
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
        // Only a fresh row is inflated and given a holder; a recycled row already carries its
        // holder in its tag, which avoids repeating the findViewById lookups.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.integral_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        IntegralBean bean = mListDatas.get(position);
        viewHolder.integral_title.setText(bean.getTitle());
        viewHolder.integral_tips.setText(bean.getTips());
        // An empty integral value shows as "+0", and a value such as "20" shows as "+20".
        viewHolder.integral_num.setText("+" + (StringUtils.isEmpty(bean.getIntegral()) ? "0" : bean.getIntegral()));

        String status = bean.getIs_get();
        // An is_get of "0" shows integral_right, and "1" hides it with INVISIBLE, so it keeps its
        // space in the row.
        if ("0".equals(status)) {
            viewHolder.integral_right.setVisibility(View.VISIBLE);
        } else if ("1".equals(status)) {
            viewHolder.integral_right.setVisibility(View.INVISIBLE);
        }

        // Runs after the is_get check, so rows with id "7" or "15" hide integral_right whatever
        // is_get says.
        if (bean.getId().equals("7")) {
            viewHolder.integral_right.setVisibility(View.INVISIBLE);
        } else if (bean.getId().equals("15")) {
            viewHolder.integral_right.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Holds the four text views of one row, looked up once when the row is inflated.
     */
    public final class ViewHolder {
        private TextView integral_title;
        private TextView integral_tips;
        private TextView integral_num;
        private TextView integral_right;

        ViewHolder(View view) {
            integral_title = (TextView) view.findViewById(R.id.integral_title);
            integral_tips = (TextView) view.findViewById(R.id.integral_tips);
            integral_num = (TextView) view.findViewById(R.id.integral_num);
            integral_right = (TextView) view.findViewById(R.id.integral_right);
        }
    }
}
