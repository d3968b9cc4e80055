/*
 * Shows the wallet: a commission total and a paged list of wallet log rows fetched from the wallet
 * endpoint. onCreate wires the views in findView and calls loadData with offset 0. Each response
 * is parsed into the shared dataList and header fields, and initData then redraws the total, the
 * empty notice and the list. Refresh restarts at offset 0 and resets page to 1, while load-more
 * requests from offset dataList.size() and bumps page, which initData uses to guess whether
 * another page exists.
 */
package com.ixvizo.pfys.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.adapter.WalletAdapter;
import com.ixvizo.pfys.bean.WalletLogBean;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.ui.WebViewActivity;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.Utils;
import com.ixvizo.pfys.wight.ui.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description:我的钱包
 */
public class MyWalletActivity extends BaseActivity{
	private TextView overage_tv;//总收益
	private TextView empty_notice_tv;//空提示
	private Button takeout_bt;//提现
	
	private XListView wallet_list;//滑动控件
	private LinearLayout title_back_layout;
	private LinearLayout title_more_layout;
	private WalletAdapter adapter;
	private ArrayList<WalletLogBean> dataList;//列表数据
	/**
	 * Count of pages requested so far; changed by the list listener before the response arrives
	 * and compared against dataList.size() in initData.
	 */
	private int page = 1;//页数
	private int limit = 10;//每页条数
	private String title;//标题
	/**
	 * Set from the first-page response; only the exact string "1" lets the withdraw button open
	 * WithdrawalsAct.
	 */
	private String is_next;//是否可提现
	private String commission = "0.00";//佣金
	private String questions;//问题

