/*
 * Binds a list of WalletLogBean bill entries to wallet_item rows, one row per entry, and reuses
 * recycled rows through a ViewHolder kept in each row's tag. Each bind sets the title, amount,
 * date and memo, and colors the amount red for income and black otherwise.
 */
package com.ixvizo.pfys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.bean.WalletLogBean;
import com.ixvizo.pfys.utils.StringUtils;

import java.util.ArrayList;

/**
 * 钱包账单列表adapter
 */
public class WalletAdapter extends BaseAdapter
{
	/**
	 * The caller's list, held by reference; getCount returns 0 when it is null or empty.
	 */
	private ArrayList<WalletLogBean> mListDatas;
	private Context mContext;

	public WalletAdapter(Context context,ArrayList<WalletLogBean> listGalleryDatas)
	{
		this.mContext = context;
		this.mListDatas = listGalleryDatas;
	}

	@Override
	public int getCount()
	{
		// 如果mListDatas为null或者size<=0返回0，否则返回mListDatas.size
		return (mListDatas != null && mListDatas.size() > 0) ? mListDatas.size() : 0;

	}

	@Override
	public Object getItem(int position)
	{
		// Indexes the list directly, with no null check.
		return mListDatas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position serves as the id, so ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.wallet_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		final WalletLogBean bean = mListDatas.get(position);
		// 显示账单标题
		holder.title_tv.setText( bean.getTitle());
		// 账单是否是收入
		if(!StringUtils.isEmpty(bean.getIs_income())&&"1".equals(bean.getIs_income())){
			// Red only when is_income is exactly "1"; an empty value or any other value gives
			// black. Both branches set the color because a recycled row would otherwise keep its
			// old one.
			holder.amount_tv.setTextColor(mContext.getResources().getColor(R.color.normal_red));
		}else{
			holder.amount_tv.setTextColor(mContext.getResources().getColor(R.color.normal_black));
		}
		holder.amount_tv.setText(bean.getAmount());
		holder.time_tv.setText(bean.getCdate());
		// A memo that StringUtils.isEmpty reports as empty is shown as "", so a recycled row never
		// keeps the previous entry's memo.
		holder.mome_tv.setText(StringUtils.isEmpty(bean.getMemo())?"":bean.getMemo());
		return convertView;
	}

	public final class ViewHolder
	{
		// 账单标题
		private TextView title_tv;
		// 账单创建日期
		private TextView time_tv;
		// 账单金额
		private TextView amount_tv;
		// 账单备注说明
		private TextView mome_tv;
		/**
		 * Runs once per inflated row and caches the four views.
		 */
		ViewHolder(View v)
		{
			title_tv = (TextView) v.findViewById(R.id.title_tv);
			amount_tv = (TextView) v.findViewById(R.id.amount_tv);
			time_tv = (TextView) v.findViewById(R.id.time_tv);
			mome_tv = (TextView) v.findViewById(R.id.mome_tv);
			
		}
	}
}
