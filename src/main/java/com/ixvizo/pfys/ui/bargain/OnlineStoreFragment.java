/*
 * Shows a location-based list of products in an XListView. The products are fetched as JSON with a
 * GET request that carries the user's stored latitude and longitude. createSuccessView,
 * pull-to-refresh and updateData each reset page to 1 and call loadData(0), which builds a fresh
 * goodsList and a new ProductAdapter. Load-more passes the current list size as the offset, and
 * its response appends into the same goodsList. The fields page, limit and goodsList are shared
 * across these callbacks and decide whether loading more stays enabled. Server codes "0" and "-1"
 * and network failures can replace the whole fragment_layout with an empty view or an error view,
 * whose reload button rebuilds the list.
 */
package com.ixvizo.pfys.ui.bargain;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseFragment;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.adapter.ProductAdapter;
import com.ixvizo.pfys.bean.GoodsBean;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.utils.NetWork;
import com.ixvizo.pfys.utils.PreferenceUtil;
import com.ixvizo.pfys.utils.Utils;
import com.ixvizo.pfys.wight.ui.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线上商城
 * 
 */
public class OnlineStoreFragment extends BaseFragment {
	/**
	 * limit is the page size sent in the URL, and it is also multiplied by page to judge whether
	 * the last response returned a full page.
	 */
	private int limit = 10;
	/**
	 * page counts the pages requested so far; the end-of-data check assumes it stays in step with
	 * the offsets actually loaded.
	 */
	private int page = 1;
	/**
	 * goodsList stays null until the first offset-0 response parses or fails; onLoadMore does
	 * nothing while it is null, and item clicks index into it.
	 */
	private ArrayList<GoodsBean> goodsList = null;
	private XListView mPullListView;
	private ProductAdapter adapter;
	/**
	 * Used only to stop the refresh and load-more indicators after a fixed delay, independent of
	 * when the request completes.
	 */
	private Handler myhandler = new Handler();

	@Override
	protected View createSuccessView() {
		broadcast_flag = true;
		View view = myInflater.inflate(R.layout.fragment_bargain, null);
		initView(view);
		// Resetting here matters because the error view's reload button calls this method again
		// after earlier pages may have been counted.
		page = 1;
		loadData(0);
		return view;
	}

