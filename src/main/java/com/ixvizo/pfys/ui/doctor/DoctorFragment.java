/*
 * Shows a paged, pull-to-refresh list of doctors and lets the user filter it by area.
 * createSuccessView builds the view and then fires two GET requests through the inherited
 * requestQueue. loadData fetches a page of doctors for the current areaid and the stored
 * coordinates, and getTypeData fills the two area lists that the area popup shows. The fields
 * page, limit, areaid and arrayList are shared state: list callbacks and popup clicks change page
 * and areaid before calling loadData, and the response handler compares arrayList's size against
 * page*limit to decide whether more pages can be pulled. Failures replace the whole
 * fragment_layout with an error screen whose button rebuilds everything.
 */
package com.ixvizo.pfys.ui.doctor;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseFragment;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.adapter.DirectGridViewAdapter;
import com.ixvizo.pfys.adapter.DocrtorAdapter;
import com.ixvizo.pfys.adapter.ProvinceListAdapter;
import com.ixvizo.pfys.bean.DoctorBean;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.ui.home.SearchActivity;
import com.ixvizo.pfys.utils.DeviceManager;
import com.ixvizo.pfys.utils.NetWork;
import com.ixvizo.pfys.utils.PreferenceUtil;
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
 * Uses myInflater, requestQueue, fragment_layout and broadcast_flag inherited from BaseFragment.
 */
