/*
 * Lists posts fetched a page at a time from the reply-list endpoint for the doctor ID passed in
 * the "pid" intent extra, with pull-to-refresh and load-more. onCreate sets up the list in
 * initView and then requests offset 0; the refresh callback reloads offset 0 and the load-more
 * callback asks for the next page at the current list size. Responses are parsed into
 * CirclePostBean objects in arrayPList, which initListData binds to the adapter and uses with
 * page*limit to decide whether load-more stays enabled. Each request snapshots the list it
 * extends, so a load-more reply that arrives after a refresh has replaced the list is not
 * appended.
 */
package com.ixvizo.pfys.ui.doctor;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.adapter.CirclePostAdapter;
import com.ixvizo.pfys.bean.CirclePostBean;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.utils.TitleManager;
import com.ixvizo.pfys.utils.Utils;
import com.ixvizo.pfys.wight.ui.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseActivity for mContext, requestQueue and the empty/error content helpers used by
 * the response handlers.
 */
public class DoctorReplyListActivity extends BaseActivity {
	/**
	 * Page size placed in the URL and also the unit of the page*limit test in initListData.
	 */
	private int limit = 10;//返回消息的个数
	/**
	 * Number of pages the list is expected to hold, compared as page*limit against the list size to
	 * decide whether to offer load-more.
	 */
	private int page = 1;
	/**
	 * Set in initView from the same layout id used by the post list screen, so both screens share
	 * one layout.
	 */
	private XListView circle_list;//帖子列表
	private CirclePostAdapter adapter;
	private TitleManager mTitleManager;
    /**
     * From the "pid" extra; it defaults to 0 and must be set before the first request builds its
     * URL.
     */
    private int id;//医生ID
	/**
	 * Main-thread handler for the delayed stopRefresh and stopLoadMore calls.
	 */
	private Handler myhandler = new Handler();
	/**
	 * Null until a first page parses; replaced by refreshes and extended by load-more, and the
	 * adapter reads this same object.
	 */
	private ArrayList<CirclePostBean> arrayPList;//帖子信息
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_post_list);
		initView();
		// initView runs first so that id and circle_list exist before the request or its handlers
		// touch them.
		loadListData(0);
	}

    /**
     * 加载帖子数据
     * @param offset 偏移量
     */
    private void loadListData(final int offset){
        // Snapshot of the list at request time; the load-more handler compares against it to tell
        // whether a refresh has replaced arrayPList in the meantime.
        final ArrayList<CirclePostBean> requestList = arrayPList;
        PostJsonRequest jsonObjectRequest =
                new PostJsonRequest(Request.Method.GET,
                        this,
                        "http://api.skinclinic.example/sns/get_user_reply_list/"+id+"/"+limit+"/"+offset,
                        null,
                        new Response.Listener<JSONObject>() {
                            @SuppressWarnings("unused")
                            public void onResponse(JSONObject response) {
                                // Only codes "1", "0" and "-1" change anything; any other code is
                                // ignored.
                                if(response.optString("code").equals("1")){
                                    try {
                                        if(offset==0){
                                            // The first page is built in a separate list and
                                            // published only after every post has parsed, so a
                                            // JSONException leaves the previous list and adapter
                                            // in place.
                                            ArrayList<CirclePostBean> newList = new ArrayList<CirclePostBean>();
                                            JSONArray jsonArrayPost = new JSONArray(response.optString("post"));
                                            for(int j =0;j<jsonArrayPost.length();j++){
                                                ArrayList<String> imgsMap = new ArrayList<String>();
                                                // Each post's "img" field is parsed as a nested JSON
                                                // array, of which only every entry's "thumb" string
                                                // is kept.
                                                JSONArray jsonArrayImgs = new JSONArray(jsonArrayPost.getJSONObject(j).getString("img"));
                                                for(int i =0; i < jsonArrayImgs.length() ; i++){
                                                    imgsMap.add(jsonArrayImgs.getJSONObject(i).getString("thumb"));
                                                }
                                                String name=jsonArrayPost.getJSONObject(j).getString("name");

                                                // These fields use opt*, so a missing key gives 0 or
                                                // an empty string, while a missing getString field
                                                // below throws and aborts the whole response.
                                                int account_type=jsonArrayPost.getJSONObject(j).optInt("account_type");
                                                String last_reply_doctor_id=jsonArrayPost.getJSONObject(j).optString("last_reply_doctor_id");
                                                String post_type=jsonArrayPost.getJSONObject(j).optString("post_type");
                                                String post_type_name=jsonArrayPost.getJSONObject(j).optString("post_type_name");
                                                String be_like_count=jsonArrayPost.getJSONObject(j).optString("be_like_count");

                                                CirclePostBean circlePostBean = new CirclePostBean(be_like_count,post_type_name,post_type,last_reply_doctor_id,account_type,jsonArrayPost.getJSONObject(j).getString("id"),
                                                        jsonArrayPost.getJSONObject(j).getString("is_hot"),
                                                        jsonArrayPost.getJSONObject(j).getString("cdate"),
                                                        jsonArrayPost.getJSONObject(j).getString("read_count"),
                                                        jsonArrayPost.getJSONObject(j).getString("reply_count"),
                                                        jsonArrayPost.getJSONObject(j).getString("tag_title"),
                                                        jsonArrayPost.getJSONObject(j).getString("title"),
                                                        jsonArrayPost.getJSONObject(j).getString("avatar"),name,imgsMap);
                                                newList.add(circlePostBean);
                                            }
                                            // Published here in one step, so the adapter never
                                            // sees a partly filled first page.
                                            arrayPList = newList;
                                        }else {
                                            // Later pages are also parsed into their own list
                                            // before anything is appended.
                                            ArrayList<CirclePostBean> morearrayPList = new ArrayList<CirclePostBean>();
                                            JSONArray jsonArrayPost = new JSONArray(response.optString("post"));
                                            for(int j =0;j<jsonArrayPost.length();j++){
                                                ArrayList<String> imgsMap = new ArrayList<String>();
                                                JSONArray jsonArrayImgs = new JSONArray(jsonArrayPost.getJSONObject(j).getString("img"));
                                                for(int i =0; i < jsonArrayImgs.length() ; i++){
                                                    imgsMap.add(jsonArrayImgs.getJSONObject(i).getString("thumb"));
                                                }
                                                String name=jsonArrayPost.getJSONObject(j).getString("name");
                                                int account_type=jsonArrayPost.getJSONObject(j).optInt("account_type");
                                                String last_reply_doctor_id=jsonArrayPost.getJSONObject(j).optString("last_reply_doctor_id");
                                                String post_type=jsonArrayPost.getJSONObject(j).optString("post_type");
                                                String post_type_name=jsonArrayPost.getJSONObject(j).optString("post_type_name");
                                                String be_like_count=jsonArrayPost.getJSONObject(j).optString("be_like_count");
                                                CirclePostBean circlePostBean = new CirclePostBean(be_like_count,post_type_name,post_type,last_reply_doctor_id,account_type,jsonArrayPost.getJSONObject(j).getString("id"),
                                                        jsonArrayPost.getJSONObject(j).getString("is_hot"),
                                                        jsonArrayPost.getJSONObject(j).getString("cdate"),
                                                        jsonArrayPost.getJSONObject(j).getString("read_count"),
                                                        jsonArrayPost.getJSONObject(j).getString("reply_count"),
                                                        jsonArrayPost.getJSONObject(j).getString("tag_title"),
                                                        jsonArrayPost.getJSONObject(j).getString("title"),
                                                        jsonArrayPost.getJSONObject(j).getString("avatar"),name,imgsMap);
                                                morearrayPList.add(circlePostBean);
                                            }
                                            // New posts go after the existing ones, keeping list
                                            // positions equal to request offsets, unless a refresh
                                            // replaced the list after this request was made.
                                            if(arrayPList==requestList && morearrayPList!=null && morearrayPList.size()>0){
                                                arrayPList.addAll(morearrayPList);
                                            }
                                        }
                                        // Also reached when a stale load-more result was dropped;
                                        // the adapter then just redraws whatever list it holds.
                                        initListData(offset);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // A parse failure changes nothing on screen, so the
                                        // service-error toast is the only sign of it.
                                        Utils.showToast(mContext, R.string.service_error);
                                    }
                                }else if(response.optString("code").equals("0")){
                                    // Only an empty first page shows the empty-content view; an
                                    // empty later page just disables further load-more.
                                    if(offset==0){
                                        setEmptyContent("医生解答帖子","没有找到相应内容",true);
                                    }
                                    circle_list.setPullLoadEnable(false);
                                }else if(response.optString("code").equals("-1")){//-1服务器错误
                                    // Undoes the page++ from onLoadMore so the page*limit check
                                    // stays in step with the posts held.
                                    if (offset != 0) {
                                        page--;
                                    }
                                    // Posts already shown keep the list and get a toast; with
                                    // none, the screen switches to the error view.
                                    if(arrayPList!=null&&arrayPList.size()>0){
                                        Utils.showToast(mContext, R.string.service_error);
                                    }else{
                                        setErrorContent("医生解答帖子",getString(R.string.service_error),true);
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        // Network failures roll page back the same way, then show the
                        // network-error message, or the error view with no text.
                        if (offset != 0) {
                            page--;
                        }
                        if(arrayPList!=null&&arrayPList.size()>0){
                            Utils.showToast(mContext, R.string.network_error);
                        }else {
                            setErrorContent("医生解答帖子",null,true);
                        }
                    }
                },
                        false);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * ListView适配
     *  @param offset 帖子的偏移量
     */
    private void initListData(int offset){
        // A first page means a new list object, so a new adapter is bound; for later pages the
        // adapter already holds the grown list and only needs notifying.
        if(offset==0){
            adapter = new CirclePostAdapter(mContext,arrayPList);
            circle_list.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
        if(arrayPList!=null){
            // Example: on page 2 with 20 posts, 20 >= 20 keeps load-more on; on page 3 with 25
            // posts, 25 < 30, so the toast shows and load-more turns off.
            if(arrayPList.size()>=page*limit){
                circle_list.setPullLoadEnable(true);
            }else{
                // The toast is skipped on a first page, where a short list only means there are
                // few posts.
                if(offset!=0){
                    Toast.makeText(mContext, "已无更多数据！", Toast.LENGTH_SHORT).show();
                }
                circle_list.setPullLoadEnable(false);
            }
        }else{
            circle_list.setPullLoadEnable(false);
        }
    }

    private void initView() {
        mTitleManager=new TitleManager(DoctorReplyListActivity.this,"医生解答帖子",true,false
                ,0);
        // A missing extra yields id 0, which is still sent in the URL.
        id = getIntent().getIntExtra("pid", 0);
        circle_list = (XListView) findViewById(R.id.circle_list);
        circle_list.setPullLoadEnable(true);
        circle_list.setPullRefreshEnable(true);
        circle_list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // page is reset after queueing; the reply is delivered later, so initListData
                // still compares against page 1.
                loadListData(0);
                page=1;
                // The refresh indicator stops after one second, whether or not the request has
                // finished.
                myhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        circle_list.stopRefresh();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                // Without a loaded list there is no offset to continue from, so the indicator
                // stops at once and nothing is requested; a pull-to-refresh retries the first
                // page.
                if (arrayPList == null) {
                    circle_list.stopLoadMore();
                    return;
                }
                loadListData(arrayPList.size());
                // Raised before the reply is delivered, so initListData counts this page; the code
                // -1 and network-error paths lower it again.
                page++;
                myhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        circle_list.stopLoadMore();
                    }
                }, 1000);
            }
        });
        // The title bar's back area closes the activity.
        mTitleManager.title_back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

	/**
	 * Ends the analytics page span started in onResume, under the same page name.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DoctorReplyListActivity");
		MobclickAgent.onPause(this);
	}
	/**
	 * Starts the analytics page span that onPause ends; the name must match.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DoctorReplyListActivity");
		MobclickAgent.onResume(this);
	}
}
