/*
 * A plain holder for one app event: StatisticsAgent fills it, EventStorage.save writes it, and
 * loadRecords rebuilds it.
 */
package com.belsanex.ganga.yj.statistics;

/** One row of the appevent table; the event spans startTime..endTime (ms), endTime is its timestamp. */
public final class EventRecord {

	long id;
	int eventType;
	String deviceId;
	String appId;
	int appVersion;
	String channelId;
	String userId;
	String userRoleId;
	int userLevel;
	int networkType;
	long timestamp;
	long startTime;
	long endTime;
	int eventValue1;
	String valueSource;
}
