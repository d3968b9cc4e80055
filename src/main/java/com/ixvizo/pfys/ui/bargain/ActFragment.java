/*
 * Shows a paged list of activities in a pull-to-refresh list, loaded by GET requests whose path
 * ends with the page size and an item offset. Offset 0 rebuilds the share data, the item list and
 * the adapter. Any other offset appends the returned items to the same list and asks the adapter
 * to refresh. The list, the page counter and the share bean are shared between the response
 * callback, the refresh and load-more listeners and the item click handler, so a click acts on
 * whatever the latest response stored. An empty first page or a failed load with nothing shown
 * replaces the fragment's content with an empty or error view, whose reload button rebuilds the
 * whole view.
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
import com.ixvizo.pfys.adapter.ActAdapter;
import com.ixvizo.pfys.bean.ActBean;
import com.ixvizo.pfys.bean.ShareBean;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.ui.WebViewActivity;
import com.ixvizo.pfys.utils.NetWork;
import com.ixvizo.pfys.utils.Utils;
import com.ixvizo.pfys.wight.ui.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动
 */
public class ActFragment extends BaseFragment {

    private XListView mPullListView;
    private ActAdapter adapter;
    /**
     * Page size, sent in the request path and used with page to decide whether another page may
     * exist.
     */
    private int limit = 10;
    /**
     * Number of pages held so far; it starts at 1 for the first load and is raised only after a
     * successful load-more.
     */
    private int page = 1;
    /**
     * Stays null until the first offset-0 response parses, which is why load-more and both failure
     * paths check it before use.
     */
    private ArrayList<ActBean> actList = null;
    /**
     * Posts the delayed calls that stop the refresh and load-more indicators.
     */
    private Handler myhandler = new Handler();

    /**
     * Rebuilt on each successful offset-0 response and read by the click handler for type "4"
     * items.
     */
    private ShareBean shareBean;

    @Override
    protected View createSuccessView() {
        // Called on first display and again by the reload button, so each call starts a fresh
        // offset-0 load.
        broadcast_flag = true;
        View view = myInflater.inflate(R.layout.fragment_bargain, null);
        initView(view);
        loadData(0);
        return view;
    }

