/*
 * Shows the detail page of one sales item whose id arrives as the "goods_id" intent extra.
 * onCreate first binds the views and reads that id in initView, with the share, buy and doctor
 * controls disabled, and then starts the network fetch in loadData. The response handler parses
 * the nested "page", "hospital", "doctor" and "goods" sections into beans held by a SalesBean,
 * then calls initData to fill the views and enables the controls. Clicks on the buy button go
 * through a login check and a phone check before opening PayActivity, and the title's share area
 * opens ShareActivity with the parsed share fields. onResume and onPause report page start and end
 * to the analytics agent.
 */
package com.ixvizo.pfys.ui.bargain;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.bean.DoctorBean;
import com.ixvizo.pfys.bean.GoodsBean;
import com.ixvizo.pfys.bean.HospitalBean;
import com.ixvizo.pfys.bean.SalesBean;
import com.ixvizo.pfys.bean.ShareBean;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.ui.ShareActivity;
import com.ixvizo.pfys.ui.doctor.IxviZoDoctorDetailActivity;
import com.ixvizo.pfys.ui.personal.BindPhoneAct;
import com.ixvizo.pfys.utils.PreferenceUtil;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.TitleManager;
import com.ixvizo.pfys.utils.ToolsManager;
import com.ixvizo.pfys.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the buy button and the doctor row, while the share area uses
 * a separate anonymous listener.
 */
public class SalesDetailAct extends BaseActivity implements View.OnClickListener{
    private TitleManager manager;
    private ImageView product_iv, docotr_lv_img, doctor_img;
    private TextView subhead_tv, name_tv, location_tv, effect_tv, market_price_tv, price_tv, depict_tv,
            dortor_tv_name, doctor_stil, doctor_answer_tv, doctor_dis;
    private WebView webview;
    private LinearLayout ll_ixvizo_doctor;
    private Button product_shopping;
    /**
     * Null until a successful response carries a non-empty "page" section; the share listener
     * reads it without a check, so the share area stays disabled while it is null.
     */
    private ShareBean shareBean;
    
