/*
 * Sends a Volley request whose result is a JSONObject, and keeps a server cookie across requests
 * through PreferenceUtil. The constructor builds one cookie header from the stored longitude,
 * latitude, app version and device UUID, plus any saved server cookie. parseNetworkResponse
 * decodes the body as UTF-8 and saves the first name=value pair of Set-Cookie, so later
 * constructors send it. It then parses the body into a JSONObject for deliverResponse to hand to
 * the listener. Bad encoding or bad JSON becomes a ParseError.
 */
package com.ixvizo.pfys.request;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixvizo.pfys.utils.DeviceManager;
import com.ixvizo.pfys.utils.PreferenceUtil;
import com.ixvizo.pfys.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

public class PostJsonRequest extends Request<JSONObject> {

	private Response.Listener<JSONObject> mListener;
	private Map<String, String> mMap;
	private String mHeader;
	/**
	 * Filled once by the constructor and returned as it is by getHeaders; setSendCookie overwrites
	 * only its cookie entry.
	 */
	private Map<String, String> sendHeader = new HashMap<String, String>(0);
	private Context mContext;
	/**
	 * Static, so every instance shares it: it holds the dialog of the last request built with load
	 * true, and nothing in this class closes it.
	 */
	public static ProgressDialog progressDialog;
	/**
	 * Set at the start of parseNetworkResponse so that getCookies can read its headers, so it must
	 * be assigned before getCookies runs.
	 */
	private NetworkResponse mResponse;

	public PostJsonRequest(int method, Context context, String url,
			Map<String, String> map, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, boolean load) {
		super(method, url, errorListener);
		this.mContext = context;
		if (load) {
			progressDialog = ProgressDialog.show(mContext, "This is title",
					"...Loading...");
		}
		this.mListener = listener;
		this.mMap = map;
		String oldcookie = PreferenceUtil.getInstance(context).getCOOKIE();
		String lng = PreferenceUtil.getInstance(context).getLongitude();
		String lat = PreferenceUtil.getInstance(context).getLatitude();
		String ver = Utils.getAppVersionCodeOrName(context, 1);// 获取版本号
		// Example: lng 116.3, lat 39.9, version 12 and a saved "sid=abc;" give
		// "lng=116.3;lat=39.9;ver=12;uuid=<id>;device=android;sid=abc;".
		String strcookie = "lng=" + lng + ";lat=" + lat + ";ver=" + ver + ";uuid="
				+ DeviceManager.getMyUUID(mContext) + ";device=android";
		if (oldcookie != null && oldcookie.length() > 0) {
			strcookie += ";" + oldcookie;
		}
		sendHeader.put("cookie", strcookie);
		sendHeader.put("charset", "UTF-8");

	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return mMap;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(
			NetworkResponse response) {
		Response<JSONObject> result;
		try {
			mResponse = response;
			String jsonString = new String(response.data, "UTF-8");
			List<Cookie> cookies = this.getCookies();
			// getCookies yields at most one cookie; when it yields none, the stored cookie is left
			// unchanged.
			if (cookies != null && cookies.size() > 0) {
				StringBuffer cString = new StringBuffer();
				for (int i = 0; i < cookies.size(); i++) {
					Cookie cookie = cookies.get(i);
					String cookieName = cookie.getName();
					String cookieValue = cookie.getValue();
					// Pairs with an empty name or value are skipped, so "sid=;" stores an empty
					// string and drops the old cookie.
					if (!TextUtils.isEmpty(cookieName)
							&& !TextUtils.isEmpty(cookieValue)) {
						cString.append(cookieName + "=");
						cString.append(cookieValue + ";");
					}
				}
				PreferenceUtil.getInstance(mContext).setCOOKIE(
						cString.toString());
			}
			result = Response.success(new JSONObject(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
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

	/**
	 * Replaces the whole cookie built by the constructor, including the location and device
	 * fields.
	 */
	public void setSendCookie(String cookie) {
		sendHeader.put("cookie", cookie);
	}

	/** The cookie of the response's Set-Cookie header (Volley keeps one value per header). */
	private List<Cookie> getCookies() {
		// Only the part before the first ';' is kept, so "sid=abc; Path=/; HttpOnly" becomes name
		// "sid" and value "abc".
		List<Cookie> cookies = new java.util.ArrayList<Cookie>();
		String setCookie = mResponse.headers.get("Set-Cookie");
		if (setCookie != null && setCookie.indexOf('=') > 0) {
			String pair = setCookie.split(";")[0];
			cookies.add(new BasicClientCookie(pair.substring(0, pair.indexOf('=')).trim(), pair.substring(pair.indexOf('=') + 1).trim()));
		}
		return cookies;
	}

}
