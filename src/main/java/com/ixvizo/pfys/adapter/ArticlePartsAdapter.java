/*
 * Shows the parts of a post being written, reading them from SendPostActivity's static jsonArray
 * rather than holding its own list. Each row renders a part's text with emoticons converted by
 * FaceConversionUtil. When the part has images, the row also shows a nested PartImgAdapter list
 * fed from SendPostActivity.partsInfo at the same index. Tapping a row, or any image in it, starts
 * EditArticlePartAct for result with request code 111 and the part's position as a string extra.
 */
package com.ixvizo.pfys.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.face.FaceConversionUtil;
import com.ixvizo.pfys.ui.circle.EditArticlePartAct;
import com.ixvizo.pfys.ui.circle.SendPostActivity;
import com.ixvizo.pfys.wight.linearlistview.LinearListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticlePartsAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context context;
    private LinearListView part_list;

    public ArticlePartsAdapter(final Context context, LinearListView part_list) {
        this.context = context;
        this.part_list = part_list;
        // The click handler is installed on the given LinearListView here, so the context must be
        // an Activity for the startActivityForResult cast.
        this.part_list.setOnItemClickListener(new LinearListView.OnNewItemClickListener() {
            @Override
            public void onItemClick(LinearListView parent, View view, int position, long id) {
                Intent intent = new Intent(context, EditArticlePartAct.class);
                intent.putExtra("position", position+"");
                ((Activity) context).startActivityForResult(intent, 111);
            }
        });
    }

    @Override
    public int getCount() {
        // A null or empty shared array yields no rows. The count is read fresh on each call, so it
        // follows any replacement or edit of that static array.
        return null != SendPostActivity.jsonArray && SendPostActivity.jsonArray.length() > 0 ? SendPostActivity.jsonArray.length() : 0;
    }

    @Override
    public Object getItem(int position) {
        return SendPostActivity.jsonArray.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.article_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        JSONObject json = SendPostActivity.jsonArray.optJSONObject(position);
        SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(context, json.optString("content"));
        viewHolder.part_content_tv.setText(spannableString);
        try {
            // The img field holds a JSON array as a string. A missing field reads as an empty
            // string, which fails to parse and lands in the catch, leaving the image list's
            // visibility as the recycled row had it.
            JSONArray array = new JSONArray(json.optString("img"));
            if (null != array && array.length() > 0) {
                viewHolder.part_img_lv.setVisibility(View.VISIBLE);
                PartImgAdapter piAdapter = new PartImgAdapter(context, SendPostActivity.partsInfo.get(position));
                viewHolder.part_img_lv.setAdapter(piAdapter);
                viewHolder.part_img_lv.setOnItemClickListener(new LinearListView.OnNewItemClickListener() {
                    @Override
                    public void onItemClick(LinearListView parent, View view, int index, long id) {
                        Intent intent = new Intent(context, EditArticlePartAct.class);
                        intent.putExtra("position", position+"");
                        ((Activity) context).startActivityForResult(intent, 111);
                    }
                });
            } else {
                viewHolder.part_img_lv.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        convertView.setTag(position);
        return convertView;
    }

    private class ViewHolder {
        TextView part_content_tv;
        LinearListView part_img_lv;

        ViewHolder(View view) {
            part_content_tv = (TextView) view.findViewById(R.id.part_content_tv);
            part_img_lv = (LinearListView) view.findViewById(R.id.part_img_lv);
        }
    }

}
