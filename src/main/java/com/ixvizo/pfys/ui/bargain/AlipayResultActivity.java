/*
 * Shows the result screen after a payment or an exchange, choosing texts and buttons from two
 * intent extras. When the "integral" extra is not empty it alone decides between exchange success
 * and failure, and "resultStatus" is ignored; otherwise "resultStatus" decides between payment
 * success and failure. Both success paths show a link to the main screen and a button that opens
 * the order list. Both failure paths hide that link and turn the button into a plain back action.
 * The title bar is built only after the branch, so it carries the chosen title.
 */
package com.ixvizo.pfys.ui.bargain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.ui.MainActivity;
import com.ixvizo.pfys.ui.personal.MyOrderActivity;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.TitleManager;

/**
 * 支付宝支付结果
 */
public class AlipayResultActivity extends Activity {

    /**
     * Both extras are read once in onCreate and never change afterwards.
     */
    private String resultStatus;
    private String integral;
    private ImageView notice_iv;
    private TextView notice_msg_tv;
    private TextView return_firstpage_tv;
    private TextView check_order_tv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        notice_iv = (ImageView) findViewById(R.id.notice_iv);
        notice_msg_tv = (TextView) findViewById(R.id.notice_msg_tv);
        return_firstpage_tv = (TextView) findViewById(R.id.return_firstpage_tv);
        check_order_tv = (TextView) findViewById(R.id.check_order_tv);

        String title = "";
        String msg = "";
        resultStatus = getIntent().getStringExtra("resultStatus");
        integral = getIntent().getStringExtra("integral");
        if(!StringUtils.isEmpty(integral)){
            // Only the exact string "100" counts as success, so values such as "0" or "99" take
            // the failure branch.
            if("100".equals(integral)){
                //操作成功返回值
                title = "兑换成功";
                notice_iv.setBackgroundResource(R.drawable.success_img);
                msg = "恭喜您，兑换成功了！";
                return_firstpage_tv.setVisibility(View.VISIBLE);
                return_firstpage_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AlipayResultActivity.this, MainActivity.class);
                        startActivity(intent);
                        // Each navigation button finishes this screen after starting the next one,
                        // so going back does not return to the result.
                        finish();
                    }
                });

                check_order_tv.setText("查看订单");
                check_order_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AlipayResultActivity.this, MyOrderActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });

            }else{
                //操作失败
                title = "兑换失败";
                notice_iv.setBackgroundResource(R.drawable.fail_img);
                msg = "兑换失败，请返回重新兑换！";
                return_firstpage_tv.setVisibility(View.GONE);
                check_order_tv.setText("返回");
                check_order_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }else {
            // TextUtils.equals accepts null, so a missing resultStatus also falls through to the
            // failure branch.
            if (TextUtils.equals(resultStatus, "9000")) {
                //操作成功返回值
                title = "支付成功";
                notice_iv.setBackgroundResource(R.drawable.success_img);
                msg = "恭喜您，支付成功了！";
                return_firstpage_tv.setVisibility(View.VISIBLE);
                return_firstpage_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AlipayResultActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });

                check_order_tv.setText("查看订单");
                check_order_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AlipayResultActivity.this, MyOrderActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });

            } else {
                //操作失败
                title = "支付失败";
                notice_iv.setBackgroundResource(R.drawable.fail_img);
                msg = "支付失败，请返回重新支付！";
                return_firstpage_tv.setVisibility(View.GONE);
                check_order_tv.setText("返回");
                check_order_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

            }
        }
        // Created after both branches so the title text set in them is the one shown.
        new TitleManager(this, title, true, false,0);
        notice_msg_tv.setText(msg);
    }
}
