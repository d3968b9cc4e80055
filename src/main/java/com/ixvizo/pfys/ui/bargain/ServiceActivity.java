/*
 * Shows the detail page of one home-visit service: initView reads the goods id from the launching
 * intent, binds the views and disables the share, buy and doctor controls. loadData then fetches
 * the item by that id. On code "1" it parses the page, goods, hospital and doctor objects into
 * beans, calls initData to fill the views, and only then enables the controls. The click handlers
 * read goodsBean, doctorbean and shareBean directly, so those controls must stay disabled until a
 * response has been fully parsed. Codes "0" and "-1", and network failures, replace the page with
 * empty or error content.
 */
package com.ixvizo.pfys.ui.bargain;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.bean.DoctorBean;
import com.ixvizo.pfys.bean.GoodsBean;
import com.ixvizo.pfys.bean.HospitalBean;
import com.ixvizo.pfys.bean.ShareBean;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.ui.ShareActivity;
import com.ixvizo.pfys.ui.doctor.IxviZoDoctorDetailActivity;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.TitleManager;
import com.ixvizo.pfys.utils.ToolsManager;
import com.ixvizo.pfys.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 医生上门服务详情
 *
 */
public class ServiceActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Title bar whose more-layout acts as the share button; its click handler reads shareBean.
	 */
	private TitleManager manager;
	private ImageView product_image;// 上门服务图片
	private TextView product_name;// 服务名称
	private TextView product_effect;// 产品功效
	private TextView product_market_price;//价格
	private TextView product_price;//价格

	private LinearLayout ll_ixvizo_doctor;// 绑定医生
	private ImageView doctor_img;// 医生头像
	private TextView dortor_tv_name;// 医生名字
	private TextView doctor_stil;// 医生风格
	private ImageView docotr_lv_img;// 医生等级
	private TextView doctor_answer_tv;// 医生多少次回复
	private TextView doctor_dis;// 医生距离
	private Button product_shopping;// 我要购买
	
	private TextView product_app_depict;// 描述

	/**
	 * Set only by a successful response; the buy handler reads its id.
	 */
	private GoodsBean goodsBean;//上门服务

	/**
	 * Set only by a successful response; the doctor row handler reads its id.
	 */
	private DoctorBean doctorbean;//医生信息
	
    private HospitalBean  hospitalbean;//医院信息 
	
	/**
	 * Built from the response's "page" object and read by the share button's click handler.
	 */
	private ShareBean shareBean;

	/**
	 * Comes from the "goods_id" intent extra and is appended to the request path; an absent extra
	 * is concatenated as the text "null".
	 */
	private String goods_id;
	
	private HashMap<String, String> pageinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_activity);
		initView();
		loadData();
	}

	/**
	 * Must run only after loadData has assigned goodsBean and doctorbean, because it reads both
	 * without checking them.
	 */
	private void initData() {
		// The image is resized only when both thumbnail dimensions are positive; a zero from
		// optInt leaves the layout's own size and avoids dividing by zero.
		if (goodsBean.getThumb_height()>0&&goodsBean.getThumb_width()>0) {
			int with = Utils.getDisplayMetrics(this).widthPixels -StringUtils.DpToPx(mContext, 10);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) product_image.getLayoutParams();
			lp.width = with;
			// The width is cast to float before the multiply, so the ratio is not cut by integer
			// division. For example, a width of 1050 px and a 600x400 thumbnail give 1050*400/600
			// = 700 px of height.
			lp.height = (int) ((float) with*goodsBean.getThumb_height()/goodsBean.getThumb_width());
			product_image.setLayoutParams(lp);
		}
		// 加载服务图片
		ToolsManager.imageLoader(mContext).displayImage(goodsBean.getThumb(),
				product_image, ToolsManager.getActoptions(mContext));
		// 服务名称
		product_name.setText(goodsBean.getGoods_name());
		// 服务效果
		product_effect.setText(goodsBean.getEffect());
		
		product_market_price.setText(goodsBean.getPrice());
		product_price.setText(goodsBean.getMarket_price());
		
		product_app_depict.setText(goodsBean.getApp_depict());
		// 医生头像
		ToolsManager.imageLoader(mContext).displayImage(doctorbean.getAvatar(),
				doctor_img, ToolsManager.getRoundImageViewOptions(mContext));
		// 医生名字
		dortor_tv_name.setText(doctorbean.getName());
		// 医生风格描叙
		doctor_stil.setText(doctorbean.getTag());
		//等级
		docotr_lv_img.setBackgroundResource(R.drawable.doctor_lv_5);
		
		// 医生解答问题次数
		doctor_answer_tv.setText("解答" + doctorbean.getReply_count());
		
	}

	/**
	 * Issues one GET for goods_id and handles the result in the listeners below, asynchronously
	 * after onCreate has returned.
	 */
	private void loadData() {
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(Method.GET,
				mContext, "http://api.service.example/goods/get_goods_by_id/" + goods_id, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Any code other than "1", "0" or "-1" leaves the screen unchanged, with
						// the controls still disabled.
						if (response.optString("code").equals("1")) {
							try {
								
								// Each nested object is read as a string and parsed again. A
								// missing key yields "", which throws JSONException, so parsing
								// stops before initData and the controls stay disabled.
								JSONObject mpageinfo = new JSONObject(response.optString("page"));
								pageinfo=new HashMap<String, String>();
								pageinfo.put("title", mpageinfo.optString("title"));
								
								shareBean=new ShareBean();
								shareBean.setShare_url(mpageinfo.optString("share_url"));
								shareBean.setShare_title(mpageinfo.optString("share_title"));
								shareBean.setShare_txt(mpageinfo.optString("share_txt"));
								shareBean.setShare_icon(mpageinfo.optString("share_icon"));
								
								goodsBean = new GoodsBean();
								JSONObject mgoodsBean = new JSONObject(response.optString("goods"));
								goodsBean.setId(mgoodsBean.optString("id"));
								goodsBean.setGoods_name(mgoodsBean.optString("goods_name"));
								goodsBean.setThumb(mgoodsBean.optString("thumb"));
								goodsBean.setEffect(mgoodsBean.optString("effect"));
								goodsBean.setPrice(mgoodsBean.optString("price"));
								goodsBean.setMarket_price(mgoodsBean.optString("market_price"));
								goodsBean.setApp_depict(mgoodsBean.optString("app_depict"));
								goodsBean.setGoods_type(mgoodsBean.optString("goods_type"));
								goodsBean.setDoctor_id(mgoodsBean.optString("doctor_id"));
								// optInt gives 0 for absent or non-numeric values; zero thumbnail
								// sizes make initData skip the resize.
								goodsBean.setDeduct(mgoodsBean.optInt("deduct"));
								goodsBean.setThumb_width(mgoodsBean.optInt("thumb_width"));
								goodsBean.setThumb_height(mgoodsBean.optInt("thumb_height"));
								
								JSONObject mhospitalbean = new JSONObject(response.optString("hospital"));
								hospitalbean=new HospitalBean();
								hospitalbean.setTitle(mhospitalbean.optString("title"));
								hospitalbean.setDistance(mhospitalbean.optString("distance"));
								
								JSONObject mdoctorBean = new JSONObject(response.optString("doctor"));
								doctorbean=new DoctorBean();
								doctorbean.setId(mdoctorBean.optInt("id"));	
								doctorbean.setAvatar(mdoctorBean.optString("avatar"));	
								doctorbean.setReply_count(mdoctorBean.optInt("reply_count"));	
								doctorbean.setName(mdoctorBean.optString("name"));	
								doctorbean.setMobile(mdoctorBean.optString("score"));	
								// The doctor style text shown under the name is taken from the
								// "memo" field.
								doctorbean.setTag(mdoctorBean.optString("memo"));	
								initData();
								// These controls are enabled only once the code "1" response is
								// fully parsed; for any other outcome the share, buy and doctor
								// actions stay off.
								manager.title_more_layout.setEnabled(true);
								product_shopping.setEnabled(true);
								ll_ixvizo_doctor.setEnabled(true);
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if (response.optString("code").equals("0")) {
							setEmptyContent("上门服务详情",
									"没有找到相应内容", true);
						}else if(response.optString("code").equals("-1")){
							setErrorContent("上门服务详情", getString(R.string.service_error), true);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Shows an error screen with no message for transport or HTTP failures.
						setErrorContent("上门服务详情", null, true);
					}
				}, false);
		// The request goes onto the base class's queue; nothing is displayed until a listener
		// fires.
		requestQueue.add(jsonObjectRequest);
	}

	/**
	 * Must run before loadData, because the response handler enables the views assigned here.
	 */
	private void initView() {
		// 初始化标题
		goods_id = getIntent().getStringExtra("goods_id");
		manager = new TitleManager(this, "上门服务详情", true, true, 0);
		// Disabled so the share handler cannot run before shareBean exists.
		manager.title_more_layout.setEnabled(false);
		manager.title_more_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ServiceActivity.this,
						ShareActivity.class);
				intent.putExtra("title", shareBean.getShare_title());
				intent.putExtra("content", shareBean.getShare_txt());
				intent.putExtra("url", shareBean.getShare_url());
				intent.putExtra("share_icon", shareBean.getShare_icon());
				startActivity(intent);
			}
		});
		
		
		product_image = (ImageView) findViewById(R.id.product_image);
		product_name = (TextView) findViewById(R.id.product_name);
		product_effect = (TextView) findViewById(R.id.product_effect);
		product_market_price = (TextView) findViewById(R.id.product_market_price);
		product_price = (TextView) findViewById(R.id.product_price);
		product_app_depict=(TextView) findViewById(R.id.product_app_depict);
		product_shopping = (Button) findViewById(R.id.product_shopping);
		product_shopping.setOnClickListener(this);
		product_shopping.setEnabled(false);
		
		doctor_img = (ImageView) findViewById(R.id.doctor_img);
		dortor_tv_name = (TextView) findViewById(R.id.dortor_tv_name);
		doctor_stil = (TextView) findViewById(R.id.doctor_stil);
		docotr_lv_img = (ImageView) findViewById(R.id.docotr_lv_img);
		doctor_answer_tv = (TextView) findViewById(R.id.doctor_answer_tv);
		doctor_dis = (TextView) findViewById(R.id.doctor_dis);
		
		ll_ixvizo_doctor = (LinearLayout) findViewById(R.id.ll_ixvizo_doctor);
		ll_ixvizo_doctor.setOnClickListener(this);
		ll_ixvizo_doctor.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.product_shopping:
			// Purchase continues only when Utils.isLogin returns true, and passes the parsed goods
			// id to PayActivity.
			if (Utils.isLogin(this, null)){
				Intent intent = new Intent(this,PayActivity.class);
				intent.putExtra("goods_id",goodsBean.getId());
				startActivity(intent);
			}
			break;
		case R.id.ll_ixvizo_doctor:
			Intent ffintent = new Intent(this, IxviZoDoctorDetailActivity.class);
			// The doctor id is passed as a boxed Integer under the key "pid".
			ffintent.putExtra("pid", Integer.valueOf(doctorbean.getId()));
			startActivity(ffintent);
			break;
		}
	}	
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics page session opened under the same name in onResume.
		MobclickAgent.onPageEnd("ServiceActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ServiceActivity");
		MobclickAgent.onResume(this);
	}	
}
