/*
 * Shows post or news thumbnails in a grid of square cells and opens a full image pager when one is
 * tapped. The constructor works out a cell side from the screen width and resizes the passed
 * GridView to one, two or three rows of that side, so the grid must sit in a LinearLayout. getView
 * sizes each cell to the same side and loads the map's "thumb" url. On a click, it collects every
 * "img" url in list order and starts ImagePagerActivity at the tapped index.
 */
package com.ixvizo.pfys.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.ui.ImagePagerActivity;
import com.ixvizo.pfys.utils.ToolsManager;
import com.ixvizo.pfys.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 帖子或新闻图片adapter
 **/
public class PostDetailImagesAdapter extends BaseAdapter {
    private Context context;
    LayoutInflater gv_inflater;
    private GridView gridview;
    int with;
    DisplayImageOptions options;
    ArrayList<HashMap<String, String>> maplist;

    public PostDetailImagesAdapter(Context context, GridView gridview, ArrayList<HashMap<String, String>> maplist) {
        this.context = context;
        this.gridview = gridview;
        this.maplist = maplist;
        this.gv_inflater = LayoutInflater.from(context);
        // The context is cast to Activity, so this adapter must be built with an Activity. The
        // fixed 40, 20 and 150 pixels are subtracted from the screen width before dividing by
        // three. On a 1080-pixel-wide screen the side is (1080 - 210) / 3 = 290.
        with = (Utils.getDisplayMetrics((Activity) context).widthPixels - 40 - 20 - 150) / 3;

        LinearLayout.LayoutParams gvLayoutParams = (LinearLayout.LayoutParams) gridview.getLayoutParams();
        // The row count follows the image count: 1 to 3 images give one row of height with, 4 to 6
        // give two rows, and 7 to 9 give three. A null or empty list collapses the grid to height
        // 0.
        if (maplist != null && maplist.size() > 0) {
            if (maplist.size() <= 3) {
                gvLayoutParams.height = with;
            } else if (maplist.size() > 3 && maplist.size() <= 6) {
                gvLayoutParams.height = with * 2;
            } else if (maplist.size() > 6 && maplist.size() <= 9) {
                gvLayoutParams.height = with * 3;
            }
        } else {
            gvLayoutParams.height = 0;
        }
        gridview.setLayoutParams(gvLayoutParams);
    }

    @Override
    public int getCount() {
        return ((maplist != null && maplist.size() > 0) ? maplist.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GridViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new GridViewHolder();
            convertView = gv_inflater.inflate(R.layout.gridview_item, parent, false);
            viewHolder.imageViewIcon = (ImageView) convertView.findViewById(R.id.image_item_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GridViewHolder) convertView.getTag();
        }

        viewHolder.imageViewIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The cast to LinearLayout.LayoutParams requires image_item_icon to have a LinearLayout
        // parent in gridview_item. Setting both width and height to with keeps the cells square.
        LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) viewHolder.imageViewIcon.getLayoutParams();
        parms.width = with;
        parms.height = with;
        viewHolder.imageViewIcon.setLayoutParams(parms);
        HashMap<String, String> map = maplist.get(position);
        if (map != null && maplist.size() > 0) {
            ImageLoader.getInstance().displayImage(map.get("thumb"), viewHolder.imageViewIcon,
                    ToolsManager.getOptions(context));
        }
        // A new listener is set on each bind so that the captured position matches the row
        // currently shown. The url array is built at click time, so it reflects the list as it is
        // then.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] url = new String[maplist.size()];
                for (int i = 0; i < maplist.size(); i++) {
                    url[i] = maplist.get(i).get("img");
                }
                imageBrower(position, url);
            }
        });
        return convertView;
    }

    /**
     * 打开图片查看器
     *
     * @param position 初始显示的图片位置
     * @param urls     全部图片的url
     */
    private void imageBrower(int position, String[] urls) {
        // Passes the url array as the "image_urls" extra and the start index as "image_index",
        // then starts the pager from the stored context.
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        context.startActivity(intent);
    }

    private class GridViewHolder {
        ImageView imageViewIcon;
    }
}
