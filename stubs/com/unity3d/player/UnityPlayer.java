// Stand-in for the Unity engine's UnityPlayer: no engine runs here, so each message sent to
// Unity is written to the Android log under the tag "Unity" as "object|method|text".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

	public static Activity currentActivity;

	public static void UnitySendMessage(String object, String method, String text) {
		Log.i("Unity", object + "|" + method + "|" + text);
	}
}
