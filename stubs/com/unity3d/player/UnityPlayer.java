package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player, the game that receives messages from the Java side.
 * Records and prints each message as "object.method(text)".
 */
public class UnityPlayer
{
	public static final List<String> messages = new ArrayList<String>();

	public static void UnitySendMessage(String object, String method, String text)
	{
		// Unlike Unity, no GameObject method is called; the message is only recorded and printed.
		String m = object + "." + method + "(" + text + ")";
		messages.add(m);
		System.out.println("[Unity] " + m);
	}
}
