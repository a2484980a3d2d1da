/*
 * Routes messages to the Unity player. SendMessage and the two-argument Call fill in the method
 * and the object, and every path ends in the three-argument Call. Example: SendMessage(ON_LOGOUT,
 * null) calls UnitySendMessage("SDKManager", "ON_LOGOUT", "").
 */
package com.lanbevex.jyjh;

import com.unity3d.player.UnityPlayer;

/** Hands messages on to the Unity game through UnityPlayer.UnitySendMessage. */
public class U3DInterface
{
	/** The game object that receives the messages sent without an object name. */
	public static final String OBJECT = "SDKManager";

	public static void SendMessage(MessageType type, String msg)
	{
		Call(type.name(), msg);
	}

	public static void Call(String method, String msg)
	{
		Call(OBJECT, method, msg);
	}

	public static void Call(String object, String method, String msg)
	{
		// Unity takes no null text.
		UnityPlayer.UnitySendMessage(object, method, msg == null ? "" : msg);
	}
}
