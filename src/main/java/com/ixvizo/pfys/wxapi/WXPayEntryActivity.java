package com.ixvizo.pfys.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ixvizo.pfys.ui.WebViewActivity;
import com.ixvizo.pfys.ui.bargain.AlipayResultActivity;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果，与支付宝支付结果的处理方式相同
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	/** 1：本次微信支付是送锦旗（SendFlagAct），0：购买商品（PayActivity） */
	public static int is_flag = 0;
	/** 送锦旗支付成功后显示的锦旗页面 */
	public static String flag_url;

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, null);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// errCode 0：成功，-2：用户取消，其它：失败
			if (resp.errCode == 0) {
				if (is_flag == 1) {
					Intent intent = new Intent(this, WebViewActivity.class);
					intent.putExtra("url", flag_url);
					intent.putExtra("title", "锦旗详情");
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, AlipayResultActivity.class);
					intent.putExtra("resultStatus", "9000");
					startActivity(intent);
				}
			} else if (resp.errCode == -2) {
				Toast.makeText(this, "取消支付", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, AlipayResultActivity.class);
				intent.putExtra("resultStatus", String.valueOf(resp.errCode));
				startActivity(intent);
			}
		}
		finish();
	}
}
