/*
 * Shows a paged list of posts for the category id in the "type" extra, with a grid of categories
 * in the list header. onCreate builds the views and requests offset 0. Pull-to-refresh repeats
 * that request, and load-more asks for the next page at page * limit. Each JSON reply goes through
 * pasleJson into homeBean and typelist, then initData binds or notifies the adapters and decides
 * whether load-more stays on. The page counter is advanced before the reply arrives and stepped
 * back when a load-more fails, and tapping a category opens TypeQuestionListActivity for that
 * category.
 */
package com.ixvizo.pfys.ui.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.adapter.CommonQuestionAdapter;
import com.ixvizo.pfys.adapter.HomeTypeListAdapter;
import com.ixvizo.pfys.bean.HomeBean;
import com.ixvizo.pfys.bean.HomeFacial;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.utils.TitleManager;
import com.ixvizo.pfys.utils.ToolsManager;
import com.ixvizo.pfys.utils.Utils;
import com.ixvizo.pfys.wight.ui.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 皮肤常识
 */
@SuppressLint("NewApi")
public class CommonQuestions extends BaseActivity {

    /**
     * Category entries parsed from the "type" array, each map holding "id", "title" and "img" (the icon).
     * Every parse replaces the list, and taps on the header grid read it by position.
     */
    private ArrayList<HashMap<String, String>> typelist;
    private HomeTypeListAdapter typeadapter;
    
    private XListView circle_list; // 列表
	private GridView home_question_gridview;

