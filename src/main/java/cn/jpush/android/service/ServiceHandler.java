/*
 * Dispatches PushService control messages by their what code and acts on the service instance
 * given at construction. Depending on the code, it stops the service, checks its worker thread,
 * reports network changes, times out pending tag/alias requests, or starts a reconnect. Messages
 * 1006 and 1008 carry an Integer sequence in obj. Any code without a case only leads to a verbose
 * log call.
 */
package cn.jpush.android.service;

import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.ResultCode;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.android.api.TagAliasRequest;
import cn.jpush.android.util.Logger;

final class ServiceHandler extends Handler {

	private static final String[] strings;

	// Builds the decoded string table from its masked literals
	static {
		String[] encoded = {"", "", "", ""};
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			decoded[index] = decode(encoded[index]);
		}
		strings = decoded;
	}

	/**
	 * Service whose methods and static helpers each message acts on.
	 */
	final PushService service;

	ServiceHandler(PushService service) {

		super();
		this.service = service;
	}

	// XORs every character with a key that repeats every five positions
	private static String decode(String encoded) {

		char[] chars = encoded.toCharArray();
		int index = 0;
		while (index < chars.length) {
			chars[index] = (char) (keyAt(index) ^ chars[index]);
			index++;
		}
		return new String(chars).intern();
	}

	/**
	 * Key for a position with period five; index 6 gives 6 % 5 = 1 and so 58.
	 */
	private static int keyAt(int index) {

		switch (index % 5) {
			case 0:
				return 91;
			case 1:
				return 58;
			case 2:
				return 6;
			case 3:
				return 65;
			default:
				return 14;
		}
	}

	@Override
	public final void handleMessage(Message message) {

		// Zero stands for no usable sequence when obj is missing or not an Integer.
		int sequence = 0;

		super.handleMessage(message);

		switch(message.what) {

			// Cleanup runs before stopSelf, and listeners are then notified with code 0.
			case 1001:
				Logger.info();
				this.service.cleanUp();
				this.service.stopSelf();
				this.service.notifyStopped(0, strings[2]);
				return;
			case 1002:
				// With no worker thread, or one that has died, this message does nothing.
				if(this.service.workerThread == null || !this.service.workerThread.isAlive()) {
					return;
				}

				this.service.checkWorker();
				return;
			case 1003:
				this.service.stopSelf();
				return;
			case 1004:
				PushService.onNetworkChanged(this.service, true);
				return;
			case 1005:
				PushService.onNetworkChanged(this.service, false);
				return;
			case 1006:
				// A null or non-Integer obj leaves sequence at 0, and the message is then ignored.
				try {
					sequence = ((Integer)message.obj).intValue();
				}
				catch(Exception e) {
				}

				if(sequence == 0) {
					return;
				}

				// The registered callback gets TIMEOUT together with the request's alias and tags.
				TagAliasRequest request = ServiceInterface.getTagAliasRequest(sequence);
				if(request != null) {

					TagAliasCallback callback = request.callback;
					if(callback != null) {
						callback.gotResult(ResultCode.TIMEOUT, request.alias, request.tags);
					}
				}

				// The entry is removed whether or not a request or callback was found.
				ServiceInterface.removeTagAliasRequest(sequence);
				return;
			case 1007:
				Logger.warn();
				PushService.reconnectNow(this.service);
				return;
			case 1008:
				sequence = 0;

				try {
					sequence = ((Integer)message.obj).intValue();
				}
				catch(Exception e) {
				}

				// If the heartbeat for this sequence is still pending, a reconnect starts at once.
				if(PushService.isHeartbeatPending(this.service, sequence)) {
					new StringBuilder(strings[3]).append(sequence).append(strings[0]).append(message.what).toString();
					Logger.warn();
					PushService.reconnectNow(this.service);
				}

				return;
		}

		// Only codes without a case reach this point, since every case returns.
		new StringBuilder(strings[1]).append(message.what).toString();
		Logger.verbose();
	}
}