    private GoodsBean goodsBean;
    private DoctorBean doctorbean;
    /**
     * Created afresh in each successful response; initData takes goodsBean and doctorbean back out
     * of it.
     */
    private SalesBean salesBean;
    /**
     * Appended as-is to the request URL, so a missing extra turns into the text "null" in the
     * path.
     */
    private String goods_id;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_detail);
        // initView must run first because loadData reads goods_id and the response handler writes
        // into the bound views.
        initView();
        loadData();
    }
    
    /**
     * Expects salesBean to be filled by the response handler, which is its only caller here.
     */
    private void initData(){
        goodsBean=salesBean.getGoodsBean();
        doctorbean=salesBean.getDoctorbean();
        
        // Scales the image to screen width while keeping the thumbnail's aspect ratio; the guard
        // skips this when either size is 0, which optInt gives for a missing field, so there is no
        // division by zero. Example: a 600x400 thumb on a 1080px screen gives 1080*400/600 = 720px
        // height, multiplying first so integer division loses less.
        if (goodsBean.getThumb_height() > 0 && goodsBean.getThumb_width() > 0) {
            int with = Utils.getDisplayMetrics(this).widthPixels;
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) product_iv.getLayoutParams();
            lp.width = with;
            lp.height = goodsBean.getThumb_height() * with / goodsBean.getThumb_width();
            product_iv.setLayoutParams(lp);
        }
        ToolsManager.imageLoader(mContext).displayImage(goodsBean.getThumb(), product_iv, ToolsManager.getActoptions(mContext));
        name_tv.setText(goodsBean.getGoods_name());
        
        // Shows an empty string rather than whatever getLocation returns when it is empty.
        location_tv.setText(StringUtils.isEmpty(goodsBean.getLocation())==true?"":goodsBean.getLocation());
        
        effect_tv.setText(goodsBean.getEffect());
        price_tv.setText(goodsBean.getTxt_price());
        // "1" marks a paid item, with a struck-through market price and the subhead; "0" marks an
        // exchange for integral, shown in the subhead with both price views hidden. Any other
        // value matches neither branch and leaves the button text and price views as the layout
        // set them.
        if("1".equals(goodsBean.getIs_need_pay())){
            product_shopping.setText("立即抢购");

            //价格调整
            market_price_tv.setText(goodsBean.getTxt_market_price());
            // setFlags replaces all of the paint's flags with only the strike-through flag rather
            // than adding it.
            market_price_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            subhead_tv.setText(goodsBean.getSubhead());
        }else if("0".equals(goodsBean.getIs_need_pay())){
            product_shopping.setText("立即兑换");
            subhead_tv.setText("兑换价："+goodsBean.getTxt_integral());
            price_tv.setVisibility(View.GONE);
            market_price_tv.setVisibility(View.GONE);
        }
        // Shown whichever branch ran; initView had hidden it until data arrived.
        product_shopping.setVisibility(View.VISIBLE);
        depict_tv.setText(goodsBean.getApp_depict());

        // The doctor row stays hidden here even though the response handler later enables it.
        ll_ixvizo_doctor.setVisibility(View.GONE);
        
        manager.main_title_tv.setText(salesBean.getTitle());
        // Loads with JavaScript enabled and caching off, as configured in initView.
        webview.loadUrl(goodsBean.getUrl());
        product_shopping.setEnabled(true);
    }
    
    private void loadData() {
        String url = "http://api.skincare.example/goods/get_goods_by_id_v1_6_0/" + goods_id;
        PostJsonRequest jsonObjectRequest = new PostJsonRequest(0, mContext, url, null, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response) {
                // Dispatches on the response's "code": "1" parses and shows data, "0" shows the
                // empty state, "-1" shows a service error. optString yields "" for a missing code,
                // which matches none of them, so nothing changes on screen.
                if (response.optString("code").equals("1"))
                {
                    salesBean=new SalesBean();
                    try
                    {
                        // Each section is read as text and parsed again as its own JSONObject; an
                        // empty or missing section is skipped, and malformed text throws
                        // JSONException to the catch below.
                        String pageString=response.optString("page");
                        if(!StringUtils.isEmpty(pageString)){
                            JSONObject pageObj=new JSONObject(pageString);
                            String title=pageObj.optString("title");
                            shareBean=new ShareBean();
                            shareBean.setShare_url(pageObj.optString("share_url"));
                            shareBean.setShare_title(pageObj.optString("share_title"));
                            shareBean.setShare_txt(pageObj.optString("share_txt"));
                            shareBean.setShare_icon(pageObj.optString("share_icon"));
                            salesBean.setTitle(title);
                            salesBean.setShareBean(shareBean);
                        }

                        String hospital=response.optString("hospital");
                        // Attached to salesBean only when the section is present; nothing else in
                        // this class reads it.
                        HospitalBean hospitalBean=new HospitalBean();
                        if(!StringUtils.isEmpty(hospital)){
                            JSONObject hospitalObj=new JSONObject(hospital);
                            hospitalBean.setTitle(hospitalObj.optString("title"));
                            hospitalBean.setDistance(hospitalObj.optString("distance"));
                            salesBean.setHospitalBean(hospitalBean);
                        }

                        String doctor=response.optString("doctor");
                        // Assigned to the field even when the "doctor" section is empty, but only
                        // attached to salesBean when the section is present.
                        doctorbean=new DoctorBean();
                        if(!StringUtils.isEmpty(doctor)){
                            JSONObject doctorObj=new JSONObject(doctor);
                            doctorbean.setId(doctorObj.optInt("id"));
                            doctorbean.setAvatar(doctorObj.optString("avatar"));
                            doctorbean.setReply_count(doctorObj.optInt("reply_count"));
                            doctorbean.setName(doctorObj.optString("name"));
                            doctorbean.setMobile(doctorObj.optString("score"));
                            doctorbean.setTag(doctorObj.optString("memo"));
                            salesBean.setDoctorbean(doctorbean);
                        }

                        String goods=response.optString("goods");
                        // As with the doctor, the field always gets a new bean but salesBean
                        // receives it only for a non-empty "goods" section.
                        goodsBean=new GoodsBean();
                        if(!StringUtils.isEmpty(goods)){
                            JSONObject goodsObj=new JSONObject(goods);
                            goodsBean.setId(goodsObj.optString("id"));
                            goodsBean.setGoods_name(goodsObj.optString("goods_name"));
                            goodsBean.setThumb(goodsObj.optString("thumb"));
                            goodsBean.setEffect(goodsObj.optString("effect"));
                            goodsBean.setPrice(goodsObj.optString("price"));
                            goodsBean.setMarket_price(goodsObj.optString("market_price"));
                            goodsBean.setSubhead(goodsObj.optString("subhead"));
                            goodsBean.setApp_depict(goodsObj.optString("app_depict"));
                            goodsBean.setGoods_type(goodsObj.optString("goods_type"));
                            goodsBean.setDoctor_id(goodsObj.optString("doctor_id"));
                            // The int fields default to 0 when absent, which the size guard in
                            // initData relies on.
                            goodsBean.setDeduct(goodsObj.optInt("deduct"));
                            goodsBean.setThumb_width(goodsObj.optInt("thumb_width"));
                            goodsBean.setThumb_height(goodsObj.optInt("thumb_height"));
                            goodsBean.setLocation(goodsObj.optString("location"));
                            goodsBean.setUrl(goodsObj.optString("url"));
                            goodsBean.setTxt_market_price(goodsObj.optString("txt_market_price"));
                            goodsBean.setTxt_price(goodsObj.optString("txt_price"));
                            goodsBean.setIs_need_deposit(goodsObj.optString("is_need_deposit"));
                            goodsBean.setIs_need_logistics(goodsObj.optString("is_need_logistics"));
                            goodsBean.setIs_need_doctor(goodsObj.optString("is_need_doctor"));
                            goodsBean.setIs_need_pay(goodsObj.optString("is_need_pay"));
                            goodsBean.setIntegral(goodsObj.optString("integral"));
                            goodsBean.setMost(goodsObj.optString("most"));
                            goodsBean.setTxt_integral(goodsObj.optString("txt_integral"));
                            salesBean.setGoodsBean(goodsBean);
                        }
                        // Sits inside the try, so a parse failure in any section skips filling the
                        // views, while the enabling lines after the catch still run.
                        initData();
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    // Enables sharing only if the "page" section produced a shareBean, which keeps
                    // the share listener's reads from running against a null field.
                    manager.title_more_layout.setEnabled(shareBean != null);
                    product_shopping.setEnabled(true);
                    ll_ixvizo_doctor.setEnabled(true);
                } else if (response.optString("code").equals("0"))
                {
                    setEmptyContent("", getResources().getString(R.string.empty_content), true);
                } else if (response.optString("code").equals("-1"))
                {
                    setErrorContent("", getString(R.string.service_error), true);
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport-level failures show the error state without a message string.
                setErrorContent("", null, true);
            }
        }, false);
        // The callbacks above touch views directly, which relies on Volley delivering responses on
        // the main thread.
        requestQueue.add(jsonObjectRequest);
    }
    
    private void initView(){
        goods_id = getIntent().getStringExtra("goods_id");
        manager=new TitleManager(this, "", true, true, 0);
        // Disabled until a response supplies shareBean.
        manager.title_more_layout.setEnabled(false);
        manager.title_more_layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                //分享
                Intent intent = new Intent(SalesDetailAct.this, ShareActivity.class);
                intent.putExtra("title", shareBean.getShare_title());
                intent.putExtra("content", shareBean.getShare_txt());
                intent.putExtra("url", shareBean.getShare_url());
                intent.putExtra("share_icon", shareBean.getShare_icon());
                startActivity(intent);
            }
        });
        product_iv=(ImageView)findViewById(R.id.product_iv);
        name_tv=(TextView)findViewById(R.id.name_tv);
        location_tv=(TextView)findViewById(R.id.location_tv);
        effect_tv=(TextView)findViewById(R.id.effect_tv);
        price_tv=(TextView)findViewById(R.id.price_tv);
        market_price_tv=(TextView)findViewById(R.id.market_price_tv);
        subhead_tv=(TextView)findViewById(R.id.subhead_tv);
        depict_tv=(TextView)findViewById(R.id.depict_tv);
        webview=(WebView)findViewById(R.id.webview);
        WebSettings webSettings = webview.getSettings();
        // Lets the loaded page run scripts and open windows, and the cache mode forces each load
        // to go to the network.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        //加载粉服专家
        doctor_img=(ImageView)findViewById(R.id.doctor_img);
        dortor_tv_name=(TextView)findViewById(R.id.dortor_tv_name);
        doctor_stil=(TextView)findViewById(R.id.doctor_stil);
        docotr_lv_img=(ImageView)findViewById(R.id.docotr_lv_img);
        doctor_answer_tv=(TextView)findViewById(R.id.doctor_answer_tv);
        doctor_dis=(TextView)findViewById(R.id.doctor_dis);

        ll_ixvizo_doctor=(LinearLayout)findViewById(R.id.ll_ixvizo_doctor);
        ll_ixvizo_doctor.setOnClickListener(this);
        // The doctor row and the buy button both start disabled and hidden so they cannot be
        // clicked before the beans exist.
        ll_ixvizo_doctor.setEnabled(false);
        ll_ixvizo_doctor.setVisibility(View.GONE);

        product_shopping = (Button)findViewById(R.id.product_shopping);
        product_shopping.setOnClickListener(this);
        product_shopping.setEnabled(false);
        product_shopping.setVisibility(View.GONE);
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.product_shopping:
                //立即抢购
                if(Utils.isLogin(this, null)){
                    if(!StringUtils.isEmpty(PreferenceUtil.getInstance(mContext).getPhone())){
                        Intent intent = new Intent(this, PayActivity.class);
                        intent.putExtra("goods_id", goodsBean.getId());
                        // Putting the bean into an Intent requires GoodsBean to be Serializable or
                        // Parcelable.
                        intent.putExtra("bean", goodsBean);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(this, BindPhoneAct.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.ll_ixvizo_doctor:
                Intent ffintent = new Intent(this, IxviZoDoctorDetailActivity.class);
                // Reads doctorbean, which the response handler assigns; the row is disabled before
                // that, so this click needs a prior successful response.
                ffintent.putExtra("pid", Integer.valueOf(doctorbean.getId()));
                startActivity(ffintent);
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Uses the same page name as onResume so the analytics agent pairs each start with its
        // end.
        MobclickAgent.onPageEnd("GoodsActivity");
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("GoodsActivity");
        MobclickAgent.onResume(this);
    }
}
