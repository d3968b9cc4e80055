/*
 * Lists activity banners from a list of ActBean. Each row stretches its image to the full screen
 * width at a 2:1 ratio, loads it through ToolsManager's loader and shows a status badge. Rows are
 * recycled through a ViewHolder stored as the view's tag.
 */
package com.ixvizo.pfys.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.bean.ActBean;
import com.ixvizo.pfys.utils.ToolsManager;
import com.ixvizo.pfys.utils.Utils;

import java.util.ArrayList;

public class ActAdapter extends BaseAdapter {
    LayoutInflater inflater;
    Context context;
    /**
     * Screen width in pixels, read once at construction; the context must be an Activity for the
     * cast to succeed.
     */
    private int with;
    private ArrayList<ActBean> arrayList;

    public ActAdapter(Context context, ArrayList<ActBean> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        with = Utils.getDisplayMetrics((Activity) this.context).widthPixels;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return null != arrayList && arrayList.size() > 0 ? arrayList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.act_list_item, null);
            viewHolder.act_image = (ImageView) convertView.findViewById(R.id.act_image);
            viewHolder.act_status = (ImageView) convertView.findViewById(R.id.act_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.act_image.getLayoutParams();
        lp.width = with;
        // Height is half the width; for example, a 1080-pixel screen gives a 1080 by 540 image.
        lp.height = with * 320 / 640;
        viewHolder.act_image.setLayoutParams(lp);
        ActBean bean = arrayList.get(position);
        viewHolder.act_image.setTag(bean.getImg());
        ToolsManager.imageLoader(context).displayImage(bean.getImg(), viewHolder.act_image, ToolsManager.getActoptions(context));
        int status = bean.getStatus();
        // Status 1 shows the in-progress badge and 0 the ended badge. Any other value clears the
        // background, so a recycled row keeps no stale badge.
        if (status == 1) {
            viewHolder.act_status.setBackgroundResource(R.drawable.act_in);
        } else if (status == 0) {
            viewHolder.act_status.setBackgroundResource(R.drawable.act_end);
        } else {
            viewHolder.act_status.setBackgroundResource(0);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView act_image, act_status;
    }

}
