/*
 * Base activity that registers itself with AppManager and builds a Volley request queue, an
 * inflater and a waiting dialog in onCreate, then tears the dialog and queue down in onDestroy.
 * Subclasses call showPD and dismissPD around their work. They can also swap the whole screen for
 * an error or empty layout, and the error layout's reload button reruns onCreate when the network
 * is up.
 */
package com.ixvizo.pfys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ixvizo.pfys.utils.AppManager;
import com.ixvizo.pfys.utils.NetWork;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.TitleManager;
import com.ixvizo.pfys.utils.Utils;

public class BaseActivity extends Activity {

    private static final String TAG = "BaseActivity";
    public Context mContext;
    protected RequestQueue requestQueue;
    private ProgressDialog pd;

    protected LayoutInflater myInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        mContext = this;

        // onCreate can run again from the reload button, so an existing queue is stopped before a
        // new one replaces it.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        requestQueue = Volley.newRequestQueue(mContext);
        myInflater = LayoutInflater.from(mContext);
        pd = new ProgressDialog(this);
        pd.setMessage("请稍候...");
    }

    public void showPD() {
        // Skips the call when the dialog is already up or the activity is finishing, so no dialog
        // is attached to a window that is going away.
        if (null != pd && !pd.isShowing() && !isFinishing()) {
            pd.show();
        }
    }

    public void dismissPD() {
        if (null != pd && pd.isShowing()) {
            pd.dismiss();
        }
    }

    @Override
    protected void onDestroy() {

        pd.dismiss();
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    protected void setErrorContent(String title, String context, boolean isback) {
        View errorView = myInflater.inflate(R.layout.error_layout, null);
        setContentView(errorView);
        new TitleManager((Activity) mContext, title, isback, false, 0);

        // The error layout's default message stays when no text is given.
        if (!StringUtils.isEmpty(context)) {
            TextView error_notice_tv = (TextView) errorView.findViewById(R.id.error_notice_tv);
            error_notice_tv.setText(context);
        }
        Button btn = (Button) errorView.findViewById(R.id.reload_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reruns the setup path with a null bundle instead of recreating the activity;
                // without a connection, only a toast appears.
                if (NetWork.isConnect(mContext))
                    onCreate(null);
                else Utils.showToast(mContext, R.string.network_error);

            }
        });

    }

    protected void setEmptyContent(String title, String context, boolean isback) {
        View errorView = myInflater.inflate(R.layout.empty_layout, null);
        setContentView(errorView);
        new TitleManager((Activity) mContext, errorView, title, isback, false, 0);
        TextView empty_notice_tv = (TextView) errorView.findViewById(R.id.empty_notice_tv);
        empty_notice_tv.setText(context);
    }
}
