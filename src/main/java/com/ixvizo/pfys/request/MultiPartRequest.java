/*
 * Builds a Volley POST whose body is multipart/form-data. The constructor stores the file and text
 * parameters and prepares the cookie header from stored preferences. getBody assembles every part
 * into one byte array, and the response bytes are decoded to a string and passed to the listener.
 * The boundary in getBodyContentType and the one written into the body come from the same
 * constant, so they always agree.
 */
package com.ixvizo.pfys.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixvizo.pfys.utils.DeviceManager;
import com.ixvizo.pfys.utils.PreferenceUtil;
import com.ixvizo.pfys.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传文件：multipart/form-data 的 POST，一个文件加若干文本参数；响应按字符串交给 listener。
 * 请求头里的 cookie 与 PostJsonRequest 相同，服务器据此认出登录的用户。
 */
public class MultiPartRequest extends Request<String> {

	/**
	 * Computed once when the class loads, so every request made in one process run shares this
	 * boundary; it only has to be absent from the part contents.
	 */
	private static final String BOUNDARY = "----pfys" + System.currentTimeMillis();

	private Response.Listener<String> mListener;
	private String mFilePartName;
	private File mFile;
	private Map<String, String> mParams;
	private Map<String, String> sendHeader = new HashMap<String, String>(0);

	public MultiPartRequest(String url, Context context,
			Response.ErrorListener errorListener, Response.Listener<String> listener,
			String filePartName, File file, Map<String, String> params) {
		super(Method.POST, url, errorListener);
		this.mListener = listener;
		this.mFilePartName = filePartName;
		this.mFile = file;
		this.mParams = params;
		String oldcookie = PreferenceUtil.getInstance(context).getCOOKIE();
		String lng = PreferenceUtil.getInstance(context).getLongitude();
		String lat = PreferenceUtil.getInstance(context).getLatitude();
		String ver = Utils.getAppVersionCodeOrName(context, 1);
		// This produces, for example, lng=1;lat=2;ver=V;uuid=U;device=android, with the stored
		// cookie appended after one more ";" when present.
		String strcookie = "lng=" + lng + ";lat=" + lat + ";ver=" + ver + ";uuid="
				+ DeviceManager.getMyUUID(context) + ";device=android";
		// A null or empty stored cookie adds nothing, so the header never ends with a stray ";".
		if (oldcookie != null && oldcookie.length() > 0) {
			strcookie += ";" + oldcookie;
		}
		sendHeader.put("cookie", strcookie);
		sendHeader.put("charset", "UTF-8");
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Every call returns the same map, built once in the constructor.
		return sendHeader;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	/**
	 * 先写文本参数，再写文件；文件读不出来时请求以错误结束
	 */
	@Override
	public byte[] getBody() throws AuthFailureError {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			if (mParams != null) {
				// Parts follow the map's iteration order, and each value is written as-is in
				// UTF-8.
				for (Map.Entry<String, String> entry : mParams.entrySet()) {
					bos.write(("--" + BOUNDARY + "\r\n"
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n"
							+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
							+ entry.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			if (mFile != null) {
				// The type is guessed from the name's extension: a .jpg name gives image/jpeg, and
				// a name the table does not know falls back to application/octet-stream.
				String type = URLConnection.guessContentTypeFromName(mFile.getName());
				bos.write(("--" + BOUNDARY + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + mFilePartName
						+ "\"; filename=\"" + mFile.getName() + "\"\r\n"
						+ "Content-Type: " + (type == null ? "application/octet-stream" : type)
						+ "\r\n\r\n").getBytes("UTF-8"));
				// The whole file is copied into memory before sending, so the body is the file
				// size plus the part headers.
				InputStream in = new FileInputStream(mFile);
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
				in.close();
				bos.write("\r\n".getBytes("UTF-8"));
			}
			// The closing delimiter with the trailing "--" marks the last part. It is written even
			// when there are no params and no file.
			bos.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			return bos.toByteArray();
		} catch (IOException e) {
			throw new AuthFailureError("cannot read " + mFile, e);
		}
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// The body is decoded as UTF-8 whatever charset the response declares, and the
			// fallback uses the platform default.
			parsed = new String(response.data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}
