/*
 * Lists the user's orders in pages of limit items requested by offset, with pull-to-refresh and
 * pull-to-load-more. loadData(offset) queues a request; offset 0 replaces orderList and installs a
 * new adapter, and any other offset appends to the list and notifies the existing adapter. page
 * counts the pages requested so far and is compared with orderList's size to decide whether more
 * may exist. The listeners change page right after queuing a request, and the error handlers step
 * it back. Tapping a row opens the order detail, and the adapter's button callback opens the goods
 * detail.
 */
package com.ixvizo.pfys.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.adapter.OrderAdapter;
import com.ixvizo.pfys.bean.OrderBean;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.ui.bargain.SalesDetailAct;
import com.ixvizo.pfys.utils.TitleManager;
import com.ixvizo.pfys.utils.Utils;
import com.ixvizo.pfys.wight.ui.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单
 */
public class MyOrderActivity extends BaseActivity {

    private XListView order_list;
    private OrderAdapter adapter;
    private ArrayList<OrderBean> orderList;
    /**
     * One-based page counter; together with limit it gives the row count expected if every
     * requested page came back full.
     */
    private int page = 1;
    private int limit = 10;
    private Handler myhandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.integral_chang);
        findView();
        loadData(0);
    }

    private void findView() {
        new TitleManager(this, "我的订单", true, false, 0);
        order_list = (XListView) findViewById(R.id.circle_list);
        order_list.setPullLoadEnable(true);
        order_list.setPullRefreshEnable(true);
        order_list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Resetting page after queuing is safe because the response is handled later on
                // the main thread, after page is already 1.
                loadData(0);
                page = 1;
                myhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        order_list.stopRefresh();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                // With no list loaded yet, load-more acts as a first load.
                if (orderList == null) {
                    loadData(0);
                    page = 1;
                } else {
                    // The offset is the current row count: with 10 rows this requests limit 10 at
                    // offset 10, and page becomes 2 before the response is checked.
                    loadData(orderList.size());
                    page = page + 1;
                }
                myhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        order_list.stopLoadMore();
                    }
                }, 1000);
            }
        });
        order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, OrderDetailAct.class);
                // position - 1 skips the list's single header row, so position 1 opens orderList
                // element 0.
                intent.putExtra("id", orderList.get(position - 1).getId());
                startActivity(intent);
            }
        });
    }

    private void loadData(final int offset) {
        PostJsonRequest jsonObjectRequest = new PostJsonRequest(0,
                this,
                "http://api.skinapp.example/order/get_order_list/" + limit + "/" + offset,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // code=1成功,code=0无数据,code=-1错误
                if (response.optString("code").equals("1")) {
                    try {
                        // Offset 0 rebuilds the list from scratch; later offsets parse into a
                        // separate list and append it.
                        if (offset == 0) {
                            orderList = new ArrayList<>();
                            JSONArray jsonArray = new JSONArray(response.optString("order"));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject hos = jsonArray.optJSONObject(i);
                                OrderBean orderBean = new OrderBean();
                                orderBean.setId(hos.optString("id"));
                                orderBean.setSn(hos.optString("sn"));
                                orderBean.setGoods_name(hos.optString("goods_name"));
                                orderBean.setGoods_id(hos.optString("goods_id"));
                                orderBean.setCdate(hos.optString("cdate"));
                                orderBean.setStatus(hos.optString("status"));
                                orderBean.setTitle(hos.optString("title"));
                                orderBean.setReal_amount(hos.optString("real_amount"));
                                orderBean.setThumb(hos.optString("thumb"));
                                orderBean.setTxt_price_num(hos.optString("txt_price_num"));
                                orderBean.setTxt_real_amount(hos.optString("txt_real_amount"));
                                orderList.add(orderBean);
                            }
                        } else {
                            ArrayList<OrderBean> morePList = new ArrayList<>();
                            JSONArray jsonArray = new JSONArray(response.optString("order"));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                OrderBean orderBean = new OrderBean();
                                JSONObject hos = jsonArray.optJSONObject(i);
                                orderBean.setId(hos.optString("id"));
                                orderBean.setSn(hos.optString("sn"));
                                orderBean.setGoods_name(hos.optString("goods_name"));
                                orderBean.setGoods_id(hos.optString("goods_id"));
                                orderBean.setCdate(hos.optString("cdate"));
                                orderBean.setStatus(hos.optString("status"));
                                orderBean.setTitle(hos.optString("title"));
                                orderBean.setReal_amount(hos.optString("real_amount"));
                                orderBean.setThumb(hos.optString("thumb"));
                                orderBean.setTxt_price_num(hos.optString("txt_price_num"));
                                orderBean.setTxt_real_amount(hos.optString("txt_real_amount"));
                                morePList.add(orderBean);
                            }
                            // Only non-empty pages are appended, so an empty page leaves orderList
                            // unchanged.
                            if (morePList != null && morePList.size() > 0)
                                orderList.addAll(morePList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (orderList != null) {
                        // For example, page 2 with limit 10 needs at least 20 rows: a second page
                        // of 10 makes 20 and keeps load-more on, while a page of 4 makes 14, which
                        // shows the toast and turns load-more off.
                        if (orderList.size() >= page * limit) {
                            order_list.setPullLoadEnable(true);
                        } else {
                            // The "no more data" toast appears only for load-more, not for a first
                            // load or refresh.
                            if (offset != 0) {
                                Utils.showToast(getApplicationContext(), "已无更多数据！");
                            }
                            order_list.setPullLoadEnable(false);
                        }
                        // A first page gets a new adapter bound to the new list; appended pages
                        // reuse the adapter, which already holds the same list object.
                        if (offset == 0) {
                            adapter = new OrderAdapter(MyOrderActivity.this, orderList, myButtonListener);
                            order_list.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // Load-more is turned off when no list exists after handling the response.
                        order_list.setPullLoadEnable(false);
                    }
                } else if (response.optString("code").equals("0")) {
                    // 无数据提示
                    if (offset == 0)
                        setEmptyContent("我的订单", "没有找到相应内容", true);
                } else if (response.optString("code").equals("-1")) {
                    // Reverses the page increment made by onLoadMore, so the next size check still
                    // expects the rows actually loaded.
                    if (offset != 0) {
                        page--;
                    }
                    // 服务器错误提示
                    if (orderList != null && orderList.size() > 0) {
                        Utils.showToast(mContext, R.string.service_error);
                    } else {
                        setErrorContent("我的订单", getString(R.string.service_error), true);
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Same page rollback as for a server error, so a failed load-more can be retried
                // with a matching count.
                if (offset != 0) {
                    page--;
                }
                // 网络错误提示
                if (orderList != null && orderList.size() > 0) {
                    Utils.showToast(mContext, R.string.network_error);
                } else {
                    setErrorContent("我的订单", null, true);
                }
            }
        }, false);
        requestQueue.add(jsonObjectRequest);
    }

    //列表按钮监听事件
    OrderAdapter.MyButtonListener myButtonListener    = new OrderAdapter.MyButtonListener() {

        @Override
        public void Click(int position) {
            // The adapter passes its own row index, which maps straight into orderList without the
            // header offset used by the item click.
            OrderBean orderBean = orderList.get(position);
            Intent intent = new Intent(mContext, SalesDetailAct.class);
            intent.putExtra("goods_id", orderBean.getGoods_id());
            startActivity(intent);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();

        // Page-end and pause analytics calls pair with the start and resume calls in onResume.
        MobclickAgent.onPageEnd("MyOrderActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("MyOrderActivity");
        MobclickAgent.onResume(this);
    }
}
