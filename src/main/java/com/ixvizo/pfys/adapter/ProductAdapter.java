/*
 * Binds a list of GoodsBean products to list rows, one product_list_item layout per row. getView
 * inflates a row only when no recycled view is offered and keeps its child views in a ViewHolder
 * stored as the view's tag. It then fills the thumbnail, hot badge, name, effect, prices and
 * optional distance from the bean at that position. The Context must be an Activity, because the
 * constructor casts it to read the display width.
 */
package com.ixvizo.pfys.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.bean.GoodsBean;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.ToolsManager;
import com.ixvizo.pfys.utils.Utils;

import java.util.ArrayList;

public class  ProductAdapter extends BaseAdapter{

	
	LayoutInflater inflater;
	Context context;
	private ArrayList<GoodsBean> arrayList;
	private int with;
	public ProductAdapter(Context context,ArrayList<GoodsBean> arrayList){
		this.context=context;
		this.arrayList=arrayList;
		with=Utils.getDisplayMetrics((Activity) this.context).widthPixels;
	}
	
	@Override
	public int getCount() {
		// A null or empty list gives zero rows, so getView is never asked for one; getItem has no
		// such guard and expects a position below getCount.
		return arrayList!=null&&arrayList.size()>0?arrayList.size():0;
	}

	@Override
	public Object getItem(int pos) {
		return arrayList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.product_list_item, null);
			viewHolder=new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		
		GoodsBean goodBean=arrayList.get(pos);
		
		// The thumbnail URL goes to the loader from ToolsManager with its act options, and the
		// row's ImageView is passed so the result lands in this row.
		ToolsManager.imageLoader(context).displayImage(goodBean.getThumb(), viewHolder.goods_iv, ToolsManager.getActoptions(context));
		// The badge shows only when getIshot() is exactly 1. Both branches set visibility because
		// a recycled row may still carry the other state.
		if (goodBean.getIshot()==1) {
			viewHolder.status_iv.setVisibility(View.VISIBLE);
		}else {
			viewHolder.status_iv.setVisibility(View.GONE);
		}
		
		viewHolder.name_tv.setText(goodBean.getGoods_name());
		
		viewHolder.effect_tv.setText(goodBean.getEffect());
		viewHolder.price_tv.setText("¥"+goodBean.getPrice());
		viewHolder.market_price_tv.setText("¥"+goodBean.getMarket_price());
		// OR-ing in STRIKE_THRU_TEXT_FLAG keeps the paint's other flags and is harmless to repeat
		// on a recycled row, so the market price stays struck through.
		viewHolder.market_price_tv.getPaint().setFlags(viewHolder.market_price_tv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG ); 
		// Distance shows only for a non-empty string; otherwise the view is GONE and takes no
		// space.
		if (!StringUtils.isEmpty(goodBean.getDistance())) {
			viewHolder.dis_tv.setVisibility(View.VISIBLE);
			viewHolder.dis_tv.setText(goodBean.getDistance());
		}else {
			viewHolder.dis_tv.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	
	private class ViewHolder{
		ImageView goods_iv,status_iv;
		TextView name_tv,effect_tv,price_tv,market_price_tv,dis_tv;
		public ViewHolder(View view) {
			
			goods_iv = (ImageView)view.findViewById(R.id.goods_iv);
			status_iv = (ImageView)view.findViewById(R.id.status_iv);
			name_tv = (TextView)view.findViewById(R.id.name_tv);
			effect_tv = (TextView)view.findViewById(R.id.effect_tv);
			price_tv = (TextView)view.findViewById(R.id.price_tv);
			market_price_tv = (TextView)view.findViewById(R.id.market_price_tv);
			dis_tv = (TextView)view.findViewById(R.id.dis_tv);
		}
		
	}
}
