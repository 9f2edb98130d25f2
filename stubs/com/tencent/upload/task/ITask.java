package com.tencent.upload.task;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Tencent file cloud SDK's task (the SDK cannot be had here): one request to the
 * cloud's API, carrying the sign that allows it. The cloud answers JSON {"code":0 or an error,
 * "message":..., "data":{...}}.
 */
public abstract class ITask {
	/** Where an upload stands. */
	public enum TaskState {
		SENDING, SUCCEED, FAILED
	}

	private static final int PIECE = 16 * 1024;
	protected final String bucket;
	protected final String fileId;
	protected String auth;

	protected ITask(String bucket, String fileId) {
		this.bucket = bucket;
		this.fileId = fileId;
	}

	public void setAuth(String sign) {
		auth = sign;
	}

	public String getAuth() {
		return auth;
	}

	public String getBucket() {
		return bucket;
	}

	/** Sends the request to the cloud at host (off the main thread) and returns its answer. */
	public abstract JSONObject run(String host) throws Exception;

	/** Hands the answer to the listener (on the main thread). */
	public abstract void report(JSONObject answer);

	/** Told as the body goes out, piece by piece (off the main thread). */
	protected void onSent(long sent, long total) {
	}

	/** The cloud API's address for op on this task's file, with the sign. */
	protected String url(String host, int version, String op) {
		return host + "/files/v" + version + "?op=" + op + "&path=" + encode(fileId) + "&sign=" + encode(auth);
	}

	/** One request: a GET when body is null, else a POST of the bytes. */
	protected JSONObject send(String url, byte[] body) throws IOException, JSONException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/octet-stream");
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				for (int at = 0; at < body.length; at += PIECE) {
					int n = Math.min(PIECE, body.length - at);
					out.write(body, at, n);
					onSent(at + n, body.length);
				}
				out.close();
			}
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				return answer(-status, "HTTP " + status);
			}
			return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		} finally {
			connection.disconnect();
		}
	}

	/** An answer made on this side, for a request that got none. */
	public static JSONObject answer(int code, String message) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("code", code);
		map.put("message", message);
		return new JSONObject(map);
	}

	protected static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
