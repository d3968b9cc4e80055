/*
 * Shows a doctor's posts in a pull-to-refresh list, fetched a page at a time from a web endpoint
 * keyed by the doctor ID passed in the "pid" intent extra. onCreate wires the list in initView and
 * then requests offset 0; the list's refresh and load-more callbacks call loadListData again,
 * either with offset 0 or with the current list size. Each successful response is parsed into
 * CirclePostBean objects held in arrayPList, which initListData binds to the adapter. The page
 * counter is shared by the callbacks, the response handlers and initListData: it is raised before
 * a load-more response arrives and lowered again if that request fails.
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
 * mContext, requestQueue, setEmptyContent and setErrorContent come from BaseActivity; every
 * request goes through that shared queue.
 */
public class DoctorPostListActivity extends BaseActivity {
	/**
	 * Page size sent in the request URL, and also the unit of the page*limit test in initListData
	 * that decides whether load-more stays enabled.
	 */
	private int limit = 10;//返回消息的个数
	/**
	 * Number of pages the list is expected to hold. It starts at 1 and is used as page*limit to
	 * decide whether more posts may exist.
	 */
	private int page = 1;
	private XListView post_list;//帖子列表
    /**
     * Read in initView before the first request, because it is part of every request URL.
     */
    private int id;//医生ID
    private TitleManager mTitleManager;
    /**
     * Null until the first successful offset-0 response; a refresh replaces the object and
     * load-more appends to it, and the adapter reads this same object.
     */
    private ArrayList<CirclePostBean> arrayPList;//帖子信息
    private CirclePostAdapter padapter;
    /**
     * Created during construction on the main thread, so the delayed stopRefresh and stopLoadMore
     * runnables run on the UI thread.
     */
    private Handler myhandler = new Handler();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_post_list);
		initView();
		// initView must run first: it sets id and post_list, which the request and its handlers
		// both use.
		loadListData(0);
	}

    /**
     * 加载帖子数据
     * @param offset 偏移量
     */
    private void loadListData(final int offset){
        // The path carries the doctor id, the page size and the offset, then a fixed last segment;
        // for example id 42 with offset 10 gives .../42/10/10/3.
        PostJsonRequest jsonObjectRequest =
                new PostJsonRequest(Request.Method.GET,
                        mContext,
                        "http://api.skinclinic.example/sns/get_user_post_list/"+id+"/"+limit+"/"+offset+"/3",
                        null,
                        new Response.Listener<JSONObject>() {
                            @SuppressWarnings("unused")
                            public void onResponse(JSONObject response) {
                                // Only the codes "1", "0" and "-1" are handled; any other code
                                // leaves the list, page and load-more state unchanged.
                                if(response.optString("code").equals("1")){
                                    try {
                                        // A first page starts a fresh list object, which is filled
                                        // post by post as it is parsed.
                                        if(offset==0){
                                            arrayPList = new ArrayList<CirclePostBean>();
                                            JSONArray jsonArrayPost = new JSONArray(response.optString("post"));
                                            for(int j =0;j<jsonArrayPost.length();j++){
                                                ArrayList<String> imgsMap = new ArrayList<String>();
                                                // The "img" field is itself parsed as a JSON array,
                                                // and only each image's "thumb" string is kept, in
                                                // server order.
                                                JSONArray jsonArrayImgs = new JSONArray(jsonArrayPost.getJSONObject(j).getString("img"));
                                                for(int i =0; i < jsonArrayImgs.length() ; i++){
                                                    imgsMap.add(jsonArrayImgs.getJSONObject(i).getString("thumb"));
                                                }

                                                String name=jsonArrayPost.getJSONObject(j).getString("name");

                                                // These five fields use opt*, so a missing key
                                                // yields 0 or an empty string; the getString fields
                                                // passed to the constructor throw JSONException
                                                // instead and end parsing of the whole response.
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
                                                        jsonArrayPost.getJSONObject(j).getString("avatar"),
                                                        name,
                                                        imgsMap);
                                                arrayPList.add(circlePostBean);
                                            }
                                        }else {
                                            // Load-more posts are collected separately and
                                            // appended only after the whole response has parsed,
                                            // so a JSONException leaves the existing list
                                            // unchanged.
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
                                                        jsonArrayPost.getJSONObject(j).getString("avatar"),
                                                        name,
                                                        imgsMap);
                                                morearrayPList.add(circlePostBean);
                                            }
                                            // An empty page appends nothing; initListData then
                                            // sees the size fall below page*limit and turns
                                            // load-more off.
                                            if(morearrayPList!=null && morearrayPList.size()>0){
                                                arrayPList.addAll(morearrayPList);
                                            }
                                        }
                                        // Reached only when every post parsed; with offset 0 this
                                        // builds a new adapter, otherwise it refreshes the
                                        // existing one.
                                        initListData(offset);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }else if(response.optString("code").equals("0")){
                                    // Only an empty first page switches to the empty-content view;
                                    // an empty later page just stops further load-more.
                                    if(offset==0){
                                        setEmptyContent("医生发表帖子","没有找到相应内容",true);
                                    }
                                    post_list.setPullLoadEnable(false);
                                }else if(response.optString("code").equals("-1")){
                                    // Undoes the page++ done in onLoadMore, so the next page*limit
                                    // check matches the posts actually held.
                                    if(offset!=0){
                                        page--;
                                    }
                                    // When posts are already on screen a toast is enough;
                                    // otherwise the whole screen switches to the error view.
                                    if(arrayPList!=null&&arrayPList.size()>0){
                                        Utils.showToast(mContext, R.string.service_error);
                                    }else{
                                        setErrorContent("医生发表帖子",getString(R.string.service_error),true);
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        // A transport failure rolls back page like code -1, but shows the
                        // network-error message and passes no text to the error view.
                        if(offset!=0){
                            page--;
                        }
                        if(arrayPList!=null&&arrayPList.size()>0){
                            Utils.showToast(mContext, R.string.network_error);
                        }else {
                            setErrorContent("医生发表帖子",null,true);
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
        // An offset-0 result needs a new adapter because arrayPList now refers to a new list
        // object; later pages mutate that same object, so a change notification is enough.
        if(offset==0){
            padapter = new CirclePostAdapter(mContext,arrayPList);
            post_list.setAdapter(padapter);
        }else{
            padapter.notifyDataSetChanged();
        }
        if(arrayPList!=null){
            // Example: on page 1 with 10 posts, 10 >= 10 keeps load-more on; after one load-more
            // page is 2, and a reply of 4 posts gives 14 < 20, so the no-more-data toast shows and
            // load-more turns off.
            if(arrayPList.size()>=page*limit){
                post_list.setPullLoadEnable(true);
            }else{
                // The toast is skipped for the first page, where a short list only means there are
                // few posts.
                if(offset!=0){
                    Toast.makeText(mContext, "已无更多数据！", Toast.LENGTH_SHORT).show();
                }
                post_list.setPullLoadEnable(false);
            }
        }else{
            post_list.setPullLoadEnable(false);
        }
    }

    private void initView() {
        mTitleManager=new TitleManager(DoctorPostListActivity.this,"医生发表文章",true,false,0);
        // A missing "pid" extra gives id 0, which is still sent in the URL.
        id = getIntent().getIntExtra("pid", 0);
        post_list = (XListView) findViewById(R.id.circle_list);
        post_list.setPullLoadEnable(true);
        post_list.setPullRefreshEnable(true);
        post_list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // page is reset after the request is queued; the response is delivered later, so
                // initListData still sees page 1.
                loadListData(0);
                page=1;
                // The refresh indicator is stopped after a fixed second, whether or not the
                // request has finished.
                myhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        post_list.stopRefresh();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                // With no list yet, for example after a failed first load, load-more falls back to
                // a first-page request and leaves page unchanged.
                if(arrayPList==null){
                    loadListData(0);
                }else{
                    // The number of posts held is the offset, so with 20 posts the request starts
                    // at index 20.
                    loadListData(arrayPList.size());
                    // Incremented before the response is delivered, so the page*limit check in
                    // initListData counts this page.
                    page++;
                }
                myhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        post_list.stopLoadMore();
                    }
                }, 1000);
            }
        });
        // The title bar's back area closes this screen.
        mTitleManager.title_back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
	
	/**
	 * Ends the analytics page span that onResume starts; the page name must match the one used
	 * there.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DoctorPostListActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Starts the analytics page span under the same name that onPause ends.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DoctorPostListActivity");
		MobclickAgent.onResume(this);
	}
}
