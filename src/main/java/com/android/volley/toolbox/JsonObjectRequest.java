/*
 * Sends a Volley request whose body is either the given JSON object, encoded as UTF-8, or, when no
 * JSON is given, whatever the base Request builds from getParams. The response bytes are parsed
 * into a JSONObject. Every constructor funnels into the six-argument one, and the four-argument
 * form picks POST when a JSON body exists and GET otherwise. The body string is fixed at
 * construction, so later changes to the JSONObject are not sent. Parse failures become ParseError
 * results for the error listener.
 */
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's JSON object request, taken before Volley's own: a JSON body when one is given,
 * otherwise the params as form fields. A null listener is allowed.
 */
public class JsonObjectRequest extends Request<JSONObject> {

	private final Response.Listener<JSONObject> mListener;

	/**
	 * Null exactly when no JSON object was passed; getBodyContentType and getBody both branch on
	 * this to choose between JSON and the base form encoding.
	 */
	private final String mRequestBody;

	private final Map<String, String> mParams;

	public JsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Map<String, String> params) {
		super(method, url, errorListener);
		mListener = listener;
		mRequestBody = jsonRequest == null ? null : jsonRequest.toString();
		mParams = params;
	}

	public JsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		this(method, url, jsonRequest, listener, errorListener, null);
	}

	public JsonObjectRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		this(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest, listener, errorListener);
	}

	@Override
	protected Map<String, String> getParams() {
		return mParams;
	}

	@Override
	public String getBodyContentType() {
		return mRequestBody == null ? super.getBodyContentType() : "application/json; charset=utf-8";
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		if (mRequestBody == null) {
			return super.getBody();
		}
		try {
			return mRequestBody.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// Decodes with the charset named in the response headers, or the parser's default when
			// none is named.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// The cache entry built from the response headers lets the queue reuse this body for
			// later identical requests.
			return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
}
