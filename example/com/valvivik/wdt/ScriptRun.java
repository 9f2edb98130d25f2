/*
 * Drives the app from a text script, one step per line, under Robolectric. `run` reads each line,
 * replaces $name with a field Unity received earlier, and hands the line to `step`. `step` either
 * acts on the screen or calls a public method through `call`. After every step `settle` repeats
 * background work, activity starts and finishes until nothing changes, then `report` prints only
 * what is new. `stack`, `lastDialog` and `outside` are shared between steps: `stack` holds the
 * open screens, `view` and `row` look inside `lastDialog`, and `result` answers `outside`.
 */
package com.valvivik.wdt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;
import com.velvenia.sdo.utils.XGPushUtil;
import com.velvenia.storage.FileStorage;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/**
 * The example: plays the Unity game's part. It starts the stand-in server and MainActivity under
 * Robolectric, then runs the script named by -Dscript, a step a line (see README). After each step
 * it starts every Activity the code started, lets background work finish and prints what Unity
 * received, toasts, dialogs and the Activity on top. It is no test.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptRun {
	/**
	 * The open screens, bottom to top. Index 0 is the MainActivity built in `run` and is never
	 * removed; `settle` pushes screens the code starts and pops those finishing, and `top()` is
	 * the last element.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final FileStorage storage = new FileStorage();
	/**
	 * The last started intent whose component is missing or belongs to another package; `result`
	 * hands the answer back against it.
	 */
	private Intent outside;
	/**
	 * The toasts, dialogs and log lines already reported, so `report` prints only the ones that
	 * came after them.
	 */
	private int toasts;
	private int dialogs;
	private int logs;
	/**
	 * The newest dialog `report` found showing; `view` and `row` look inside it while it is still
	 * showing.
	 */
	private Dialog lastDialog;
	/**
	 * The active network as it was at start, restored by a "network" step with any word but "off".
	 */
	private NetworkInfo network;
	/**
	 * Index of the next Unity message to read into `fields`.
	 */
	private int heard;
	/** The fields of what Unity received, by name, for $name in later steps. */
	private final Map<String, String> fields = new HashMap<>();

	@Test
	public void run() throws Exception {
		StandInServer.start();
		// Captured before any step can change it, since the "network" step needs it to turn the
		// network back on.
		network = ((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Installs a package at version 8.0 in the package manager, so code that looks it up finds
		// it installed.
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		facebook.versionName = "8.0";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
		// `setup` runs the activity through create, start and resume; the following `settle`
		// handles whatever that started.
		stack.add(Robolectric.buildActivity(MainActivity.class).setup());
		settle();
		// The script path comes from the system property script; lines are trimmed, and blank
		// lines and lines starting with # are skipped.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("script")), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			// Each $name becomes the value stored under name, or nothing if none was heard. For
			// example, after Unity received {"ck":"abc"}, "check $ck" becomes "check abc";
			// `quoteReplacement` keeps any $ or \ in the value literal.
			Matcher field = Pattern.compile("\\$(\\w+)").matcher(line);
			StringBuffer expanded = new StringBuffer();
			while (field.find()) {
				field.appendReplacement(expanded, Matcher.quoteReplacement(fields.getOrDefault(field.group(1), "")));
			}
			line = field.appendTail(expanded).toString();
			System.out.println("> " + line);
			// A failing step prints its cause (reflection wraps the thrown exception in one whose
			// cause is the real one) and the script goes on; `settle` still runs.
			try {
				step(line);
			} catch (Exception e) {
				System.out.println("  failed: " + (e.getCause() != null ? e.getCause() : e));
			}
			settle();
		}
	}

	private void step(String line) throws Exception {
		// The first word picks the command; everything after it, possibly empty, is its argument.
		String[] words = line.split("\\s+", 2);
		String rest = words.length > 1 ? words[1] : "";
		switch (words[0]) {
		case "type": {
			// "type id text" splits once more, so the text may contain spaces; without text the
			// field is set empty.
			String[] parts = rest.split("\\s+", 2);
			((EditText) view(parts[0])).setText(parts.length > 1 ? parts[1] : "");
			break;
		}
		case "tap":
			view(rest).performClick();
			break;
		case "back":
			top().onBackPressed();
			break;
		case "dialog":
			dialogButton(rest);
			break;
		case "row":
			row(Integer.parseInt(rest));
			break;
		case "result":
			result(rest);
			break;
		case "network":
			ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// "off" leaves no active network; any other word restores the captured one.
			shadowOf(connectivity).setActiveNetworkInfo("off".equals(rest) ? null : network);
			break;
		case "storage":
			call(storage, FileStorage.class, rest);
			break;
		case "push":
			call(null, XGPushUtil.class, rest);
			break;
		// Any other first word is taken as a method of MainActivity and called on the bottom
		// screen at index 0, not the one on top.
		default:
			call(stack.get(0).get(), MainActivity.class, line);
		}
	}

	/** Calls a public method by name, its arguments converted to the parameters' types; the last takes the rest of the line. */
	private void call(Object target, Class<?> type, String line) throws Exception {
		// The argument text is split into exactly as many pieces as the method has parameters, so
		// the last piece keeps any spaces. For example, foo(int, String) with "foo 3 a b" gets 3
		// and "a b". Overloads whose piece count differs are skipped, and the first matching
		// method wins. A method with no parameters matches whatever words follow.
		String[] words = line.split("\\s+", 2);
		for (Method method : type.getMethods()) {
			if (!method.getName().equals(words[0])) {
				continue;
			}
			Class<?>[] params = method.getParameterTypes();
			String[] given = params.length == 0 ? new String[0]
					: (words.length > 1 ? words[1] : "").split("\\s+", params.length);
			if (given.length != params.length) {
				continue;
			}
			Object[] args = new Object[params.length];
			for (int i = 0; i < params.length; i++) {
				// int, long, boolean and float are parsed from the text; other types get the text
				// itself, and a literal "" stands for the empty string.
				args[i] = params[i] == int.class ? Integer.valueOf(given[i])
						: params[i] == long.class ? Long.valueOf(given[i])
						: params[i] == boolean.class ? Boolean.valueOf(given[i])
						: params[i] == float.class ? Float.valueOf(given[i]) : "\"\"".equals(given[i]) ? "" : given[i];
			}
			Object result = method.invoke(target, args);
			// Only non-void methods print what they return.
			if (method.getReturnType() != void.class) {
				System.out.println("  returns: " + result);
			}
			return;
		}
		throw new IllegalArgumentException("no method " + line);
	}

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	private View view(String idName) {
		Activity activity = top();
		// The id is looked up by its resource name in the app's package. If the screen does not
		// have it, the view is looked for in the dialog still showing.
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		View found = activity.findViewById(id);
		if (found == null && lastDialog != null && lastDialog.isShowing()) {
			found = lastDialog.findViewById(id);
		}
		if (found == null) {
			throw new IllegalArgumentException("no view " + idName + " on " + activity.getClass().getSimpleName());
		}
		return found;
	}

	/** Chooses the button with that text in the newest open dialog that has one. */
	private void dialogButton(String text) {
		// Walks the shown dialogs from newest to oldest and checks positive, negative, then
		// neutral buttons; the text must match exactly.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
				AlertDialog dialog = (AlertDialog) shown.get(i);
				for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE,
						AlertDialog.BUTTON_NEUTRAL }) {
					if (dialog.getButton(which) != null && text.contentEquals(dialog.getButton(which).getText())) {
						dialog.getButton(which).performClick();
						return;
					}
				}
			}
		}
		throw new IllegalArgumentException("no button " + text);
	}

	/** Taps row n (from 1) of the list in the open dialog, else of the screen on top. */
	private void row(int n) {
		// Prefers the list inside the dialog still showing. "row 2" clicks position 1 with its
		// adapter item id, the row view being made fresh by the adapter rather than taken from the
		// list's children.
		View root = lastDialog != null && lastDialog.isShowing() ? lastDialog.getWindow().getDecorView()
				: top().getWindow().getDecorView();
		ListView list = findList(root);
		list.performItemClick(list.getAdapter().getView(n - 1, null, list), n - 1, list.getAdapter().getItemId(n - 1));
	}

	/** Hands the outside app's answer back to the screen on top: result ok|canceled [key=value ...]. */
	private void result(String rest) {
		// The first word decides the code: "ok" in any case gives RESULT_OK, any other word gives
		// canceled. Each following key=value becomes a string extra split at its first =, so
		// "token=a=b" puts "a=b" under token.
		String[] words = rest.split("\\s+");
		Intent data = new Intent();
		for (int i = 1; i < words.length; i++) {
			int eq = words[i].indexOf('=');
			data.putExtra(words[i].substring(0, eq), words[i].substring(eq + 1));
		}
		int code = "ok".equalsIgnoreCase(words[0]) ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		// Passes the intent the screen started to the shadow, so the result is matched to that
		// start.
		shadowOf(top()).receiveResult(outside, code, data);
	}

	/**
	 * Depth-first in child order: returns the first ListView found, or null when the tree has
	 * none.
	 */
	private static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Lets the work finish, starts what was started, closes what finished, then prints what changed. */
	private void settle() throws Exception {
		Activity before = top();
		boolean changed = true;
		// Runs at most 20 rounds, and only while the last round changed something: each round lets
		// background work finish, builds the started screens and destroys finished ones. A new
		// screen or a finished one can start further work, which the next round then picks up.
		for (int round = 0; changed && round < 20; round++) {
			TestSupport.settle();
			changed = false;
			Intent intent;
			// Empties the queue of started intents; screens of the app's own package are built and
			// pushed, and any other intent is only remembered as `outside`.
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				changed = true;
				String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
				if (name != null
						&& RuntimeEnvironment.getApplication().getPackageName().equals(intent.getComponent().getPackageName())) {
					System.out.println("  started: " + name.substring(name.lastIndexOf('.') + 1));
					stack.add(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup());
				} else {
					outside = intent;
					System.out.println("  outside app started: " + intent);
				}
			}
			// Goes from the top down and stops above index 0, so the bottom screen stays and
			// `top()` always has one; removing from the end keeps the lower indices valid.
			for (int i = stack.size() - 1; i > 0; i--) {
				if (stack.get(i).get().isFinishing()) {
					changed = true;
					stack.remove(i).pause().stop().destroy();
				}
			}
		}
		report(before);
	}

	private void report(Activity before) throws JSONException {
		// Each message is parsed as a JSON object from the text after its first space, and every
		// key's value is stored as a string; a later message overwrites a key it repeats.
		for (; heard < UnityPlayer.messages.size(); heard++) {
			String message = UnityPlayer.messages.get(heard);
			JSONObject json = new JSONObject(message.substring(message.indexOf(' ') + 1));
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				fields.put(key, json.getString(key));
			}
		}
		// Prints only the newest toast's text, however many toasts appeared since the last report.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		List<ShadowLog.LogItem> items = ShadowLog.getLogs();
		for (; logs < items.size(); logs++) {
			// Only log lines tagged "VelritoSDK---" or "TPush" are printed, though the counter
			// passes over all of them.
			if ("VelritoSDK---".equals(items.get(logs).tag) || "TPush".equals(items.get(logs).tag)) {
				System.out.println("  log: " + items.get(logs).msg);
			}
		}
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Every new dialog still showing is printed, and the newest one becomes `lastDialog`.
		for (; dialogs < shown.size(); dialogs++) {
			if (shown.get(dialogs).isShowing()) {
				lastDialog = shown.get(dialogs);
				StringBuilder text = new StringBuilder();
				texts(lastDialog.getWindow().getDecorView(), text);
				System.out.println("  dialog:" + text);
			}
		}
		StringBuilder text = new StringBuilder();
		// The screen's texts are printed only when the screen on top changed during this settle.
		if (top() != before) {
			texts(top().getWindow().getDecorView(), text);
		}
		System.out.println("  on top: " + top().getClass().getSimpleName() + text);
	}

	/** The texts of the shown views, lists row by row. */
	private static void texts(View view, StringBuilder out) {
		// Hidden views are skipped together with their children. A ListView prints each adapter
		// row numbered from 1, and any non-empty TextView, buttons and edit fields included, adds
		// " [text]".
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				StringBuilder row = new StringBuilder();
				texts(list.getAdapter().getView(i, null, list), row);
				out.append("\n    row ").append(i + 1).append(":").append(row);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(" [").append(((TextView) view).getText()).append("]");
		}
	}
}