    /**
     * The offset is the number of items already held, so 0 means the first page; with 20 items
     * loaded, load-more sends offset 20.
     */
    private void loadData(final int offset) {
        PostJsonRequest jsonObjectRequest = new PostJsonRequest(Request.Method.GET, getActivity(), "http://api.skincare.example/act/index/" + limit + "/" + offset, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                String msg = response.optString("msg");
                // Code "1" fills or extends the list, "0" means no data and "-1" means a service
                // error; any other code leaves the screen unchanged.
                if (response.optString("code").equals("1")) {
                    // 1成功
                    try {
                        // If the "page" or "act" value does not parse as JSON, the JSONException
                        // is caught and the steps after the try block still run with whatever
                        // actList holds at that point.
                        if(offset == 0) {
                            JSONObject page = new JSONObject(response.optString("page"));
                            String title = page.optString("title");
                            shareBean = new ShareBean();
                            String invite_url = page.optString("invite_url");
                            shareBean.setInvite_url(invite_url);
                            String share_url = page.optString("share_url");
                            shareBean.setShare_url(share_url);
                            String share_title = page.optString("share_title");
                            shareBean.setShare_title(share_title);
                            String share_txt = page.optString("share_txt");
                            shareBean.setShare_txt(share_txt);
                            String share_icon = page.optString("share_icon");
                            shareBean.setShare_icon(share_icon);
                            // A new list replaces the old one, so a refresh drops every page
                            // loaded before it.
                            actList = new ArrayList<ActBean>();
                            JSONArray actArray = new JSONArray(response.optString("act"));
                            if (actArray != null && actArray.length() > 0) {
                                for (int i = 0; i < actArray.length(); i++) {
                                    ActBean bean = new ActBean();
                                    JSONObject json = actArray.optJSONObject(i);
                                    String id = json.optString("id");
                                    String act_title = json.optString("title");
                                    String img = json.optString("img");
                                    String type = json.optString("type");
                                    String start = json.optString("start");
                                    String end = json.optString("end");
                                    String goods_id = json.optString("goods_id");
                                    String url = json.optString("url");
                                    String status_name = json.optString("status_name");
                                    // optInt yields 0 when "status" is missing or not a number.
                                    int status = json.optInt("status");

                                    bean.setId(id);
                                    bean.setTitle(act_title);
                                    bean.setImg(img);
                                    bean.setType(type);
                                    bean.setStart(start);
                                    bean.setEnd(end);
                                    bean.setGoods_id(goods_id);
                                    bean.setUrl(url);
                                    bean.setStatus_name(status_name);
                                    bean.setStatus(status);
                                    actList.add(bean);
                                }
                            }
                        }else{
                            // The new page is gathered separately and appended only if it holds at
                            // least one item.
                            ArrayList<ActBean> tempList = new ArrayList<ActBean>();
                            JSONArray actArray = new JSONArray(response.optString("act"));
                            if (actArray != null && actArray.length() > 0) {
                                for (int i = 0; i < actArray.length(); i++) {
                                    ActBean bean = new ActBean();
                                    JSONObject json = actArray.optJSONObject(i);
                                    String id = json.optString("id");
                                    String title = json.optString("title");
                                    String img = json.optString("img");
                                    String type = json.optString("type");
                                    String start = json.optString("start");
                                    String end = json.optString("end");
                                    String goods_id = json.optString("goods_id");
                                    String url = json.optString("url");
                                    String status_name = json.optString("status_name");
                                    int status = json.optInt("status");

                                    bean.setId(id);
                                    bean.setTitle(title);
                                    bean.setImg(img);
                                    bean.setType(type);
                                    bean.setStart(start);
                                    bean.setEnd(end);
                                    bean.setGoods_id(goods_id);
                                    bean.setUrl(url);
                                    bean.setStatus_name(status_name);
                                    bean.setStatus(status);
                                    tempList.add(bean);
                                }
                            }

                            if(tempList != null && tempList.size()>0) {
                                // Items are appended to actList itself, so the adapter is told to
                                // refresh below rather than being rebuilt.
                                actList.addAll(tempList);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only the first page creates a new adapter around the new list; later pages
                    // reuse the existing one.
                    if(offset==0) {
                        adapter = new ActAdapter(getActivity(), actList);
                        mPullListView.setAdapter(adapter);
                    }else {
                        adapter.notifyDataSetChanged();
                    }

                    // page is raised here after a successful load-more, so a full page keeps
                    // loading on. For example, page 2 with limit 10 stays enabled at 20 items and
                    // stops at 15.
                    if(offset != 0) {
                        page = page+1;
                    }
                    // On the first page, page is 1 and limit 10, so 10 items keep load-more
                    // enabled and 7 items disable it without a toast, since offset is 0.
                    if(actList.size() >= page*limit){
                        mPullListView.setPullLoadEnable(true);
                    }else{
                        if(offset!=0){
                            Utils.showToast(getActivity(),"已无更多数据！");
                        }
                        mPullListView.setPullLoadEnable(false);
                    }
                } else if (response.optString("code").equals("0")) {
                    // 0 无数据
                    if(offset == 0) {
                        setEmptyContent("活动", false, false);
                    }
                    mPullListView.setPullLoadEnable(false);
                } else if (response.optString("code").equals("-1")) {
                    // With items already shown the list is kept and a toast is shown; with nothing
                    // shown the error view replaces the content.
                    if(actList != null && actList.size()>0) {
                        Utils.showToast(getActivity(), R.string.service_error);
                    }else{
                        setErrorContent("活动", false, false);
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if(actList != null && actList.size()>0) {
                    Utils.showToast(getActivity(), R.string.network_error);
                }else{
                    setErrorContent("活动", false, false);
                }
            }
        }, false);
        // The request runs asynchronously, and one of the two listeners above handles its result
        // later.
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Clears fragment_layout and fills it with the empty layout, hiding that layout's title bar.
     */
    protected void setEmptyContent(String title, boolean isback, boolean ismore) {
        View errorView = myInflater.inflate(R.layout.empty_layout, null);
        errorView.findViewById(R.id.title_layout).setVisibility(View.GONE);
        fragment_layout.removeAllViews();
        fragment_layout.addView(errorView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView empty_notice_tv = (TextView) errorView.findViewById(R.id.empty_notice_tv);
        empty_notice_tv.setText(getResources().getString(R.string.empty_content));
    }

    /**
     * Clears fragment_layout and fills it with the error layout, whose reload button retries the
     * load.
     */
    protected void setErrorContent(String title, boolean isback, boolean ismore) {
        View errorView = myInflater.inflate(R.layout.error_layout, null);
        errorView.findViewById(R.id.title_layout).setVisibility(View.GONE);
        fragment_layout.removeAllViews();
        fragment_layout.addView(errorView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Button btn = (Button) errorView.findViewById(R.id.reload_btn);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The reload runs only when NetWork.isConnect reports a connection;
                // createSuccessView both builds a new list view and sends a new offset-0 request.
                if(NetWork.isConnect(getActivity())) {
                    View view = createSuccessView();
                    fragment_layout.removeAllViews();
                    fragment_layout.addView(view);
                }else{
                    Utils.showToast(getActivity(), R.string.network_error);
                }

            }
        });
    }

    @SuppressLint("JavascriptInterface")
    private void initView(View view) {
        mPullListView = (XListView) view.findViewById(R.id.act_list);
        // Load-more starts enabled and is then switched on or off by each successful response.
        mPullListView.setPullLoadEnable(true);
        mPullListView.setPullRefreshEnable(true);
        mPullListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                loadData(0);
                // The request is only queued at this point and its callback runs later, so the
                // callback sees page already reset to 1.
                page = 1;
                // The refresh indicator is stopped after a fixed 1000 ms, whether or not the
                // response has arrived.
                myhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPullListView.stopRefresh();
                    }
                }, 1000);// 设定时间
            }

