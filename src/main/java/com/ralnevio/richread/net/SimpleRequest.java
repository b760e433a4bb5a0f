/*
 * A Volley request that expects a JSON envelope with code, message and data, and delivers it as a
 * Result<T>. The data part is converted through a Gson TypeToken or a Class. parseNetworkResponse
 * also saves the first segment of any Set-Cookie header to Preferences, and turns any failure into
 * a ParseError. The constructors differ in whether they take form params, a TypeToken, or one or
 * more upload files. With uploads, getBodyContentType and getBody build a multipart body from the
 * params and the file bytes; without them, Volley's default form encoding of getParams is used.
 */
package com.ralnevio.richread.net;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ralnevio.richread.data.Result;
import com.ralnevio.richread.utils.JsonUtils;
import com.ralnevio.richread.utils.Preferences;
import com.ralnevio.richread.utils.RLog;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SimpleRequest<T> extends Request<Result<T>> {
	public final static Object TAG = SimpleRequest.class; 

	/**
	 * When this is null, getHeaders falls back to Volley's default headers.
	 */
	private Map<String, String> headers;
	/**
	 * Each constructor sets only one of clazz and token. parseNetworkResponse uses token whenever
	 * it is non-null.
	 */
	private Class<T> clazz;
	private final Map<String, String> param;
	/**
	 * Empty unless an upload constructor is used. Whether it is empty decides between the form
	 * body and the multipart body.
	 */
	private final List<UploadParam> mUploadParam;

	private TypeToken<T> token;

	private final Response.Listener<Result<T>> mListener;

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return headers != null ? headers : super.getHeaders();
	}

	public SimpleRequest(int method, String url, Map<String, String> headers,
			Response.Listener<Result<T>> listener, Response.ErrorListener errorListener, Class<T> clazz) {
		super(method, url, errorListener);
		this.mListener = listener;
		this.headers = headers;
		this.clazz = clazz;
		// With no params and no uploads, immutable empty collections are stored, so getBody takes
		// the plain form path.
		this.param = Collections.emptyMap();
		this.mUploadParam = Collections.emptyList();
	}

	public SimpleRequest(int method, String url, Map<String, String> headers, Map<String, String> param,
			Response.Listener<Result<T>> listener, Response.ErrorListener errorListener, Class<T> clazz) {
		super(method, url, errorListener);
		this.mListener = listener;
		this.headers = headers;
		this.clazz = clazz;
		this.param = param;
		this.mUploadParam = Collections.emptyList();
	}

	public SimpleRequest(int method, String url, Map<String, String> headers, Map<String, String> param,
			Response.Listener<Result<T>> listener, Response.ErrorListener errorListener, TypeToken<T> type) {
		super(method, url, errorListener);
		this.mListener = listener;
		this.headers = headers;
		this.param = param;
		this.token = type;
		this.mUploadParam = Collections.emptyList();
	}

	public SimpleRequest(int method, String url, Map<String, String> headers,
                         UploadParam uploadParam, Map<String, String> param, Response.Listener<Result<T>> listener,
                         Response.ErrorListener errorListener, Class<T> clazz) {
		super(method, url, errorListener);

		// The single upload is wrapped in a list so getBody handles it the same way as the list
		// constructor.
		mUploadParam = new ArrayList<>();
		mUploadParam.add(uploadParam);
		this.mListener = listener;
		this.headers = headers;
		this.clazz = clazz;
		this.param = param;
	}

	public SimpleRequest(int method, String url, Map<String, String> headers,
                         List<UploadParam> uploadParam, Map<String, String> param,
                         Response.Listener<Result<T>> listener, Response.ErrorListener errorListener,
                         Class<T> clazz) {
		super(method, url, errorListener);
		// The list is stored as given. An empty list gives a form body; a null list would throw in
		// getBodyContentType.
		this.mUploadParam = uploadParam;
		this.mListener = listener;
		this.headers = headers;
		this.clazz = clazz;
		this.param = param;
	}

	@Override
	protected Response<Result<T>> parseNetworkResponse(NetworkResponse response) {
		try {
			// Decodes the bytes with the charset from the Content-Type header. Volley's default
			// charset is used when none is declared.
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			RLog.d("simple request resp " + jsonString);
			Log.i("infoaa","retrun data"+ jsonString);
			Result<T> result = new Result<T>();
			JSONObject jsonObj = new JSONObject(jsonString);
			// optInt and optString return 0 and "" for missing keys, so a reply without code or
			// message still produces a Result.
			result.code = jsonObj.optInt("code");
			result.msg = jsonObj.optString("message");
			result.header = response.headers;
			String jsonResult = jsonObj.optString("data");

			// Only the text before the first ';' is saved. For example, "sid=abc; Path=/" stores
			// "sid=abc". The headers map holds one value per name.
			String cookie = result.header.get("Set-Cookie");
			if (!TextUtils.isEmpty(cookie)) {
				String[] cookieKV = cookie.split(";");
				Preferences.saveCookie(cookieKV[0]);
			}

			if(token != null) {
				result.data = JsonUtils.fromJson(jsonResult, token.getType());
			} else {
				result.data = JsonUtils.fromJson(jsonResult, clazz);
			}
			
			
			// The cache entry is built from the response headers, so Volley caches according to
			// the server's caching directives.
			return Response.success(result,HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			RLog.e("############## parse simple response json error ###############");
			RLog.e("parse json error", e);
			// Any exception, such as malformed JSON or a failed data conversion, reaches the error
			// listener as a ParseError.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		// With uploads, these same params are written as multipart text parts instead of form
		// fields.
		return param;
	}

	public List<UploadParam> getUploadParam() {
		return mUploadParam;
	}

	private static final String BOUNDARY = "----RichReadFormBoundary";

	@Override
	public String getBodyContentType() {
		return mUploadParam.isEmpty() ? super.getBodyContentType()
				: "multipart/form-data; boundary=" + BOUNDARY;
	}

	/** With upload params, the params and the files go as one multipart body. */
	@Override
	public byte[] getBody() throws AuthFailureError {
		// Without uploads, Volley encodes getParams as a URL-encoded form body.
		if (mUploadParam.isEmpty()) {
			return super.getBody();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Each param becomes a text part: a boundary line, a Content-Disposition with its
			// name, a blank line, then the value.
			for (Map.Entry<String, String> e : param.entrySet()) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
			}
			for (UploadParam p : mUploadParam) {
				// Takes the file name after the last '/', so "/sdcard/a/photo.jpg" gives
				// "photo.jpg". A path with no '/' is used whole, because lastIndexOf returns -1.
				String fileName = p.path.substring(p.path.lastIndexOf('/') + 1);
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + p.name
						+ "\"; filename=\"" + fileName + "\"\r\nContent-Type: " + p.mimeType
						+ "\r\n\r\n").getBytes("UTF-8"));
				// Each file is copied fully into memory in 4096-byte chunks. The finally block
				// closes the stream even when a read fails.
				FileInputStream in = new FileInputStream(p.path);
				try {
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes("UTF-8"));
			}
			// The boundary followed by "--" marks the end of the multipart body.
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		} catch (IOException e) {
			// A missing or unreadable file is rethrown as AuthFailureError, the only checked
			// exception getBody may declare.
			throw new AuthFailureError("cannot read upload", e);
		}
		return out.toByteArray();
	}

	@Override
	protected void deliverResponse(Result<T> response) {
		// With a null listener, a successfully parsed result is dropped.
		if(mListener!=null)
			mListener.onResponse(response);
	}
	
}
