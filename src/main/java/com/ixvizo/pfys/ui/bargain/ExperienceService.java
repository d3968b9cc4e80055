/*
 * Shows one experience-service product fetched by id and lets the user share it or go on to
 * payment. onCreate binds the views and disables both action buttons in initView, then loadData
 * sends one GET whose listener parses the reply into a ShareBean and a GoodsBean. The same
 * listener hands the GoodsBean to initData, which fills the screen, and only then re-enables the
 * buttons. Both click handlers read the beans that this response sets, so the buttons stay off
 * until a response with code "1" parses.
 */
package com.ixvizo.pfys.ui.bargain;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.bean.GoodsBean;
import com.ixvizo.pfys.bean.ShareBean;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.ui.ShareActivity;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.TitleManager;
import com.ixvizo.pfys.utils.ToolsManager;
import com.ixvizo.pfys.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ExperienceService extends BaseActivity implements View.OnClickListener{
	private TitleManager manager;
	/**
	 * Holds only the page title from the last parsed response; it is replaced each time code "1"
	 * arrives.
	 */
	private HashMap<String, String> pageinfo;
	/**
	 * Null until a code "1" response parses; the share click reads it without a check, so the
	 * share button must stay disabled until then.
	 */
	private ShareBean shareBean;
	private ImageView product_image;
	private TextView product_name,product_market_price,product_price,product_effect,product_subhead,product_app_depict,test_location;
	private ImageView test_image;
	private Button product_shopping;
	/**
	 * Null until a code "1" response parses; the purchase click and initData both read it.
	 */
	private GoodsBean goodsBean;
	/**
	 * Taken from the launching Intent and appended as-is to the request path; a missing extra
	 * makes the path end in the text null through string concatenation.
	 */
	private String goods_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.experienceservice_detail);
		// initView has to run first, because it sets goods_id, which loadData puts into the URL,
		// and binds the views the response later fills.
		initView();
		loadData();
		
	}
	
	/**
	 * Runs only from the success branch of loadData, after goodsBean has been rebuilt. Each image
	 * is stretched to the screen width less 10dp, with its height kept in the server-given ratio.
	 */
	private void initData() {
		if(goodsBean.getThumb_height() > 0 && goodsBean.getThumb_width() > 0){
			// For example, a 1080px-wide screen at density 3 gives 1080 - 30 = 1050px.
			int with = Utils.getDisplayMetrics(this).widthPixels-StringUtils.DpToPx(mContext, 10);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) product_image.getLayoutParams();
			lp.width = with;
			// Multiplying before dividing keeps integer precision: a 600x400 thumb at width 1050
			// gives 400*1050/600 = 700px, with any remainder cut off.
			lp.height = goodsBean.getThumb_height()*with/goodsBean.getThumb_width();
			product_image.setLayoutParams(lp);
		}
		ToolsManager.imageLoader(mContext).displayImage(goodsBean.getThumb(), product_image,ToolsManager.getActoptions(mContext));
		
		product_name.setText(goodsBean.getGoods_name());
		test_location.setText(goodsBean.getLocation());
		product_effect.setText(goodsBean.getEffect());
		product_market_price.setText(goodsBean.getPrice());
		// The struck-through view shows the market price after a label and currency sign, while
		// product_market_price above shows the plain price.
		product_price.setText("原价："+ "￥" +goodsBean.getMarket_price());
		product_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		
		product_subhead.setText(goodsBean.getSubhead());
		product_app_depict.setText(goodsBean.getApp_depict());
		// optInt yields 0 for a missing size, so an absent width or height skips resizing and
		// keeps the layout's own size, but the image is still loaded.
		if(goodsBean.getFollow_height() > 0 && goodsBean.getFollow_width() > 0){
			int with = Utils.getDisplayMetrics(this).widthPixels-StringUtils.DpToPx(mContext, 10);
			
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) test_image.getLayoutParams();
			lp.width = with;
			lp.height = goodsBean.getFollow_height()*with/goodsBean.getFollow_width();
			test_image.setLayoutParams(lp);
		}
		ToolsManager.imageLoader(mContext).displayImage(goodsBean.getFollow(), test_image,ToolsManager.getActoptions(mContext));
	}
	
	
	private void loadData(){
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(
				com.android.volley.Request.Method.GET, mContext, "http://api.skincare.example/goods/get_goods_by_id/"+goods_id, null, new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						// optString returns "" when code is absent, so such a reply, or any code
						// other than "1", "0" or "-1", changes nothing and leaves both buttons
						// disabled.
						if(response.optString("code").equals("1")){
							try {
								// page and goods arrive as strings and are parsed a second time.
								// new JSONObject on "" throws JSONException, which is only printed
								// and leaves both buttons disabled.
								JSONObject page = new JSONObject(response.optString("page"));
								pageinfo = new HashMap<String, String>();
								pageinfo.put("title", page.optString("title"));
								shareBean = new ShareBean();
								shareBean.setShare_url(page.optString("share_url"));
								shareBean.setShare_title(page.optString("share_title"));
								shareBean.setShare_txt(page.optString("share_txt"));
								shareBean.setShare_icon(page.optString("share_icon"));
								goodsBean = new GoodsBean();
								JSONObject goods = new JSONObject(response.optString("goods"));
								goodsBean.setId(goods.optString("id"));
								goodsBean.setGoods_name(goods.optString("goods_name"));
								goodsBean.setImg(goods.optString("img"));
								goodsBean.setThumb(goods.optString("thumb"));
								goodsBean.setEffect(goods.optString("effect"));
								goodsBean.setPrice(goods.optString("price"));
								goodsBean.setMarket_price(goods.optString("market_price"));
								goodsBean.setSubhead(goods.optString("subhead"));
								goodsBean.setApp_depict(goods.optString("app_depict"));
								goodsBean.setGoods_type(goods.optString("goods_type"));
								goodsBean.setDoctor_id(goods.optString("doctor_id"));
								goodsBean.setDeduct(goods.optInt("deduct"));
								goodsBean.setThumb_width(goods.optInt("thumb_width"));
								goodsBean.setThumb_height(goods.optInt("thumb_height"));
								goodsBean.setFollow(goods.optString("follow"));
								goodsBean.setFollow_width(goods.optInt("follow_width"));
								goodsBean.setFollow_height(goods.optInt("follow_height"));
								goodsBean.setLocation(goods.optString("location"));
								// Views are filled before the buttons are enabled, so a click can
								// never reach a null bean.
								initData();
								manager.title_more_layout.setEnabled(true);
								product_shopping.setEnabled(true);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else if(response.optString("code").equals("0")){
							// Code "0" means no matching item and shows the empty-content state
							// instead of the detail.
							setEmptyContent("产品体验服务详情", "没有找到相应内容", true);
						}else if(response.optString("code").equals("-1")){
							setErrorContent("产品体验服务详情", getString(R.string.service_error), true);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network or HTTP failure shows the error state with no message text.
						setErrorContent("产品体验服务详情", null, true);
					}
				},false);
		// The request runs asynchronously; onCreate returns before any bean is set.
		requestQueue.add(jsonObjectRequest);
	}
	
	private void initView() {
		goods_id = getIntent().getStringExtra("goods_id");
		manager = new TitleManager(this, "产品体验服务详情", true, true, 0);
		// Disabled here because its listener dereferences shareBean, which is still null.
		manager.title_more_layout.setEnabled(false);
		manager.title_more_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ExperienceService.this,ShareActivity.class);
				intent.putExtra("title", shareBean.getShare_title());
				intent.putExtra("content", shareBean.getShare_txt());
				intent.putExtra("url", shareBean.getShare_url());
				intent.putExtra("share_icon", shareBean.getShare_icon());
				startActivity(intent);
			}
		});
		
		product_image = (ImageView)findViewById(R.id.product_image);
		product_name = (TextView) findViewById(R.id.product_name);
		test_location = (TextView) findViewById(R.id.test_location); 
		product_effect = (TextView) findViewById(R.id.product_effect);
		product_market_price = (TextView) findViewById(R.id.product_market_price);
		product_price = (TextView) findViewById(R.id.product_price);
		product_subhead = (TextView) findViewById(R.id.product_subhead);
		product_app_depict = (TextView) findViewById(R.id.product_app_depict);
		test_image = (ImageView) findViewById(R.id.test_image); 
		product_shopping = (Button)findViewById(R.id.product_shopping);
		product_shopping.setOnClickListener(this);
		// Stays disabled until loadData succeeds, since onClick reads goodsBean.getId().
		product_shopping.setEnabled(false);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.product_shopping:
			// PayActivity starts only when Utils.isLogin returns true; the "type" extra marks the
			// purchase as coming from this screen.
			if(Utils.isLogin(ExperienceService.this, null)){
				Intent intent2 = new Intent(ExperienceService.this,PayActivity.class);
				intent2.putExtra("goods_id", goodsBean.getId());
				intent2.putExtra("type", "ExperienceService");
				startActivity(intent2);
			}

			break;
		default:
			break;
		}
	}
	
    @Override
    protected void onPause() {
   	 super.onPause();
   	 // Page end is reported before the session pause, mirroring onResume, where the page start
   	 // follows the session resume.
   	 MobclickAgent.onPageEnd("ExperienceService"); 
        MobclickAgent.onPause(this);
   }
    
    @Override
    protected void onResume() {
   	 super.onResume();
   	 MobclickAgent.onPageStart("ExperienceService");
        MobclickAgent.onResume(this);
   }

}
