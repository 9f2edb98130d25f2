/*
 * Static helpers that send blocking HTTP GET and POST requests through Apache HttpClient and
 * return the response body as a string, plus a case-insensitive regex replace. Each request builds
 * its own DefaultHttpClient with 15-second connect and read timeouts, so calls share no connection
 * state. Only status 200 yields a body. Any other status or a thrown exception is logged and the
 * caller gets null, so callers must check the result.
 */
package com.velrito.trade.util;

import com.velrito.efunfunplatformbasesdk.util.VelritoLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class AndroidHttpAccess {
	private static final String tag = "HttpAccess";

	/* 连接和读取超时15秒 */
	private static final int TimeOut = 15000;

	/**
	 * http post请求，并发送请求头
	 * 
	 * @param url
	 * @param headerParams
	 * @return
	 */
	public static String httpPost(String url,
			Map<String, String> headerParams) {
		String strResult = null;
		try {
			/* 建立HTTP Post连线 */
			HttpPost httpRequest = new HttpPost(url);

			// headerParams is not null-checked here; a null map throws inside the try, is logged,
			// and the method returns null.
			Iterator<String> itr = headerParams.keySet().iterator();
			while (itr.hasNext()) {
				String key = itr.next();
				httpRequest.addHeader(key, headerParams.get(key));
			}

			/* 发出HTTP post request 请求 */
			DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
			HttpParams httpParams = defaultHttpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, TimeOut);
			HttpConnectionParams.setSoTimeout(httpParams, TimeOut);
			// Blocks the calling thread until a response arrives or a timeout expires.
			HttpResponse httpResponse = defaultHttpClient.execute(httpRequest);
			/* 若状态码为200 ok */
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				/* 取出回应字串 */
				strResult = EntityUtils.toString(httpResponse.getEntity());
				// On success the whole body is logged at error level.
				VelritoLog.e(tag, " strResult: " + strResult);
			} else {
				VelritoLog.e(tag, "Error Response: "
						+ httpResponse.getStatusLine().toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			VelritoLog.e(tag, "Exception: " + e.getLocalizedMessage());
		}
		return strResult;
	}

	/**
	 * http post请求，并发送请求头
	 * 
	 * @param url
	 * @param headerParams
	 * @param bodyParams
	 * @return
	 */
	public static String httpPost(String url, Map<String, String> headerParams,
			Map<String, String> bodyParams) {
		String strResult = null;
		try {
			/* 建立HTTP Post连线 */
			HttpPost httpRequest = new HttpPost(url);
			System.out.println("posturl:" + url);

			// Headers are optional in this overload, unlike the two-argument one. bodyParams has
			// no such check, so a null map ends in a logged exception and a null result.
			if (headerParams != null) {
				Iterator<String> itr = headerParams.keySet().iterator();

				while (itr.hasNext()) {
					String key = itr.next();
					httpRequest.addHeader(key, headerParams.get(key));
				}
			}

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Iterator<String> bodyitr = bodyParams.keySet().iterator();

			while (bodyitr.hasNext()) {
				String key = bodyitr.next();
				params.add(new BasicNameValuePair(key, bodyParams.get(key)));
			}

			/* 添加请求参数到请求对象 */
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			/* 发出HTTP post request 请求 */
			DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
			HttpParams httpParams = defaultHttpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, TimeOut);
			HttpConnectionParams.setSoTimeout(httpParams, TimeOut);
			HttpResponse httpResponse = defaultHttpClient.execute(httpRequest);
			/* 若状态码为200 ok */
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				/* 取出回应字串 */
				strResult = EntityUtils.toString(httpResponse.getEntity());

			} else {
				VelritoLog.e(tag, "Error Response: "
						+ httpResponse.getStatusLine().toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			VelritoLog.e(tag, "Exception: " + e.getLocalizedMessage());
		}
		return strResult;
	}

	/**
	 * http get 请求，不带请求头
	 * 
	 * @param url
	 * @return
	 */
	public static String httpGet(String url) {
		VelritoLog.i(tag, url);
		/* 建立HTTP Get连线 */
		HttpGet httpRequest = new HttpGet(url);
		String strResult = null;
		try {
			DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
			HttpParams httpParams = defaultHttpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, TimeOut);
			HttpConnectionParams.setSoTimeout(httpParams, TimeOut);
			HttpResponse httpResponse = defaultHttpClient.execute(httpRequest);
			/* 若状态码为200 ok */
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				/* 取出回应字串 */
				strResult = EntityUtils.toString(httpResponse.getEntity());

			} else {
				VelritoLog.e(tag, "Error Response: "
						+ httpResponse.getStatusLine().toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			VelritoLog.e(tag, "Exception: " + e.getLocalizedMessage());
		}
		return strResult;
	}

	/**
	 * 
	 * 
	 * 描述：正则替换
	 * 
	 * @param strFrom
	 *            字符串原始匹配串
	 * @param strTo
	 *            字符串替换匹配串
	 * @param strTarget
	 *            字符串原始目标串
	 * @return
	 */
	public static String eregi_replace(String strFrom, String strTo,
			String strTarget) {
		// strFrom is a regular expression, not a literal, and strTo is a replacement string in
		// which $ and \ have special meaning. For example, ('abc', 'x', 'ABCabc') returns 'xx'.
		String strPattern = "(?i)" + strFrom;
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strTarget);

		// The find check only decides whether strTarget comes back unchanged; replaceAll compiles
		// the pattern again and replaces every match.
		if (m.find()) {
			return strTarget.replaceAll(strPattern, strTo);
		} else {
			return strTarget;
		}
	}

}