            @Override
            public void onLoadMore() {
                // Before the first successful load there is no item count to use as an offset, so
                // the indicator is only stopped.
                if (actList == null) {
                    mPullListView.stopLoadMore();
                    return;
                }
                loadData(actList.size());
                myhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPullListView.stopLoadMore();
                    }
                }, 1000);
            }
        });

        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position counts one row ahead of the first activity, so one is
                // subtracted to index into actList.
                ActBean actInfo = actList.get(position-1);
                String type = actInfo.getType();
                // Types "2", "3" and "4" open a web page, but only when Utils.isLogin returns
                // true; every other type opens the sales detail screen for the item's goods_id.
                if (type.equals("2") || type.equals("3") || type.equals("4")) {
                    if (!Utils.isLogin(getActivity(), null)) {
                        return;
                    }
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("title", actInfo.getTitle());
                    if (type.equals("4")) {
                        // Type "4" opens the invite URL from the latest first-page response and
                        // passes the whole share bean along with it.
                        intent.putExtra("url", shareBean.getInvite_url());
                        intent.putExtra("bean", shareBean);
                    } else {
                        intent.putExtra("url", actInfo.getUrl());
                    }

                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), SalesDetailAct.class);
                    intent.putExtra("goods_id", actInfo.getGoods_id());
                    startActivity(intent);
                }
            }
        });
    }

    protected void updateData() {
        super.updateData();
        // Reloads the first page after the base class's own update step.
        loadData(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page view under the same name that onResume starts it with.
        MobclickAgent.onPageEnd("ActFragment");
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ActFragment");
    }
}