	/**
	 * Built with no looper argument while the activity is constructed on the main thread, so the
	 * delayed stopRefresh and stopLoadMore calls run on the UI thread.
	 */
	private Handler myhandler = new Handler();//用于延时结束刷新和加载

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_wallet);
		findView();
		// Offset 0 sends the response down the first-page branch, which fills the header fields
		// and creates dataList.
		loadData(0);
	}

	/**
	 * 初始化控件
	 */
	private void findView(){
		title_back_layout = (LinearLayout) findViewById(R.id.title_back_layout);
		title_back_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyWalletActivity.this.finish();
			}
		});
		
		title_more_layout = (LinearLayout) findViewById(R.id.title_more_layout);
		//问题
		title_more_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!StringUtils.isEmpty(questions)){
					Intent intent=new Intent(MyWalletActivity.this,WebViewActivity.class);
					intent.putExtra("title", "常见问题");
					intent.putExtra("url", questions);
					startActivity(intent);
				} else {
					Utils.showToast(getApplicationContext(), "暂无相关信息");
				}
			}
		});
		
		overage_tv = (TextView) findViewById(R.id.overage_tv);//总收益
		empty_notice_tv = (TextView) findViewById(R.id.empty_notice_tv);//空提示
		empty_notice_tv.setVisibility(View.GONE);
		takeout_bt = (Button) findViewById(R.id.takeout_bt);//提现
		takeout_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!StringUtils.isEmpty(is_next) && is_next.equals("1")){
					Intent intent = new Intent(MyWalletActivity.this,WithdrawalsAct.class);
					startActivity(intent);
				} else {
					Utils.showToast(getApplicationContext(), "暂无可提现金额，继续努力！");
				}
			}
		});
		
		wallet_list = (XListView) findViewById(R.id.wallet_list);//滑动控件
		
		//设置listview参数
		wallet_list.setPullLoadEnable(false);
		// Load-more stays off here and is turned on by initData only once a full page of rows is
		// held.
		wallet_list.setPullRefreshEnable(true);
		wallet_list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				loadData(0);
				// Resetting page after the call is still in time, because Volley delivers the
				// response later on the main thread, so initData already sees page back at 1.
				page = 1;
				// The spinner is stopped after a fixed 1000 ms, whether or not the request has
				// finished.
				myhandler.postDelayed(new Runnable() {
					public void run() {
						wallet_list.stopRefresh();
					}
				}, 1000);
			}
			@Override
			public void onLoadMore() {
				// The offset is the number of rows already held, e.g. 10 after one full page, so
				// the server returns rows from the eleventh on.
				loadData(dataList.size());
				// Incremented before the response arrives; onErrorResponse decrements it again if
				// the request fails.
				page ++;
				myhandler.postDelayed(new Runnable() {
					public void run() {
						wallet_list.stopLoadMore();
					}
				}, 1000);
			}
		});
		
		wallet_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}
	
	/**
	 * 获取钱包信息和列表数据
	 * @param startPage 列表偏移量
	 */
	private void loadData(final int startPage) {
		// Method 0 is Volley's GET, so limit and offset travel in the query string rather than in
		// a body.
		final PostJsonRequest jsonObjectRequest = new PostJsonRequest(0, this, 
				"https://api.shop.example/user/wallet?limit=" + limit + "&offset=" + startPage,
			null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					title = "";
					if (response.optString("code").equals("1")) {
						try {
							// Offset 0 means a first load or a refresh: the header fields are
							// replaced and dataList is rebuilt from scratch, dropping earlier
							// pages.
							if (startPage == 0) {
								JSONObject jsonPage = new JSONObject( response.optString("page"));
								title = jsonPage.optString("title");//标题
								is_next = jsonPage.optString("is_next");//是否可提现
								questions = jsonPage.optString("questions");//问题
								
								JSONObject userObj = new JSONObject(response.optString("user"));
								commission = userObj.optString("commission");//佣金
								
								dataList = new ArrayList<WalletLogBean>();
								JSONArray walletArray = new JSONArray(response.optString("log"));
								for (int i = 0; i < walletArray.length(); i++) {
									JSONObject hos = walletArray.optJSONObject(i);
									WalletLogBean bean = new WalletLogBean();
									bean.setId(hos.optString("id"));
									bean.setTitle(hos.optString("title"));
									bean.setAmount(hos.optString("amount"));
									bean.setCdate(hos.optString("cdate"));
									bean.setMemo(hos.optString("memo"));
									bean.setIs_income(hos.optString("is_income"));
									dataList.add(bean);
								}
							} else {
								// Later pages are parsed into a separate list and appended, so
								// earlier rows keep their positions and the existing adapter only
								// needs a refresh.
								ArrayList<WalletLogBean> moreList = new ArrayList<WalletLogBean>();
								JSONArray walletArray = new JSONArray(response.optString("log"));
								for (int i = 0; i < walletArray.length(); i++) {
									JSONObject hos = walletArray.optJSONObject(i);
									WalletLogBean bean = new WalletLogBean();
									bean.setId(hos.optString("id"));
									bean.setTitle(hos.optString("title"));
									bean.setAmount(hos.optString("amount"));
									bean.setCdate(hos.optString("cdate"));
									bean.setMemo(hos.optString("memo"));
									bean.setIs_income(hos.optString("is_income"));
									moreList.add(bean);
								}
								if (moreList != null && moreList.size() > 0) {
									dataList.addAll(moreList);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// 补全数据
					initData(startPage);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Undo the page++ from onLoadMore so that the check in initData stays aligned
					// with the rows actually held.
					if (startPage != 0) {
						page--;
					}
					// With rows already on screen only a toast is raised; with nothing to show,
					// the whole page is replaced by the error view.
					if (dataList != null && dataList.size() > 0) {
						Utils.showToast(mContext, R.string.network_error);
					} else {
						setErrorContent("我的钱包", null, true);
					}
				}
			}, false);
		requestQueue.add(jsonObjectRequest);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(final int startPage){
		// Shows the last commission received, or the initial "0.00" if no first page has succeeded
		// yet.
		overage_tv.setText( "￥" +commission );
		if( dataList != null && dataList.size() > 0){
			empty_notice_tv.setVisibility(View.GONE);
			wallet_list.setVisibility(View.VISIBLE);
			
			// A full page suggests more rows: with page 2 and limit 10, 20 rows enable load-more,
			// while 17 rows disable it and, on a load-more, tell the user nothing is left.
			if (dataList.size() >= page * limit) {
				wallet_list.setPullLoadEnable(true);
			} else {
				if (startPage != 0) {
					Utils.showToast(getApplicationContext(), "已无更多数据！");
				}
				wallet_list.setPullLoadEnable(false);
			}
			// Only a first load builds a new adapter around the newly created dataList; appends
			// reuse the adapter, which holds that same list.
			if( startPage == 0 ){
				adapter = new WalletAdapter(MyWalletActivity.this, dataList);
				wallet_list.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}else{
			// An empty list hides the list view and shows the empty notice instead.
			wallet_list.setPullLoadEnable(false);
			wallet_list.setVisibility(View.GONE);
			empty_notice_tv.setVisibility(View.VISIBLE);
		}
	}
	
	
	/** 统计 */
	protected void onPause() {
		super.onPause();
		// The page name matches the one given to onPageStart in onResume so the analytics SDK can
		// pair the two.
		MobclickAgent.onPageEnd("MyWalletActivity"); 
	    MobclickAgent.onPause(this);
	}
	/** 统计*/
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyWalletActivity");  
	    MobclickAgent.onResume(this);
	}
}
