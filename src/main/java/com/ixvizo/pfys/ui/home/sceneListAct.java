/*
 * Shows a paged list of news items for one category, under a header with a rotating banner of top
 * items and a horizontal row of sub-category tabs. onCreate reads the category id from the intent,
 * builds the list and header, then requests the first page. loadData's callbacks either replace or
 * extend the shared mSceneBean, and initData then rebinds the banner, list adapter, tabs and
 * load-more state. Pull-to-refresh, load-more and tab clicks all call loadData again; the page
 * counter changes before a response arrives and steps back on failure.
 */
package com.ixvizo.pfys.ui.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.adapter.NewsAdapter;
import com.ixvizo.pfys.adapter.SceneTypeAdapter;
import com.ixvizo.pfys.bean.SceneBean;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.ui.WebViewActivity;
import com.ixvizo.pfys.utils.DensityUtils;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.TitleManager;
import com.ixvizo.pfys.utils.Utils;
import com.ixvizo.pfys.wight.banner.CycleViewPager;
import com.ixvizo.pfys.wight.banner.ViewFactory;
import com.ixvizo.pfys.wight.ui.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class sceneListAct extends BaseActivity {
	private XListView circle_list;
	private NewsAdapter newsadapter;
	/**
	 * limit is the page size and page counts loaded pages from 1; load-more asks for offset
	 * page*limit, so with page 1 the next request uses offset 10.
	 */
	private int limit = 10, page = 1;
	private String id;// 新闻分类ID
	private Handler myhandler = new Handler();
	View view;
	private String maintitle = "";
	private List<ImageView> views = new ArrayList<ImageView>();
	private CycleViewPager cycleViewPager;
	private LinearLayout ad_ll;
	private HorizontalScrollView type_hsv;
	private GridView type_gv;
	/**
	 * Selected sub-category id; while empty, no sid parameter is sent and initData may build the
	 * tab row.
	 */
	private String sid = "";
	/**
	 * Cached across requests: pasleJson fills it only while it is null or empty, so the tabs come
	 * from the first successful response.
	 */
	ArrayList<HashMap<String, String>> typelist = null;
	private SceneTypeAdapter typeadapter;
	/**
	 * Accumulated page data, null until the first successful response; the error paths check it to
	 * choose between a toast and a full error page.
	 */
	private SceneBean mSceneBean;
	/**
	 * Stays -1 until initData builds the tabs and sets it to 0; tab clicks are ignored while it is
	 * -1.
	 */
	int lastposition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_home);
		id = getIntent().getStringExtra("id");
		initView();
		loadData(0);
	}

	/**
	 * Offset 0 replaces mSceneBean and rebuilds the adapter, any other offset appends to it;
	 * response code "1" is data, "0" is no content and "-1" is a service error.
	 */
	private void loadData(final int offset) {
		String sidstr = "";
		if (!TextUtils.isEmpty(sid)) {
			sidstr = "&sid=" + sid;
		}
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(
				Request.Method.GET, sceneListAct.this,
				"http://api.app.example/news/get_news_list_by_cid?cid=" + id + "&limit=" + limit
						+ "&offset=" + offset + sidstr, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response.optString("code").equals("1")) {
							// Later pages are appended into the existing list objects, which the
							// adapter built on the first page already holds, so
							// notifyDataSetChanged shows the new rows.
							if (offset == 0) {
								mSceneBean = pasleJson(response);
							} else {
								SceneBean moreBean = pasleJson(response);
								if (moreBean.getTop_newslist() != null
										&& moreBean.getTop_newslist().size() > 0) {
									mSceneBean.getTop_newslist().addAll(
											moreBean.getTop_newslist());
								}
								if (moreBean.getNewslist() != null
										&& moreBean.getNewslist().size() > 0) {
									mSceneBean.getNewslist().addAll(
											moreBean.getNewslist());
								}
							}
							initData(offset);
						} else if (response.optString("code").equals("0")) {
							if (offset == 0) {
								// The empty-content page replaces the screen only for the first
								// page; on later pages the loaded rows stay and only load-more is
								// turned off.
								setEmptyContent(maintitle, "没有找到相应内容",true);
							}
							circle_list.setPullLoadEnable(false);
						} else if (response.optString("code").equals("-1")) {
							if (offset != 0) {
								// Callers raise page before the response comes back, so a failed
								// load-more lowers it again and the next attempt asks for the same
								// offset.
								page--;
							}
							// Once data is on screen a toast keeps it visible; with nothing loaded
							// yet, the whole screen shows the error.
							if (mSceneBean != null) {
								Utils.showToast(mContext, R.string.service_error);
							} else {
								setErrorContent(maintitle, getString(R.string.service_error), true);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (offset != 0) {
							page--;
						}
						if (mSceneBean != null) {
							Utils.showToast(mContext, R.string.network_error);
						} else {
							setErrorContent(maintitle, null, true);
						}
					}
				}, false);
		requestQueue.add(jsonObjectRequest);
	}

	/**
	 * Reads the title from the "page" object, the tabs from "cate", and the "top_news" and "news"
	 * arrays into maps of string fields. On JSONException the bean created first is still
	 * returned, with the setters that did not run leaving their lists unset.
	 */
	private SceneBean pasleJson(JSONObject response) {
		SceneBean bean = null;
		try {
			bean = new SceneBean();
			String page = response.optString("page");
			JSONObject obj = new JSONObject(page);
			// Written as a side effect; the title bar and the empty and error pages all read this
			// value.
			maintitle = obj.optString("title");
			if (typelist == null || typelist.size() <= 0) {
				typelist = new ArrayList<>();
				JSONArray typearray = new JSONArray(
						response.optString("cate"));
				if (typearray != null && typearray.length() > 0) {
					for (int index = 0; index < typearray.length(); index++) {
						HashMap<String, String> typeinfo = new HashMap<>();
						JSONObject typejson = typearray.getJSONObject(index);
						typeinfo.put("id", typejson.optString("id"));
						typeinfo.put("title", typejson.optString("title"));
						typelist.add(typeinfo);
					}
				}
			}
			String top_news = response.optString("top_news");
			ArrayList<HashMap<String, String>> top_newslist = null;
			int topFlag = 0;
			if (topFlag!=0&&top_newslist.size() > 0) {
				top_newslist.clear();
			} else {
				top_newslist = new ArrayList<>();
			}
			// A missing or empty top_news value leaves an empty list rather than null.
			if (!StringUtils.isEmpty(top_news)) {
				JSONArray newsarray = new JSONArray(top_news);
				if (newsarray != null && newsarray.length() > 0) {
					for (int index = 0; index < newsarray.length(); index++) {
						HashMap<String, String> typeinfo = new HashMap<>();
						JSONObject typejson = newsarray.getJSONObject(index);
						typeinfo.put("id", typejson.optString("id"));
						typeinfo.put("cid", typejson.optString("cid"));
						typeinfo.put("type_name", typejson.optString("type_name"));
						typeinfo.put("title", typejson.optString("title"));
						typeinfo.put("brief", typejson.optString("brief"));
						typeinfo.put("img", typejson.optString("img"));
						typeinfo.put("share_img", typejson.optString("share_img"));
						typeinfo.put("read_count", typejson.optString("read_count"));
						typeinfo.put("reply_count", typejson.optString("reply_count"));
						typeinfo.put("is_top", typejson.optString("is_top"));
						typeinfo.put("url", typejson.optString("url"));
						typeinfo.put("cate", typejson.optString("cate"));
						top_newslist.add(typeinfo);
					}
				}
			}
			String news = response.optString("news");
			ArrayList<HashMap<String, String>> newslist = null;
			int newsFlag = 0;
			if (newsFlag!=0&&newslist.size() > 0) {
				newslist.clear();
			} else {
				newslist = new ArrayList<>();
			}
			if (!StringUtils.isEmpty(news)) {
				JSONArray newsarray = new JSONArray(news);
				if (newsarray != null && newsarray.length() > 0) {
					for (int index = 0; index < newsarray.length(); index++) {
						HashMap<String, String> typeinfo = new HashMap<>();
						JSONObject typejson = newsarray.getJSONObject(index);
						typeinfo.put("id", typejson.optString("id"));
						typeinfo.put("cid", typejson.optString("cid"));
						typeinfo.put("type_name", typejson.optString("type_name"));
						typeinfo.put("title", typejson.optString("title"));
						typeinfo.put("brief", typejson.optString("brief"));
						typeinfo.put("img", typejson.optString("img"));
						typeinfo.put("share_img", typejson.optString("share_img"));
						typeinfo.put("read_count", typejson.optString("read_count"));
						typeinfo.put("reply_count", typejson.optString("reply_count"));
						typeinfo.put("is_top", typejson.optString("is_top"));
						typeinfo.put("url", typejson.optString("url"));
						typeinfo.put("cate", typejson.optString("cate"));
						newslist.add(typeinfo);
					}
				}
			}
			// The bean holds the same typelist instance as the field, not a separate list.
			bean.setTypelist(typelist);
			bean.setTop_newslist(top_newslist);
			bean.setNewslist(newslist);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}

	private void initData(int offset) {
		new TitleManager(this,maintitle,true,false,0);
		views.clear();
		// 将最后一个ImageView添加进来
		if(mSceneBean.getTop_newslist()!=null&&mSceneBean.getTop_newslist().size()>0){
			ad_ll.setVisibility(View.VISIBLE);
			views.add(ViewFactory.getImageView(this, (String) mSceneBean.getTop_newslist().get(mSceneBean.getTop_newslist().size() - 1).get("img")));
			for (int i = 0; i < mSceneBean.getTop_newslist().size(); i++) {
				views.add(ViewFactory.getImageView(this, (String) mSceneBean.getTop_newslist().get(i).get("img")));
			}
			// 将第一个ImageView添加进来
			views.add(ViewFactory.getImageView(this, (String) mSceneBean.getTop_newslist().get(0).get("img")));
			// With N top items the views list holds N+2 images: items A, B, C give C, A, B, C, A,
			// so the cyclic pager can wrap from either end.
			cycleViewPager.setCycle(true);
			cycleViewPager.setMapData(views, mSceneBean.getTop_newslist(), mMapAdCycleViewListener);
			cycleViewPager.setWheel(true);
			cycleViewPager.setTime(5000);
			cycleViewPager.setIndicatorCenter();	
		}else{
			ad_ll.setVisibility(View.GONE);
		}
		// A new adapter is built only for the first page; later pages rely on the append done in
		// loadData.
		if (offset == 0) {
			newsadapter = new NewsAdapter(sceneListAct.this,
					mSceneBean.getNewslist());
			circle_list.setAdapter(newsadapter);
		} else {
			newsadapter.notifyDataSetChanged();
		}
		// Tabs are laid out only while no sub-category is chosen, so picking a tab keeps the
		// existing row and its selection.
		if (TextUtils.isEmpty(sid)) {
			if (typelist != null && typelist.size() > 0) {
				type_hsv.setVisibility(View.VISIBLE);
				float screenWidth = Utils.getDisplayMetrics(mContext).widthPixels
						- DensityUtils.dp2px(mContext, 10);
				float itemWidth = DensityUtils.dp2px(mContext, (float) 86.5);
				// space is the gap when three items share the width with four gaps. For example,
				// with screenWidth 1000px and itemWidth 250px, space is (1000-750)/4 = 62.5; five
				// tabs give 5*250+6*62.5 = 1625px, wider than the screen, so the row scrolls; one
				// tab gives (1000+250)/2 = 625px; two or three tabs use the full width.
				float space = (screenWidth - 3 * itemWidth) / 4;
				float wd;
				if (mSceneBean.getTypelist().size() > 3) {
					 wd = (mSceneBean.getTypelist().size() * itemWidth)
							+ (mSceneBean.getTypelist().size() + 1) * space;
				} else if(mSceneBean.getTypelist().size() == 1){
					wd = (screenWidth + itemWidth)/2;
				}else{
					wd = screenWidth;
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) wd,LinearLayout.LayoutParams.MATCH_PARENT);
				type_gv.setLayoutParams(params);
				type_gv.setColumnWidth((int) itemWidth);
				// One column per tab keeps every tab in a single horizontal row.
				type_gv.setNumColumns(typelist.size());
				typeadapter = new SceneTypeAdapter(mContext, typelist);
				type_gv.setAdapter(typeadapter);
				lastposition = 0;
			} else {
				type_hsv.setVisibility(View.GONE);
			}
		}
		if (mSceneBean.getNewslist() != null) {
			// A full set of rows means more may exist: on page 2 with limit 10, 20 or more rows
			// keep load-more on, and fewer mark the last page. The toast appears only after a
			// load-more.
			if (mSceneBean.getNewslist().size() >= page * limit) {
				circle_list.setPullLoadEnable(true);
			} else {
				if (offset != 0) {
					Toast.makeText(this, "已无更多数据！", Toast.LENGTH_SHORT).show();
				}
				circle_list.setPullLoadEnable(false);
			}
		} else {
			circle_list.setPullLoadEnable(false);
		}
	}

	private void initView() {
		circle_list = (XListView) findViewById(R.id.question_list);
		circle_list.setPullLoadEnable(true);
		circle_list.setPullRefreshEnable(true);
		circle_list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Offset 0 is passed directly, so resetting page afterwards does not affect this
				// request; the spinner stops after a fixed second, not when the response arrives.
				loadData(0);
				page = 1;
				myhandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						circle_list.stopRefresh();
					}
				}, 1000);
			}

			@Override
			public void onLoadMore() {
				// The offset uses page before it is incremented; the error paths in loadData undo
				// the increment.
				loadData(page * limit);
				page += 1;
				myhandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						circle_list.stopLoadMore();
					}
				}, 1000);
			}
		});
		circle_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// Click positions count header rows ahead of the news rows; subtracting
						// two maps the first news row, at position 2, to index 0.
						HashMap<String, String> map = mSceneBean.getNewslist().get(position-2);
						Intent intent = new Intent(sceneListAct.this,WebViewActivity.class);
						intent.putExtra("title", map.get("title"));
						intent.putExtra("url", map.get("url"));
						intent.putExtra("type", "news");
						startActivity(intent);
					}
				});
		addHeader();
	}

	/**
	 * Inflates the header once and reuses it. It needs circle_list already assigned, because it
	 * attaches the header there, and it takes the banner pager from the fragment manager.
	 */
	private void addHeader() {
		if (view == null) {
			view = myInflater.inflate(R.layout.scene_header, null);
		}
		type_hsv = (HorizontalScrollView) view.findViewById(R.id.type_hsv);
		type_gv = (GridView) view.findViewById(R.id.type_gv);
		type_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores clicks before the tabs exist and repeat clicks on the current tab;
				// otherwise it selects the tab, resets paging and reloads the first page filtered
				// by sid.
				if(lastposition != position && lastposition!=-1){
					sid = typelist.get(position).get("id");
					typeadapter.setSelected(position);
					lastposition = position;
					typeadapter.notifyDataSetChanged();
					page = 1;
					loadData(0);
				}
			}
		});
		ad_ll = (LinearLayout) view.findViewById(R.id.ad_ll);
		cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);

		circle_list.addHeaderView(view);
	}

	/**
	 * Opens the tapped banner item's page, also passing its id and cid as post_id and post_uid; it
	 * acts only in cyclic mode, which initData always sets.
	 */
	private CycleViewPager.MapImageCycleViewListener mMapAdCycleViewListener = new CycleViewPager.MapImageCycleViewListener() {
		@Override
		public void onMapImageClick(HashMap<String, String> info, int position,View imageView) {
			if (cycleViewPager.isCycle()) {
				position = position - 1;
				Intent intent = new Intent(sceneListAct.this, WebViewActivity.class);
				intent.putExtra("title", info.get("title"));
				intent.putExtra("url", info.get("url"));
				intent.putExtra("type", "news");
				intent.putExtra("post_id", info.get("id"));
				intent.putExtra("post_uid", info.get("cid"));
				startActivity(intent);
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// MobclickAgent page end and start are paired under the same key, so together they cover
		// the time the screen is visible.
		MobclickAgent.onPageEnd("sceneListAct");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("sceneListAct");
	}
}
