/*
 * Shows one product's detail page: the goods id arrives as the "goods_id" intent extra, a GET
 * request fetches the goods, hospital and doctor JSON sections, and once all are parsed initData
 * fills the product and doctor views. onCreate must run initView before loadData, because initView
 * sets mContext and goods_id, which the request uses. The booking button and doctor panel start
 * disabled and are enabled from the response listeners only when their bean exists, and the title
 * bar's share action does nothing until goodsBean is set. onResume and onPause report page start
 * and end to the Umeng analytics agent.
 */
package com.ixvizo.pfys.ui.bargain;

import android.content.Context;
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

public class ProductActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Read from the intent in initView; if the extra is absent it is null and string concatenation
	 * puts the text "null" into the request URL.
	 */
	private String goods_id;
	/**
	 * Null until a response with code "1" reaches the goods section; onClick and the share
	 * listener depend on the enabled state or a null check before reading it.
	 */
	private GoodsBean goodsBean;
	private DoctorBean doctorbean;
	private HospitalBean hospitalbean;

	private HashMap<String, String> pageinfo;

	private ImageView product_image;
	private TextView product_name;
	private TextView product_effect;
	private TextView product_market_price;
	private TextView product_price;
	private TextView product_app_depict;
	private Button product_shopping;

	private ImageView doctor_img;
	private TextView dortor_tv_name;
	private TextView doctor_stil;
	private ImageView docotr_lv_img;
	private TextView doctor_answer_tv;
	private TextView doctor_dis;

	private LinearLayout ll_ixvizo_doctor;

	/**
	 * Set to this activity in initView; loadData and initData need it set first.
	 */
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail);
		initView();
		loadData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Both sizes must be positive: optInt defaults a missing size to 0, which would divide by
		// zero, so the image then keeps its layout size. The width is the screen width minus 10dp
		// and the height keeps the thumbnail aspect; e.g. with 1060px and a 600x400 thumbnail,
		// height = 1060*400/600 = 706 after integer division, multiplying first so the ratio is
		// not truncated to 0.
		if (this.goodsBean.getThumb_height() > 0
				&& this.goodsBean.getThumb_width() > 0) {
			int with = Utils.getDisplayMetrics(this).widthPixels
					- StringUtils.DpToPx(mContext, 10);
			// The cast requires product_image's parent in product_detail to be a LinearLayout;
			// another parent type would throw ClassCastException.
			android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) product_image
					.getLayoutParams();
			params.width = with;
			params.height = with * this.goodsBean.getThumb_height()
					/ this.goodsBean.getThumb_width();
			product_image.setLayoutParams(params);
		}
		ToolsManager.imageLoader(mContext).displayImage(
				goodsBean.getThumb(),
				product_image,
				ToolsManager.getActoptions(mContext));
		product_name.setText(goodsBean.getGoods_name());
		product_effect.setText(goodsBean.getEffect());
		product_market_price.setText(goodsBean.getPrice());
		product_price.setText(goodsBean.getMarket_price());
		product_app_depict.setText(goodsBean.getApp_depict());

		// doctorbean is assigned earlier in the same parse pass that calls initData, so it is
		// non-null here.
		ToolsManager.imageLoader(mContext).displayImage(
				doctorbean.getAvatar(),
				doctor_img,
				ToolsManager.getRoundImageViewOptions(mContext));
		dortor_tv_name.setText(doctorbean.getName());
		doctor_stil.setText(doctorbean.getTag());

		// The level image is always this one drawable; nothing from the response selects it.
		docotr_lv_img.setBackgroundResource(R.drawable.doctor_lv_5);

		doctor_answer_tv.setText("解答" + doctorbean.getReply_count());
	}

	private void loadData() {
		// The id is appended to the URL path with no body, e.g. goods_id 42 requests
		// .../get_goods_by_id/42.
		PostJsonRequest dataPostJsonRequest = new PostJsonRequest(Method.GET,
				mContext, "http://api.shop.example/goods/get_goods_by_id/" + goods_id, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Only a code of "1" is parsed; any other code leaves the beans as they
						// were, so on a first load both targets stay disabled below.
						if (response.optString("code").equals("1")) {
							try {
								// 标题
								JSONObject jsonobject = new JSONObject(
										response.optString("page"));
								pageinfo = new HashMap<String, String>();
								pageinfo.put("title",
										jsonobject.optString("title"));
								// 商品信息
								goodsBean = new GoodsBean();
								jsonobject = new JSONObject(
										response.optString("goods"));
								goodsBean.setId(jsonobject.optString("id"));
								goodsBean.setGoods_name(jsonobject
										.optString("goods_name"));
								goodsBean.setThumb(jsonobject
										.optString("thumb"));
								goodsBean.setEffect(jsonobject
										.optString("effect"));
								goodsBean.setPrice(jsonobject
										.optString("price"));
								goodsBean.setMarket_price(jsonobject
										.optString("market_price"));
								goodsBean.setApp_depict(jsonobject
										.optString("app_depict"));
								goodsBean.setGoods_type(jsonobject
										.optString("goods_type"));
								goodsBean.setDoctor_id(jsonobject
										.optString("doctor_id"));
								goodsBean.setDeduct(jsonobject
										.optInt("deduct"));
								// Thumbnail sizes default to 0 when absent, which initData treats
								// as unknown and skips resizing.
								goodsBean.setThumb_width(jsonobject
										.optInt("thumb_width"));
								goodsBean.setThumb_height(jsonobject
										.optInt("thumb_height"));
								// 诊所
								jsonobject = new JSONObject(
										response.optString("hospital"));
								hospitalbean = new HospitalBean();
								hospitalbean.setTitle(jsonobject
										.optString("title"));
								hospitalbean.setDistance(jsonobject
										.optString("distance"));

								// 医生
								jsonobject = new JSONObject(
										response.optString("doctor"));
								doctorbean = new DoctorBean();
								// optInt yields 0 for a missing or non-numeric id, and that 0 is
								// what the doctor panel would later send.
								doctorbean.setId(jsonobject.optInt("id"));
								doctorbean.setAvatar(jsonobject
										.optString("avatar"));
								doctorbean.setReply_count(jsonobject
										.optInt("reply_count"));
								doctorbean
										.setName(jsonobject.optString("name"));
								doctorbean.setMobile(jsonobject
										.optString("score"));
								doctorbean.setTag(jsonobject.optString("memo"));

								initData();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Each button is enabled only once its bean has loaded, the same as in the
						// error listener, so a tap never reads a missing bean.
						product_shopping.setEnabled(goodsBean != null);
						ll_ixvizo_doctor.setEnabled(doctorbean != null);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						product_shopping.setEnabled(goodsBean != null);
						ll_ixvizo_doctor.setEnabled(doctorbean != null);
					}
				}, false);
		// requestQueue comes from BaseActivity; Volley delivers responses on the main thread by
		// default, so the listeners can update views directly.
		requestQueue.add(dataPostJsonRequest);

	}

	private void initView() {
		mContext = this;
		goods_id = getIntent().getStringExtra("goods_id");

		TitleManager titleManager = new TitleManager(this, "服务详情", true, true,
				0);
		// The share link needs goodsBean's id, so taps before a successful load are ignored.
		titleManager.title_more_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (goodsBean == null) {
					return;
				}
				Intent shareintent = new Intent(
						ProductActivity.this,
						com.ixvizo.pfys.ui.ShareActivity.class);
				shareintent
						.putExtra("title", "我在深圳，200元即可体验一次家用308光照上门服务！");
				shareintent.putExtra("content", "动动手指，告别繁琐的治疗过程！");
				shareintent.putExtra("url", "http://m.shop.example/goods/detail/"
						+ goodsBean.getId());
				startActivity(shareintent);
			}
		});

		product_image = (ImageView) findViewById(R.id.product_image);
		product_name = (TextView) findViewById(R.id.product_name);
		product_effect = (TextView) findViewById(R.id.product_effect);
		product_market_price = (TextView) findViewById(R.id.product_market_price);
		product_price = (TextView) findViewById(R.id.product_price);
		product_app_depict = (TextView) findViewById(R.id.product_app_depict);
		product_shopping = (Button) findViewById(R.id.product_shopping);
		product_shopping.setOnClickListener(this);
		// Both click targets start disabled so onClick cannot read a null goodsBean or doctorbean
		// before the response arrives.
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
		// Only enabled views reach here, so the bean each case reads has been created.
		switch (v.getId()) {
		case R.id.product_shopping:
			Intent bookingIntent = new Intent(this, PayActivity.class);
			bookingIntent.putExtra("goods_id", goodsBean.getId());
			startActivity(bookingIntent);
			break;
		case R.id.ll_ixvizo_doctor:

			Intent ffintent = new Intent(this,
					IxviZoDoctorDetailActivity.class);
			// The doctor id is passed under the "pid" key for the detail screen.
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
		// Page end is reported before the session pause, the reverse of the order used in
		// onResume.
		MobclickAgent.onPageEnd("ProductActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ProductActivity");
		MobclickAgent.onResume(this);
	}
}
