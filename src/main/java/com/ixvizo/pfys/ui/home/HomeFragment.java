/*
 * Builds the home screen as one pull-to-refresh list. The list rows are recent replies, a header
 * holds an ad carousel and a scene grid, and a footer holds hot posts and news. A GET request
 * keyed by the stored region type feeds pasleJson, which refills the fragment's lists, and
 * initData then binds those lists to adapters and the carousel. Failures replace the whole
 * fragment layout with an empty or error view unless carousel ads are already on screen. initView
 * must run before any data arrives because it creates the list, header and footer that initData
 * writes into. onResume and updateData re-read stored preferences to refresh the title bar, ask
 * button and message badge, and they reload when the region changes.
 */
package com.ixvizo.pfys.ui.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.AppContext;
import com.ixvizo.pfys.BaseFragment;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.adapter.HomeNousAdapter;
import com.ixvizo.pfys.adapter.HomeTypeListAdapter;
import com.ixvizo.pfys.adapter.NewsAdapter;
import com.ixvizo.pfys.adapter.TopicPostAdapter;
import com.ixvizo.pfys.bean.CirclePostBean;
import com.ixvizo.pfys.bean.HomeBean;
import com.ixvizo.pfys.bean.HomeGalleryAd;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.ui.ChooseAct;
import com.ixvizo.pfys.ui.MainActivity;
import com.ixvizo.pfys.ui.WebViewActivity;
import com.ixvizo.pfys.ui.bargain.SalesDetailAct;
import com.ixvizo.pfys.ui.circle.SendPostActivity;
import com.ixvizo.pfys.ui.doctor.DoctorDetailActivity;
import com.ixvizo.pfys.utils.NetWork;
import com.ixvizo.pfys.utils.PreferenceUtil;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.TitleManager;
import com.ixvizo.pfys.utils.Utils;
import com.ixvizo.pfys.wight.banner.CycleViewPager;
import com.ixvizo.pfys.wight.banner.ViewFactory;
import com.ixvizo.pfys.wight.linearlistview.LinearListView;
import com.ixvizo.pfys.wight.ui.XListView;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment implements IWeiboHandler.Response {
	private RelativeLayout main_title_item;
	/**
	 * Title bar helper created in initView; its back area is turned into the region switcher and
	 * its more area opens search.
	 */
	private TitleManager mTitleManager;
	View mainview;
	/**
	 * 延迟停止下拉刷新
	 */
	private Handler myhandler = new Handler();

	/**
	 * 轮播图
	 */
	private CycleViewPager cycleViewPager;

	/**
	 * Outer pull-to-refresh list: its rows are the recent replies, with the carousel and scene
	 * grid added as a header and hot posts and news added as a footer.
	 */
	private XListView nous_list;
	private HomeNousAdapter nousAdapter;
	private TopicPostAdapter postAdapter;
	private LinearListView hotpost_list,news_list;
	private TextView hotpost_title_tv,reply_title_tv;
	private HomeTypeListAdapter doctoradapter;

	/**
	 * 轮播图集合
	 */
	private ArrayList<HomeGalleryAd> listGalleryAds;
	
	/**
	 * Recent-reply rows parsed from last_reply_post; the list is cleared and refilled in place on
	 * each load, so initData only calls notifyDataSetChanged on the adapter built with it.
	 */
	private ArrayList<HashMap<String,String>> lastreplylist;
	/**
	 * News rows; unlike most other lists it is replaced with a new list when it is empty, and
	 * initData builds a new NewsAdapter on every load.
	 */
	private ArrayList<HashMap<String,String>> newslist;
	
	/**
	 * Scene categories shown in the header grid; item clicks read the "id" of the row at the
	 * clicked position.
	 */
	private ArrayList<HashMap<String,String>> scenelist;

	private ArrayList<CirclePostBean> arrayPList;
	/**
	 * Set from pasleJson on each successful load; the parsed content lives in the list fields, and
	 * pasleJson writes nothing into this bean.
	 */
	private HomeBean homeBean;
	
	View headerview;
	private GridView home_doctor_gridview;
	private LinearLayout ll_more_nous,ll_more_news,ll_more_hotpost;
	
	TextView askquestion_tv;
	private int type;//判断区域
	/**
	 * Region title from preferences; when not empty it is shown as the text of the region
	 * switcher.
	 */
	private String typeTitle;

	/**
	 * Inflates the home layout, reads the stored region type and title, wires the views through
	 * initView, then starts the asynchronous load. The view is returned before any data arrives.
	 */
	@Override
	protected View createSuccessView() {
		broadcast_flag = true;
		mainview = myInflater.inflate(R.layout.fragment_home, null);
		type=PreferenceUtil.getInstance(getActivity()).getType();
		typeTitle = PreferenceUtil.getInstance(getActivity()).getTitle();
		initView(mainview);
		loadData();
		return mainview;
	}

	/**
	 * Queues a GET for the current type and routes the reply by its code field. "1" parses and
	 * binds, "0" shows the empty view and "-1" reports a service error; any other code leaves the
	 * screen unchanged.
	 */
	private void loadData()
	{
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(Method.GET, getActivity(),"http://api.pifuyisheng.com/home/index_2_0_0?type="+type, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    	if(response.optString("code").equals("1"))
                    	{
                    		homeBean = pasleJson(response);
    						initData();
                    	}
                    	else if(response.optString("code").equals("0"))
    					{
                    		setEmptyContent("凡肤医生",false, false);
    					}
    					else if(response.optString("code").equals("-1"))
    					{
    						// A non-empty carousel list means content from an earlier load is on
    						// screen, so only a toast is shown instead of replacing the layout.
    						if(listGalleryAds!=null&&listGalleryAds.size()>0)
    						{
    							Utils.showToast(getActivity(), R.string.service_error);
    						}
    						else
    						{
    							setErrorContent("凡肤医生",false, false);
    						}
    					}
                    	
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	// Same rule as code -1: keep the content already shown and toast, or swap
                    	// in the error view when nothing has loaded yet.
                    	if(listGalleryAds!=null&&listGalleryAds.size()>0)
    					{
                    		Utils.showToast(getActivity(), R.string.network_error);
    					}
    					else
    					{
    						setErrorContent("凡肤医生",false, false);
    					}
                    }
                },false);
        requestQueue.add(jsonObjectRequest);
	}
	
	/**
	 * Replaces everything in fragment_layout with the empty layout and gives it its own title bar,
	 * so the home list is detached.
	 */
	@Override
	protected void setEmptyContent(String title,boolean isback, boolean ismore) {
		View errorView = myInflater.inflate(R.layout.empty_layout, null);
		new TitleManager(getActivity(), errorView, title,isback, ismore,0);
		fragment_layout.removeAllViews();
		fragment_layout.addView(errorView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		TextView notice_tv = (TextView) errorView.findViewById(R.id.empty_notice_tv);
		notice_tv.setText("没有找到相应内容");
	}

	@Override
	protected void setErrorContent(String title,boolean isback, boolean ismore) {
		View errorView = myInflater.inflate(R.layout.error_layout, null);
		new TitleManager(getActivity(), errorView, title,isback, ismore,0);
		fragment_layout.removeAllViews();
		fragment_layout.addView(errorView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		// Retry runs only when NetWork reports a connection. It requests again and reattaches
		// mainview, rebuilding it through createSuccessView when it is null, which also starts its
		// own load.
		Button btn = (Button) errorView.findViewById(R.id.reload_btn);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetWork.isConnect(getActivity())) {
					loadData();
					if(mainview==null)
					{
						mainview = createSuccessView();
					}
					fragment_layout.removeAllViews();
					fragment_layout.addView(mainview);
				} else
				{
					Utils.showToast(getActivity(), R.string.network_error);
				}
			}
		});

	}

	
	/**
	 * Refills the scene, news, reply, carousel and post lists from the response. Each section is a
	 * JSON array stored as a string and is parsed only when StringUtils.isEmpty reports it
	 * non-empty. A JSONException is printed and stops parsing at that point, leaving later
	 * sections as they were. Because "page" is parsed first, a response without a valid page
	 * object leaves every list untouched.
	 */
	private HomeBean pasleJson(JSONObject response)
	{
		HomeBean returnbean = null;
		HashMap<String,String> typeinfo;
		
		try {
			
			returnbean = new HomeBean();
			
			JSONObject page=new JSONObject(response.optString("page"));
			page.optString("title");
			
			
			/*场景类型*/
			int id = 0;
			String title="";
			
			String scene = response.optString("scene");
			// Existing lists are cleared rather than replaced, so the same list instances handed
			// to adapters on an earlier load are the ones refilled.
			if(scenelist!=null)
			{
				scenelist.clear();
			}
			else
			{
				scenelist = new ArrayList<HashMap<String,String>>();
			}
			if(!StringUtils.isEmpty(scene)){
				JSONArray scenearray = new JSONArray(scene);
				if(scenearray!=null&&scenearray.length()>0)
				{
					for(int i =0;i<scenearray.length();i++)
					{
						typeinfo = new HashMap<String,String>();
						JSONObject typejson = scenearray.getJSONObject(i);
						typeinfo.put("brief",typejson.optString("brief"));
						typeinfo.put("pid",typejson.optString("pid"));
						typeinfo.put("id",typejson.optString("id"));
						typeinfo.put("title",typejson.optString("title"));
						typeinfo.put("img",typejson.optString("img"));
						typeinfo.put("type",typejson.optString("type"));
						typeinfo.put("is_doctor",typejson.optString("is_doctor"));
						typeinfo.put("sort",typejson.optString("sort"));
						typeinfo.put("level",typejson.optString("level"));
						typeinfo.put("status",typejson.optString("status"));
						scenelist.add(typeinfo);
					}
				}
			}
			
			/*新闻*/
			String url = "";
			String news = response.optString("news");
			// The news list, and later the carousel list, are cleared only when non-empty; an
			// empty one is replaced by a new list.
			if(newslist!=null&&newslist.size()>0)
			{
				newslist.clear();
			}
			else
			{
				newslist = new ArrayList<HashMap<String,String>>();
			}
			if(!StringUtils.isEmpty(news)){
				JSONArray newsarray = new JSONArray(news);
				if(newsarray!=null&&newsarray.length()>0)
				{
					for(int i =0;i<newsarray.length();i++)
					{
						typeinfo = new HashMap<String,String>();
						JSONObject typejson = newsarray.getJSONObject(i);
						typeinfo.put("id",typejson.optString("id"));
						typeinfo.put("cid",typejson.optString("cid"));
						typeinfo.put("type_name",typejson.optString("type_name"));
						typeinfo.put("title",typejson.optString("title"));
						typeinfo.put("brief",typejson.optString("brief"));
						typeinfo.put("img",typejson.optString("img"));
						typeinfo.put("share_img",typejson.optString("share_img"));
						typeinfo.put("read_count",typejson.optString("read_count"));
						typeinfo.put("reply_count",typejson.optString("reply_count"));
						typeinfo.put("is_top",typejson.optString("is_top"));
						typeinfo.put("url",typejson.optString("url"));
						typeinfo.put("cate",typejson.optString("cate"));
						newslist.add(typeinfo);
					}
				}
			}
			
			/*最新回复*/
			String last_reply_post=response.optString("last_reply_post");
			if(lastreplylist!=null){
				lastreplylist.clear();
			}
			else
			{
				lastreplylist = new ArrayList<HashMap<String,String>>();
			}
			if(!StringUtils.isEmpty(last_reply_post))
			{
				JSONArray array = new JSONArray(last_reply_post);
				if(array!=null&&array.length()>0){
					for(int i = 0;i<array.length();i++)
					{
						HashMap<String,String> map = new HashMap<String,String>();
						JSONObject json=array.getJSONObject(i);
						map.put("id", json.optString("id"));
						map.put("title", json.optString("title"));
						map.put("type_name", json.optString("type_name"));
						map.put("post_type_name", json.optString("post_type_name"));
						map.put("name", json.optString("name"));
						map.put("avatar", json.optString("avatar"));
						map.put("position", json.optString("position"));
						lastreplylist.add(map);
					}
				}
			}
			/*轮播图*/
			String obj_id = "";
			String img_url = "";
			HomeGalleryAd bean = null;
			String ad = response.optString("ad");
			if(listGalleryAds!=null&&listGalleryAds.size()>0)
			{
				listGalleryAds.clear();
			}
			else
			{
				listGalleryAds = new ArrayList<HomeGalleryAd>();
			}
			if(!StringUtils.isEmpty(ad)){
				JSONArray array = new JSONArray(ad);
				if(array!=null&&array.length()>0){
					for(int i = 0;i<array.length();i++)
					{
						bean=new HomeGalleryAd();
						JSONObject json=array.getJSONObject(i);
						// A missing type makes optInt return 0, which matches no case in the click
						// handler, so such an ad opens nothing when tapped.
						id = json.optInt("id");
						title = json.optString("title");
						obj_id = json.optString("obj_id");
						img_url = json.optString("img");
						int type_id = json.optInt("type");
						url= json.optString("url");
						bean.setId(id);
						bean.setTitle(title);
						bean.setObj_id(obj_id);
						bean.setImg(img_url);
						bean.setType(type_id);
						bean.setUrl(url);
						listGalleryAds.add(bean);
					}
				}
			}
			
			/*帖子*/
			String post = response.optString("post");
				if(arrayPList!=null){
					arrayPList.clear();
				}
				else
				{
					arrayPList = new ArrayList<CirclePostBean>();
				}
				if(!StringUtils.isEmpty(post)){
					JSONArray postarray=new JSONArray(post);
					if(postarray!=null&&postarray.length()>0){
						for(int i=0;i<postarray.length();i++)
						{
							// Each post's img field is itself an array string; only each entry's
							// thumb value is kept, in order.
							ArrayList<String> imgsMap = new ArrayList<String>();
							String imgstring=postarray.getJSONObject(i).optString("img");
							if(!StringUtils.isEmpty(imgstring)){
								JSONArray array=new JSONArray(imgstring);
								for (int j = 0; j < array.length(); j++) {
									imgsMap.add(array.getJSONObject(j).optString("thumb"));
								}
							}
							
							// The post's name field is passed as the group_allow_edit argument,
							// and account_type is passed as mgroup_id.
							String group_allow_edit = postarray.getJSONObject(i).optString("name");
							int mgroup_id = postarray.getJSONObject(i).optInt("account_type");
							String last_reply_uid = postarray.getJSONObject(i).optString("last_reply_doctor_id");
							
							String topic_type = postarray.getJSONObject(i).optString("post_type");
							String topic_type_name = postarray.getJSONObject(i).optString("post_type_name");
							String praise_count=postarray.getJSONObject(i).optString("be_like_count");
							
							CirclePostBean Postbean = new CirclePostBean(praise_count,topic_type_name,topic_type, last_reply_uid, mgroup_id, postarray.getJSONObject(i).optString("id"), 
									postarray.getJSONObject(i).optString("is_hot"), postarray.getJSONObject(i).optString("cdate"), postarray.getJSONObject(i).optString("read_count"), 
									postarray.getJSONObject(i).optString("reply_count"), postarray.getJSONObject(i).optString("type_name"),
									postarray.getJSONObject(i).optString("title"), postarray.getJSONObject(i).optString("avatar"), group_allow_edit, imgsMap);
							arrayPList.add(Postbean);
						}
					}
				}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return returnbean;
	}
	
	/**
	 * Pushes the parsed lists to the screen: the carousel is rebuilt, the reply, scene and post
	 * adapters are created once and notified afterwards, and the news adapter is recreated.
	 */
	private void initData() {
		/*轮播图*/
		views.clear();
		if(listGalleryAds!=null&&listGalleryAds.size()>0)
		{
			// Example: with ads A, B, C the views are C, A, B, C, A. The copies at both ends let
			// the pager wrap, and onImageClick maps pager position 1 back to A at index 0.
			views.add(ViewFactory.getImageView(getActivity(), listGalleryAds.get(listGalleryAds.size() - 1).getImg()));
			for (int i = 0; i < listGalleryAds.size(); i++)
			{
				views.add(ViewFactory.getImageView(getActivity(), listGalleryAds
						.get(i).getImg()));
			}
			views.add(ViewFactory.getImageView(getActivity(), listGalleryAds.get(0).getImg()));
			cycleViewPager.setCycle(true);
			cycleViewPager.setData(views, listGalleryAds, mAdCycleViewListener);
			cycleViewPager.setWheel(true);
			cycleViewPager.setTime(5000);
			cycleViewPager.setIndicatorCenter();
		}
		
		/*问答*/
		if(lastreplylist!=null&&lastreplylist.size()>0)
		{
			// The more-answers link is shown only when there are recent replies.
			ll_more_nous.setVisibility(View.VISIBLE);
		}
		else
		{
			ll_more_nous.setVisibility(View.GONE);
		}
		// Focus is requested again on the list after its data changes.
		if(nousAdapter!=null)
		{
			nousAdapter.notifyDataSetChanged();
			nous_list.requestFocus();
			nous_list.requestFocusFromTouch();
		}
		else
		{
			nousAdapter = new HomeNousAdapter(getActivity(), lastreplylist);
			nous_list.setAdapter(nousAdapter);
		}
		// Pull-to-load-more is switched off once data is bound, although initView enabled it.
		nous_list.setPullLoadEnable(false);
		
		/*场景分类列表*/
		if(doctoradapter!=null)
		{
			doctoradapter.notifyDataSetChanged();
		}
		else
		{
			doctoradapter = new HomeTypeListAdapter(getActivity(),scenelist);
			home_doctor_gridview.setAdapter(doctoradapter);
		}
		
		/*热点帖子列表*/
		if(arrayPList!=null&&arrayPList.size()>0)
		{
			// Hot posts and their more link are hidden together when no posts came back.
			ll_more_hotpost.setVisibility(View.VISIBLE);
			hotpost_list.setVisibility(View.VISIBLE);
		}
		else
		{
			ll_more_hotpost.setVisibility(View.GONE);
			hotpost_list.setVisibility(View.GONE);
		}
		if(postAdapter!=null)
		{
			postAdapter.notifyDataSetChanged();
		}
		else
		{
			postAdapter = new TopicPostAdapter(getActivity(), arrayPList);
			hotpost_list.setAdapter(postAdapter);
		}
		
		/*新闻列表*/
		NewsAdapter newsAdapter  = new NewsAdapter(getActivity(),newslist);
		// A new NewsAdapter is set on every load, since newslist may be a different list instance
		// after pasleJson.
		news_list.setAdapter(newsAdapter);
		
	}


	
	private void initView(View view) {
		mTitleManager = new TitleManager(getActivity(), view,
				"凡肤医生", true, true,3);
		main_title_item=(RelativeLayout) view.findViewById(R.id.main_title_layout);
		// Clears the back button's background and puts the region icon on its right.
		// setCompoundDrawables uses the drawable's bounds, hence the setBounds call to its minimum
		// size.
		mTitleManager.main_title_back_iv.setBackgroundResource(0);
		Drawable elite_drawable=getResources().getDrawable(R.drawable.check_area_icon);
		elite_drawable.setBounds(0, 0, elite_drawable.getMinimumWidth(), elite_drawable.getMinimumHeight());
		mTitleManager.main_title_back_iv.setCompoundDrawables(null, null, elite_drawable, null);
		mTitleManager.title_back_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens region choice with type exchange and finishes the host activity.
				startActivity(new Intent(getActivity(), ChooseAct.class).putExtra("type","exchange"));
				getActivity().finish();
			}
		});
		mTitleManager.title_more_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),SearchActivity.class);
				startActivity(intent);
			}
		});

		homeBean = new HomeBean();
		// listGalleryAds starts empty, so failures before the first successful load show the error
		// view instead of a toast.
		listGalleryAds = new ArrayList<HomeGalleryAd>();
		nous_list = (XListView) view.findViewById(R.id.question_list);
		nous_list.setPullLoadEnable(true);
		nous_list.setPullRefreshEnable(true);
		nous_list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				loadData();
				// The refresh indicator is stopped after a fixed one second, independently of when
				// or whether the request completes.
				myhandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						nous_list.stopRefresh();
					}
				}, 1000);
			}

			@Override
			public void onLoadMore() {
			}
		});
		nous_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
				// Positions are offset by 2 before indexing lastreplylist, so position 2 opens the
				// first reply. Lower positions and any position past the last reply, such as the
				// footer row, are ignored.
				if(lastreplylist==null||position-2<0||position-2>=lastreplylist.size())
				{
					return;
				}
				// The reply id must parse as an integer; it is passed as pid to the post detail
				// screen.
				int pid = Integer.parseInt(lastreplylist.get(position-2).get("id"));
				Intent intent = new Intent(getActivity(), PostDetailActivity.class);
				intent.putExtra("pid", pid);
				startActivity(intent);
					
			}
		});

		// Header and footer are attached only after nous_list is found, because both methods add
		// views to it.
		addHeader();
		addBottom();
	}

	
	/**
	 * 添加header
	 */
	private void addHeader()
	{
		// Inflates the header whose grid and more link are wired here before it is added to
		// nous_list.
		headerview = myInflater.inflate(R.layout.home_header, null);
		// The carousel is looked up by id in the host activity's fragment manager, not inside
		// headerview.
		cycleViewPager = (CycleViewPager) getActivity().getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
		home_doctor_gridview = (GridView)headerview.findViewById(R.id.home_doctor_gridview);
		home_doctor_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(),sceneListAct.class);
				// The grid position indexes scenelist directly, and the scene's id string is
				// passed as the extra "id".
				String pid = scenelist.get(position).get("id");
				intent.putExtra("id", pid);
				startActivity(intent);
			}
		});
		
		
		
		ll_more_nous = (LinearLayout) headerview.findViewById(R.id.ll_more_nous);
		ll_more_nous.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both more links switch the app-wide pager to page 1 instead of starting an
				// activity.
				AppContext.viewPager.setCurrentItem(1);
			}
		});
		reply_title_tv = (TextView) headerview.findViewById(R.id.reply_title_tv);
		nous_list.addHeaderView(headerview);
	}
	private void addBottom(){
		// Builds the footer with the ask-question entry, hot posts and news, and adds it to
		// nous_list last.
		View view=myInflater.inflate(R.layout.home_footer, null);
		askquestion_tv = (TextView)view.findViewById(R.id.askquestion_tv);
		askquestion_tv.setOnClickListener(new View.OnClickListener() {	
			
			@Override
			public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SendPostActivity.class);
					intent.putExtra("type", "question");
					startActivity(intent);
		
			}
		});
		hotpost_title_tv = (TextView) view.findViewById(R.id.hotpost_title_tv);
		hotpost_list = (LinearListView) view.findViewById(R.id.hotpost_list);
		ll_more_hotpost = (LinearLayout) view.findViewById(R.id.ll_more_hotpost);
		ll_more_hotpost.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppContext.viewPager.setCurrentItem(1);
			}
		});
		
		
		hotpost_list.setOnItemClickListener(new LinearListView.OnNewItemClickListener(){
			@Override
			public void onItemClick(LinearListView parent, View view,
					int position, long id) {
				// LinearListView positions index arrayPList directly; the post id is parsed to an
				// int for the detail screen.
				CirclePostBean bean = arrayPList.get(position);
				int pid = Integer.parseInt(bean.getId());
				Intent intent = new Intent(getActivity(), PostDetailActivity.class);
				intent.putExtra("pid", pid);
				startActivity(intent);
				
			}
		});
		
		news_list = (LinearListView) view.findViewById(R.id.news_list);
		ll_more_news = (LinearLayout) view.findViewById(R.id.ll_more_news);
		ll_more_news.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),sceneListAct.class);
				// More news opens the scene list with the fixed id "1".
				intent.putExtra("id", "1");
				startActivity(intent);
			}
		});
		
		news_list.setOnItemClickListener(new LinearListView.OnNewItemClickListener(){
			@Override
			public void onItemClick(LinearListView parent, View view,
					int position, long id) {
				// Opens the news item's url in the web view, passing its title and the type news.
				HashMap<String,String> map = newslist.get(position);
				Intent intent = new Intent(getActivity(),WebViewActivity.class);
				intent.putExtra("title", map.get("title"));
				intent.putExtra("url", map.get("url"));
				intent.putExtra("type", "news");
				startActivity(intent);
				
			}
		});
		
		
		nous_list.addFooterView(view);
		
	}
	

	/**
	 * Carousel image views, cleared and rebuilt by initData on each successful load.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();

	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
		@Override
		public void onImageClick(HomeGalleryAd info, int position, View imageView) {
			// Clicks are handled only in cycle mode, where position is one past the ad's index in
			// listGalleryAds.
			if (cycleViewPager.isCycle()) {
				// 首尾各多一张用于循环，需减去偏移
				HomeGalleryAd bean = listGalleryAds.get(position - 1);
				
				// The ad type picks the target. Types 1 and 2 parse obj_id as an integer pid for
				// post or doctor detail, types 3 to 5 pass obj_id unchanged as goods_id, and types
				// 6 and 7 open url in the web view. Other types do nothing.
				switch (bean.getType()) {
				case 1: // 帖子详情
					Intent intent = new Intent(getActivity(), PostDetailActivity.class);
					intent.putExtra("pid", Integer.valueOf(bean.getObj_id()));
					getActivity().startActivity(intent);
					break;
					
                case 2: // 医生
                	Intent intent2 = new Intent(getActivity(), DoctorDetailActivity.class);
                	intent2.putExtra("pid", Integer.valueOf(bean.getObj_id()));
					getActivity().startActivity(intent2);
					break;
					
                case 3:
                case 4:
                case 5:
					Intent intent3 = new Intent(getActivity(), SalesDetailAct.class);
					intent3.putExtra("goods_id", bean.getObj_id());
					getActivity().startActivity(intent3);
					break;
					
                case 6: // 邀请好友
					Intent intent1 = new Intent(getActivity(), WebViewActivity.class);
					intent1.putExtra("type","4");
					intent1.putExtra("title", "邀请好友");
					intent1.putExtra("url", bean.getUrl());
					getActivity().startActivity(intent1);
                	break;
                	
                case 7:
                	Intent intent4 = new Intent(getActivity(), WebViewActivity.class);
					intent4.putExtra("title", bean.getTitle());
					intent4.putExtra("url", bean.getUrl());
					getActivity().startActivity(intent4);
					break;
				} 
			}
		}
	};

	
	
	/**
	 * Share result callback: codes 0, 1 and 2 each show a toast, with the error message appended
	 * for 2; any other code is ignored.
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		switch (baseResp.errCode) {
        case 0: // 成功
            Utils.showToast(getActivity(), R.string.weibosdk_demo_toast_share_success);
            break;
        case 1: // 取消
        	Utils.showToast(getActivity(), R.string.weibosdk_demo_toast_share_canceled);
            break;
        case 2: // 失败
        	Utils.showToast(getActivity(), 
                    getString(R.string.weibosdk_demo_toast_share_failed) + "Error Message: " + baseResp.errMsg);
        	
            break;
		}
		
	}
	
	/**
	 * Re-reads type and title and hides the region switcher for doctor values 2 and 3. Otherwise
	 * it shows the switcher with the title when one is stored. It reloads in every case.
	 */
	@Override
	protected void updateData() {
		super.updateData();
		type=PreferenceUtil.getInstance(getActivity()).getType();
		typeTitle=PreferenceUtil.getInstance(getActivity()).getTitle();
		if("2".equals(PreferenceUtil.getInstance(getActivity()).getDoctor())||"3".equals(PreferenceUtil.getInstance(getActivity()).getDoctor()))
		{
			mTitleManager.title_back_layout.setVisibility(View.GONE);
			
		}else
		{
			if(!StringUtils.isEmpty(typeTitle))
			{
				mTitleManager.title_back_layout.setVisibility(View.VISIBLE);
				mTitleManager.main_title_back_iv.setText(typeTitle);
			}	
		}
		loadData();
		
	}
	@Override
	public void onPause() {
		// Ends the analytics page that onResume starts.
		super.onPause();
		MobclickAgent.onPageEnd("HomeFragment"); 
	}

	@Override
	public void onResume() {
		typeTitle=PreferenceUtil.getInstance(getActivity()).getTitle();
		
		// Doctor values 2 and 3 hide both the ask button and the region switcher. For other values
		// a stored title shows the switcher, and the ask button is made visible only when no title
		// is stored.
		if("2".equals(PreferenceUtil.getInstance(getActivity()).getDoctor())||"3".equals(PreferenceUtil.getInstance(getActivity()).getDoctor()))
		{
			askquestion_tv.setVisibility(View.GONE);
			mTitleManager.title_back_layout.setVisibility(View.GONE);
			
		}else
		{
			if(!StringUtils.isEmpty(typeTitle))
			{
				mTitleManager.title_back_layout.setVisibility(View.VISIBLE);
				mTitleManager.main_title_back_iv.setText(typeTitle);
			}
			else
			{
				askquestion_tv.setVisibility(View.VISIBLE);
			}
		}	
		// Reloads only when the stored type differs from the one last used, then remembers the new
		// type.
		if(type!=PreferenceUtil.getInstance(getActivity()).getType())
		{
			type=PreferenceUtil.getInstance(getActivity()).getType();
			loadData();
		}
		if(PreferenceUtil.getInstance(getActivity()).getLogin())
		{
			if(MainActivity.tab_msgnum_tv!=null)
			{
				// The stored count is parsed as an integer. A value with more than one digit, such
				// as 12, gets the rounded-corner background, a single digit such as 5 gets the
				// round one, and zero or less hides the badge.
				int tab_msgnum=Integer.valueOf(PreferenceUtil.getInstance(getActivity()).getMsg_new_count());
				MainActivity.tab_msgnum_tv.setText(""+tab_msgnum);
				if(tab_msgnum>0)
				{
					if(String.valueOf(tab_msgnum).length()>1)
					{
						MainActivity.tab_msgnum_tv.setBackgroundResource(R.drawable.white_round_corner);
						
					}
					else
					{
						MainActivity.tab_msgnum_tv.setBackgroundResource(R.drawable.shape_white_round_bg);
					}
					MainActivity.tab_msgnum_tv.setVisibility(View.VISIBLE);
				}
				else
				{
					MainActivity.tab_msgnum_tv.setVisibility(View.GONE);
				}
			}
		}
		else
		{
			// Logged out: the stored unread count is reset to 0 and the badge is hidden.
			PreferenceUtil.getInstance(getActivity()).setMsg_new_count("0");
			if(MainActivity.tab_msgnum_tv!=null)
			{
				MainActivity.tab_msgnum_tv.setText("0");
				MainActivity.tab_msgnum_tv.setVisibility(View.GONE);
			}
		}
		// The superclass onResume runs after the views are updated, and the analytics page start
		// follows it.
		super.onResume();
		MobclickAgent.onPageStart("HomeFragment"); //统计页面
	}

}
