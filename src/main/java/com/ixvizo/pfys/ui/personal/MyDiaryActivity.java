/*
 * Shows the posts for the uid kept in preferences in a list with pull-to-refresh and
 * pull-to-load-more, fetched in pages of limit items from a GET endpoint. loadData(0) replaces the
 * list and builds a new adapter. A non-zero offset appends the parsed posts and notifies the
 * existing adapter. The field page counts the pages the list should hold: refresh resets it to 1,
 * load more increments it, and a failed load more decrements it again. The response handler
 * compares the list size with page * limit to decide whether load more stays enabled.
 */
package com.ixvizo.pfys.ui.personal;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.adapter.CirclePostAdapter;
import com.ixvizo.pfys.bean.CirclePostBean;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.utils.PreferenceUtil;
import com.ixvizo.pfys.utils.TitleManager;
import com.ixvizo.pfys.utils.Utils;
import com.ixvizo.pfys.wight.ui.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的日记
 * 
 *
 */
public class MyDiaryActivity extends BaseActivity implements View.OnClickListener{



    /**
     * 圈子
     */
    private XListView circle_list;
    /**
     * 显示圈子帖子
     */
    private CirclePostAdapter adapter;
    /**
     * Posts shown in the list; null until the first code-1 response to an offset-0 request.
     */
    private ArrayList<CirclePostBean> arrayPList;

