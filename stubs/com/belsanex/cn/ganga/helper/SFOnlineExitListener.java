package com.belsanex.cn.ganga.helper;

/** Stand-in for the channel SDK's exit listener (see SFOnlineHelper). */
public interface SFOnlineExitListener
{
	/** The SDK showed its own exit UI; true if the player chose to exit. */
	void onSDKExit(boolean isSDKExit);

	/** The SDK has no exit UI; the game asks itself. */
	void onNoExiterProvide();
}
