/* Stand-in for the Facebook SDK (not on Maven Central): the answer of a GraphRequest. */
package com.facebook;

import org.json.JSONObject;

/** Either the answer's JSON object or an error. */
public class GraphResponse {
	private final JSONObject jsonObject;
	private final FacebookException error;

	GraphResponse(JSONObject jsonObject, FacebookException error) {
		this.jsonObject = jsonObject;
		this.error = error;
	}

	public JSONObject getJSONObject() {
		return jsonObject;
	}

	public FacebookException getError() {
		return error;
	}
}
