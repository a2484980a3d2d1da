/*
 * Packs stored events into one outgoing chunk and tracks which events that chunk covered.
 * buildChunk runs under the class lock and the building flag: it loads all records from
 * EventStorage, writes each one through an EventWriter and remembers the highest record id. finish
 * then marks everything up to that id as sent when the upload succeeded, and clears the flag.
 * flush lazily creates the EventStorage singleton with an EventSender and triggers a send.
 */
package com.belsanex.ganga.yj.statistics;

import java.util.ArrayList;

public final class ChunkBuilder {
	/**
	 * Set from a buildChunk that returns true until finish; while set, further buildChunk calls
	 * return false without touching storage.
	 */
	private static boolean building;
	/**
	 * Highest id in the outstanding chunk, or -1 when there is none.
	 */
	private static long lastId;

	public static void flush() {
		if (EventStorage.instance == null) {
			EventStorage.instance = new EventStorage();
			EventStorage.instance.sender = new EventSender();
		}
		try {
			EventStorage.instance.sender.send();
		} catch (Throwable throwable) {
			AppLog.log(throwable);
		}
	}

	public static void finish(boolean sent) {
		synchronized (ChunkBuilder.class) {
			building = false;
			if (sent) {
				EventStorage.markSent(lastId);
			}
			lastId = -1L;
		}
	}

	public static boolean buildChunk(EventContext eventcontext,
			EventWriter writer) {
		boolean flag = false;
		synchronized (ChunkBuilder.class) {
			if (!building) {
				lastId = -1L;
				building = true;
				ArrayList<EventRecord> records = EventStorage.loadRecords();
				long maxId = -1L;// 已打包记录中的最大id
				int k = records.size();
				for (int j = 0; j < k; j++) {
					EventRecord eventrecord = records
							.get(j);
					int eventValue1 = eventrecord.eventValue1;
					// Duration is endTime minus startTime, cast to int, except for type 1, which
					// sends 0; for example, start 1000 and end 4500 give 3500.
					int eventValue2;
					if (eventrecord.eventType == 1) {
						eventValue2 = 0;
					} else {
						eventValue2 = (int) (eventrecord.endTime - eventrecord.startTime);
					}
					// Type 9 takes its first value from the context rather than from the stored
					// field.
					if (eventrecord.eventType == 9) {
						eventValue1 = eventcontext
								.resolve(eventrecord.valueSource);
					}
					String mesg = "addUserEvent eventType:"
							+ eventrecord.eventType + ", deviceId:"
							+ eventrecord.deviceId + ", appid:"
							+ eventrecord.appId + ", appVersion:"
							+ eventrecord.appVersion + ", channelid:"
							+ eventrecord.channelId + ", userid:"
							+ eventrecord.userId + ", userRoleid:"
							+ eventrecord.userRoleId + ", userlevel:"
							+ eventrecord.userLevel + ", networkType:"
							+ eventrecord.networkType + ", timestamp:"
							+ eventrecord.timestamp + ", eventValue1:"
							+ eventValue1 + ", eventValue2:" + eventValue2;

					// The count is raised before each record is created, and the fixed order of
					// the writes below defines each record's layout.
					writer.count = writer.count + 1;
					RecordWriter recordwriter = writer.newRecord();
					recordwriter.writeInt(eventrecord.eventType);
					recordwriter.writeString(eventrecord.deviceId);
					recordwriter.writeString(eventrecord.appId);
					recordwriter.writeInt(eventrecord.appVersion);
					recordwriter.writeString(eventrecord.channelId);
					recordwriter.writeString(eventrecord.userId);
					recordwriter.writeString(eventrecord.userRoleId);
					recordwriter.writeInt(eventrecord.userLevel);
					recordwriter.writeShort(eventrecord.networkType);
					recordwriter.writeTime(eventrecord.timestamp);
					recordwriter.writeInt(eventValue1);
					recordwriter.writeInt(eventValue2);

					DebugLog.log(mesg);
					AppLog.log("【ChunkBuilder】" + mesg);

					if (maxId < eventrecord.id) {
						maxId = eventrecord.id;
					}
				}

				lastId = maxId;
				flag = false;
				// A positive id is needed for the chunk to count; an empty load leaves maxId at
				// -1, so the method returns false and clears building at once, although the writer
				// is still committed.
				if (lastId > 0L) {
					flag = true;
				}
				eventcontext.release();
				writer.commit();

				if (!flag) {
					building = false;
				}
			}

		}
		return flag;
	}

	public static boolean hasPendingEvents() {
		return EventStorage.hasEvents();
	}

}
