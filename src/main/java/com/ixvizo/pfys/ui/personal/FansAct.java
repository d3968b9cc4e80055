/*
 * Shows a paged list of accounts from the follow-list endpoint for the user id passed in the
 * intent, and lets the user toggle following on a row. onCreate reads "uid", sets up the
 * pull-to-refresh list and requests offset 0. Refresh resets attentionpage and refetches from 0;
 * load-more bumps attentionpage and requests from the current list size. loadUserData either
 * rebuilds arrayAttentionList and a new AttentionAdapter (offset 0) or appends and notifies the
 * existing adapter, so later pages rely on a successful first load. Row taps come back through
 * myAttentionClickListener into followDoctor, which sets the row's isfollowed from the response
 * code and redraws.
 */
package com.ixvizo.pfys.ui.personal;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.adapter.AttentionAdapter;
import com.ixvizo.pfys.bean.AttentionBean;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.utils.TitleManager;
import com.ixvizo.pfys.utils.Utils;
import com.ixvizo.pfys.wight.ui.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：我的粉丝或者关注
 */
public class FansAct extends BaseActivity {
    /**
     * Created only when a first page (offset 0) succeeds; followDoctor and later pages call
     * notifyDataSetChanged on it, so they need that first load to have happened.
     */
    private AttentionAdapter attentionAdapter;
    /**
     * Backing list shared with the adapter: replaced on the first page, appended to on later
     * pages, null until a first page parses, and its size is the offset for load-more.
     */
    private ArrayList<AttentionBean> arrayAttentionList;
    private XListView circle_list;
    /**
     * attentionpage counts the pages expected to be loaded; with limit 5, page 3 needs at least 15
     * items for load-more to stay enabled.
     */
    private int attentionpage = 1, limit = 5;
    /**
     * Taken from the first page's "page" object and shown by TitleManager after every response;
     * empty until then.
     */
    private String maintitle = "";
    private String uid = "";//人员id
    /**
     * Main-thread handler used only to stop the refresh and load-more indicators after a fixed
     * delay.
     */
    private Handler myhandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fans_layout);
        uid = getIntent().getStringExtra("uid");
        findView();
        loadUserData(0);
    }

    private void findView() {
        circle_list = (XListView) findViewById(R.id.circle_list);
        circle_list.setPullLoadEnable(true);
        circle_list.setPullRefreshEnable(true);
        circle_list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Reset before the request so the completeness check in the response compares
                // against one page.
                attentionpage = 1;
                loadUserData(0);
                // The indicator is stopped after 1000 ms whether or not the request has finished;
                // the response handler never stops it.
                myhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        circle_list.stopRefresh();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                // If nothing has loaded yet, start again at page 1 with offset 0, which takes the
                // first-page branch and builds the adapter.
                attentionpage = arrayAttentionList == null ? 1 : attentionpage + 1;
                // Offset is the number of items already held; e.g. with 10 items loaded the
                // request uses offset 10 and attentionpage becomes 3.
                loadUserData(arrayAttentionList == null ? 0 : arrayAttentionList.size());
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
     * 关注操作
     */
    private void followDoctor(final AttentionBean bean) {
        // Follow request targets the row's account id with obj_type fixed at "2".
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("obj_id", bean.getAccount_id());
        params.put("obj_type", "2");
        PostJsonRequest jsonObjectRequest = new PostJsonRequest(Request.Method.POST, mContext, "http://api.service.example/post/follow", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Code "1" marks the row as followed and "0" as not followed; any other
                        // code leaves the row unchanged.
                        if (response.optString("code").equals("1")) {
                            bean.setIsfollowed("1");
                            attentionAdapter.notifyDataSetChanged();
                        } else if (response.optString("code").equals("0")) {
                            bean.setIsfollowed("0");
                            attentionAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.showToast(getApplicationContext(), R.string.network_error);
            }
        }, false);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * The adapter reports the tapped row's position, which indexes arrayAttentionList because the
     * adapter is built over that same list.
     */
    AttentionAdapter.MyAttentionClickListener myAttentionClickListener = new AttentionAdapter.MyAttentionClickListener() {
        @Override
        public void MyonClick(int position, View v) {
            AttentionBean bean = arrayAttentionList.get(position);
            followDoctor(bean);
        }
    };

    /**
     * 分页加载关注列表
     *
     * @param offset 已加载的条数
     */
    private void loadUserData(final int offset) {
        // GET request with all parameters in the query string; type is fixed at 3 and offset
        // counts items already shown.
        PostJsonRequest jsonObjectRequest = new PostJsonRequest(Request.Method.GET, this, "http://api.service.example/user/get_follow_v2" + "?uid=" + uid + "&limit=" + limit + "&offset=" + offset + "&type=3",
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.optString("code").equals("1")) {
                    try {
                        // The first page also reads the title and replaces the whole list.
                        if (offset == 0) {
                            JSONObject page = new JSONObject(response.optString("page"));
                            maintitle = page.optString("title");
                            JSONArray jsonArray = new JSONArray(response.optString("followlist"));
                            arrayAttentionList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                AttentionBean attentionBean = new AttentionBean();
                                JSONObject json = jsonArray.getJSONObject(i);
                                String id = json.optString("id");
                                String account_id = json.optString("account_id");//关注人id
                                String obj_id = json.optString("obj_id");//被关注人id
                                String obj_type = json.optString("obj_type");
                                String cdate = json.optString("cdate");
                                String name = json.optString("name");
                                String account_type = json.optString("account_type");
                                // This local uid shadows the field only inside the loop; the field
                                // used in the request URL is unchanged.
                                String uid = json.optString("uid");
                                String sex = json.optString("sex");
                                String avatar = json.optString("avatar");
                                String isfollowed = json.optString("isfollowed");
                                attentionBean.setId(id);
                                attentionBean.setAccount_id(account_id);
                                attentionBean.setObj_id(obj_id);
                                attentionBean.setObj_type(obj_type);
                                attentionBean.setCdate(cdate);
                                attentionBean.setName(name);
                                attentionBean.setAccount_type(account_type);
                                attentionBean.setUid(uid);
                                attentionBean.setSex(sex);
                                attentionBean.setAvatar(avatar);
                                attentionBean.setIsfollowed(isfollowed);
                                arrayAttentionList.add(attentionBean);
                            }
                        } else {
                            // Later pages parse the same fields as the first page and leave the
                            // title as it was.
                            JSONArray jsonArray = new JSONArray(response.optString("followlist"));
                            ArrayList<AttentionBean> morePList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                AttentionBean attentionBean = new AttentionBean();
                                JSONObject json = jsonArray.getJSONObject(i);
                                String id = json.optString("id");
                                String account_id = json.optString("account_id");
                                String obj_id = json.optString("obj_id");
                                String obj_type = json.optString("obj_type");
                                String cdate = json.optString("cdate");
                                String name = json.optString("name");
                                String account_type = json.optString("account_type");
                                String uid = json.optString("uid");
                                String sex = json.optString("sex");
                                String avatar = json.optString("avatar");
                                String isfollowed = json.optString("isfollowed");
                                attentionBean.setId(id);
                                attentionBean.setAccount_id(account_id);
                                attentionBean.setObj_id(obj_id);
                                attentionBean.setObj_type(obj_type);
                                attentionBean.setCdate(cdate);
                                attentionBean.setName(name);
                                attentionBean.setAccount_type(account_type);
                                attentionBean.setUid(uid);
                                attentionBean.setSex(sex);
                                attentionBean.setAvatar(avatar);
                                attentionBean.setIsfollowed(isfollowed);
                                arrayAttentionList.add(attentionBean);
                            }
                            if (morePList != null && morePList.size() > 0) {
                                arrayAttentionList.addAll(morePList);
                            }
                        }
                        if (arrayAttentionList != null) {
                            // E.g. limit 5, attentionpage 2: 10 or more items keep load-more on; 7
                            // turns it off and, because offset is not 0, shows the no-more-data
                            // toast.
                            if (arrayAttentionList.size() >= attentionpage * limit) {
                                circle_list.setPullLoadEnable(true);
                            } else {
                                if (offset != 0) {
                                    Utils.showToast(getApplicationContext(), "已无更多数据！");
                                }
                                circle_list.setPullLoadEnable(false);
                            }
                            // A first page needs a new adapter because the list object was
                            // replaced; later pages changed the same list, so a notify is enough.
                            if (offset == 0) {
                                attentionAdapter = new AttentionAdapter(mContext, arrayAttentionList, myAttentionClickListener);
                                circle_list.setAdapter(attentionAdapter);
                            } else {
                                attentionAdapter.notifyDataSetChanged();
                            }
                        } else {
                            circle_list.setPullLoadEnable(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (response.optString("code").equals("0")) {
                    // Code "0" means nothing was found: toast only on the first page, and
                    // load-more is turned off either way.
                    if (offset == 0) {
                        Utils.showToast(getApplicationContext(), "没有找到相应内容");
                    }
                    circle_list.setPullLoadEnable(false);
                } else if (response.optString("code").equals("-1")) {
                    Utils.showToast(getApplicationContext(), R.string.service_error);
                }
                // Runs for every response that reaches this listener, whatever the code, so the
                // title is applied even when the list failed; network errors skip it.
                new TitleManager(FansAct.this, maintitle, true, false, 0);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.showToast(getApplicationContext(), R.string.network_error);
            }
        }, false);
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics page end and pause, paired with the start and resume calls in onResume.
        MobclickAgent.onPageEnd("FansAct");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FansAct");
        MobclickAgent.onResume(this);
    }
}
