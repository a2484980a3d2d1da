package com.belsanex.cn.ganga.helper;

/** Stand-in for the channel SDK's billing result listener (see SFOnlineHelper). */
public interface SFOnlinePayResultListener
{
	void onSuccess(String result);

	void onFailed(String result);

	void onOderNo(String orderNo);
}
