/*
 * Wraps a Volley request whose result is a JSONObject. The constructor stores the form map and
 * listener and, when load is true, shows a progress dialog held in a static field. Volley then
 * calls getParams and getHeaders to build the outgoing request, parseNetworkResponse on a worker
 * thread to turn the raw bytes into JSON, and deliverResponse to hand the parsed object to the
 * listener. A cookie header can be added through setSendCookie before the request is performed.
 */
package com.android.volley.toolbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PostJsonRequest extends Request<JSONObject> {

    private String mHeader;
    private Context mContext;
    /**
     * Static, so every instance created with load set overwrites the same reference; only the most
     * recent dialog stays reachable through it.
     */
    public static ProgressDialog progressDialog;

    private Map<String, String> mMap;

    /**
     * getHeaders returns this same map, so a cookie has to be put here before the queue performs
     * the request.
     */
    private Map<String, String> sendHeader = new HashMap<String, String>(0);

    private Response.Listener<JSONObject> mListener;

    public PostJsonRequest(int method, Context context, String url, Map<String, String> map,
                           Response.Listener<JSONObject> listener,
                           Response.ErrorListener errorListener, boolean load) {

        super(method, url, errorListener);
        this.mContext = context;
        if (load) {
            progressDialog = ProgressDialog.show(mContext, "This is title", "...Loading...");
        }
        this.mListener = listener;
        mMap = map;

    }


    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mMap;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> result;
        try {
            // Decodes the body with the charset named by the response headers; an unsupported
            // charset name ends in the first catch as a ParseError.
            String jsonString =
                    new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Log.e("FFYS", "jsonObject " + new JSONObject(jsonString));
            result = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return sendHeader;
    }

    public void setSendCookie(String cookie) {
        sendHeader.put("cookie", cookie);
    }
}