	/**
	 * Number of pages the list should hold; read when a code-1 response arrives, to decide whether
	 * load more stays enabled.
	 */
	int page = 1;
	/**
	 * Page size: sent in the URL and used in the page * limit threshold.
	 */
	private int limit = 10;
    /**
     * Created along with the activity, so the delayed stopRefresh and stopLoadMore calls run on
     * that thread's looper.
     */
    private Handler myhandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_chang);
		findView();
		loadData(0);
	}


	private void findView() {
		// 设置标题
		new TitleManager(this, "我的日记",true,false,0);

		circle_list = (XListView)findViewById(R.id.circle_list);
        circle_list.setPullLoadEnable(true);
        circle_list.setPullRefreshEnable(true);
        circle_list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Volley delivers the response after this call returns, so page is already back to
                // 1 when the threshold check runs.
                loadData(0);
                page=1;
                // The pull indicator stops after a fixed 1000 ms, whether or not the response has
                // arrived.
                myhandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        circle_list.stopRefresh();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                // Before any first page has loaded there is no list to append to, so this falls
                // back to a first-page load.
                if (arrayPList == null) {
                    loadData(0);
                    page = 1;
                } else {
                    // The offset is the number of posts already held, not a page number; for
                    // example, with 10 posts the request starts at offset 10 and page goes from 1
                    // to 2.
                    loadData(arrayPList.size());
                    page++;
                }
                myhandler.postDelayed(new Runnable() {


                    @Override
                    public void run() {
                        circle_list.stopLoadMore();

                    }
                }, 1000);
            }
        });
	}

	/**
	 * 列表请求获得数据
	 * 
	 * @param offset
	 */
	private void loadData(final int offset) {
		String type = "2";
		// The URL path ends in uid, limit, offset and type, in that order, and the request has no
		// body.
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(Method.GET,
				mContext,
				"http://api.diary.example/sns/get_user_post_list/"
						+ PreferenceUtil.getInstance(mContext).getUid() + "/"
						+ limit + "/" + offset +"/"+type, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Only code 1 carries posts; codes 0 and -1 are handled below, and any
						// other code leaves the screen unchanged.
						if (response.optString("code").equals("1")) {
							try {
								if(offset==0){
								    // A first-page response replaces the list object, and the
								    // adapter built further down is given this new list.
								    arrayPList = new ArrayList<CirclePostBean>();
									JSONArray jsonArrayPost = new JSONArray(response.optString("post"));
                                    for(int j=0;j<jsonArrayPost.length();j++){
                                        ArrayList<String> imgsMap = new ArrayList<String>();
                                        // A post without "img" has no pictures. One whose "img" is
                                        // not a JSON array throws JSONException, which ends parsing
                                        // of this page; posts added before it are kept.
                                        JSONArray jsonArrayImgs = jsonArrayPost.getJSONObject(j).isNull("img") ? new JSONArray() : new JSONArray(
                                                jsonArrayPost.getJSONObject(j).optString("img"));
                                        // Each image entry must be a JSON object; its thumb values
                                        // are collected in order for the post.
                                        for (int i = 0; i < jsonArrayImgs.length(); i++) {
                                            imgsMap.add(jsonArrayImgs
                                                    .getJSONObject(i).optString(
                                                            "thumb"));

                                        }
                                        String name = jsonArrayPost.getJSONObject(j).optString("name");
                                        int account_type = jsonArrayPost.getJSONObject(j).optInt("account_type");
                                        String last_reply_doctor_id = jsonArrayPost.getJSONObject(j).optString("last_reply_doctor_id");
                                        String post_type = jsonArrayPost.getJSONObject(j).optString("post_type");
                                        String post_type_name = jsonArrayPost.getJSONObject(j).optString("post_type_name");
                                        String be_like_count = jsonArrayPost.getJSONObject(j).optString("be_like_count");
                                        CirclePostBean circlePostBean = new CirclePostBean(be_like_count,
                                                post_type_name,
                                                post_type,
                                                last_reply_doctor_id,
                                                account_type,
                                                jsonArrayPost.getJSONObject(j).optString("id"),
                                                jsonArrayPost.getJSONObject(j).optString(
                                                        "is_hot"),
                                                jsonArrayPost.getJSONObject(j).optString(
                                                        "cdate"),
                                                jsonArrayPost.getJSONObject(j).optString(
                                                        "read_count"),
                                                jsonArrayPost.getJSONObject(j).optString(
                                                        "reply_count"),
                                                jsonArrayPost.getJSONObject(j).optString(
                                                        "type_name"),
                                                jsonArrayPost.getJSONObject(j).optString(
                                                        "title"),
                                                jsonArrayPost.getJSONObject(j).optString(
                                                        "avatar"),name, imgsMap);
                                        arrayPList.add(circlePostBean);
                                    }

                                }else{
                                    // Later pages are parsed into a separate list and then
                                    // appended, so the posts already shown are kept.
                                    ArrayList<CirclePostBean> morePList = new ArrayList<CirclePostBean>();
                                    JSONArray jsonArrayPost = new JSONArray(response.optString("post"));
                                    for(int j=0;j<jsonArrayPost.length();j++){
                                        ArrayList<String> imgsMap = new ArrayList<String>();
                                        JSONArray jsonArrayImgs;
                                        // Unlike the first-page branch, any img value that does
                                        // not parse as an array, including a missing one, counts
                                        // as no pictures.
                                        try {
                                            jsonArrayImgs = new JSONArray(
                                                    jsonArrayPost.getJSONObject(j).optString("img"));
                                        } catch (JSONException e) {
                                            jsonArrayImgs = new JSONArray();
                                        }
                                        for (int i = 0; i < jsonArrayImgs.length(); i++) {
                                            imgsMap.add(jsonArrayImgs
                                                    .getJSONObject(i).optString(
                                                            "thumb"));

                                        }
                                        String name = jsonArrayPost.getJSONObject(j).optString("name");
                                        int account_type = jsonArrayPost.getJSONObject(j).optInt("account_type");
                                        String last_reply_doctor_id = jsonArrayPost.getJSONObject(j).optString("last_reply_doctor_id");
                                        String post_type = jsonArrayPost.getJSONObject(j).optString("post_type");
                                        String post_type_name = jsonArrayPost.getJSONObject(j).optString("post_type_name");
                                        String be_like_count = jsonArrayPost.getJSONObject(j).optString("be_like_count");
                                        CirclePostBean circlePostBean = new CirclePostBean(be_like_count,
                                                post_type_name,
                                                post_type,
                                                last_reply_doctor_id,
                                                account_type,
                                                jsonArrayPost.getJSONObject(j).optString("id"),
                                                jsonArrayPost.getJSONObject(j).optString(
                                                        "is_hot"),
                                                jsonArrayPost.getJSONObject(j).optString(
                                                        "cdate"),
                                                jsonArrayPost.getJSONObject(j).optString(
                                                        "read_count"),
                                                jsonArrayPost.getJSONObject(j).optString(
                                                        "reply_count"),
                                                jsonArrayPost.getJSONObject(j).optString(
                                                        "type_name"),
                                                jsonArrayPost.getJSONObject(j).optString(
                                                        "title"),
                                                jsonArrayPost.getJSONObject(j).optString(
                                                        "avatar"),name, imgsMap);
                                        morePList.add(circlePostBean);
                                    }
                                    // arrayPList is non-null here because onLoadMore passes a
                                    // non-zero offset only after a first page has created the
                                    // list.
                                    if (morePList != null
                                            && morePList.size() > 0) {
                                        arrayPList.addAll(morePList);
                                    }
                                }
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Runs even after a JSONException, so the posts parsed before the
							// failure are still shown.
							if (arrayPList != null) {
								// 有更多数据
								if (arrayPList.size() >= (page * limit)) {
									circle_list.setPullLoadEnable(true);
								} else {
									// For example, with limit 10, page 2 and 17 posts held, 17 <
									// 20, so this branch turns load more off; the no-more-data
									// toast is skipped when offset is 0.
									if (offset != 0) {
										Toast.makeText(mContext,
                                                "已无更多数据！",
												Toast.LENGTH_SHORT).show();
									}
									circle_list.setPullLoadEnable(false);
								}
                                if(offset==0){
                                    // A first-page load gets a new adapter bound to the new list;
                                    // later pages are appended to arrayPList and only notify the
                                    // existing adapter.
                                    adapter = new CirclePostAdapter(mContext,arrayPList);
                                    circle_list.setAdapter(adapter);
                                }else{
                                    adapter.notifyDataSetChanged();
                                }
							}else{
								circle_list.setPullLoadEnable(false);
							}
						} else if (response.optString("code").equals("0")) {
							// An empty result replaces the content only on a first-page load; on
							// later pages the shown list stays and only load more is turned off.
							if (offset == 0) {
								// 空数据
								setEmptyContent("我的日记", getString(R.string.empty_content), true);
							}
							circle_list.setPullLoadEnable(false);
						} else if (response.optString("code").equals("-1")) {
							if (offset != 0) {
								// Undoes the page++ from onLoadMore, so the next threshold check
								// counts only the pages that actually loaded; for example, page 3
								// goes back to 2.
								page--;
							}
							// If posts are already shown, the error appears only as a toast; if
							// none are, the error content is set instead.
							if (arrayPList != null && arrayPList.size() > 0) {
								Utils.showToast(mContext,
                                        R.string.service_error);
							} else {
								// 服务器错误
								setErrorContent("我的日记", getString(R.string.service_error), true);
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Same rollback and the same choice between a toast and error content as
						// code -1, using the network error message.
						if (offset != 0) {
							page--;
						}
						if (arrayPList != null && arrayPList.size() > 0) {
							Utils.showToast(mContext,
                                    R.string.network_error);
						} else {
							// 网络请求错误
							setErrorContent("我的日记", null, true);
						}
					}
				}, false);
		// The request runs asynchronously, so loadData returns before either listener is called.
		requestQueue.add(jsonObjectRequest);
	}

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onPause() {
	    super.onPause();
	    // The name given to onPageEnd must match the one given to onPageStart in onResume.
	    MobclickAgent.onPageEnd("MyDiaryActivity");
        MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart("MyDiaryActivity");
        MobclickAgent.onResume(this);
	}
}