public class DoctorFragment extends BaseFragment {
    private TitleManager mTitleManager;
    private XListView doctor_list;
    /**
     * Page size, sent in the request path and used as the multiplier in the has-more check.
     */
    private int limit=10;
    /**
     * Number of pages the list is meant to hold. It is reset to 1 on the refresh and area-change
     * paths, raised by onLoadMore, and lowered again when a load-more request fails.
     */
    private int page=1;
    private DocrtorAdapter adapter;
    /**
     * Null until the first code "1" or "0" reply for offset 0. Item clicks and onLoadMore read it,
     * and the adapter is built on this same instance.
     */
    private ArrayList<DoctorBean> arrayList;
    /**
     * Created at field initialization, so it posts to the looper of the thread that constructs the
     * fragment. It is used only to delay the stop calls on the list.
     */
    private Handler myhandler = new Handler();
    private RelativeLayout main_title_item;
    /**
     * Area filter sent as the last path segment of every doctor request. It starts at "0" and is
     * replaced by the id of whichever popup entry is tapped.
     */
    private String areaid="0";
    /**
     * Both lists hold maps with "id" and "title" keys. getTypeData rebuilds them, and the popup's
     * adapters and click handlers read them.
     */
    private ArrayList<HashMap<String, String>> directlist = new ArrayList<HashMap<String, String>>();
    private ArrayList<HashMap<String, String>> provincelist = new ArrayList<HashMap<String, String>>();
    /**
     * Inflates and wires the views before starting the requests, because the doctor response
     * handler writes straight to doctor_list. The reload button calls this again, so each call
     * inflates a new view and issues both requests again.
     */
    @Override
    protected View createSuccessView() {
        broadcast_flag=true;
        View view = myInflater.inflate(R.layout.fragment_doctor,null);
        initView(view);
        loadData(0);
        getTypeData();
        return view;
    }
    /**
     * Fetches the area choices. Both lists are cleared before the code is checked, so any reply
     * whose code is not "1" leaves them empty, and the title button then shows a toast instead of
     * the popup. Parsing runs in order: if the province array fails to parse, the direct entries
     * already added stay in place.
     */
    private void getTypeData(){
        PostJsonRequest jsonObjectRequest = new PostJsonRequest(Request.Method.GET, getActivity(), "http://api.clinicapp.example/utils/get_app_zone", null, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                directlist.clear();
                provincelist.clear();
                boolean code = response.optString("code").equals("1");
                try {
                    if (code) {
                        JSONArray jsonarray = new JSONArray(response.optString("direct"));
                        if (jsonarray != null && jsonarray.length() > 0){
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonmap = jsonarray.optJSONObject(i);
                                HashMap<String,String> map = new HashMap<String, String>();
                                map.put("id",jsonmap.optString("id"));
                                map.put("title",jsonmap.optString("title"));
                                directlist.add(map);
                            }
                        }
                        JSONArray jsonarray_two = new JSONArray(response.optString("province"));
                        if (jsonarray_two != null && jsonarray_two.length() > 0){
                            for (int i = 0; i < jsonarray_two.length(); i++) {
                                JSONObject jsonmap = jsonarray_two.optJSONObject(i);
                                HashMap<String,String> map = new HashMap<String, String>();
                                map.put("id",jsonmap.optString("id"));
                                map.put("title",jsonmap.optString("title"));
                                provincelist.add(map);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
               // Only a toast is shown; the lists keep whatever they held before the request,
               // because they are cleared only in the success listener.
               Utils.showToast(getActivity(),"获取地区失败！");
            }
        }, false);
        requestQueue.add(jsonObjectRequest);
    }
    /**
     * Requests one page of doctors. offset is the number of items already shown, so 0 means
     * replace the list and any other value means append. The path carries limit, offset, latitude,
     * longitude and areaid in that order, and the coordinates are read from PreferenceUtil on
     * every call. Replies branch on "code": "1" parses doctors, "0" shows an empty list, and "-1"
     * reports an error. Any other code changes nothing.
     */
    private void loadData(final int offset){
        final String lng= PreferenceUtil.getInstance(getActivity()).getLongitude();
        final String lat=PreferenceUtil.getInstance(getActivity()).getLatitude();
        PostJsonRequest jsonObjectRequest = new PostJsonRequest(Request.Method.GET, getActivity(), "http://api.clinicapp.example/doctor/index_1_2_2/"+limit+"/"+offset+"/"+lat+"/"+lng+"/"+areaid, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        boolean code = response.optString("code").equals("1");
                        if (code) {
                            try {
                                // For the first page, the list is emptied in place when it already
                                // has items and replaced by a new one otherwise, then filled from
                                // the "doctor" array.
                                if(offset==0){
                                    JSONArray jsonarray = new JSONArray(response.optString("doctor"));
                                    if (arrayList != null && arrayList.size() > 0)
                                    {
                                        arrayList.clear();
                                    } else {
                                        arrayList = new ArrayList<DoctorBean>();
                                    }
                                    for(int i=0; i<jsonarray.length(); i++){
                                        DoctorBean doctor=new DoctorBean();
                                        JSONObject jsonmap = jsonarray.getJSONObject(i);
                                        int id=jsonmap.optInt("id");
                                        String avatar=jsonmap.optString("avatar");
                                        String name=jsonmap.optString("name");
                                        int reply_count=jsonmap.optInt("reply_count");
                                        String tag=jsonmap.optString("tag");
                                        String position=jsonmap.optString("position");
                                        String score=jsonmap.optString("score");
                                        String title=jsonmap.optString("title");
                                        String distance=jsonmap.optString("distance");

                                        doctor.setId(id);
                                        doctor.setAvatar(avatar);
                                        doctor.setName(name);
                                        doctor.setReply_count(reply_count);
                                        doctor.setTag(tag);
                                        doctor.setPosition(position);
                                        doctor.setScore(score);
                                        doctor.setTitle(title);
                                        doctor.setDistance(distance);
                                        arrayList.add(doctor);
                                    }
                                }else{
                                    // Later pages are parsed into a separate list first and
                                    // appended only if it is non-empty, so an empty page leaves
                                    // arrayList unchanged.
                                    JSONArray jsonarray = new JSONArray(response.optString("doctor"));
                                    ArrayList<DoctorBean> pageItemList=new ArrayList<DoctorBean>();
                                    for(int i=0; i<jsonarray.length(); i++){
                                        DoctorBean doctor=new DoctorBean();
                                        JSONObject jsonmap = jsonarray.getJSONObject(i);
                                        int id=jsonmap.optInt("id");
                                        String avatar=jsonmap.optString("avatar");
                                        String name=jsonmap.optString("name");
                                        int reply_count=jsonmap.optInt("reply_count");
                                        String tag=jsonmap.optString("tag");
                                        String position=jsonmap.optString("position");
                                        String score=jsonmap.optString("score");
                                        String title=jsonmap.optString("title");
                                        String distance=jsonmap.optString("distance");

                                        doctor.setId(id);
                                        doctor.setAvatar(avatar);
                                        doctor.setName(name);
                                        doctor.setReply_count(reply_count);
                                        doctor.setTag(tag);
                                        doctor.setPosition(position);
                                        doctor.setScore(score);
                                        doctor.setTitle(title);
                                        doctor.setDistance(distance);
                                        pageItemList.add(doctor);
                                    }
                                    if (pageItemList != null && pageItemList.size() > 0)
                                    {
                                        arrayList.addAll(pageItemList);
                                    }
                                }
                                if (arrayList != null)
                                {
                                    // Has-more check. With limit 10, page is 2 after the second
                                    // page. Twenty items keep pull-to-load on, while 15 items turn
                                    // it off and, because offset is not 0, also show an
                                    // end-of-list toast. For the first page that toast is
                                    // suppressed.
                                    if (arrayList.size() >= page*limit)
                                    {
                                        doctor_list.setPullLoadEnable(true);
                                    }
                                    else{
                                        if(offset!=0){
                                            Utils.showToast(getActivity(),"已无更多数据！");
                                        }
                                        doctor_list.setPullLoadEnable(false);
                                    }
                                    // A successful first-page load builds a new adapter on
                                    // arrayList and sets it on the list. Later pages only notify
                                    // the existing adapter, which holds the same list object.
                                    if(offset==0){
                                        adapter = new DocrtorAdapter(getActivity(),arrayList);
                                        doctor_list.setAdapter(adapter);
                                    }else{
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                else{
                                    doctor_list.setPullLoadEnable(false);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (arrayList != null && arrayList.size() > 0)
                                {
                                    Utils.showToast(getActivity(),R.string.service_error);
                                } else {
                                    setErrorContent("医生", false, false);
                                }
                            }
                        }
                        else if(response.optString("code").equals("0")){
                            if (offset == 0)
                            {
                                if (arrayList != null && arrayList.size() > 0)
                                {
                                    arrayList.clear();
                                } else {
                                    arrayList = new ArrayList<DoctorBean>();
                                }
                            }
                            if(adapter!=null){
                                adapter.notifyDataSetChanged();
                            }else{
                                adapter = new DocrtorAdapter(getActivity(),arrayList);
                                doctor_list.setAdapter(adapter);
                            }
                            Utils.showToast(getActivity(),"暂无医生！");
                            doctor_list.setPullLoadEnable(false);
                        } else if (response.optString("code").equals("-1")) {
                            // Undoes the page increment made by onLoadMore, so the has-more
                            // arithmetic stays in step with the items actually loaded.
                            if (offset != 0) {
                                page--;
                            }
                            if (arrayList != null && arrayList.size() > 0)
                            {
                                Utils.showToast(getActivity(),R.string.service_error);
                            } else {
                                setErrorContent("医生", false, false);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Same rollback and error screen as code "-1", but with the network error message.
                if (offset != 0) {
                    page--;
                }
                if (arrayList != null && arrayList.size() > 0)
                {
                    Utils.showToast(getActivity(),R.string.network_error);
                } else {
                    setErrorContent("医生", false, false);
                }
            }
        }, false);
        requestQueue.add(jsonObjectRequest);
    }
    /**
     * Replaces the whole content of fragment_layout with an empty-state layout that has its own
     * title bar and a fixed notice text.
     */
    @Override
    protected void setEmptyContent(String title,boolean isback,boolean ismore) {
        View root = myInflater.inflate(R.layout.empty_layout, null);
        new TitleManager(getActivity(), root, title, isback,ismore,0);
        fragment_layout.removeAllViews();
        fragment_layout.addView(root, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        TextView tv = (TextView) root.findViewById(R.id.empty_notice_tv);
        tv.setText("没有找到相应内容");
    }
    /**
     * Replaces the whole content with an error screen. Its reload button checks connectivity
     * first. If connected, it runs createSuccessView, which inflates a fresh view and restarts
     * both requests, and puts that view in place of the error screen; otherwise it shows a toast.
     */
    @Override
    protected void setErrorContent(String title,boolean isback,boolean ismore) {
        View root = myInflater.inflate(R.layout.error_layout, null);
        new TitleManager(getActivity(), root, title, isback,ismore,-1);
        fragment_layout.removeAllViews();
        fragment_layout.addView(root, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        Button btn = (Button) root.findViewById(R.id.reload_btn);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(NetWork.isConnect(getActivity())){
                    View view =  createSuccessView();
                    fragment_layout.removeAllViews();
                    fragment_layout.addView(view);
                }else{
                    Utils.showToast(getActivity(), R.string.network_error);
                }
            }
        });
    }
    /**
     * Sets up the title bar and the list. The title's back control becomes the area selector: it
     * shows the current area label with an icon on its right, and its layout opens the popup. The
     * "more" control opens SearchActivity with flag "doctor".
     */
    private void initView(View view){
        mTitleManager = new TitleManager(getActivity(), view, "医生",true,true,3);
        main_title_item = (RelativeLayout)view.findViewById(R.id.doctor_title);
        mTitleManager.main_title_back_iv.setText("全国");
        // Clears the default background, so only the label text and the icon show.
        mTitleManager.main_title_back_iv.setBackgroundResource(0);
        Drawable elite_drawable = getResources().getDrawable(R.drawable.check_area_icon);
        // setCompoundDrawables draws the drawable with its own bounds, so the bounds must be set
        // first; without them the icon would have empty bounds and not show.
        elite_drawable.setBounds(0, 0, elite_drawable.getMinimumWidth(), elite_drawable.getMinimumHeight());
        mTitleManager.main_title_back_iv.setCompoundDrawables(null, null, elite_drawable, null);
        mTitleManager.title_back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only directlist is checked, so an empty province list still opens the popup as
                // long as direct entries exist.
                if(directlist!=null&&directlist.size()>0){
                    showWindowByType(getActivity(),main_title_item);
                }else{
                    Utils.showToast(getActivity(),"暂无地区！");
                }
            }
        });
        mTitleManager.title_more_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent=new Intent(getActivity(),SearchActivity.class);
                intent.putExtra("flag", "doctor");
                startActivity(intent);
            }
        });
        doctor_list = (XListView)view.findViewById(R.id.doctor_list);
        doctor_list.setPullLoadEnable(true);
        doctor_list.setPullRefreshEnable(true);
        doctor_list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Reloads the first page and the area lists and resets page. stopRefresh runs
                // after a fixed one-second delay, whether or not the responses have arrived.
                loadData(0);
                getTypeData();
                page=1;
                // 更新完成调用该方法完成更新
                myhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doctor_list.stopRefresh();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                // With no list yet, no first page has loaded and there is no offset to continue
                // from, so the footer is just stopped.
                if (arrayList == null) {
                    doctor_list.stopLoadMore();
                    return;
                }
                // The current item count is the offset of the next page. page is raised after the
                // request is queued; Volley delivers responses on the main thread after this
                // handler returns, so the response sees the raised value.
                loadData(arrayList.size());
                page+=1;
                // 更新完成调用该方法加载更多
                myhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doctor_list.stopLoadMore();
                    }
                }, 1000);
            }
        });

        doctor_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(getActivity(),DoctorDetailActivity.class);
                // Positions are shifted by one, so position 1 maps to the first doctor. The
                // doctor's id is passed as "pid".
                intent.putExtra("pid", arrayList.get(position-1).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * Builds a full-width popup and shows it as a drop-down under the given title layout. Its
     * content is a ListView of provinces whose header row holds a grid of direct entries. Tapping
     * either one sets areaid and the label, resets page, reloads the first page and then closes
     * the popup.
     */
    public void showWindowByType(Context context, RelativeLayout titlelayout) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.doctor_area_layout,null);
        ListView listView =(ListView) layout.findViewById(R.id.listView);
        View headerview = LayoutInflater.from(context).inflate(R.layout.area_header_layout, null);
        GridView home_question_gridview = (GridView)headerview.findViewById(R.id.home_question_gridview);
        listView.addHeaderView(headerview);
        DirectGridViewAdapter directadapter = new DirectGridViewAdapter(getActivity(),directlist);
        home_question_gridview.setAdapter(directadapter);
        // Gives the grid an explicit height computed from its children, with 3 as the column
        // argument.
        ToolsManager.setGridViewHeightBasedOnChildren(home_question_gridview, 3);

        ProvinceListAdapter adapter = new ProvinceListAdapter(getActivity(),provincelist);
        listView.setAdapter(adapter);

        ViewGroup.LayoutParams p = listView.getLayoutParams();
        // Caps the list at 60% of screen height; for example, a 1920 px tall screen gives 1152 px.
        p.height = (int) (DeviceManager.getScreenHeight(getActivity())*0.6);
        p.width = DeviceManager.getScreenWidth(getActivity());
        listView.setLayoutParams(p);
        final PopupWindow popupWindow = new PopupWindow(titlelayout);
        popupWindow.setWidth(DeviceManager.getScreenWidth(getActivity()));
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable, together with outside touch and focus, lets a touch outside the
        // popup or the back key dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(layout);
        popupWindow.showAsDropDown(titlelayout, 0, 0);
        // A touch delivered to the root layout dismisses the popup. Returning false leaves the
        // event unconsumed.
        layout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return false;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        home_question_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // The grid is its own adapter view, so its positions index directlist directly.
                areaid=directlist.get(position).get("id");
                String view_text=directlist.get(position).get("title");
                mTitleManager.main_title_back_iv.setText(view_text);
                page=1;
                loadData(0);
                popupWindow.dismiss();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // The grid header takes list position 0, so provinces start at position 1.
                areaid=provincelist.get(position-1).get("id");
                String view_text=provincelist.get(position-1).get("title");
                mTitleManager.main_title_back_iv.setText(view_text);
                page=1;
                loadData(0);
                popupWindow.dismiss();
            }
        });
    }
    /**
     * Refresh hook from BaseFragment: after the base work, it reloads the first page and the area
     * lists.
     */
    @Override
    protected void updateData() {
        super.updateData();
        loadData(0);
        getTypeData();
    }
    /**
     * Ends the analytics page session started in onResume, so the start and end calls stay paired
     * for each visible period.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DoctorFragment"); // 统计页面
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DoctorFragment"); // 统计页面
    }
}
