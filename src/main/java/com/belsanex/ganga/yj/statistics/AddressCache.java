/*
 * Keeps a process-wide list of JSON records that map a key to an address, loaded once from an
 * encoded file in the log directory. getInstance builds the singleton under the class lock. If the
 * current file is absent, it first copies an older file into its place, then reads all bytes,
 * decodes them with ByteTransform.decode(…, 7) and parses a JSONArray. findAddress looks a key up
 * and returns an address depending on the stored type, while recordAddress appends a record unless
 * the key is already present. Nothing in this class writes the records back to the file.
 */
package com.belsanex.ganga.yj.statistics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AddressCache {
	private static AddressCache instance;
	/**
	 * Replaced wholesale when the file parses, and reset to an empty array on any load error, so
	 * lookups always have an array to scan.
	 */
	private JSONArray records;

	public AddressCache() {
		records = new JSONArray();
	}

	public static AddressCache getInstance() {
		synchronized (AddressCache.class) {
			if (instance == null) {
				instance = new AddressCache();
				String s;
				String encodedFile;
				File addrFile = null, oldFile;
				FileInputStream fileinputstream = null;

				try {
					encodedFile = EventStorage
							.fileName("com.belsanex.plugin.a.ScaddrHelper");
					addrFile = new File(AppLog.getDirectory(), "/"
							+ encodedFile);
					// Migration runs only when the current file is missing; if the old file is
					// missing too, the instance is returned with no records and nothing is read.
					if (!addrFile.exists()) {
						// 旧文件存在时复制为新文件
						oldFile = new File(AppLog.getDirectory(),
								"/scaddrHistory.data");
						if (oldFile.exists()) {
							FileInputStream fileInputStream = null;
							FileOutputStream fileOutputStream = null;
							FileChannel inChannel = null;
							FileChannel outChannel = null;

							try {
								fileInputStream = new FileInputStream(oldFile);
								fileOutputStream = new FileOutputStream(addrFile);
								inChannel = fileInputStream.getChannel();
								outChannel = fileOutputStream.getChannel();
								inChannel.transferTo(0, inChannel.size(), outChannel);
							} catch (IOException e) {
								e.printStackTrace();
							}finally {
								try {
									fileInputStream.close();
									inChannel.close();
									fileOutputStream.close();
									outChannel.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						} else {
							return instance;
						}
					}
					fileinputstream = new FileInputStream(addrFile);
					// The whole file must arrive in one read; fewer bytes than the file length
					// counts as corrupt, so the stream is closed, the file deleted and the
					// instance left empty.
					int length = (int) addrFile.length();
					byte[] array = new byte[length];
					if (length == fileinputstream.read(array)) {
						byte[] decodData = ByteTransform.decode(array, 7);
						s = new String(decodData);
						instance.records = new JSONArray(s);
					} else {
						AppLog.close(fileinputstream);
						addrFile.delete();
						return instance;
					}
				} catch (Exception ex) {
					if (addrFile != null)
						addrFile.delete();
					ex.printStackTrace();
					instance.records = new JSONArray();
				} finally {
					AppLog.close(fileinputstream);
				}
			}
			return instance;
		}
	}

	/**
	 * Scans linearly, and the first record with a matching key decides the result; its type goes
	 * to EventStorage.responseType even when no address comes back. A record lacking a field
	 * throws, which is logged and makes the whole lookup return null.
	 */
	public final String findAddress(String key) {
		try {
			int length = records.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonobject = records.getJSONObject(i);
				String originKey = jsonobject.getString("");
				long timestamp = jsonobject.getLong("");
				int type = jsonobject.getInt("");
				if (originKey.equals(key)) {
					EventStorage.responseType = type;
					switch (type) {
					case 0:
					case 1:
					case 2:
						return jsonobject.getString("");
					// Timestamps are stored in seconds, because recordAddress divides
					// currentTimeMillis by 1000, so the offset is added in seconds: a record
					// stored at 1,000,000 stays valid while now is below 2,209,600. Expired or
					// unknown types break out of the switch and the scan continues.
					case 3:
						// 14天内有效
						if (timestamp + 0x127500L > System.currentTimeMillis() / 1000L)
							return jsonobject.getString("");
						break;
					default:
						break;
					}
				}
			}

		} catch (Throwable e) {
			AppLog.log(e);
		}
		return null;
	}

	/**
	 * Append-only: an existing key is never overwritten, so the first address stored for a key
	 * stands for the life of the process, stamped in seconds at insert time.
	 */
	public final void recordAddress(String key, String address, int type) {
		try {
			int length = records.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonobject = records.getJSONObject(i);
				String oldKey = jsonobject.getString("");
				if (oldKey.equals(key))
					return;
			}

			JSONObject record = new JSONObject();
			record.put("", key);
			record.put("", address);
			record.put("", System.currentTimeMillis() / 1000L);
			record.put("", type);
			records.put(record);

		} catch (Throwable e) {
			AppLog.log(e);
		}
	}
}
