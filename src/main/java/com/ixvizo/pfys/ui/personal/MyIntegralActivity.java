/*
 * Shows the user's point balance and a list of point tasks fetched from the server, and sends taps
 * on unfinished tasks to the screen where each task is done. onCreate builds the list with its
 * header and footer, then loadData queues a request whose response fills the title, integral and
 * tips fields, shareBean and integralList. initData then puts those values into the header text,
 * the footer text and a new adapter. Pull-to-refresh and every onResume call loadData again, and
 * onResume also shows a one-time dialog for a stored point increase and then clears it.
 */
package com.ixvizo.pfys.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.adapter.IntegralAdapter;
import com.ixvizo.pfys.bean.IntegralBean;
import com.ixvizo.pfys.bean.ShareBean;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.ui.WebViewActivity;
import com.ixvizo.pfys.ui.circle.SendPostActivity;
import com.ixvizo.pfys.utils.PreferenceUtil;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.Utils;
import com.ixvizo.pfys.wight.ui.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的积分
 */
public class MyIntegralActivity extends BaseActivity {

    private LinearLayout title_back_layout;
    private LinearLayout title_more_layout;

    /**
     * integral_footer_tips is first taken from the header view in addHeader and then reassigned
     * from the footer view in addFooter, so once findView finishes it points at the footer's
     * TextView.
     */
    private TextView integral_num, integral_change, integral_footer_tips;
    private XListView integral_list;
    /**
     * Stays null until the first successful response; the error branches in loadData use its size
     * to choose between a toast and a full-screen error page.
     */
    private ArrayList<IntegralBean> integralList;
    private IntegralAdapter adapter;

