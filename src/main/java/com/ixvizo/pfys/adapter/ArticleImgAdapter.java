/*
 * Lists images described by string maps with img, width and height keys. Each row's image takes
 * the screen width minus 30dp and a height scaled to the image's aspect ratio, then loads through
 * ToolsManager's loader. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.ixvizo.pfys.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.utils.DensityUtils;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.ToolsManager;
import com.ixvizo.pfys.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
public class ArticleImgAdapter extends BaseAdapter {

    Context context;
    /**
     * Row width in pixels, fixed at construction; the context must be an Activity.
     */
    private int with;
    private ArrayList<HashMap<String, String>> maplist;

    public ArticleImgAdapter(Context context, ArrayList<HashMap<String, String>> maplist) {
        this.context = context;
        this.maplist = maplist;

        with = Utils.getDisplayMetrics((Activity) this.context).widthPixels - DensityUtils.dp2px(context, 30.0F);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return null != maplist && maplist.size() > 0 ? maplist.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return maplist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.img_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, String> map = maplist.get(position);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.part_image.getLayoutParams();
        String imgWidth = map.get("width");
        String imgHeight = map.get("height");
        // Scales only when both sizes are present and the width is nonzero, and both must parse as
        // integers or Integer.valueOf throws. Otherwise the height wraps the content.
        if (!StringUtils.isEmpty(imgWidth) && !StringUtils.isEmpty(imgHeight) && Integer.valueOf(imgWidth) != 0) {
            // Uses integer arithmetic; for example, with = 1020, width "600" and height "400" give
            // 1020 * 400 / 600 = 680 pixels.
            lp.height = with * Integer.valueOf(imgHeight) / Integer.valueOf(imgWidth);
        } else {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        lp.width = with;
        viewHolder.part_image.setLayoutParams(lp);
        // Loads the URL under the img key with the same display options the banner list uses.
        ToolsManager.imageLoader(context).displayImage(map.get("img"), viewHolder.part_image, ToolsManager.getActoptions(context));
        return convertView;
    }

    private class ViewHolder {
        ImageView part_image;

        ViewHolder(View view) {
            part_image = (ImageView) view.findViewById(R.id.part_image);
        }
    }

}
