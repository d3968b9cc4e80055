/*
 * Shows an order confirmation for one goods item and places the order, paid by WeChat, Alipay or
 * points. initView reads goods_id, the optional serialized bean and the type extra from the
 * intent, sets the quantity to 1 and locks the inputs. loadData then posts the goods id, quantity
 * and points flag; its response rebuilds goodsBean, addressBean and orderBean, and initData copies
 * them into the views. A quantity change or a tap on the points box locks the inputs and runs
 * loadData again, which unlocks them whether the request succeeds or fails. The confirm button
 * calls pay, whose response sends a WeChat PayReq, runs an Alipay PayTask on a worker thread, or
 * posts a points result, and results reach AlipayResultActivity through hander.
 */
package com.ixvizo.pfys.ui.bargain;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.bean.AddressBean;
import com.ixvizo.pfys.bean.GoodsBean;
import com.ixvizo.pfys.bean.OrderBean;
import com.ixvizo.pfys.bean.UserReplyBean;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.ui.PayResult;
import com.ixvizo.pfys.ui.personal.AddressActivity;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.TitleManager;
import com.ixvizo.pfys.utils.ToolsManager;
import com.ixvizo.pfys.utils.Utils;
import com.ixvizo.pfys.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as click listener for its own views; onClick routes each click by view id.
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {

	public static UserReplyBean userReply;
	public static EditText reply_input_content;

	/**
	 * What codes for hander: SDK_PAY_FLAG carries the raw Alipay result string, INTEGRAL_PAY_FLAG
	 * carries "100" or "99" from a points order.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int INTEGRAL_PAY_FLAG = 2;

	private TextView notice_info_tv, consignee_tv, contact_tel, location_tv,
			address_tv, product_name, integral_tv, need_money, total_money,
			totaltitle_tv, numtitle_tv;

	private RelativeLayout needpay_rl,relative_address;
	private LinearLayout bottom_ll;

	private CheckBox integral_checkbox, wechat_checkbox, alipay_checkbox;

	private EditText pay_editnum;
	private Button pay_subtractnum, pay_addnunm,pay_confirm;

	private ImageView product_image;
	/**
	 * Last quantity parsed from pay_editnum by getNum; it starts at 1 and is the value the plus
	 * and minus buttons step from.
	 */
	private int num = 1;
	/**
	 * Set true by the first quantity or points click; once true, initData no longer reloads the
	 * product image, so the image comes only from the first confirm response.
	 */
	private boolean isChecked = false;

	private String goods_id;
	/**
	 * Payment method sent as pay_id: "1" WeChat, "2" Alipay, "3" points only; pay sets it and its
	 * response handler reads it to choose the payment path.
	 */
	String payid;
	private GoodsBean detailbean;
	/**
	 * Created when the activity is constructed; registerApp is called with the appid of each
	 * WeChat order response before sendReq.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	/**
	 * One PayReq is reused for every WeChat order; genPayReq overwrites its fields each time.
	 */
	PayReq req;
	private String type;

	private ProgressDialog dialog;
	
	private GoodsBean goodsBean;
	private AddressBean addressBean;
	private OrderBean orderBean;
	/**
	 * Holds is_next and title from the last successful confirm response; it stays null until then,
	 * so early confirm taps only show toastMsg.
	 */
	private HashMap<String,String> pageinfo;
	
	/**
	 * Server message from the last successful confirm response, shown when the order may not
	 * proceed.
	 */
	private String toastMsg="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_layout);
		type = getIntent().getStringExtra("type");
		req = new PayReq();
		WXPayEntryActivity.is_flag = 0;
		// initView must run before loadData, because loadData reads goods_id, pay_editnum and
		// integral_checkbox, which initView sets.
		initView();
		loadData();
	}
	
	

	/**
	 * Copies the beans from the latest confirm response into the views; it needs goodsBean,
	 * orderBean and detailbean set, so it is only called from loadData's success path, and any
	 * exception is printed and leaves the remaining views as they were.
	 */
	private void initData() {
		//商品图片
		if(!isChecked){
			ToolsManager.imageLoader(mContext).displayImage(goodsBean.getThumb(),product_image, ToolsManager.getOptions(mContext));
		}
		//商品名称
		product_name.setText(goodsBean.getGoods_name());
		
		try {
			// With is_need_pay "0" the total is the points text from the server; otherwise it is
			// the amount with a ￥ prefix, so amount "12.50" shows ￥12.50.
			if ("0".equals(detailbean.getIs_need_pay())) {
				total_money.setText(orderBean.getTxt_total_goods_integral());
			} else {
				total_money.setText("￥" + orderBean.getAmount());
			}
			//使用的积分
			integral_tv.setText(orderBean.getTxt_integral());
			//应付的钱
			need_money.setText("￥" + orderBean.getReal_amount());
			// The quantity echoed by the server replaces the typed one and the cursor moves to its
			// end; num "3" puts the cursor at position 1.
			pay_editnum.setText(orderBean.getNum());
			pay_editnum.setSelection(orderBean.getNum().length());
			
			if ("1".equals(detailbean.getIs_need_logistics())) {//需要收货信息
				if(addressBean!=null){
					// flag turns true when any of the four address fields is non-empty, which
					// hides the notice; empty fields keep whatever text their view already had.
					boolean flag=false;
					if(!StringUtils.isEmpty(addressBean.getName())){
						flag=true;
						consignee_tv.setText(addressBean.getName());
					}
					if(!StringUtils.isEmpty(addressBean.getPhone())){
						flag=true;
						contact_tel.setText(addressBean.getPhone());
					}
					if(!StringUtils.isEmpty(addressBean.getAddress())){
						flag=true;
						location_tv.setText(addressBean.getAddress());
					}
					if(!StringUtils.isEmpty(addressBean.getDetailAddress())){
						flag=true;
						address_tv.setText(addressBean.getDetailAddress());
					}
					
					if(flag){
						notice_info_tv.setVisibility(View.GONE);
					}else{
						notice_info_tv.setVisibility(View.VISIBLE);
					}
				}
				
			} else {
				// Goods that need no delivery hide the address block even if initView showed it.
				relative_address.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//加载页面数据
	private void loadData() {
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("goods_id", goods_id);//商品ID
		// Sends the current text of the quantity field, not num, so a typed value is what gets
		// priced.
		params.put("num", pay_editnum.getText().toString());//数量
		String isintegral="0";
		if (integral_checkbox.isChecked()) {
			isintegral="1";
		}
		params.put("is_integral", isintegral);//是否使用积分
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(Request.Method.POST, mContext, "https://api.shop.example/order/pay_confirm", 
				params, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Only code "1" updates state; any other code keeps the previous beans and
						// views, but the inputs are still unlocked below.
						if(response.optString("code").equals("1")){
							try {
								toastMsg=response.optString("msg");
								// page, goods, address and order arrive as nested JSON strings; a
								// missing one makes optString return "" and the JSONObject
								// constructor throw, which skips the rest, including initData,
								// while beans built earlier in this block stay assigned.
								JSONObject page=new JSONObject(response.optString("page"));
								pageinfo=new HashMap<String, String>();
								pageinfo.put("is_next", page.optString("is_next"));
								pageinfo.put("title", page.optString("title"));
								
								goodsBean=new GoodsBean();
								JSONObject goods=new JSONObject(response.optString("goods"));
								goodsBean.setId(goods.optString("id"));
								goodsBean.setGoods_name(goods.optString("goods_name"));
								goodsBean.setThumb(goods.optString("thumb"));
								goodsBean.setPrice(goods.optString("price"));
								goodsBean.setSale_obj(goods.optString("sale_obj"));
								goodsBean.setIs_need_pay(goods.optString("is_need_pay"));
								goodsBean.setIs_need_logistics(goods.optString("is_need_logistics"));
								goodsBean.setMost(goods.optString("most"));
								// Fills detailbean only when no bean extra was passed, so the
								// extra's flags take precedence and later responses never replace
								// them.
								if (detailbean == null) detailbean = goodsBean;
								
								
								JSONObject address=new JSONObject(response.optString("address"));
								// addressBean is rebuilt from the server on every successful
								// reload, replacing an address picked in AddressActivity.
								addressBean=new AddressBean();
								addressBean.setName(address.optString("consignee"));
								addressBean.setPhone(address.optString("contact_tel"));
								addressBean.setAddress(address.optString("location"));
								addressBean.setDetailAddress(address.optString("address"));
								
								JSONObject hos=new JSONObject(response.optString("order"));
								orderBean=new OrderBean();
								orderBean.setGoods_id(hos.optString("id"));//商品ID
								orderBean.setAmount(hos.optString("amount"));//原总金钱
								orderBean.setNum(hos.optString("num"));//兑换数量
								orderBean.setIntegral(hos.optString("integral"));//原总积分
								orderBean.setDeduct(hos.optString("deduct"));//抵扣的钱
								orderBean.setReal_amount(hos.optString("real_amount"));//改变后的实际金钱
								orderBean.setTxt_integral(hos.optString("txt_integral"));//抵扣的积分总数
								orderBean.setTotal_goods_integral(hos.optString("total_goods_integral"));//原总积分
								orderBean.setTxt_total_goods_integral(hos.optString("txt_total_goods_integral"));//商品改变后的总积分
								
								//加载页面数据
								initData();
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						// Runs after every response, successful or not, ending the lock set by the
						// click that started this load.
						changeEnable(true);
		
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						changeEnable(true);
					}
				},false);
		requestQueue.add(jsonObjectRequest);
		
	}
	
	/**
	 * Locks or unlocks every input that starts a request or changes the order; the payment boxes
	 * only lose clickability while the others are disabled.
	 */
	private void changeEnable(boolean enable){
		integral_checkbox.setEnabled(enable);
		wechat_checkbox.setClickable(enable);
		alipay_checkbox.setClickable(enable);
		pay_subtractnum.setEnabled(enable);
		pay_addnunm.setEnabled(enable);
		pay_confirm.setEnabled(enable);
	}

	//下单，支付
	private void pay() {
		
		// Chooses pay_id and is_integral from the goods flags: paid goods need one of the two
		// payment boxes, and points-only goods send pay_id "3" with is_integral "1" whatever the
		// points box shows.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("goods_id", goods_id);//商品ID
		String isintegral="0";
		if (integral_checkbox.isChecked()) {
			isintegral="1";
		}
		if ("1".equals(detailbean.getIs_need_pay())) {
			// With no payment box ticked no request is sent and the inputs, locked by onClick
			// before calling pay, are unlocked again.
			if (!alipay_checkbox.isChecked() && !wechat_checkbox.isChecked()) {
				Toast.makeText(mContext, "请选择支付方式", Toast.LENGTH_SHORT).show();
				changeEnable(true);
				return;
			}else{
				// onClick keeps the two boxes exclusive; if both were ticked, the Alipay check
				// runs second and "2" wins.
				if (wechat_checkbox.isChecked()) {
					payid = "1";
				}
				if (alipay_checkbox.isChecked()) {
					payid = "2";
				}
			}
		}else if("0".equals(detailbean.getIs_need_pay())){
			payid = "3";
			isintegral="1";
		}
		params.put("pay_id", payid);//支付方式
		params.put("is_integral", isintegral);//是否使用积分
		params.put("num", pay_editnum.getText().toString());//兑换数量
		
		// The progress dialog stays up until the response or error arrives; both listeners dismiss
		// it.
		dialog = ProgressDialog.show(PayActivity.this, getString(R.string.app_tip), getString(R.string.getting_prepayid));
		
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(Request.Method.POST, mContext, "https://api.shop.example/order/pay_order_v2",
					params, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							// The branch is chosen by the goods flag, not by payid: a points order
							// posts INTEGRAL_PAY_FLAG with "100" when code is "1" and "99" for any
							// other code.
							if("0".equals(detailbean.getIs_need_pay())){
								if(response.optString("code").equals("1")){
									Message msg = new Message();
									msg.obj = "100";
									msg.what = INTEGRAL_PAY_FLAG;
									hander.sendMessage(msg);
								}else{
									Message msg = new Message();
									msg.obj = "99";
									msg.what = INTEGRAL_PAY_FLAG;
									hander.sendMessage(msg);
								}
							}else {
								if (payid.equals("1")) { //微信支付
									// WeChat responses are judged by return_code "SUCCESS" instead
									// of code; the whole response is kept in jsonObj so genPayReq
									// can read the signing fields.
									if("SUCCESS".equals(response.optString("return_code"))){
										try {
											jsonObj = response;
											msgApi.registerApp(jsonObj.getString("appid"));
											genPayReq();
											msgApi.sendReq(req);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}else{
										Toast.makeText(mContext, "获取失败.", Toast.LENGTH_LONG).show();
									}
									
								} else { //支付宝支付
									if(response.optString("code").equals("1")){
										// PayTask.pay blocks until the Alipay flow ends, so it
										// runs on a new thread and hands its raw result string
										// back to the main thread through hander.
										Runnable payRunnable = new Runnable() {  
								            
								            @Override  
								            public void run() {  
								                // 构造PayTask 对象  
								                PayTask alipay = new PayTask(PayActivity.this);  
								                // 调用支付接口，获取支付结果  
								                String result = alipay.pay(response.optString("payinfo"));
								  
								                Message msg = new Message();  
								                msg.obj = result;  
								                msg.what = SDK_PAY_FLAG;  
								  
								                hander.sendMessage(msg);  
								            }  
								        };  
								          
								        // 在子线程中发起支付  
								        Thread payThread = new Thread(payRunnable);  
								        payThread.start();  
									}else{
										Toast.makeText(mContext, "获取失败.", Toast.LENGTH_LONG).show();
									}
								}
							}
							// The dialog is dismissed and the inputs unlocked as soon as the
							// payment is launched, not when it completes.
							if(dialog != null){
								dialog.dismiss();
							}
							changeEnable(true);
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if(dialog != null){
								dialog.dismiss();
							}
							Toast.makeText(mContext, "获取失败.", Toast.LENGTH_LONG).show();
							changeEnable(true);
						}
					},false);
			requestQueue.add(jsonObjectRequest);
	}
	/**
	 * Last WeChat order response, written in pay's listener and read by genPayReq.
	 */
	JSONObject jsonObj;

	/**
	 * 处理支付宝支付和积分兑换的结果，微信支付结果在wxapi包下处理
	 */
	 Handler hander = new Handler() { 
		  // hander is created in a field initializer on the main thread, so messages sent from the
		  // Alipay thread are handled there, where starting activities and showing toasts is
		  // allowed.
		  @Override
		  public void handleMessage(Message msg) { 
		   switch (msg.what) { 
		   case SDK_PAY_FLAG: {
			// PayResult parses the raw string returned by PayTask; only resultStatus decides which
			// branch runs.
			PayResult payResult = new PayResult((String) msg.obj);  
            // 支付宝返回此次支付结果及加签  
            String resultInfo = payResult.getResult();
            String resultStatus = payResult.getResultStatus();  
            // 判断resultStatus 为9000则代表支付成功  
            if (TextUtils.equals(resultStatus, "9000")) {  
                Intent intent = new Intent(PayActivity.this,AlipayResultActivity.class);
				intent.putExtra("resultStatus", resultStatus);
			
				startActivity(intent);
            } else {  
            	// 6001 shows a cancelled-payment toast and 8000 a result-being-confirmed toast,
            	// both staying on this screen; any status other than 9000, 6001 and 8000 also
            	// opens AlipayResultActivity with the status, so it receives failure codes as well
            	// as success.
            	if(TextUtils.equals(resultStatus, "6001")){
            		Toast.makeText(PayActivity.this, "取消支付", 0).show();
            	}else if(TextUtils.equals(resultStatus, "8000")){
            		Toast.makeText(PayActivity.this, "支付结果确认中", 0).show();
            	} else {
            		Intent intent = new Intent(PayActivity.this,AlipayResultActivity.class);
        			intent.putExtra("resultStatus", resultStatus);
        			startActivity(intent);
            	}
            }
			 break; 
				}
		   // Points orders open the same result activity, but with an integral extra instead of
		   // resultStatus.
		   case INTEGRAL_PAY_FLAG:
			   Intent intent = new Intent(PayActivity.this,AlipayResultActivity.class);
			   intent.putExtra("integral", (String)msg.obj);
			   startActivity(intent);
			   break;
		   default: 
		    break; 
		   } 
		  }
		 }; 
	

	//生成请求
	private void genPayReq() {

		// Each field is read with getString, so a missing key stops filling at that point and
		// leaves the later fields of req with their earlier values; packageValue is always the
		// fixed text Sign=WXPay.
		try {
			req.appId = jsonObj.getString("appid");
			req.partnerId = jsonObj.getString("mch_id");
			req.prepayId = jsonObj.getString("prepay_id");
			req.packageValue = "Sign=WXPay";
			req.nonceStr = jsonObj.getString("nonce_str");
			req.timeStamp = jsonObj.getString("timestamp");
			req.sign = jsonObj.getString("app_sign");

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	//初始化
	private void initView() {
		// The bean extra only drives the labels and visibility set below; the prices, quantity and
		// address all come from the server response.
		goods_id = getIntent().getStringExtra("goods_id");
		detailbean = (GoodsBean) getIntent().getSerializableExtra("bean");

		notice_info_tv = (TextView) findViewById(R.id.notice_info_tv);
		relative_address = (RelativeLayout) findViewById(R.id.relative_address);
		relative_address.setOnClickListener(this);
		// The ExperienceService type also skips the address check in onClick before paying.
		if (!StringUtils.isEmpty(type) && type.equals("ExperienceService")) {
			relative_address.setVisibility(View.GONE);// 服务中体验的机构 不需要选择收货

		}
		consignee_tv = (TextView) findViewById(R.id.consignee_tv);
		contact_tel = (TextView) findViewById(R.id.contact_tel);
		location_tv = (TextView) findViewById(R.id.location_tv);
		address_tv = (TextView) findViewById(R.id.address_tv);

		pay_subtractnum = (Button) findViewById(R.id.pay_subtractnum);
		pay_subtractnum.setOnClickListener(this);
		pay_addnunm = (Button) findViewById(R.id.pay_addnunm);
		pay_addnunm.setOnClickListener(this);
		pay_editnum = (EditText) findViewById(R.id.pay_editnum);
		pay_editnum.setText("1");
		pay_editnum.setSelection(pay_editnum.getText().toString().length());
				
		product_image = (ImageView) findViewById(R.id.product_image);
		product_name = (TextView) findViewById(R.id.product_name);
		totaltitle_tv = (TextView) findViewById(R.id.totaltitle_tv);
		total_money = (TextView) findViewById(R.id.total_money);//原总积分
		integral_tv = (TextView) findViewById(R.id.integral_tv);//抵扣的积分
		need_money = (TextView) findViewById(R.id.need_money);//实际金钱
		needpay_rl = (RelativeLayout) findViewById(R.id.needpay_rl);

		integral_checkbox = (CheckBox) findViewById(R.id.integral_checkbox);
		integral_checkbox.setOnClickListener(this);
		wechat_checkbox = (CheckBox) findViewById(R.id.wechat_checkbox);
		wechat_checkbox.setOnClickListener(this);
		alipay_checkbox = (CheckBox) findViewById(R.id.alipay_checkbox);
		alipay_checkbox.setOnClickListener(this);

		bottom_ll = (LinearLayout) findViewById(R.id.bottom_ll);
		pay_confirm = (Button) findViewById(R.id.pay_confirm);
		pay_confirm.setOnClickListener(this);
		
		// All inputs start locked until the first confirm request finishes, so no order can be
		// placed before its response arrives.
		changeEnable(false);
		
		
		numtitle_tv = (TextView) findViewById(R.id.numtitle_tv);
		String title = "支付";
		if (detailbean != null) {
			// Points-only goods switch to exchange wording and hide the points box, the money row
			// and the bottom bar; without a bean extra the screen keeps the payment wording.
			if ("0".equals(detailbean.getIs_need_pay())) {// 积分兑换
				title = "兑换";
				pay_confirm.setText("确认兑换");
				numtitle_tv.setText("兑换数量：");
				totaltitle_tv.setText("需支付积分总额：");
				integral_checkbox.setVisibility(View.GONE);
				needpay_rl.setVisibility(View.GONE);
				bottom_ll.setVisibility(View.GONE);
			}
			// Runs after the ExperienceService check, so is_need_logistics "1" shows the address
			// block again even for that type.
			if ("1".equals(detailbean.getIs_need_logistics())) {
				relative_address.setVisibility(View.VISIBLE);
			} else if ("0".equals(detailbean.getIs_need_logistics())) {
				relative_address.setVisibility(View.GONE);

			}
		}

		// The title is set after the mode check so points-only goods get the exchange title.
		new TitleManager(this, title, true, false, 0);
	}

	/**
	 * Returns false for an empty or blank field and leaves num unchanged; otherwise it parses the
	 * trimmed text into num and returns true.
	 */
	private boolean getNum(EditText edit) {//获取数量
		String numStr = edit.getText().toString().trim();

		boolean flag = false;
		if (!StringUtils.isEmpty(numStr)) {
			flag = true;
			num = Integer.valueOf(numStr);
		}
		return flag;
	}

	/**
	 * Reads the purchase limit most from detailbean; a null bean, an empty value or a negative
	 * number all give 0, which the plus button treats as no limit, so most "-3" gives 0 and most
	 * "5" gives 5.
	 */
	private int getcontrolTotal(){//获取限购数量
		int totalnum = 0;
    	if(detailbean != null){
    		String total = detailbean.getMost();
    		if(!StringUtils.isEmpty(total)){
    			totalnum = Integer.valueOf(total);
    			if(totalnum<0){
    				totalnum=0;
    			}
    		}
    	}
    	return totalnum;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens AddressActivity with the current address, if any, under request code 1;
		// onActivityResult reads the chosen address.
		case R.id.relative_address://地址
			Intent intent = new Intent(this, AddressActivity.class);
			if(addressBean!=null){
				intent.putExtra("addressBean", addressBean);
			}
			startActivityForResult(intent, 1);
			break;

		// Inputs are locked before the check; with text "3" num becomes 2, the field shows "2" and
		// loadData reprices, while a quantity of 1 or an empty field sends nothing and unlocks
		// them again.
		case R.id.pay_subtractnum://减
			isChecked=true;
			integral_checkbox.setEnabled(false);
			pay_subtractnum.setEnabled(false);
			pay_addnunm.setEnabled(false);
			pay_confirm.setEnabled(false);

			if (getNum(pay_editnum)) {
				if (num > 1) {
					num--;
					pay_editnum.setText(String.valueOf(num));
					pay_editnum.setSelection(String.valueOf(num).length());
					loadData();
				} else {
					integral_checkbox.setEnabled(true);
					pay_subtractnum.setEnabled(true);
					pay_addnunm.setEnabled(true);
					pay_confirm.setEnabled(true);
				}
			} else {
				integral_checkbox.setEnabled(true);
				pay_subtractnum.setEnabled(true);
				pay_addnunm.setEnabled(true);
				pay_confirm.setEnabled(true);
			}

			break;

		case R.id.pay_addnunm://加
			int total=getcontrolTotal();
			boolean typed=getNum(pay_editnum);
    		// A total of 0 means no limit. The check uses num read from the current text, or the
    		// last value if the field is empty. For example, with most=5 and num=5, 5-5=0 and the tap is refused.
    		if(total>0 && (total-num)<=0){
    			Utils.showToast(getApplicationContext(), "不能超出限制数量");
    		}else{
    			isChecked=true;
    			integral_checkbox.setEnabled(false);
    			pay_subtractnum.setEnabled(false);
    			pay_addnunm.setEnabled(false);
    			pay_confirm.setEnabled(false);

    			// typed is false only for an empty field; then nothing is sent and the lock is
    			// lifted.
    			if (typed) {
    				num++;
    				pay_editnum.setText(String.valueOf(num));
    				pay_editnum.setSelection(String.valueOf(num).length());
    				loadData();
    			}else{
    				integral_checkbox.setEnabled(true);
    				pay_subtractnum.setEnabled(true);
    				pay_addnunm.setEnabled(true);
    				pay_confirm.setEnabled(true);
    			}
    		}
			
			break;
		// The box has already toggled when the click arrives, so loadData sends the new
		// is_integral value.
		case R.id.integral_checkbox://积分
			isChecked=true;
			integral_checkbox.setEnabled(false);
			pay_subtractnum.setEnabled(false);
			pay_addnunm.setEnabled(false);
			pay_confirm.setEnabled(false);
			
			loadData();
			break;

		case R.id.wechat_checkbox://微信支付
			// Keeps at most one payment box ticked: ticking one clears the other, and unticking
			// the ticked one ticks it again.
			if (wechat_checkbox.isChecked()) {
				alipay_checkbox.setChecked(false);
			}else{
				wechat_checkbox.setChecked(true);
			}
			break;

		case R.id.alipay_checkbox://支付宝
			if (alipay_checkbox.isChecked()) {
				wechat_checkbox.setChecked(false);
			}else{
				alipay_checkbox.setChecked(true);
			}
			break;
		case R.id.pay_confirm:
			// Orders only when the last confirm response set is_next to "1"; ExperienceService
			// skips the address check, while other types need all four address fields non-empty.
			if(pageinfo != null && "1".equals(pageinfo.get("is_next"))){
				if (!StringUtils.isEmpty(type) && type.equals("ExperienceService")) {
					changeEnable(false);
					pay();
				}else{
					if (!StringUtils.isEmpty(addressBean.getName()) && !StringUtils.isEmpty(addressBean.getPhone()) && !StringUtils.isEmpty(addressBean.getAddress())
							&& !StringUtils.isEmpty(addressBean.getDetailAddress())) {
						changeEnable(false);
						pay();
					}else{
						consignee_tv.setText(addressBean.getName());
						Utils.showToast(getApplicationContext(), "请完善收货地址.");
					}
				}
			}else{
				// toastMsg is the server message, or empty before any successful confirm response.
				Utils.showToast(getApplicationContext(), toastMsg);
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only request code 1 with result data is handled; the chosen address replaces addressBean
		// and, as in initData, the notice hides when any field is present, while pay sends no
		// address fields with the order.
		if(requestCode==1 && data!=null){
			addressBean=(AddressBean) data.getSerializableExtra("result");
			if(addressBean!=null){
				boolean flag=false;
				if(!StringUtils.isEmpty(addressBean.getName())){
					flag=true;
					consignee_tv.setText(addressBean.getName());
				}
				if(!StringUtils.isEmpty(addressBean.getPhone())){
					flag=true;
					contact_tel.setText(addressBean.getPhone());
				}
				if(!StringUtils.isEmpty(addressBean.getAddress())){
					flag=true;
					location_tv.setText(addressBean.getAddress());
				}
				if(!StringUtils.isEmpty(addressBean.getDetailAddress())){
					flag=true;
					address_tv.setText(addressBean.getDetailAddress());
				}
				
				if(flag){
					notice_info_tv.setVisibility(View.GONE);
				}else{
					notice_info_tv.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onPageEnd here pairs with onPageStart in onResume under the same page name, so each
		// visible period of this screen is timed once.
		MobclickAgent.onPageEnd("PayActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PayActivity");
		MobclickAgent.onResume(this);
	}
	
}
