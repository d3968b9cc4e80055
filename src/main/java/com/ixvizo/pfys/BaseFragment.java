/*
 * Base fragment that inflates a shared frame, puts the subclass's createSuccessView result inside
 * it, and gives each view its own Volley queue. When a subclass sets broadcast_flag before
 * onCreateView, a receiver for a custom action is registered, and each broadcast triggers an
 * automatic login request. A successful reply copies the user's profile into PreferenceUtil and
 * calls the updateData hook, while any other code clears the stored login. onDestroyView
 * unregisters the receiver and stops the queue, pairing with the setup in onCreateView.
 */
package com.ixvizo.pfys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.utils.DeviceManager;
import com.ixvizo.pfys.utils.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFragment extends Fragment {
    protected LayoutInflater myInflater;
    protected RequestQueue requestQueue;
    protected LinearLayout fragment_layout;


    /**
     * Read only inside onCreateView, so it must be true by then; setting it later registers
     * nothing.
     */
    protected boolean broadcast_flag = false;

    protected IdentityReceiver receiver = null;
    protected IntentFilter filter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        view = inflater.inflate(R.layout.base_fragment, null);
        requestQueue = Volley.newRequestQueue(getActivity());
        myInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fragment_layout = (LinearLayout) view.findViewById(R.id.base_fragment_layout);
        // The returned view is added to the newly inflated layout each time, so createSuccessView
        // must hand back a view that has no parent yet.
        fragment_layout.addView(createSuccessView());

        //注册广播
        if (broadcast_flag) {
            receiver = new IdentityReceiver();
            filter = new IntentFilter();
            filter.addAction("android.intent.action.MY_BROADCAST");
            getActivity().registerReceiver(receiver, filter);

        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Nulling the receiver keeps a second destroy pass from unregistering it twice.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroyView();
    }

    class IdentityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            autoLogin();
        }
    }

    protected void updateData() {
    }

    /**
     * Sends a GET whose path carries the device UUID, the stored uid and a type of 0. It sends no
     * params and shows no progress dialog, and network errors are ignored.
     */
    private void autoLogin() {
        int type = 0;
        PostJsonRequest jsonObjectRequest = new PostJsonRequest(Request.Method.GET,
                getActivity(), "http://api.service.example/login/auto_login/" + DeviceManager.getMyUUID(getActivity()) + "/" + PreferenceUtil.getInstance(getActivity()).getUid() + "/" + type,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Only a code of "1" counts as success. A missing code reads as an empty
                        // string and falls to the branch that wipes the uid, cookie, phone, doctor
                        // value and login state.
                        if (response.optString("code").equals("1")) {
                            setStatus(response);
                            updateData();
                        } else {
                            PreferenceUtil.getInstance(getActivity()).setUid("");
                            PreferenceUtil.getInstance(getActivity()).setCOOKIE("");
                            PreferenceUtil.getInstance(getActivity()).setPhone("");
                            PreferenceUtil.getInstance(getActivity()).setLogin(false);
                            PreferenceUtil.getInstance(getActivity()).setDoctor("");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, false);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Reads the "user" object, then writes its fields in order. getString throws on any missing
     * key, so values written before the failure stay stored. setLogin(true) at the end runs only
     * when every required field is present. integral uses optString and becomes empty instead of
     * throwing.
     */
    private void setStatus(JSONObject response) {
        String integral;
        try {
            JSONObject user = new JSONObject(response.optString("user"));
            integral = user.optString("integral");
            String uid = user.getString("id");
            String phone = user.getString("phone");
            String avatar = user.getString("avatar");
            String name = user.getString("name");
            String msg_new_count = user.getString("msg_new_count");

            PreferenceUtil.getInstance(getActivity()).setMsg_new_count(msg_new_count);

            //设置增加积分值
            PreferenceUtil.getInstance(getActivity()).setIncreaseIntegral(response.optString("login_integral"));

            PreferenceUtil.getInstance(getActivity()).setAvatar(avatar);
            PreferenceUtil.getInstance(getActivity()).setName(name);
            PreferenceUtil.getInstance(getActivity()).setIntegral(integral);

            String account_type = user.getString("account_type");
            // Account types "2" and "3" also reset the stored type to 0; the raw account type is
            // kept through setDoctor in every case.
            if (account_type.equals("2") || account_type.equals("3")) {
                PreferenceUtil.getInstance(getActivity()).setType(0);
            }
            PreferenceUtil.getInstance(getActivity()).setDoctor(account_type);
            PreferenceUtil.getInstance(getActivity()).setUid(uid);
            PreferenceUtil.getInstance(getActivity()).setPhone(phone);
            PreferenceUtil.getInstance(getActivity()).setLogin(true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected abstract void setEmptyContent(String title, boolean isback, boolean isinitial);

    protected abstract void setErrorContent(String title, boolean isback, boolean isinitial);

    protected abstract View createSuccessView();
}