    /**
     * Page-level values from the latest response, reset to empty at the start of every onResponse
     * so a missing key never shows an older value.
     */
    private String title = "", integral = "", tips = "";
    /**
     * Created while the activity is constructed, so posted runnables run on the main thread and
     * can touch the list view.
     */
    private Handler myhandler = new Handler();
    /**
     * Built from the response's "page" object; the invite-friends branch of the item click passes
     * it to the web view together with its invite URL.
     */
    private ShareBean shareBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_integral);
        // findView must run before loadData because initData writes into the views and list found
        // there.
        findView();
        loadData();
    }

    private void findView() {
        title_back_layout = (LinearLayout) findViewById(R.id.title_back_layout);
        title_back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title_more_layout = (LinearLayout) findViewById(R.id.title_more_layout);
        title_more_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyIntegralActivity.this, WebViewActivity.class);
                intent.putExtra("title", "积分说明");
                intent.putExtra("url", "http://m.skinapp.example/common/integral");
                startActivity(intent);
            }
        });
        integral_list = (XListView) findViewById(R.id.circle_list);
        // Load-more is off because the whole task list arrives in one response; onLoadMore below
        // only hides the footer if it is ever triggered.
        integral_list.setPullLoadEnable(false);
        integral_list.setPullRefreshEnable(true);
        integral_list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                loadData();
                // The refresh indicator is hidden after a fixed 1000 ms, whether or not the
                // response has arrived yet.
                myhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        integral_list.stopRefresh();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                integral_list.stopLoadMore();
            }
        });
        integral_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include the list's own header rows: the code treats position 1 as the
                // view added in addHeader and maps position 2 onward to integralList index
                // position - 2, so position 2 is element 0.
                if (position == 1) {
                    // 积分兑现
                    Intent intent = new Intent(MyIntegralActivity.this, IntegralChangeActivity.class);
                    intent.putExtra("title", "积分明细");
                    intent.putExtra("url", "http://m.skinapp.example/common/integral");
                    startActivity(intent);
                } else if (position - 2 < integralList.size()) {
                    IntegralBean bean = integralList.get(position - 2);
                    String status = bean.getIs_get();
                    // Only tasks whose is_get is "0" navigate; any other status makes the tap do
                    // nothing.
                    if ("0".equals(status)) {
                        // The task id is parsed as an integer to pick a target screen; ids not
                        // listed here do nothing, and ids 4 and 6 open the same question editor.
                        switch (Integer.valueOf(bean.getId())) {
                            case 3:
                                // 绑定手机请前往登录页,再填写手机号码,
                                Intent intent = new Intent(MyIntegralActivity.this, VerificationCodeLoginActivity.class);
                                startActivity(intent);
                                break;
                            case 4:
                                // 写问题
                                Intent intent1 = new Intent(MyIntegralActivity.this, SendPostActivity.class);
                                intent1.putExtra("type", "question");
                                startActivity(intent1);
                                break;
                            case 5:
                                // 查看个人资料
                                Intent intent2 = new Intent(MyIntegralActivity.this, PersonalInformation.class);
                                startActivity(intent2);
                                break;
                            case 14:
                                // 写日记
                                Intent intent3 = new Intent(MyIntegralActivity.this, SendPostActivity.class);
                                intent3.putExtra("type", "diary");
                                startActivity(intent3);
                                break;
                            case 16:
                                // 写帖子
                                Intent intent4 = new Intent(MyIntegralActivity.this, SendPostActivity.class);
                                intent4.putExtra("type", "article");
                                startActivity(intent4);
                                break;
                            case 6:
                                // 写问题
                                Intent intent5 = new Intent(MyIntegralActivity.this, SendPostActivity.class);
                                intent5.putExtra("type", "question");
                                startActivity(intent5);
                                break;
                            case 8:
                                // 邀请好友
                                Intent intent6 = new Intent(MyIntegralActivity.this, WebViewActivity.class);
                                intent6.putExtra("type", "4");
                                intent6.putExtra("title", "邀请好友");
                                intent6.putExtra("bean", shareBean);
                                intent6.putExtra("url", shareBean.getInvite_url());
                                startActivity(intent6);
                                break;
                        }
                    }
                }
            }
        });
        addHeader();
        addFooter();
    }

    private void addHeader() {
        View view = myInflater.inflate(R.layout.integral_header, null);
        integral_num = (TextView) view.findViewById(R.id.integral_num);
        integral_change = (TextView) view.findViewById(R.id.integral_change);
        integral_footer_tips = (TextView) view.findViewById(R.id.integral_footer_tips);

        // The header is added here, before initData calls setAdapter, which older list views
        // require for header views.
        integral_list.addHeaderView(view);
    }

    private void addFooter() {
        View view = myInflater.inflate(R.layout.integral_footer, null);
        integral_footer_tips = (TextView) view.findViewById(R.id.integral_footer_tips);

        integral_list.addFooterView(view);
    }

    private void loadData() {
        PostJsonRequest jsonObjectRequest = new PostJsonRequest(0,
                this,
                "http://api.skinapp.example/user/get_integral",
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // code=1成功,code=0无数据,code=-1错误
                title = "";
                integral = "";
                tips = "";
                if (response.optString("code").equals("1")) {
                    try {
                        // "page" arrives as a JSON string and is parsed separately; if it is
                        // missing or malformed the JSONException is caught and the fields after
                        // the failure point stay empty.
                        JSONObject page = new JSONObject(response.optString("page"));
                        shareBean = new ShareBean();
                        shareBean.setInvite_url(page.optString("invite_url"));
                        shareBean.setShare_url(page.optString("share_url"));
                        shareBean.setShare_title(page.optString("share_title"));
                        shareBean.setShare_txt(page.optString("share_txt"));
                        shareBean.setShare_icon(page.optString("share_icon"));
                        title = page.optString("title");
                        integral = page.optString("integral");
                        tips = page.optString("tips");

                        // A new list replaces the old one on every success, so a refresh never
                        // duplicates rows.
                        integralList = new ArrayList<IntegralBean>();
                        // The top-level "integral" array holds the tasks, separate from the
                        // balance string read from "page" above.
                        JSONArray jsonArray = new JSONArray(response.optString("integral"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject hos = jsonArray.optJSONObject(i);
                            IntegralBean integralBean = new IntegralBean();
                            integralBean.setId(hos.optString("id"));
                            integralBean.setIntegral(hos.optString("integral"));
                            integralBean.setTitle(hos.optString("title"));
                            integralBean.setTips(hos.optString("tips"));
                            integralBean.setIs_get(hos.optString("is_get"));
                            integralList.add(integralBean);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after the try even when parsing threw, so the screen shows whatever was
                    // filled before the failure.
                    initData();
                } else if (response.optString("code").equals("0")) {
                    // 无数据提示
                    setEmptyContent("我的积分", "没有找到相应内容", true);
                } else if (response.optString("code").equals("-1")) {
                    // 服务器错误提示
                    if (integralList != null && integralList.size() > 0) {
                        Utils.showToast(mContext, R.string.service_error);
                    } else {
                        setErrorContent("我的积分", getString(R.string.service_error), true);
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // 网络错误提示
                if (integralList != null && integralList.size() > 0) {
                    Utils.showToast(mContext, R.string.network_error);
                } else {
                    setErrorContent("我的积分", null, true);
                }
            }
        }, false);
        requestQueue.add(jsonObjectRequest);
    }

    private void initData() {
        integral_num.setText(integral);
        integral_footer_tips.setText(tips);
        // A new adapter is built on every load instead of notifying the old one, so it always
        // matches the freshly assigned integralList.
        adapter = new IntegralAdapter(this, integralList);
        integral_list.setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Page-end and pause analytics calls pair with the page-start and resume calls in
        // onResume.
        MobclickAgent.onPageEnd("MyIntgralActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to this screen, including the first resume right after the load
        // started in onCreate.
        loadData();
        MobclickAgent.onPageStart("MyIntgralActivity");
        MobclickAgent.onResume(this);

        //处理积分获取接口
        if (PreferenceUtil.getInstance(mContext).getLogin()) {
            String integral = PreferenceUtil.getInstance(mContext).getIncreaseIntegral();
            if (!StringUtils.isEmpty(integral) && !"0".equals(integral)) {
                Utils.AnimDialog(mContext, integral, false);
                PreferenceUtil.getInstance(mContext).setIncreaseIntegral("");
            }
        }
    }

}
