package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Unity's player (the engine is not part of this project): the game's Activity, and
 * UnitySendMessage, which records and prints each message the game would receive.
 */
public class UnityPlayer {
	public static Activity currentActivity;
	public static final List<String> messages = new ArrayList<String>();

	public static void UnitySendMessage(String gameObject, String method, String message) {
		String line = gameObject + "." + method + " " + message;
		messages.add(line);
		System.out.println("Unity <- " + line);
	}
}
