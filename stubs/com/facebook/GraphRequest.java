/*
 * Stand-in for the Facebook SDK (not on Maven Central): a request to Facebook's Graph API.
 * The only path it knows is "/{user-id}/invitable_friends". It answers from the data file
 * stubs/com/facebook/friends.json, read at request time: {"user-id": [{"id", "name", "picture"}, ...]}.
 * A user not in the file, a missing token or an unknown path answer with an error.
 */
package com.facebook;

import android.os.AsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

/** Runs off the main thread (AsyncTask) and answers the callback on it. */
public class GraphRequest {
	private static final String FRIENDS_FILE = "stubs/com/facebook/friends.json";

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private final Callback callback;

	public GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public void executeAsync() {
		new AsyncTask<Void, Void, GraphResponse>() {
			@Override
			protected GraphResponse doInBackground(Void... none) {
				return answer();
			}

			@Override
			protected void onPostExecute(GraphResponse response) {
				callback.onCompleted(response);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private GraphResponse answer() {
		String[] parts = graphPath.split("/");
		if (accessToken == null) {
			return new GraphResponse(null, new FacebookException("no access token"));
		}
		if (parts.length != 3 || !"invitable_friends".equals(parts[2])) {
			return new GraphResponse(null, new FacebookException("unknown path " + graphPath));
		}
		try {
			JSONObject friends = new JSONObject(new String(Files.readAllBytes(new File(FRIENDS_FILE).toPath()),
					StandardCharsets.UTF_8));
			if (!friends.has(parts[1])) {
				return new GraphResponse(null, new FacebookException("unknown user " + parts[1]));
			}
			return new GraphResponse(new JSONObject().put("data", friends.getJSONArray(parts[1])), null);
		} catch (Exception e) {
			return new GraphResponse(null, new FacebookException(e.toString()));
		}
	}
}