	/**
	 * 初始化数据
	 */
	private void loadData(final int offset) {
		// offset is the number of items already shown; 0 replaces the list and any other value
		// appends to it.
		String longitude = PreferenceUtil.getInstance(getActivity())
				.getLongitude();// 用户当前定位地址的经度
		String Latitude = PreferenceUtil.getInstance(getActivity())
				.getLatitude();// 用户当前定位地址的纬度
		// Path segments are limit, offset, latitude, longitude in that order; with limit 10 and
		// offset 20 this asks for the third page.
		String path = "http://api.shop-app.example/goods/index/" + limit + "/" + offset
				+ "/" + Latitude + "/" + longitude;

		PostJsonRequest jsonRequest = new PostJsonRequest(
				Request.Method.GET, getActivity(), path, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject json) {
						// Code "1" is success, "0" means no data and "-1" a server error; any
						// other code leaves the screen unchanged.
						if (json.optString("code").equals("1")) {
							try {
								// A first-page response builds a brand-new list, so refreshing
								// discards previously loaded items.
								if (offset == 0) {
									JSONObject page = new JSONObject(json
											.optString("page"));
									page.optString("title");
									goodsList = new ArrayList<GoodsBean>();
									JSONArray goodArray = new JSONArray(json
											.optString("goods"));
									// An empty goods array leaves goodsList empty; the size check
									// below then disables load-more.
									if (goodArray != null
											&& goodArray.length() > 0) {
										for (int i = 0; i < goodArray.length(); i++) {
											GoodsBean bean = new GoodsBean();
											JSONObject object = goodArray
													.optJSONObject(i);
											String id = object.optString("id");
											String thumb = object
													.optString("thumb");
											String goods_name = object
													.optString("goods_name");
											String market_price = object
													.optString("market_price");
											String price = object
													.optString("price");
											String deposit = object
													.optString("deposit");
											// optInt gives 0 when the field is missing or not
											// numeric, and optString gives an empty string.
											int store = object.optInt("store");
											String effect = object
													.optString("effect");
											String goods_type = object
													.optString("goods_type");
											int ishot = object.optInt("ishot");
											String doctor_id = object
													.optString("doctor_id");
											String hospital = object
													.optString("hospital");
											String distance = object
													.optString("distance");
											bean.setId(id);
											bean.setThumb(thumb);
											bean.setGoods_name(goods_name);
											bean.setMarket_price(market_price);
											bean.setPrice(price);
											bean.setDeposit(deposit);
											bean.setStore(store);
											bean.setEffect(effect);
											bean.setGoods_type(goods_type);
											bean.setIshot(ishot);
											bean.setDoctor_id(doctor_id);
											bean.setHospital(hospital);
											bean.setDistance(distance);
											goodsList.add(bean);
										}
									}
								} else {
									ArrayList<GoodsBean> newList = new ArrayList<GoodsBean>();
									JSONArray goodArray = new JSONArray(json
											.optString("goods"));
									if (goodArray != null
											&& goodArray.length() > 0) {
										// For later pages, each parsed item is added directly to
										// goodsList, the list the existing adapter already holds.
										for (int i = 0; i < goodArray.length(); i++) {
											GoodsBean bean = new GoodsBean();
											JSONObject object = goodArray
													.optJSONObject(i);
											String id = object.optString("id");
											String thumb = object
													.optString("thumb");
											String goods_name = object
													.optString("goods_name");
											String market_price = object
													.optString("market_price");
											String price = object
													.optString("price");
											String deposit = object
													.optString("deposit");
											int store = object.optInt("store");
											String effect = object
													.optString("effect");
											String goods_type = object
													.optString("goods_type");
											int ishot = object.optInt("ishot");
											String doctor_id = object
													.optString("doctor_id");
											String hospital = object
													.optString("hospital");
											String distance = object
													.optString("distance");
											bean.setId(id);
											bean.setThumb(thumb);
											bean.setGoods_name(goods_name);
											bean.setMarket_price(market_price);
											bean.setPrice(price);
											bean.setDeposit(deposit);
											bean.setStore(store);
											bean.setEffect(effect);
											bean.setGoods_type(goods_type);
											bean.setIshot(ishot);
											bean.setDoctor_id(doctor_id);
											bean.setHospital(hospital);
											bean.setDistance(distance);
											goodsList.add(bean);
										}
									}
									if (newList != null && newList.size() > 0) {
										goodsList.addAll(newList);
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
								// If parsing fails before any list exists, an empty list is
								// created so the adapter and size checks below still work; items
								// parsed before the exception are kept.
								if (goodsList == null) {
									goodsList = new ArrayList<GoodsBean>();
								}
							}
							// Only the first page creates and sets an adapter; later pages just
							// notify the adapter that already wraps goodsList.
							if (offset == 0) {
								adapter = new ProductAdapter(getActivity(),
										goodsList);
								mPullListView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
							// With limit 10 and page 2, holding 20 items keeps load-more on.
							// Holding 17 means the last page was short, so load-more is switched
							// off, and a toast appears only for a load-more request.
							if (goodsList.size() >= page * limit) {
								mPullListView.setPullLoadEnable(true);
							} else {
								if (offset != 0) {
									Utils.showToast(getActivity(), "已无更多数据！");
								}
								mPullListView.setPullLoadEnable(false);
							}
						} else if (json.optString("code").equals("0")) {
							// The empty view replaces the whole layout only on a first load; on
							// later pages only load-more is switched off.
							if (offset == 0) {
								setEmptyContent("商城", false, false);
							}
							mPullListView.setPullLoadEnable(false);
						} else if (json.optString("code").equals("-1")) {
							// This undoes the page++ made in onLoadMore so that page matches the
							// items actually held.
							if (offset != 0) {
								page--;
							}
							// Items already on screen are kept and a toast is shown; with nothing
							// loaded, the whole screen becomes the error view.
							if (goodsList != null && goodsList.size() > 0) {
								Utils.showToast(getActivity(),
										R.string.service_error);
							} else {
								setErrorContent("商城", false, false);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure uses the same page rollback and the same
						// toast-or-error-view choice as server code -1.
						if (offset != 0) {
							page--;
						}
						if (goodsList != null && goodsList.size() > 0) {
							Utils.showToast(getActivity(),
									R.string.network_error);
						} else {
							setErrorContent("商城", false, false);
						}
					}
				}, false);
		requestQueue.add(jsonRequest);
	}

	/**
	 * 数据为空时显示的界面
	 */
	@Override
	protected void setEmptyContent(String title, boolean isback, boolean ismore) {
		View view = myInflater.inflate(R.layout.empty_layout, null);
		View titleLayout = view.findViewById(R.id.title_layout);
		// The layout's own title bar is hidden; the title, isback and ismore parameters are not
		// used here.
		titleLayout.setVisibility(View.GONE);
		fragment_layout.removeAllViews();
		fragment_layout.addView(view, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		TextView empty_notice_tv = (TextView) view
				.findViewById(R.id.empty_notice_tv);
		empty_notice_tv.setText(getResources()
				.getString(R.string.empty_content));
	}

	/**
	 * 网络错误时显示的界面
	 */
	@Override
	protected void setErrorContent(String title, boolean isback, boolean ismore) {
		View view = myInflater.inflate(R.layout.error_layout, null);
		View titleLayout = view.findViewById(R.id.title_layout);
		titleLayout.setVisibility(View.GONE);
		fragment_layout.removeAllViews();
		fragment_layout.addView(view, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		Button btn = (Button) view.findViewById(R.id.reload_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reload happens only when NetWork reports a connection; createSuccessView
				// reinflates the list and queues a first-page request in place of the error view.
				if (NetWork.isConnect(getActivity())) {
					View view = createSuccessView();
					fragment_layout.removeAllViews();
					fragment_layout.addView(view);
				} else {
					Utils.showToast(getActivity(), R.string.network_error);
				}
			}
		});
	}

	/**
	 * 初始化界面
	 */
	@SuppressLint("JavascriptInterface")
	private void initView(View view) {
		mPullListView = (XListView) view.findViewById(R.id.act_list);
		mPullListView.setPullLoadEnable(true);
		mPullListView.setPullRefreshEnable(true);
		mPullListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// page is reset after the request is queued; the response is delivered later on
				// the main thread, so it already sees page 1.
				loadData(0);
				page = 1;
				// The indicator stops after 1000 ms whether or not the response has arrived.
				myhandler.postDelayed(new Runnable() {
					public void run() {
						mPullListView.stopRefresh();
					}
				}, 1000);
			}

			@Override
			public void onLoadMore() {
				if (goodsList == null) {
					mPullListView.stopLoadMore();
					return;
				}
				// The offset is the current item count, so with 10 items held the request starts
				// at item 10; page is incremented before any response is checked.
				loadData(goodsList.size());
				page++;
				myhandler.postDelayed(new Runnable() {
					public void run() {
						mPullListView.stopLoadMore();
					}
				}, 1000);
			}
		});
		mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						SalesDetailAct.class);
				// Click positions are one higher than goodsList indexes, so the first product is
				// at position 1.
				intent.putExtra("goods_id", goodsList.get(position - 1).getId());
				startActivity(intent);
			}
		});
		
	}

	@Override
	protected void updateData() {
		super.updateData();
		// An external data update restarts from the first page, the same as a pull-to-refresh.
		page = 1;
		loadData(0);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume, so the Umeng analytics agent records time on this
		// screen under the fragment's name.
		MobclickAgent.onPageEnd("OnlineStoreFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("OnlineStoreFragment");
	}
}
