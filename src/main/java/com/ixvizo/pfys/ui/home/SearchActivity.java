/*
 * Runs a keyword search screen with two modes chosen by the "flag" intent extra: a non-empty flag
 * searches doctors and sends the stored latitude and longitude, and an empty one searches posts.
 * On creation it builds the views, then requests the mode's index endpoint to fill the history and
 * hot keyword sections. Picking a history or hot keyword, or pressing the keyboard search action,
 * sets key and calls DoSearch. DoSearch fetches limit items at a given offset and either replaces
 * or extends the list shown in circle_list. The page counter is shared by the list's refresh and
 * load-more callbacks and the response handlers, which roll it back when a load-more request
 * fails.
 */
package com.ixvizo.pfys.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.adapter.CirclePostAdapter;
import com.ixvizo.pfys.adapter.DocrtorAdapter;
import com.ixvizo.pfys.adapter.HistoryAdapter;
import com.ixvizo.pfys.adapter.HotSearchAdapter;
import com.ixvizo.pfys.bean.CirclePostBean;
import com.ixvizo.pfys.bean.DoctorBean;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.ui.doctor.DoctorDetailActivity;
import com.ixvizo.pfys.utils.DeviceManager;
import com.ixvizo.pfys.utils.PreferenceUtil;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.Utils;
import com.ixvizo.pfys.wight.linearlistview.LinearListView;
import com.ixvizo.pfys.wight.ui.XListView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Typing here updates key through watcher, so key follows the field's text.
	 */
	private EditText search_context_et;
	private ImageView clear_et_iv;
	
	private Button cancel_btn;
	
	private LinearLayout history_ll;
	private ImageView clear_history_iv;
	private LinearListView history_list;
	
	private LinearLayout hot_ll;
	private GridView hot_gv;
	
	/**
	 * Created only in initData when history data is non-empty; ClearHistory later notifies it
	 * after emptying historyListData.
	 */
	HistoryAdapter historyadapter;
	HotSearchAdapter hotadapter;
	/**
	 * Each entry is a map with a single "title" key, which both the adapters and the click
	 * handlers read.
	 */
	private ArrayList<HashMap<String,String>> historyListData;
	private ArrayList<HashMap<String,String>> hotListData;
	
	private LinearLayout search_result_ll;
	
	private XListView circle_list;
	private TextView empty_tv;
	private LinearLayout search_guide_ll;
	//话题列表数据
	private ArrayList<CirclePostBean> arrayPList;
	/**
	 * Post-mode adapter, rebuilt on each first-page result and only notified when a further page
	 * is appended.
	 */
	private CirclePostAdapter adapter;
	
	private DocrtorAdapter doctoradapter;
	/**
	 * Doctor-mode results, used by both the doctor adapter and the item click that opens a
	 * doctor's details.
	 */
	private ArrayList<DoctorBean> arrayList;
	
	/**
	 * Current search text, written by watcher on every edit and by the history and hot item
	 * clicks.
	 */
	private String key;
    /**
     * Page size; together with page it yields the offset of the next load-more request.
     */
    private int limit = 10;
    /**
     * One-based count of pages requested so far; onLoadMore increments it right after sending a
     * request, and failed load-more responses decrement it again.
     */
    private int page = 1;
    /**
     * Read from the intent; when non-empty the screen runs in doctor mode for the hint, endpoints,
     * result parsing and item clicks.
     */
    private String flag;
    
    /**
     * Schedules the delayed stop of the list's refresh and load-more indicators.
     */
    private Handler myhandler = new Handler();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// flag must be read before initView, which uses it to choose the hint and whether to
		// attach the doctor click listener.
		setContentView(R.layout.search_activity);
		// 初始化View
		flag = getIntent().getStringExtra("flag");
		// initView has to run before initRes, because initRes's response handler calls initData,
		// which uses the views found here.
		initView();
		// 初始化资源
		initRes();
	}

	private void hiddenView(){
		
	}
	
	private void initView() {
		search_context_et = (EditText) findViewById(R.id.search_context_et);
		if(!StringUtils.isEmpty(flag)){
			// Doctor mode replaces the default hint; post mode keeps the hint from the layout.
			search_context_et.setHint("输入医生、医院名或擅长项目");
		}
		search_context_et.setOnEditorActionListener(new TextView.OnEditorActionListener(){ 
            @Override 
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) { 
                // Only the keyboard search action is handled: it hides the keyboard and searches
                // only when key is non-empty. It returns true to consume the action; other actions
                // return false and keep their default behavior.
                if (actionId==EditorInfo.IME_ACTION_SEARCH){ 
                    DeviceManager.hideSoftInputMode(mContext, search_context_et); 
                    if(!StringUtils.isEmpty(key)){
                    	search_guide_ll.setVisibility(View.GONE);
                    	DoSearch(0);
                    }
                    return true; 
                } 
                return false; 
            } 
        }); 
		search_context_et.addTextChangedListener(watcher);
		
		// Starts hidden; afterTextChanged shows it once the field has text.
		clear_et_iv = (ImageView) findViewById(R.id.clear_et_iv);
		clear_et_iv.setVisibility(View.GONE);
		clear_et_iv.setOnClickListener(this);
		
		cancel_btn = (Button) findViewById(R.id.cancel_btn);
		
		cancel_btn.setOnClickListener(this);
		
		history_ll = (LinearLayout) findViewById(R.id.history_ll);
		// Both keyword sections start hidden and are shown by initData only when the index
		// response supplies entries.
		history_ll.setVisibility(View.GONE);
		
		clear_history_iv = (ImageView) findViewById(R.id.clear_history_iv);
	
		clear_history_iv.setOnClickListener(this);
		
		history_list = (LinearListView) findViewById(R.id.history_list);
		history_list.setOnItemClickListener(new LinearListView.OnNewItemClickListener() {
			@Override
			public void onItemClick(LinearListView parent, View view, int position, long id) {
				// 跳转到搜索结果
				key = historyListData.get(position).get("title");
				search_context_et.setText(key);
				search_guide_ll.setVisibility(View.GONE);
				DoSearch(0);
			}
		});
		
		hot_ll = (LinearLayout) findViewById(R.id.hot_ll);
		hot_ll.setVisibility(View.GONE);
		hot_gv = (GridView) findViewById(R.id.hot_gv);
		hot_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,  int position, long id) {
				// 跳转到搜索结果
				key = hotListData.get(position).get("title");
				search_context_et.setText(key);
				search_guide_ll.setVisibility(View.GONE);
				DoSearch(0);
			}
		});
		//搜索结果展现
		search_result_ll = (LinearLayout) findViewById(R.id.search_result_ll);
		search_guide_ll = (LinearLayout) findViewById(R.id.search_guide_ll);
		empty_tv = (TextView) findViewById(R.id.empty_tv);
		//话题列表
		circle_list = (XListView) findViewById(R.id.circle_list);
		// 设置是否显示上拉加载更多
		circle_list.setPullLoadEnable(true);
		// 设置是否显示下拉刷新
		circle_list.setPullRefreshEnable(true);
		// Each callback sends a request and then stops the list's indicator after a fixed 1000 ms,
		// whatever the request's result or timing.
		circle_list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// DoSearch(0) already resets page to 1, so the following assignment repeats that
				// reset.
				DoSearch(0);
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
				// The offset is taken before page is incremented: with page 1 and limit 10 this
				// requests offset 10 and leaves page at 2, so the next threshold check expects at
				// least 20 items.
				DoSearch(page*limit);
				page = page+1;
				myhandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						circle_list.stopLoadMore();
					}
				}, 1000);
			}
		});
		// Only doctor mode gets an item click listener, so post results do not react to taps here.
		if(!StringUtils.isEmpty(flag)){
			circle_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,  int position, long id) {
					// 跳转到医生详情
					Intent intent = new Intent(SearchActivity.this, DoctorDetailActivity.class);
					// The clicked position is reduced by one before indexing arrayList, so
					// position 1 maps to the first doctor.
					intent.putExtra("pid", arrayList.get(position-1).getId());
					startActivity(intent);
				}
			});
		}
		
	}
	/**
	 * Called after the index response is parsed; a section stays hidden when its list is empty, so
	 * no adapter is built for it.
	 */
	private void initData(){
		//历史搜索
		if(historyListData!=null && historyListData.size()>0){
			history_ll.setVisibility(View.VISIBLE);
			historyadapter = new HistoryAdapter(mContext, historyListData);
			history_list.setAdapter(historyadapter);
		}else{
			history_ll.setVisibility(View.GONE);
		}
		if(hotListData!=null && hotListData.size()>0){
			hot_ll.setVisibility(View.VISIBLE);
			hotadapter = new HotSearchAdapter(mContext, hotListData);
			hot_gv.setAdapter(hotadapter);
		}else{
			hot_ll.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Checks the list for the current mode, arrayList in doctor mode and arrayPList otherwise. It
	 * shows the "no results" text, naming key when key is non-empty, only if that list is null or
	 * empty.
	 */
	private void showEmptyView(){
		//空视图展示
		if(!StringUtils.isEmpty(flag)){	
			if(arrayList!=null && arrayList.size()>0){
				empty_tv.setVisibility(View.GONE);
			}else{
				if(!StringUtils.isEmpty(key))
					empty_tv.setText("抱歉，没有找到与“"+key+"”相关的结果");
				else
					empty_tv.setText("抱歉，没有找到相关的结果");
				empty_tv.setVisibility(View.VISIBLE);
			}
		}else{		
			if(arrayPList!=null && arrayPList.size()>0){
				empty_tv.setVisibility(View.GONE);
			}else{
				if(!StringUtils.isEmpty(key))
					empty_tv.setText("抱歉，没有找到与“"+key+"”相关的结果");
				else
					empty_tv.setText("抱歉，没有找到相关的结果");
				empty_tv.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Post-mode display: a first page (offset 0) gets a new adapter wrapping the new arrayPList,
	 * and later pages only notify the existing adapter. Load-more stays enabled while the list
	 * holds at least page*limit items; for example, page 2 with limit 10 and 15 items disables it
	 * and, because offset is not 0, shows the "no more data" toast.
	 */
	private void showResult(int offset){
		//列表展示
		showEmptyView();
		//列表实例化
		if(offset == 0){
			adapter = new CirclePostAdapter(mContext, arrayPList);
			circle_list.setAdapter(adapter);
		}else{
			//刷新适配器
			adapter.notifyDataSetChanged();
		}
		if(arrayPList!=null){
			if(arrayPList.size()>= (page*limit)){
				circle_list.setPullLoadEnable(true);
			}else{
				if(offset!=0){
					Utils.showToast(mContext, "已无更多数据！");
				}
				circle_list.setPullLoadEnable(false);
			}
		}else{
			circle_list.setPullLoadEnable(false);
		}
		
	}
	
	//清空历史记录
	private void ClearHistory(){
		// The path suffix tells the server which history to delete: "2" in doctor mode, "1" in
		// post mode.
		String type;
		if(!StringUtils.isEmpty(flag)){
			type = "2";
		}else{
			type = "1";
		}
		String url = "http://api.search-app.example/search/del_history/" +type;
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(Method.GET, mContext, url, null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// Only code "1" changes the screen: it shows the server's message, empties the
					// local history, refreshes its adapter and hides the section. Other codes and
					// network errors leave the history as it is.
					if(response.optString("code").equals("1")){
						Utils.showToast(mContext, response.optString("msg"));
						historyListData.clear();
						historyadapter.notifyDataSetChanged();
						history_ll.setVisibility(View.GONE);
					}else if(response.optString("code").equals("0")){
						
					}else if(response.optString("code").equals("-1")){
						
					}	
				}				
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {

				}
			}, false);
			requestQueue.add(jsonObjectRequest);
		
	}
	
	//搜索关键字做URL编码，避免特殊字符破坏查询参数
	private String encodeKey(){
		// A null key returns null, and the callers' string concatenation then writes the text
		// "null" into the URL.
		if(key == null){
			return null;
		}
		try {
			// UTF-8 is supported on every Java platform, so the fallback that returns key
			// unencoded is not reached in practice.
			return URLEncoder.encode(key, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return key;
		}
	}
	
	//执行搜索
	private void DoSearch(final int offset){
		// A first-page request always restarts pagination, so threshold checks in the response
		// count from one page.
		if(offset == 0){
			page = 1;
		}
		if(!StringUtils.isEmpty(flag)){
			String lng = PreferenceUtil.getInstance(this).getLongitude();
			String lat = PreferenceUtil.getInstance(this).getLatitude();
			// Coordinates come from stored preferences and are appended as given, without
			// encoding; only key is URL-encoded.
			String url = "http://api.search-app.example/search/doctor_search"+"?limit="+limit+"&offset="+offset+ "&key="+encodeKey()+"&lat="+lat+"&lng="+lng;
			PostJsonRequest jsonObjectRequest = new PostJsonRequest(Method.GET, mContext, url, null, new Response.Listener<JSONObject>() {
				@SuppressWarnings("rawtypes")
				@Override
				public void onResponse(JSONObject response) {
					if(response.optString("code").equals("1")){
						try {
							if(offset == 0){
									//获取医生列表
									JSONArray jsonArray = new JSONArray(response.optString("doctor"));
									// Reuses the existing list by clearing it when it has items,
									// and otherwise allocates a new one; either way the first page
									// replaces earlier results.
									if(arrayList!=null && arrayList.size()>0){
										arrayList.clear();
									}else{
										arrayList = new ArrayList<DoctorBean>();
									}
									for (int i = 0; i < jsonArray.length(); i++) {
										DoctorBean doctorBean = new DoctorBean();
										JSONObject json = jsonArray.getJSONObject(i);
										int id = json.optInt("id");
										String avatar = json.optString("avatar");
										String name = json.optString("name");
										int reply_count = json.optInt("reply_count");
										String tag = json.optString("tag");
										String position = json.optString("position");
										String score = json.optString("score");
										String title = json.optString("title");
										String distance = json.optString("distance");
										doctorBean.setId(id);
										doctorBean.setAvatar(avatar);
										doctorBean.setName(name);
										doctorBean.setReply_count(reply_count);
										doctorBean.setTag(tag);
										doctorBean.setPosition(position);
										doctorBean.setScore(score);
										doctorBean.setTitle(title);
										doctorBean.setDistance(distance);
										arrayList.add(doctorBean);
									}
								}else{
									//加载更多
									ArrayList<DoctorBean> morearrayPList = null;
									// Load-more parses into a separate list and appends it only
									// when non-empty, so an empty page leaves arrayList unchanged.
									JSONArray jsonArray = new JSONArray(response.optString("doctor"));
									morearrayPList = new ArrayList<DoctorBean>();
									for (int i = 0; i < jsonArray.length(); i++) {
										DoctorBean doctorBean = new DoctorBean();
										JSONObject json = jsonArray.getJSONObject(i);
										int id = json.optInt("id");
										String avatar = json.optString("avatar");
										String name = json.optString("name");
										int reply_count = json.optInt("reply_count");
										String tag = json.optString("tag");
										String position = json.optString("position");
										String score = json.optString("score");
										String title = json.optString("title");
										String distance = json.optString("distance");
										doctorBean.setId(id);
										doctorBean.setAvatar(avatar);
										doctorBean.setName(name);
										doctorBean.setReply_count(reply_count);
										doctorBean.setTag(tag);
										doctorBean.setPosition(position);
										doctorBean.setScore(score);
										doctorBean.setTitle(title);
										doctorBean.setDistance(distance);
										morearrayPList.add(doctorBean);
									}	
									if(morearrayPList!=null && morearrayPList.size()>0){
										arrayList.addAll(morearrayPList);
									}
								}
								if(arrayList!=null){
									// Same threshold rule as showResult: the list must hold at
									// least page*limit doctors for load-more to stay enabled, and
									// the toast is shown only for load-more requests.
									if(arrayList.size()>= (page*limit)){
										circle_list.setPullLoadEnable(true);
									}else{
										if(offset!=0){
											Utils.showToast(getApplicationContext(), "已无更多数据！");
										}
										circle_list.setPullLoadEnable(false);
									}
									if(offset == 0){
										// A first page gets a new adapter, while later pages rely
										// on doctoradapter already existing from an earlier first
										// page.
										doctoradapter = new DocrtorAdapter(SearchActivity.this,arrayList);
										circle_list.setAdapter(doctoradapter);
									}else{
										//刷新适配器
										doctoradapter.notifyDataSetChanged();
									}	
								}else{
									circle_list.setPullLoadEnable(false);
								}
								
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else if(response.optString("code").equals("0")){
						// Code "0" means no results: a first-page request clears the old list or
						// creates an empty one and then shows the empty message, and any request
						// disables further loading.
						if(offset == 0){
							if(arrayList!=null && arrayList.size()>0){
								arrayList.clear();
								doctoradapter.notifyDataSetChanged();
							}else{
								arrayList = new ArrayList<DoctorBean>();
									
							}
							showEmptyView();
						}
						circle_list.setPullLoadEnable(false);
					}else if(response.optString("code").equals("-1")){
						// Undoes the increment onLoadMore made after sending this request, so the
						// next load-more asks for the same offset again.
						if (offset != 0) {
							page--;
						}
						if(arrayList!=null){
							int len = arrayList.size();
							
						}
					}	
				}				
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Network failures undo the load-more page increment in the same way;
					// first-page failures leave page at 1.
					if (offset != 0) {
						page--;
					}

				}
			}, false);
			requestQueue.add(jsonObjectRequest);
		}else{		
			// Post mode sends only paging and the encoded key, with no location.
			String url = "http://api.search-app.example/search/post_search"+   "?limit="+limit+"&offset="+offset+ "&key="+encodeKey();
			
			PostJsonRequest jsonObjectRequest = new PostJsonRequest(Method.GET, mContext, url, null, new Response.Listener<JSONObject>() {
				@SuppressWarnings("rawtypes")
				@Override
				public void onResponse(JSONObject response) {
					if(response.optString("code").equals("1")){
						try {
							if(offset == 0){
									//初始化list
									arrayPList = new ArrayList<CirclePostBean>();
									//获取话题列表
									JSONArray jsonArrayPost = new JSONArray(response.optString("post"));
									for (int j = 0; j < jsonArrayPost.length(); j++) {
										ArrayList<String> imgsMap = new ArrayList<String>();
										// A null or missing "img" yields an empty image list;
										// otherwise the field's text is parsed as an array and
										// each element's "thumb" is collected in order.
										JSONArray jsonArrayImgs = jsonArrayPost.getJSONObject(j).isNull("img") ? new JSONArray() : new JSONArray(jsonArrayPost.getJSONObject(j).optString("img"));
										 for (int i = 0; i < jsonArrayImgs.length(); i++) { 
											 imgsMap.add(
													 jsonArrayImgs.getJSONObject(i).optString("thumb")
													 );
										 }
										String name = jsonArrayPost.getJSONObject(j).optString("name");
										int account_type = jsonArrayPost.getJSONObject(j).optInt("account_type");
										String last_reply_doctor_id = jsonArrayPost.getJSONObject(j).optString("last_reply_doctor_id");
										String post_type = jsonArrayPost.getJSONObject(j).optString("post_type");
										String post_type_name = jsonArrayPost.getJSONObject(j).optString("post_type_name");
										String be_like_count = jsonArrayPost.getJSONObject(j).optString("be_like_count");
										
										CirclePostBean circlePostBean = new CirclePostBean(
												be_like_count,post_type_name,post_type,last_reply_doctor_id,account_type,
												jsonArrayPost.getJSONObject(j).optString("id"),
												jsonArrayPost.getJSONObject(j).optString("is_hot"),
												jsonArrayPost.getJSONObject(j).optString("cdate"),
												jsonArrayPost.getJSONObject(j).optString("read_count"),
												jsonArrayPost.getJSONObject(j).optString("reply_count"),
												jsonArrayPost.getJSONObject(j).optString("type_name"),
												jsonArrayPost.getJSONObject(j).optString("title"),
												jsonArrayPost.getJSONObject(j).optString("avatar"),
												name,
												imgsMap
												);
										arrayPList.add(circlePostBean);
									}
								}else{
									//加载更多
									ArrayList<CirclePostBean> morearrayPList = null;
									//获取话题列表
									JSONArray jsonArrayPost = new JSONArray(response.optString("post"));
									morearrayPList = new ArrayList<CirclePostBean>();
									for (int j = 0; j < jsonArrayPost.length(); j++) {
										ArrayList<String> imgsMap = new ArrayList<String>();
										JSONArray jsonArrayImgs = jsonArrayPost.getJSONObject(j).isNull("img") ? new JSONArray() : new JSONArray(jsonArrayPost.getJSONObject(j).optString("img"));
										 for (int i = 0; i < jsonArrayImgs.length(); i++) { 
											 imgsMap.add(
													 jsonArrayImgs.getJSONObject(i).optString("thumb")
													 );
										 }
										String name = jsonArrayPost.getJSONObject(j).optString("name");
										int account_type = jsonArrayPost.getJSONObject(j).optInt("account_type");
										String last_reply_doctor_id = jsonArrayPost.getJSONObject(j).optString("last_reply_doctor_id");
										String post_type = jsonArrayPost.getJSONObject(j).optString("post_type");
										String post_type_name = jsonArrayPost.getJSONObject(j).optString("post_type_name");
										String be_like_count = jsonArrayPost.getJSONObject(j).optString("be_like_count");
										
										CirclePostBean circlePostBean = new CirclePostBean(
												be_like_count,post_type_name,post_type,last_reply_doctor_id,account_type,
												jsonArrayPost.getJSONObject(j).optString("id"),
												jsonArrayPost.getJSONObject(j).optString("is_hot"),
												jsonArrayPost.getJSONObject(j).optString("cdate"),
												jsonArrayPost.getJSONObject(j).optString("read_count"),
												jsonArrayPost.getJSONObject(j).optString("reply_count"),
												jsonArrayPost.getJSONObject(j).optString("type_name"),
												jsonArrayPost.getJSONObject(j).optString("title"),
												jsonArrayPost.getJSONObject(j).optString("avatar"),
												name,
												imgsMap
												);
										morearrayPList.add(circlePostBean);
									}	
									// Appends only a non-empty page; an empty one falls through to
									// showResult, which then disables load-more because the list
									// stays below page*limit.
									if(morearrayPList!=null && morearrayPList.size()>0){
										arrayPList.addAll(morearrayPList);
									}
								}
								// Runs for both first pages and appended pages, so the empty view,
								// adapter and load-more state are updated after every successful
								// post response.
								showResult(offset);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else if(response.optString("code").equals("0")){
						if(offset == 0){
							// The old adapter is notified only when it held items; the empty
							// message is then shown because the list is empty or null.
							if(arrayPList!=null && arrayPList.size()>0){
								arrayPList.clear();
								adapter.notifyDataSetChanged();
							}
							showEmptyView();
						}
						circle_list.setPullLoadEnable(false);
					}else if(response.optString("code").equals("-1")){
						if (offset != 0) {
							page--;
						}
						if(arrayPList!=null){
							int len = arrayPList.size();
							
						}
					}	
				}				
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (offset != 0) {
						page--;
					}

				}
			}, false);
			
			requestQueue.add(jsonObjectRequest);
		}
	}
	private TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			// Keeps key equal to the field's text on every change and hides any previous
			// empty-result message.
			key = s.toString();
			empty_tv.setVisibility(View.GONE);
			empty_tv.setText("");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() >0) {
				// Keeps the cursor at the end, which matters after setText from a history or hot
				// keyword click.
				search_context_et.setSelection(s.length());
				clear_et_iv.setVisibility(View.VISIBLE);
			}else{
				// Emptying the field brings the history and hot keyword guide back.
				search_guide_ll.setVisibility(View.VISIBLE);
				clear_et_iv.setVisibility(View.GONE);
			}
		}
	};
	
	private void initRes(){
		// Both lists are recreated before the request, so initData sees empty lists unless the
		// response adds entries.
		historyListData = new ArrayList<HashMap<String,String>>();
		hotListData = new ArrayList<HashMap<String,String>>();
		String url = "http://api.search-app.example/";
		if(!StringUtils.isEmpty(flag)){
			url+="search/doctor_index";
		}else{
			url+="search/index";
		}
		
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(Method.GET, mContext, url, null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					if(response.optString("code").equals("1")){
						try {
							// "history" and "key" are each parsed only when present and non-empty;
							// every element contributes only its "title" field.
							String historyString = response.optString("history");
							if(!StringUtils.isEmpty(historyString)){
								JSONArray jsonArray = new JSONArray(historyString);
								if(jsonArray!=null && jsonArray.length()>0){
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject obj = jsonArray.optJSONObject(i);
										HashMap<String,String> map = new HashMap<String,String>();
										map.put("title",obj.optString("title"));
										historyListData.add(map);
									}
								}
							}
							String hotString = response.optString("key");
							if(!StringUtils.isEmpty(hotString)){
								JSONArray actArray = new JSONArray(hotString);
								if(actArray!=null && actArray.length()>0){
									for (int i = 0; i < actArray.length(); i++) {
										JSONObject obj = actArray.optJSONObject(i);
										HashMap<String,String> map = new HashMap<String,String>();
										map.put("title",obj.optString("title"));
										hotListData.add(map);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Called even if parsing threw part-way, so any entries added before the
						// exception are still shown.
						initData();
					}else if(response.optString("code").equals("0")){
						
					}else if(response.optString("code").equals("-1")){
						
					}	
				}				
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {

				}
			}, false);
			requestQueue.add(jsonObjectRequest);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			// Closes the screen without any search.
			finish();
			break;
		case R.id.clear_et_iv:
			// Clearing the text triggers afterTextChanged, which hides this icon and shows the
			// guide again.
			search_context_et.setText("");
			break;
		case R.id.clear_history_iv:
			ClearHistory();
			break;
		default:
			break;
		}
	}
	//友盟统计
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics page before the session pause, mirroring the start-then-resume order
		// in onResume.
		MobclickAgent.onPageEnd("SearchActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics page record for this screen; onPause ends it.
		MobclickAgent.onPageStart("SearchActivity");
		MobclickAgent.onResume(this);
	}
}
