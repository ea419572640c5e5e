/*
 * Builds each server call as a path and query appended to the base address, sends it through
 * request, and returns the reply body as text for the caller to parse. The list calls are GETs;
 * the two counter updates post the item's JSON as the body. The base address is read once, when
 * the instance is made, so the system property must be set before that.
 */
package com.jalvatro.push;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Calls to the push server. Its base address is the system property "push.server", by default
 * this machine on port 8080.
 */
public class PushWebService {
	private String baseUrl = System.getProperty("push.server", "http://127.0.0.1:8080/push/");

	public String getPushRandomJson(int appId, int versionNum) throws Exception {
		return request("getPushRandomJson?appId=" + appId + "&versionNum=" + versionNum, null);
	}

	public String getPushListJson(int appId, String albumId, int page, int size) throws Exception {
		return request("getPushListJson?appId=" + appId + "&albumId=" + encode(albumId) + "&page=" + page + "&size=" + size, null);
	}

	public String updateDownNum(String code, String imei, String mac, String json) throws Exception {
		// A null code, imei or mac goes through encode as an empty parameter, so the call still
		// goes out as "code=&imei=..." instead of failing.
		return request("updateDownNum?code=" + encode(code) + "&imei=" + encode(imei) + "&mac=" + encode(mac), json);
	}

	public String updateClickNum(String code, String imei, String mac, String json) throws Exception {
		return request("updateClickNum?code=" + encode(code) + "&imei=" + encode(imei) + "&mac=" + encode(mac), json);
	}

	private String encode(String s) throws Exception {
		// Percent-encodes a query value in UTF-8: a space becomes "+" and "&" becomes "%26", so a
		// value cannot split the parameter list.
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}

	/**
	 * One request; a body, when given, is posted. Returns the reply body.
	 */
	private String request(String call, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + call).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		// Enabling output makes HttpURLConnection send a POST. With no body the call stays a GET.
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
		}
		// A reply status of 400 or more throws here, so callers get an exception instead of an
		// error body.
		InputStream is = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		is.close();
		conn.disconnect();
		// The reply is always decoded as UTF-8, whatever charset the server declares.
		return out.toString("UTF-8");
	}
}
