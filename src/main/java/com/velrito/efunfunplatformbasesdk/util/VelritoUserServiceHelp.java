/*
 * Saves and loads the server chosen by each user, keyed by user id, in two independent stores.
 * Both stores use the flat JSON made by toJson and read back by fromJson, which turns a null or
 * malformed text into null. The two saveUserServer overloads write one store each, so a caller
 * that wants both stores to agree must call both.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;
import android.os.Environment;

import com.velrito.efunfunplatformbasesdk.action.VelritoBaseAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUserService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the server of each user in two stores, as JSON: the app's SharedPreferences, and one file
 * per user on external storage, which outlives a reinstall of the app. A store that cannot be read
 * counts as empty.
 */
public class VelritoUserServiceHelp {
	private static final String PREFS = "velrito_user_server";
	private static final String DIR = ".velrito";

	/** The user's server from SharedPreferences, or null. */
	public VelritoUserService getUserServer(Context context, String id) {
		// A missing key gives a null string, and fromJson returns null for it.
		return fromJson(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(id, null));
	}

	/** The user's server from the user's file, or null. */
	public VelritoUserService getUserServerByFile(String id) {
		if (!fileIsExist(id)) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file(id));
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			// The loop ends when read returns -1 at end of file. The buffer is never empty, so
			// read does not return 0 here.
			while ((n = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			// The text is decoded as UTF-8 to match the bytes written by saveUserServer.
			return fromJson(bytes.toString("UTF-8"));
		} catch (IOException e) {
			return null;
		}
	}

	public void saveUserServer(Context context, VelritoUserService userService) {
		// commit writes synchronously, so the entry is stored before this returns. Its boolean
		// result is not checked.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(userService.getUserId(), toJson(userService)).commit();
	}

	public void saveUserServer(VelritoUserService userService) throws IOException {
		File file = file(userService.getUserId());
		// This creates the .velrito folder under external storage on first use, and does nothing
		// when the folder already exists.
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(toJson(userService).getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	public boolean fileIsExist(String id) {
		return file(id).exists();
	}

	private static File file(String id) {
		// For user id "u42" the path is <external storage>/.velrito/u42.
		return new File(new File(Environment.getExternalStorageDirectory(), DIR), id);
	}

	private static String toJson(VelritoUserService userService) {
		VelritoServerInfo server = userService.getServerInfo();
		try {
			return new JSONObject().put("userId", userService.getUserId()).put("serverid", server.getServerid())
					.put("name", server.getName()).put("address", server.getAddress()).put("port", server.getPort())
					.put("game", server.getGame()).put("type", server.getType()).put("iswalled", server.getIswalled())
					.put("vers", server.getVers()).put("md5", server.getMd5()).put("status", server.getStatus())
					.put("info", server.getInfo()).toString();
		} catch (JSONException e) {
			// The checked JSONException is rethrown unchecked, so callers of toJson need not catch
			// it.
			throw new IllegalStateException(e);
		}
	}

	private static VelritoUserService fromJson(String stored) {
		if (stored == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(stored);
			VelritoUserService userService = new VelritoUserService();
			// optString gives "" when userId is absent. The server fields are read from the same
			// flat object by VelritoBaseAction.server.
			userService.setUserId(json.optString("userId"));
			userService.setServerInfo(VelritoBaseAction.server(json));
			return userService;
		} catch (JSONException e) {
			return null;
		}
	}
}
