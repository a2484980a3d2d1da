/*
 * Renaming a constant renames the Unity method that U3DInterface.SendMessage calls.
 */
package com.lanbevex.jyjh;

/** The account messages sent to the game; each name is the Unity method that receives it. */
public enum MessageType
{
	ON_LOGIN, ON_CHANGE_USER, ON_LOGOUT
}
