/*
 * Fills a grid with icon-and-label cells from two parallel inputs. The text list sets how many
 * cells there are, and the int array gives each cell's background resource at the same index.
 * Cells are inflated from share_gridview_item and reuse their looked-up views through a
 * GridViewHolder kept in the view tag.
 */
package com.ixvizo.pfys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class LabelAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater gv_inflater;
    private GridView gridview;
    private int with;
    DisplayImageOptions options;
    private ArrayList<String> textList;
    private int[] imageList;

    public LabelAdapter(Context context, GridView gridview, ArrayList<String> textList,
                        int[] imageList) {
        this.context = context;
        this.gridview = gridview;
        this.textList = textList;
        this.imageList = imageList;
        this.gv_inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null or empty text list gives zero cells.
        return ((textList != null && textList.size() > 0) ? textList.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers cannot fetch cell data through the adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new GridViewHolder();
            convertView = gv_inflater.inflate(R.layout.share_gridview_item, parent, false);
            viewHolder.imageViewIcon = (ImageView) convertView.findViewById(R.id.image_item_icon);
            viewHolder.tv_item_text = (TextView) convertView.findViewById(R.id.tv_item_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GridViewHolder) convertView.getTag();
        }

        // The image array is indexed by the same position as the text list, so it needs at least
        // as many entries as textList has.
        viewHolder.imageViewIcon.setBackgroundResource(imageList[position]);
        viewHolder.tv_item_text.setText(textList.get(position));

        return convertView;
    }

    /**
     * Caches the icon and text views of one cell so that recycled cells skip findViewById.
     */
    private class GridViewHolder {
        // 实现展示图片的imageViewIcon
        ImageView imageViewIcon;
        // 实现展示文本的tv_item_text
        TextView tv_item_text;
    }
}
