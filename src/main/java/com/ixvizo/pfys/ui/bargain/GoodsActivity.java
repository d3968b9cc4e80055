/*
 * Shows one product fetched by id in a pull-to-refresh list, with the product summary in a header
 * and its extra images as list rows. initView binds the buttons and list, adds the header and
 * disables both buttons, and then loadData sends a GET whose listener builds a ShareBean and a
 * GoodsBean with its image list. initData fills the header and installs a fresh adapter on each
 * success. Pulling to refresh calls loadData again, so the beans and adapter are replaced on every
 * successful reload.
 */
package com.ixvizo.pfys.ui.bargain;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.adapter.GoodsAdapter;
import com.ixvizo.pfys.bean.GoodsBean;
import com.ixvizo.pfys.bean.ImgBean;
import com.ixvizo.pfys.bean.ShareBean;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.ui.ShareActivity;
import com.ixvizo.pfys.utils.TitleManager;
import com.ixvizo.pfys.utils.ToolsManager;
import com.ixvizo.pfys.utils.Utils;
import com.ixvizo.pfys.wight.ui.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsActivity extends BaseActivity implements View.OnClickListener{
	private TitleManager manager;
	private ImageView product_image;
	private TextView product_name,product_effect,product_market_price,product_app_depict;
	private Button product_shopping;
	/**
	 * Null until a code "1" response parses; rebuilt on every refresh. The purchase click reads
	 * it.
	 */
	private GoodsBean goodsBean;
	private XListView mPullListView;
	private String goods_id;
	private ShareBean shareBean;
	/**
	 * Created on the main thread, so the delayed runnables that stop the list animations run there
	 * too.
	 */
	private Handler myhandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_detail);
		initView();
		loadData();
	}
	
	private void initData() {
		if(goodsBean.getThumb_height() > 0 && goodsBean.getThumb_width() > 0){
			// Unlike the header-less variant, the image spans the full screen width; for example a
			// 500x750 thumb on a 1080px screen gets 750*1080/500 = 1620px of height.
			int with = Utils.getDisplayMetrics(this).widthPixels;
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) product_image.getLayoutParams();
			lp.width = with;
			lp.height = goodsBean.getThumb_height()*with/goodsBean.getThumb_width();
			product_image.setLayoutParams(lp);
		}
		ToolsManager.imageLoader(mContext).displayImage(goodsBean.getThumb(), product_image,ToolsManager.getActoptions(mContext));
		
		product_name.setText(goodsBean.getGoods_name());
		product_effect.setText(goodsBean.getEffect());
		product_market_price.setText(goodsBean.getPrice());
		product_app_depict.setText(goodsBean.getApp_depict());

		// A new adapter is built on each successful load, so a refresh swaps the whole image list
		// instead of appending to it.
		GoodsAdapter adapter = new GoodsAdapter(mContext,goodsBean.getImgs());
		mPullListView.setAdapter(adapter);
		// Load-more stays off because the whole image list arrives in one response.
		mPullListView.setPullLoadEnable(false);
		
	}
	
	
	private void loadData(){
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(
				com.android.volley.Request.Method.GET, mContext, "http://api.skincare.example/goods/get_goods_by_id/"+goods_id, null, new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						if(response.optString("code").equals("1")){
							try {
								// page, goods and img arrive as JSON strings and are parsed again;
								// an empty or malformed one throws JSONException.
								JSONObject page = new JSONObject(response.optString("page"));
								shareBean = new ShareBean();
								shareBean.setShare_url(page.optString("share_url"));
								shareBean.setShare_title(page.optString("share_title"));
								shareBean.setShare_txt(page.optString("share_txt"));
								shareBean.setShare_icon(page.optString("share_icon"));
								goodsBean = new GoodsBean();
								JSONObject goods = new JSONObject(response.optString("goods"));
								goodsBean.setId(goods.optString("id"));
								goodsBean.setGoods_name(goods.optString("goods_name"));
								goodsBean.setThumb(goods.optString("thumb"));
								goodsBean.setEffect(goods.optString("effect"));
								goodsBean.setPrice(goods.optString("price"));
								goodsBean.setMarket_price(goods.optString("market_price"));
								goodsBean.setApp_depict(goods.optString("app_depict"));
								goodsBean.setGoods_type(goods.optString("goods_type"));
								goodsBean.setDoctor_id(goods.optString("doctor_id"));
								goodsBean.setDeduct(goods.optInt("deduct"));
								goodsBean.setThumb_width(goods.optInt("thumb_width"));
								goodsBean.setThumb_height(goods.optInt("thumb_height"));
								
								// The image array is read from the top-level "img" key, not from
								// inside goods.
								JSONArray imgarray = new JSONArray(response.optString("img"));
								ArrayList<ImgBean> list = new ArrayList<ImgBean>();
								for (int i = 0; i < imgarray.length(); i++) {
									JSONObject obj = imgarray.optJSONObject(i);
									ImgBean imgbean = new ImgBean();
									imgbean.setImgid(obj.optString("id"));
									imgbean.setImgthumb(obj.optString("thumb"));
									imgbean.setImg(obj.optString("img"));
									imgbean.setThumb_width(obj.optInt("thumb_width"));
									imgbean.setThumb_height(obj.optInt("thumb_height"));
									list.add(imgbean);
								}
								goodsBean.setImgs(list);
								initData();
								manager.title_more_layout.setEnabled(true);
								product_shopping.setEnabled(true);
							} catch (JSONException e) {
								e.printStackTrace();
								// Disabling again matters on refresh: a reload that fails to parse
								// turns off buttons that an earlier success had enabled, even
								// though the old beans are still set.
								manager.title_more_layout.setEnabled(false);
								product_shopping.setEnabled(false);
							}
						}else if(response.optString("code").equals("0")){
							setEmptyContent("产品详情", "没有找到相应内容", true);
						}else if(response.optString("code").equals("-1")){
							setErrorContent("产品详情", getString(R.string.service_error), true);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network or HTTP failure shows the error state with no message text.
						setErrorContent("产品详情", null, true);
					}
				},false);
		requestQueue.add(jsonObjectRequest);
	}
	
	private void initView() {
		goods_id = getIntent().getStringExtra("goods_id");
		manager = new TitleManager(this, "产品详情", true, true, 0);
		manager.title_more_layout.setEnabled(false);
		manager.title_more_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GoodsActivity.this,ShareActivity.class);
				intent.putExtra("title", shareBean.getShare_title());
				intent.putExtra("content", shareBean.getShare_txt());
				intent.putExtra("url", shareBean.getShare_url());
				intent.putExtra("share_icon", shareBean.getShare_icon());
				startActivity(intent);
			}
		});
		
		product_shopping = (Button)findViewById(R.id.product_shopping);
		product_shopping.setOnClickListener(this);
		product_shopping.setEnabled(false);
		
		// The list must be bound here, before addHeader uses it and before initData sets its
		// adapter.
		mPullListView = (XListView) findViewById(R.id.act_list);
		mPullListView.setPullLoadEnable(false);
		mPullListView.setPullRefreshEnable(true);
		mPullListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// The refresh indicator is stopped after a fixed 1000 ms, whether or not this
				// request has answered yet.
				loadData();
				myhandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPullListView.stopRefresh();
					}
				}, 1000);
			}

			@Override
			public void onLoadMore() {
				// Load-more is disabled, so this only clears the indicator if it was somehow
				// started.
				myhandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPullListView.stopLoadMore();
					}
				}, 1000);
			}
		});
		// The header is attached before any adapter exists, because initData only sets one once a
		// response has arrived.
		addHeader();
	}
	
	private void addHeader(){
		// The summary views live in this header layout rather than in the activity layout, so
		// initData writes into the list's first row.
		View view = myInflater.inflate(R.layout.goods_header, null);
		product_image = (ImageView)view.findViewById(R.id.product_image);
		product_name = (TextView) view.findViewById(R.id.product_name);
		product_effect = (TextView) view.findViewById(R.id.product_effect);
		product_market_price = (TextView) view.findViewById(R.id.product_market_price);
		product_app_depict = (TextView) view.findViewById(R.id.product_app_depict);
		mPullListView.addHeaderView(view);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.product_shopping:
			// PayActivity starts only when Utils.isLogin returns true; unlike the experience
			// screen, no "type" extra is sent.
			if(Utils.isLogin(GoodsActivity.this, null)){
				Intent intent2 = new Intent(GoodsActivity.this,PayActivity.class);
				intent2.putExtra("goods_id", goodsBean.getId());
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
