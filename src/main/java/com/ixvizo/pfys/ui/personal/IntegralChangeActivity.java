/*
 * Shows the user's points history in a pull-to-refresh list paged 10 rows at a time, with empty
 * and error screens. findView sets a fixed title and the list listeners; refresh requests offset 0
 * and resets page, load-more requests from the current row count and increments page. loadData's
 * response either rebuilds integralList and a new adapter or appends to the list, then compares
 * the row count with page × limit to decide whether more pages remain. On failure for a later page
 * it steps page back, and it chooses between a toast and a full error screen by whether any rows
 * are loaded.
 */
package com.ixvizo.pfys.ui.personal;

import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.adapter.IntegralChangeAdapter;
import com.ixvizo.pfys.bean.IntegralBean;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.utils.TitleManager;
import com.ixvizo.pfys.utils.Utils;
import com.ixvizo.pfys.wight.ui.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegralChangeActivity extends BaseActivity {
    /**
     * Overwritten from the response's "page" object on success and reset to empty at the start of
     * every response.
     */
    private String integral;
    private String title;
    private IntegralChangeAdapter adapter;
    private ArrayList<IntegralBean> integralList;
    private XListView integral_list;
    // 当前页码
    private int page = 1;
    // 每页多少条记录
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

        new TitleManager(IntegralChangeActivity.this, "积分明细", true, false, 0);
        integral_list = (XListView) findViewById(R.id.circle_list);
        integral_list.setPullLoadEnable(true);
        integral_list.setPullRefreshEnable(true);
        integral_list.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // The request is queued first, but its listener runs later, so it already sees
                // page reset to 1.
                loadData(0);
                page = 1;
                myhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        integral_list.stopRefresh();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                // Offset is the number of rows held; e.g. with 20 rows the request uses offset 20
                // and page becomes 3.
                loadData(integralList == null ? 0 : integralList.size());// 传当前页有的数据条数
                page++;
                myhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        integral_list.stopLoadMore();
                    }
                }, 1000);
            }
        });
    }

    private void loadData(final int offset) {
        // limit and offset are sent as path segments, not query parameters.
        PostJsonRequest jsonObjectRequest = new PostJsonRequest(Request.Method.GET, this, "http://api.service.example/user/get_integral_detail/" + limit + "/" + offset,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Cleared so a failed or non-success response leaves no values from an earlier
                // page.
                title = "";
                integral = "";
                if (response.optString("code").equals("1")) {
                    try {
                        // A missing or malformed "page" object throws here before the list is
                        // touched, and the code after the catch then works with the list as it
                        // was.
                        JSONObject page = new JSONObject(response.optString("page"));
                        title = page.optString("title");
                        integral = page.optString("integral");
                        if (offset == 0) {
                            integralList = new ArrayList<>();
                            JSONArray jsonArray = new JSONArray(response.optString("integral"));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject hos = jsonArray.optJSONObject(i);
                                IntegralBean integralBean = new IntegralBean();
                                integralBean.setCdate(hos.optString("cdate"));
                                integralBean.setMemo(hos.optString("memo"));
                                integralBean.setIntegral(hos.optString("integral"));
                                integralList.add(integralBean);
                            }
                        } else {
                            // Later pages are parsed into a separate list and appended only if it
                            // has rows.
                            ArrayList<IntegralBean> morePList = new ArrayList<>();
                            JSONArray jsonArray = new JSONArray(response.optString("integral"));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject hos = jsonArray.optJSONObject(i);
                                IntegralBean integralBean = new IntegralBean();
                                integralBean.setCdate(hos.optString("cdate"));
                                integralBean.setMemo(hos.optString("memo"));
                                integralBean.setIntegral(hos.optString("integral"));
                                morePList.add(integralBean);
                            }
                            if (morePList != null && morePList.size() > 0) {
                                integralList.addAll(morePList);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs even after a parse error, using whatever list exists at that point.
                    if (integralList != null) {
                        if (offset == 0)
                            adapter = new IntegralChangeAdapter(IntegralChangeActivity.this, integralList);
                        // E.g. page 2, limit 10: 20 or more rows keep load-more on; 14 turn it off
                        // and, because offset is not 0, show the no-more-data toast.
                        if (integralList.size() >= page * limit) {
                            integral_list.setPullLoadEnable(true);
                        } else {
                            if (offset != 0) {
                                Toast.makeText(IntegralChangeActivity.this, "已无更多数据！", Toast.LENGTH_SHORT).show();
                            }
                            integral_list.setPullLoadEnable(false);
                        }
                        // The first page sets the newly built adapter; later pages appended to the
                        // same list, so a notify redraws them.
                        if (offset == 0) {
                            integral_list.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        integral_list.setPullLoadEnable(false);
                    }
                } else if (response.optString("code").equals("0")) {
                    if (offset == 0) {
                        // Empty screen only when the first page has nothing; load-more is turned
                        // off either way.
                        setEmptyContent("积分明细", "没有找到相应内容", true);
                    }
                    integral_list.setPullLoadEnable(false);
                } else if (response.optString("code").equals("-1")) {
                    if (offset != 0) {
                        // Undoes the page++ from onLoadMore so the next size check matches the
                        // rows actually held; refresh (offset 0) leaves page alone.
                        page--;
                    }
                    // With rows on screen a toast keeps the list visible; with none the whole
                    // screen switches to error content.
                    if (integralList != null && integralList.size() > 0) {
                        Utils.showToast(mContext, R.string.service_error);
                    } else {
                        setErrorContent("积分明细", getString(R.string.service_error), true);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same page rollback as for a service error, here for a network failure.
                if (offset != 0) {
                    page--;
                }
                if (integralList != null && integralList.size() > 0) {
                    Utils.showToast(mContext, R.string.network_error);
                } else {
                    setErrorContent("积分明细", null, true);
                }
            }
        }, false);
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics page end and pause, paired with the start and resume calls in onResume.
        MobclickAgent.onPageEnd("IntegralChangeActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("IntegralChangeActivity");
        MobclickAgent.onResume(this);
    }
}
