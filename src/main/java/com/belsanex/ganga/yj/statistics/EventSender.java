/*
 * Runs on the message thread. Each send posts onMessage, which builds a fresh chunk, posts it to
 * the configured server and, once a chunk was built, always reports the outcome to
 * ChunkBuilder.finish.
 */
package com.belsanex.ganga.yj.statistics;

import java.net.MalformedURLException;

/** Packs the stored events and posts them to the server, on the {@link MessageThread}. */
public final class EventSender implements Callback {

	public void send() {
		MessageThread.getInstance().sendDelayed(this, 0, null, 0L);
	}

	@Override
	public void onMessage(int what, Object obj) {
		EventWriter writer = new EventWriter();
		if (!ChunkBuilder.buildChunk(new EventContext(writer), writer)) {
			// When no chunk is built, nothing is sent and finish is not called.
			return;
		}
		boolean sent = false;
		try {
			Response response = new ResponseDispatcher().buildResponse(
					new Request(StatServerConfig.getServerUrl(), writer.data), true);
			sent = response != null && response.isSuccess();
		} catch (MalformedURLException e) {
			AppLog.log(e);
		}
		ChunkBuilder.finish(sent);
	}
}