    private int limit = 10;//每页多少个数据
    /**
     * Counts the pages requested so far; onLoadMore uses it for the next offset before
     * incrementing it, and initData compares the list size with page * limit.
     */
    private int page = 1;//当前页
    /**
     * Holds every post loaded so far; it stays null until the first successful offset-0 reply, and
     * the error handlers use that null to choose between a full-page error and a toast.
     */
    private HomeBean homeBean;
    private CommonQuestionAdapter adapter;
    /**
     * Posts the delayed calls that end the refresh and load-more indicators.
     */
    private Handler myhandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_home);

        initView();
        
        // The first request starts at offset 0, so the reply replaces homeBean and builds both
        // adapters.
        loadData(0);
    }

    /**
     * Requests limit posts starting at offset for the category in the "type" extra, e.g. limit 10,
     * offset 20, type 5 gives .../get_list_by_type/10/20/5. The reply's code picks the branch: 1
     * parses and shows data, 0 means nothing found and stops load-more, and -1 is a server error;
     * a Volley error takes the same path as -1 with a network message.
     */
    private void loadData(final int offset) {
    	final String type = getIntent().getStringExtra("type");
        PostJsonRequest jsonObjectRequest = new PostJsonRequest
        		(Method.GET, CommonQuestions.this, "http://api.appserver.example/sns/get_list_by_type/" + limit + "/" + offset + "/" + type, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response.optString("code").equals("1")) {
                            if (offset == 0) {
                                homeBean = pasleJson(response);
                            } else {
                                // A load-more reply with no first page to append to is dropped,
                                // and page is stepped back to undo the increment made in
                                // onLoadMore.
                                if (homeBean == null) {
                                    page--;
                                    return;
                                }
                                HomeBean moreBean = pasleJson(response);
                                if (moreBean.getListfacials() != null
                                        && moreBean.getListfacials().size() > 0) {
                                    // New posts go onto the list that was handed to the list
                                    // adapter at offset 0, so initData only has to notify it.
                                    homeBean.getListfacials().addAll(
                                            moreBean.getListfacials());
                                }
                            }
                            initData(offset);
                        } else if (response.optString("code").equals("0")) {
                        	// 空
                            if (offset == 0) {
                            	// Only an empty first page replaces the screen; an empty later
                            	// page just turns load-more off.
                            	setEmptyContent("皮肤常识", "没有找到相应内容", true);
                            }
                            circle_list.setPullLoadEnable(false);
                        }
                        else if (response.optString("code").equals("-1")) {
                        	// 错误
                        	if (offset != 0) {
                        		// onLoadMore already incremented page, so a failed later page
                        		// steps it back and the next pull asks for the same offset again.
                        		page--;
                        	}
                        	// 有数据,加载更多的出错,显示Toast提醒
                        	if (homeBean != null) {
                        		Utils.showToast(mContext, R.string.service_error);
							}
                        	// 没有数据,加载全部页面出错
                        	else {
                        		setErrorContent("皮肤常识", getString(R.string.service_error), true);
							}
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	if (offset != 0) {
                    		// Same rollback as for code -1, so the failed offset is requested
                    		// again on the next pull.
                    		page--;
                    	}
                    	// 有数据,加载更多的出错,显示Toast提醒
                    	if (homeBean != null) {
                    		Utils.showToast(mContext, R.string.network_error);
						}
                    	// 没有数据,加载全部页面出错
                    	else {
                    		setErrorContent("皮肤常识", null, true);
						}
                    }
                }, false);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Builds a HomeBean from the reply's "post" array and, as a side effect, replaces typelist
     * from the "type" array. The "page" field must itself hold a JSON object string. If it or
     * either array fails to parse, the JSONException is printed and a HomeBean is still returned,
     * with no post list when the failure came before setListfacials.
     */
    private HomeBean pasleJson(JSONObject response) {
        HomeBean returnbean = null;
        try {
            returnbean = new HomeBean();
            String page = response.optString("page");
            JSONObject obj = new JSONObject(page);
            obj.optString("title");
            JSONArray typearray = new JSONArray(response.optString("type"));
            // typelist is replaced on every parse, load-more pages included.
            typelist = new ArrayList<HashMap<String, String>>();
            if (typearray != null && typearray.length() > 0) {
                for (int i = 0; i < typearray.length(); i++) {
                    HashMap<String, String> typeinfo = new HashMap<String, String>();
                    JSONObject typejson = typearray.getJSONObject(i);
                    typeinfo.put("id", typejson.optString("id"));
                    typeinfo.put("title", typejson.optString("title"));
                    // The icon URL is stored under the key img rather than icon.
                    typeinfo.put("img", typejson.optString("icon"));
                    typelist.add(typeinfo);
                }
            }
            // 帖子数据
            JSONArray postArray = new JSONArray(response.optString("post"));
            ArrayList<HomeFacial> facials = new ArrayList<HomeFacial>();
            if (postArray != null && postArray.length() > 0) {
                for (int i = 0; i < postArray.length(); i++) {
                    HomeFacial homeFacial = new HomeFacial();
                    JSONObject json = postArray.getJSONObject(i);
                    String id = json.optString("id");
                    String tag_title = json.optString("type_name");
                    String title = json.optString("title");
                    String brief = json.optString("brief");
                    String cdate = json.optString("cdate");
                    String read_count = json.optString("read_count");
                    String is_hot = json.optString("is_hot");
                    String reply_count = json.optString("reply_count");
                    String avatar = json.optString("avatar");
                    String name = json.optString("name");
                    // optInt gives 0 when account_type is missing or not numeric, while each
                    // optString above falls back to an empty string.
                    int account_type = json.optInt("account_type");
                    String post_type_name = json.optString("post_type_name");
                    homeFacial.setPost_type_name(post_type_name);
                    homeFacial.setAccount_type(account_type);
                    homeFacial.setId(id);
                    homeFacial.setTag_title(tag_title);
                    homeFacial.setTitle(title);
                    homeFacial.setCdate(cdate);
                    homeFacial.setBrief(brief);
                    homeFacial.setRead_count(read_count);
                    homeFacial.setIs_hot(is_hot);
                    homeFacial.setReply_count(reply_count);
                    homeFacial.setAvatar(avatar);
                    homeFacial.setName(name);
                    facials.add(homeFacial);
                }
            }
            returnbean.setListfacials(facials);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnbean;

    }

    /**
     * An offset-0 load binds new adapters, so a refresh rebuilds the grid and the list from
     * scratch; later pages only notify the existing adapters, which an earlier offset-0 load must
     * have created.
     */
    private void initData(int offset) {
        if (offset == 0) {
        	typeadapter = new HomeTypeListAdapter(this, typelist);
        	home_question_gridview.setAdapter(typeadapter);
            adapter = new CommonQuestionAdapter(this, homeBean.getListfacials());
            circle_list.setAdapter(adapter);
        } else {
        	typeadapter.notifyDataSetChanged();
            adapter.notifyDataSetChanged();
        }
    	//gridView高度
        ToolsManager.setGridViewHeightBasedOnChildren(home_question_gridview, 4);

		// 检测是否可加载更多
		if (homeBean.getListfacials() != null) {
			// Load-more stays on only while every requested page came back full. E.g. after the
			// second page, page is 2, so 20 posts keep it on, while 15 posts (15 < 20) turn it off
			// and show the no-more-data toast.
			if (homeBean.getListfacials().size() >= (page * limit)) {
				circle_list.setPullLoadEnable(true);
			} else {
				if (offset != 0) {
					Toast.makeText(this, "已无更多数据！", Toast.LENGTH_SHORT)
							.show();
				}
				circle_list.setPullLoadEnable(false);
			}
		} else {
			circle_list.setPullLoadEnable(false);
		}
    }

    /**
     * Sets up the title bar, the list and its listeners, then the header; loadData must run after
     * this because its callbacks use circle_list and home_question_gridview.
     */
    private void initView() {
        // titlebar
        new TitleManager(this, "皮肤常识", true, false , 0);
		//问题列表显示
		circle_list = (XListView) findViewById(R.id.question_list);
		// 是否可加载更多
		circle_list.setPullLoadEnable(true);
		// 是否可下拉刷新
		circle_list.setPullRefreshEnable(true);
		// 设置监听类
		circle_list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// 刷新
				loadData(0);
				// page is reset after the request is queued but before its reply is handled on the
				// main thread, so initData checks the fresh list against page 1.
				page = 1;
				// The indicator stops after a fixed second, whether or not the reply has arrived.
				myhandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						circle_list.stopRefresh();
					}
				}, 1000);
			}

			@Override
			public void onLoadMore() {
				// The next offset is page * limit, e.g. page 1 and limit 10 request offset 10,
				// after which page becomes 2.
				loadData(page * limit);
				page++;
				myhandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						circle_list.stopLoadMore();
					}
				}, 1000);
			}
		});

		// The header is added here, before loadData sets any adapter on the list.
		addHeader();
    }

	private void addHeader() {
    	//定制 listview 头
        View view1 = myInflater.inflate(R.layout.question_header, null);
    	home_question_gridview = (GridView)view1.findViewById(R.id.home_question_gridview);
        home_question_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(mContext, TypeQuestionListActivity.class);
				// position indexes typelist directly; TypeQuestionListActivity reads the id and
				// title back as its "type" and "title" extras.
				intent.putExtra("type", typelist.get(position).get("id"));
				intent.putExtra("title", typelist.get(position).get("title"));
				startActivity(intent);
			}
		});
        circle_list.addHeaderView(view1);
	}
	
	
	
	@Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume, so the analytics page time covers only the period
        // the screen is visible.
        MobclickAgent.onPageEnd("CommonQuestions");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CommonQuestions");
    }
}
