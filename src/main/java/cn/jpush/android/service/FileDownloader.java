/*
 * Downloads one file described by a DownloadInfo over HTTP into a local directory, and reports the
 * outcome through a DownloadListener. The constructor does all the work on the calling thread. It
 * first starts a ProgressHandler on the main looper. It then calls download repeatedly, decrements
 * the info's retryCount after each attempt, and maps each result code to a sleep-and-retry, an
 * immediate re-download, or a final listener.onFinish code. download resumes with an offset header
 * when prefs holds an expected size for the URL; otherwise it does a fresh GET and records that
 * size. progress and totalSize are updated per chunk on this instance, which the handler is given.
 */
package cn.jpush.android.service;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.DownloadException;
import cn.jpush.android.data.DownloadInfo;
import cn.jpush.android.util.FileVerifier;
import cn.jpush.android.util.HashUtils;
import cn.jpush.android.util.Logger;
import cn.jpush.android.util.PathUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 *  用于下载文件的类.
 *
 */
public final class FileDownloader {

	/**
	 * Filled once by the static block below, and read only by index: as request header names and
	 * values in buildRequest, as a file name suffix, and as log text.
	 */
	private static final String[] strings;

	static {
		String[] encoded = {
				/* 0 */ "",
				/* 1 */ "",
				/* 2 */ "",
				/* 3 */ "",
				/* 4 */ "",
				/* 5 */ "",
				/* 6 */ "",
				/* 7 */ "",
				/* 8 */ "",
				/* 9 */ "",
				/* 10 */ "",
				/* 11 */ "",
				/* 12 */ "",
				/* 13 */ "",
				/* 14 */ "",
				/* 15 */ "",
				/* 16 */ "",
				/* 17 */ "",
				/* 18 */ "",
				/* 19 */ "",
				/* 20 */ "",
				/* 21 */ "",
				/* 22 */ "",
				/* 23 */ "",
				/* 24 */ "", };
		// decode maps each char to exactly one char, so each entry keeps its length; decoding
		// happens once, at class load.
		strings = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			strings[i] = decode(encoded[i]);
		}
	}

	/* 逐字符按位异或还原字符串. */
	private static String decode(String encoded) {
		// Each char is XORed with one of five fixed keys, chosen by its position modulo 5; index
		// 7, for example, uses the key for i % 5 == 2. XOR is its own inverse, so the same routine
		// both produces and restores a string.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 123;
				break;
			case 1:
				key = 28;
				break;
			case 2:
				key = 77;
				break;
			case 3:
				key = 16;
				break;
			default:
				key = 103;
				break;
			}
			chars[i] = (char) (key ^ chars[i]);
		}
		// intern returns the pooled instance, so equal decoded strings share one object.
		return new String(chars).intern();
	}

	/*
	 * 为false时停止下载循环.
	 */
	public static boolean running = true;
	/* 用于保存下载信息. */
	private Bundle prefs;
	/* 用于向客户端发送进度信息. */
	ProgressHandler handler = null;

	/* 已下载的字节数. */
	long progress = 0;
	/* 需要下载的总字节数. */
	long totalSize = 0;

	/* 是否取消. */
	public boolean cancelled = false;

	/**
	 * 下载文件.
	 */
	public FileDownloader(final Context context,
			final DownloadInfo downloadInfo, final Bundle pref,
			final DownloadListener listener, int startid) {
		Logger.verbose();
		// The bundle is keyed by URL and holds the expected total size; download reads, writes and
		// removes entries across attempts, so it must outlive a single attempt.
		this.prefs = pref;
		this.cancelled = false;
		/* 保证在主线程中创建句柄. */
		this.handler = new ProgressHandler(this, context.getMainLooper(),
				listener);
		// First handler message after 2000 ms; every exit path below clears it with
		// removeCallbacksAndMessages(null).
		this.handler.sendEmptyMessageDelayed(0, 2000L);
		/* 成功标志. */
		int downloadSuccess = DOWNLOAD_FAILED;
		int retryNum = 0;
		// running is static, so clearing it stops every instance's loop; the code after the loop
		// then reports onFinish(1).
		while (running) {

			// Cancellation is checked before each attempt and also per chunk inside download; here
			// it is reported as onFinish(1).
			if (cancelled) {
				Logger.info();
				handler.removeCallbacksAndMessages(null);
				listener.onFinish(1);
				return;
			}

			// A retryCount of 0 means the budget is used up. It starts at -1, meaning unset, until
			// download fills it from calcRetries; the loop then counts it down.
			if (downloadInfo.retryCount == 0) {
				Logger.warn();
				if (null != listener) {
					cancelled = true;
					DownloadService.downloadQueue.remove(downloadInfo);

					handler.removeCallbacksAndMessages(null);
					listener.onFinish(2);
				}
				return;
			}

			// retryNum grows only on DOWNLOAD_CONT, where a size or hash mismatch deleted the
			// file. After the third such result, the next pass ends with onFinish(2).
			if (retryNum >= 3) {
				Logger.warn();
				if (null != listener) {
					cancelled = true;
					DownloadService.downloadQueue.remove(downloadInfo);
					handler.removeCallbacksAndMessages(null);
					listener.onFinish(2);
				}
				return;
			}

			downloadSuccess = download(context, listener, downloadInfo);
			// The decrement follows every attempt, success included, so even a first-try success
			// leaves retryCount one lower.
			downloadInfo.retryCount--;

			// DOWNLOAD_RETRY comes from an IOException during transfer; wait 3 s and try again. An
			// interrupt only shortens the wait.
			if (downloadSuccess == DOWNLOAD_RETRY) {
				new StringBuilder(strings[0]).append(downloadInfo.retryCount)
						.toString();
				Logger.debug();
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
				}
				continue;
			}

			if (downloadSuccess == DOWNLOAD_FAILED) {
				new StringBuilder(strings[2]).append(downloadInfo.retryCount)
						.toString();
				Logger.debug();
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
				}
				continue;
			}

			// No onFinish here; download already called listener.onDownloaded with the file path.
			if (downloadSuccess == DOWNLOAD_SUCCESS) {
				Logger.debug();
				handler.removeCallbacksAndMessages(null);
				cancelled = true;
				return;
			}

			// DOWNLOAD_CONT loops back without sleeping, so the deleted file is fetched again at
			// once.
			if (downloadSuccess == DOWNLOAD_CONT) {
				new StringBuilder(strings[1]).append(downloadInfo.retryCount)
						.toString();
				Logger.debug();
				retryNum++;
				continue;
			}

			// A 404 maps to onFinish(3); anything left, in practice DOWNLOAD_ERROR, maps to
			// onFinish(2).
			if (downloadSuccess == DOWNLOAD_NOT_FOUND) {
				cancelled = true;
				DownloadService.downloadQueue.remove(downloadInfo);
				handler.removeCallbacksAndMessages(null);
				listener.onFinish(3);
				return;
			} else {
				Logger.debug();
				cancelled = true;
				DownloadService.downloadQueue.remove(downloadInfo);
				handler.removeCallbacksAndMessages(null);
				listener.onFinish(2);
				return;
			}
		}

		Logger.info();
		handler.removeCallbacksAndMessages(null);
		cancelled = true;
		listener.onFinish(1);
	}

	/**
	 * Budget grows with size in 10 MiB steps, then gets 10% added and truncated. Under 10 MiB, or
	 * 0 when the size is unknown: 10 -> 11. 25 MiB: quotient 2 -> 20 -> 22. 50 MiB: quotient 5 ->
	 * 50 -> 55. 60 MiB or more: quotient above 5 -> 50 -> 55.
	 */
	private static int calcRetries(long contentLength) {
		int maxRetry = 0;
		if (contentLength / (1024 * 1024 * 10) < 1) { // < 10M 保持10次
			maxRetry = 10;
		} else if (contentLength / (1024 * 1024 * 10) > 5) { // >= 60M
			maxRetry = 50;
		} else {
			maxRetry = (int) (contentLength / (1024 * 1024 * 10) * 10);
		}

		return (int) (maxRetry * 1.1);
	}

	/**
	 * 处理下载.
	 * 
	 * @return 成功返回DOWNLOAD_SUCCESS, 否则返回其他结果码.
	 * */
	private int download(Context context, DownloadListener listener,
			DownloadInfo downloadInfo) {
		int downloadSuccess = DOWNLOAD_FAILED;
		String url = downloadInfo.getUrl();
		String hashValue = downloadInfo.getHash();

		String capacityPath = "";
		String fileName = "";
		// If none of the three directory modes applies, the path and name stay empty and the check
		// below returns DOWNLOAD_ERROR.
		if (downloadInfo.usesDefaultDir()) {
			capacityPath = PathUtils.getDefaultDir(context);
			fileName = downloadInfo.name + strings[16];
		} else if (downloadInfo.usesAlternateDir()) {
			capacityPath = PathUtils.getAlternateDir(context);
			fileName = downloadInfo.name;
		} else if (downloadInfo.usesNamedDir()) {
			capacityPath = PathUtils.getDirFor(context, downloadInfo.name);
			fileName = downloadInfo.name + HashUtils.hash(downloadInfo.getUrl());
		}

		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(capacityPath)
				|| TextUtils.isEmpty(fileName)) {
			new StringBuilder(strings[19]).append(url).append(strings[14])
					.append(capacityPath).append(strings[12]).append(fileName)
					.toString();
			Logger.error();
			return DOWNLOAD_ERROR;
		}

		new StringBuilder(strings[18]).append(url).append(strings[17])
				.append(capacityPath).append(strings[9]).append(fileName)
				.toString();
		Logger.info();
		File capacity = new File(capacityPath);
		if (!capacity.isDirectory()) {
			capacity.mkdirs();
		}

		/* 读取该地址记录的预期文件大小 */
		long length = prefs.getLong(url, -1);
		HttpResponse response = null;
		if (length > 0) { // 有记录的文件大小, 尝试续传
			Logger.info();
			/**************** 下载 *********************/
			long prevSize = 0;
			HttpEntity entity = null;

			File downloadFileAbs = new File(capacityPath, fileName);

			// The bytes already on disk become the start offset for the request.
			if (downloadFileAbs.exists()) { // 从已有长度处续传
				Logger.verbose();
				prevSize = downloadFileAbs.length();
			} else {
				Logger.verbose();
				try {
					prevSize = 0;
					downloadFileAbs.createNewFile();
				} catch (IOException e2) {
					Logger.logException();
					return DOWNLOAD_ERROR;
				}
			}

			new StringBuilder(strings[15]).append(prevSize).toString();
			Logger.info();

			HttpGet request = buildRequest(url, prevSize);
			DefaultHttpClient httpClient = createClient();
			InputStream instream = null;
			BufferedInputStream bis = null;
			BufferedOutputStream bw = null;
			FileOutputStream accessFile_ = null;

			// 根据文件大小设置下载次数
			if (downloadInfo.retryCount == -1) {
				Logger.debug();
				downloadInfo.retryCount = FileDownloader.calcRetries(length);
			}

			try {
				response = httpClient.execute(request);
				if (response == null) {
					Logger.warn();
					return DOWNLOAD_FAILED;
				} else {
					int statusCode = response.getStatusLine().getStatusCode();
					if (statusCode != HttpStatus.SC_OK
							&& statusCode != HttpStatus.SC_PARTIAL_CONTENT) {
						// The server rejected the offset. Drop the recorded size and the partial
						// file so the next attempt takes the fresh-download branch.
						if (statusCode == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE) { // 416:续传用
							Logger.error();
							prefs.remove(url); // 待下载的预期文件大小
							boolean result = downloadFileAbs.delete();
							if (!result) {
								Logger.error();
							}
							return DOWNLOAD_FAILED;
						} else if (statusCode == HttpStatus.SC_NOT_FOUND) {
							new StringBuilder(strings[20]).append(url)
									.toString();
							Logger.debug();
							return DOWNLOAD_NOT_FOUND;
						} else {
							new StringBuilder(strings[10]).append(statusCode)
									.toString();
							Logger.warn();
							return DOWNLOAD_ERROR;
						}
					} else {
						entity = response.getEntity();
						if (entity.isStreaming()) {
							// The response must carry exactly the missing bytes. With length 1000
							// and prevSize 400, Content-Length must be 600. A plain 200 with the
							// full 1000 gives 1400, so the partial file is discarded.
							if (prevSize + parseContentLength(response) == length) {
								instream = entity.getContent();
							} else {
								Logger.error();
								prefs.remove(url); // 待下载的预期文件大小
								boolean result = downloadFileAbs.delete();
								if (!result) {
									Logger.error();
								}
								return DOWNLOAD_FAILED;
							}
						} else {
							Logger.error();
							return DOWNLOAD_ERROR;
						}
					}
				}

				if (instream != null) {

					bis = new BufferedInputStream(instream);
					// Append mode, so the new bytes follow those already on disk.
					accessFile_ = new FileOutputStream(downloadFileAbs, true);
					bw = new BufferedOutputStream(accessFile_);
					byte[] temp = new byte[1024];

					int t = 0;
					// Cancellation is checked per chunk of up to 1024 bytes. It throws
					// DownloadException, which maps to DOWNLOAD_ERROR, and the partial file and
					// recorded size stay for a later resume.
					while ((t = bis.read(temp)) != -1) {
						if (cancelled) {
							Logger.warn();
							throw new DownloadException(strings[13]);
						}

						bw.write(temp, 0, t);

						// progress is the absolute offset, resumed bytes included, and totalSize
						// is the full expected length.
						prevSize += t;
						progress = prevSize;
						totalSize = length;
					}
					// Flush before the length check so the file length counts every written byte.
					bw.flush();
					Logger.debug();
					// On a size or hash mismatch the file is deleted, but the recorded size stays.
					// The next attempt then finds no file and resumes from offset 0.
					if (downloadFileAbs == null
							|| downloadFileAbs.length() != length // 本实际下载不成功
							|| !FileVerifier.verify(hashValue, downloadFileAbs)) {
						Logger.warn();
						boolean result = downloadFileAbs.delete();
						if (!result) {
							Logger.error();
							downloadSuccess = DOWNLOAD_ERROR;
						} else {
							downloadSuccess = DOWNLOAD_CONT;
						}
					} else { // 成功
						downloadSuccess = DOWNLOAD_SUCCESS;
						prefs.remove(url);

						if (listener != null) {
							// false here; the branch that finds a complete file already on disk
							// passes true.
							listener.onDownloaded(downloadFileAbs.getAbsolutePath(),
									false);
						}
					}
				} else {
					Logger.warn();
					downloadSuccess = DOWNLOAD_FAILED;
				}
			} catch (NumberFormatException e) {
				Logger.logException();
				downloadSuccess = DOWNLOAD_ERROR;
			} catch (ClientProtocolException e) {
				Logger.logException();
				downloadSuccess = DOWNLOAD_ERROR;
			} catch (IllegalStateException e) {
				Logger.logException();
				downloadSuccess = DOWNLOAD_ERROR;
			} catch (FileNotFoundException e) {
				Logger.logException();
				downloadSuccess = DOWNLOAD_ERROR;
			} catch (IOException e) {
				Logger.logIoException();
				downloadSuccess = DOWNLOAD_RETRY;
			} catch (DownloadException e) { // 下载异常
				Logger.logDownloadException();
				downloadSuccess = DOWNLOAD_ERROR;
			} finally {
				// Runs even after the early returns inside the try, so streams are closed and the
				// client is shut down on every path.
				closeAll(instream, bis, accessFile_, bw, entity);
				httpClient.getConnectionManager().shutdown();
			}
			/********************end**************/

		} else {
			/********************start**************/
			File downloadFileAbs = new File(capacityPath, fileName);

			// 大小未知时按默认次数重试
			if (downloadInfo.retryCount == -1) {
				Logger.debug();
				// No size is known yet, so the small-file budget applies: calcRetries(0) gives 11.
				downloadInfo.retryCount = FileDownloader.calcRetries(0);
			}

			// A non-empty file with no recorded size is checked against the server's
			// Content-Length and the hash; its body is not read.
			if (downloadFileAbs.exists() && downloadFileAbs.length() > 0) {
				// 文件已存在
				if (downloadFileAbs.length() > 0) {// 首先判断文件是否下载完成
					HttpGet request = buildRequest(url, -1);
					DefaultHttpClient httpClient = createClient();
					try {
						response = httpClient.execute(request);
						// Throws DownloadException when the header is missing or not positive,
						// giving DOWNLOAD_ERROR.
						long serverFileSize = parseContentLength(response);
						long cacheFileSize = downloadFileAbs.length();

						if ((cacheFileSize == serverFileSize)
								&& FileVerifier.verify(hashValue,
										downloadFileAbs)) {
							// 下载成功，退出
							downloadSuccess = DOWNLOAD_SUCCESS;
							Logger.debug();
							if (listener != null) {
								listener.onDownloaded(
										downloadFileAbs.getAbsolutePath(), true);
							}
						} else {
							new StringBuilder(strings[11])
									.append(downloadFileAbs.length())
									.append(strings[21]).append(serverFileSize)
									.toString();
							Logger.info();
							// Deleting the stale file and returning DOWNLOAD_CONT makes the next
							// pass take the fresh-download branch.
							boolean result = downloadFileAbs.delete();
							if (!result) {
								Logger.error();
								downloadSuccess = DOWNLOAD_ERROR;
							} else {
								downloadSuccess = DOWNLOAD_CONT;
							}
						}

					} catch (ClientProtocolException e) {
						Logger.logException();
						downloadSuccess = DOWNLOAD_ERROR;
					} catch (IOException e) {
						Logger.logIoException();
						downloadSuccess = DOWNLOAD_RETRY;
					} catch (DownloadException e) { // 下载异常
						Logger.logDownloadException();
						downloadSuccess = DOWNLOAD_ERROR;
					} finally {
						httpClient.getConnectionManager().shutdown();
					}
				} else {
					Logger.error();
					downloadSuccess = DOWNLOAD_ERROR;
				}
			} else {
				/**************** 下载 *********************/
				Logger.verbose();
				HttpGet request = buildRequest(url, -1);
				DefaultHttpClient httpClient = createClient();

				InputStream instream = null;
				BufferedOutputStream bw = null;
				FileOutputStream accessFile_ = null;
				BufferedInputStream bis = null;
				HttpEntity entity = null;
				try {
					long contentLength = 0;
					response = httpClient.execute(request);
					if (response != null) {
						int statusCode = response.getStatusLine()
								.getStatusCode();
						// Only 200 is accepted here; no offset was sent, so a partial response is
						// not expected.
						if (statusCode == HttpStatus.SC_OK) {
							entity = response.getEntity();

							if (entity.isStreaming()) {
								contentLength = parseContentLength(response);
								// The size is stored before any byte is written, so an interrupted
								// transfer can resume through the range branch next time.
								prefs.putLong(url, contentLength); // 待下载的预期文件大小
								// Overwritten on each fresh download from the real size: 25 MiB
								// gives 22, and the constructor then decrements it.
								downloadInfo.retryCount = FileDownloader
										.calcRetries(contentLength);

								instream = entity.getContent();

								if (instream != null) {
									bis = new BufferedInputStream(instream);

									// Start from an empty file, discarding any leftover bytes.
									downloadFileAbs.delete();
									downloadFileAbs.createNewFile();

									accessFile_ = new FileOutputStream(
											downloadFileAbs);
									bw = new BufferedOutputStream(accessFile_);

									int temp = 0;
									byte[] buffer = new byte[1024];
									/* 已下载的长度 */
									long prevSize = 0;
									while ((temp = bis.read(buffer)) != -1) {
										if (cancelled) {
											Logger.warn();
											throw new DownloadException(
													strings[13]);
										}
										bw.write(buffer, 0, temp);

										prevSize += temp;
										progress = prevSize;
										totalSize = contentLength;
									}
									bw.flush();

									// Same size and hash check as the resume branch; a mismatch
									// deletes the file and keeps the recorded size.
									if (downloadFileAbs == null
											|| downloadFileAbs.length() != contentLength
											|| !FileVerifier.verify(
													hashValue,
													downloadFileAbs)) {
										Logger.warn();
										boolean result = downloadFileAbs
												.delete();
										if (!result) {
											Logger.error();
											downloadSuccess = DOWNLOAD_ERROR;
										} else {
											downloadSuccess = DOWNLOAD_CONT;
										}
									} else {
										downloadSuccess = DOWNLOAD_SUCCESS;
										prefs.remove(url);

										if (listener != null) {
											listener.onDownloaded(
													downloadFileAbs
															.getAbsolutePath(),
													false);
										}
									}
								} else {
									Logger.warn();
									downloadSuccess = DOWNLOAD_FAILED;
								}
							} else { // end: entity.isStreaming()
								downloadSuccess = DOWNLOAD_ERROR;
								Logger.error();
							}
						} else if (statusCode == HttpStatus.SC_NOT_FOUND) {
							// Reported to the listener as onFinish(3) by the constructor.
							downloadSuccess = DOWNLOAD_NOT_FOUND;
							new StringBuilder(strings[20]).append(url)
									.toString();
							Logger.debug();
						} else {
							new StringBuilder(strings[10]).append(statusCode)
									.toString();
							Logger.warn();
							downloadSuccess = DOWNLOAD_ERROR;
						}
					} else { // end: response != null
						downloadSuccess = DOWNLOAD_FAILED;
						Logger.warn();
					}
				} catch (NumberFormatException e) {
					Logger.logException();
					downloadSuccess = DOWNLOAD_ERROR;
				} catch (ClientProtocolException e) {
					Logger.logException();
					downloadSuccess = DOWNLOAD_ERROR;
				} catch (IllegalStateException e) {
					Logger.logException();
					downloadSuccess = DOWNLOAD_ERROR;
				} catch (FileNotFoundException e) {
					Logger.logException();
					downloadSuccess = DOWNLOAD_ERROR;
				} catch (IOException e) {
					Logger.logIoException();
					downloadSuccess = DOWNLOAD_RETRY;
				} catch (DownloadException e) { // 下载异常
					Logger.logDownloadException();
					downloadSuccess = DOWNLOAD_ERROR;
				} finally {
					closeAll(instream, bis, accessFile_, bw, entity);
					httpClient.getConnectionManager().shutdown();
				}
				/***********结束下载********************/
			}
			/********************end**************/
		}
		return downloadSuccess;
	}

	/**
	 * 解析文件大小.
	 */
	private static long parseContentLength(HttpResponse response)
			throws DownloadException {
		// 无长度头(如分块响应)时按长度 0 处理
		Header header = response.getFirstHeader(strings[23]);
		// Long.valueOf throws NumberFormatException on a non-numeric value; a missing header is
		// treated as 0 and rejected just below.
		long length = header == null ? 0 : Long.valueOf(header.getValue());
		if (length <= 0) {
			throw new DownloadException(strings[22]);
		}
		return length;
	}

	/**
	 * Two fixed headers are always added. A third, carrying the start offset, is added only when
	 * pos >= 0; -1 means a plain request. pos 400 appends "400" to strings[7].
	 */
	private static HttpGet buildRequest(String url, long pos) {
		HttpGet request = new HttpGet(url);
		request.addHeader(strings[4], strings[3]);
		request.addHeader(strings[8], strings[6]);
		// 给出起始位置时附加该位置
		if (pos >= 0) {
			request.addHeader(strings[5], strings[7] + pos);
		}

		return request;
	}

	/**
	 * A new client per attempt, with HTTP/1.1, a 30 s connect timeout and a 30 s socket read
	 * timeout; callers shut it down in their finally blocks.
	 */
	private static DefaultHttpClient createClient() {
		BasicHttpParams params = new BasicHttpParams();
		// 设置一些基本参数
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, strings[24]);
		HttpConnectionParams.setTcpNoDelay(params, true); // 设置tcpNoDelay
		HttpConnectionParams.setConnectionTimeout(params, 30 * 1000); // 设置超时时间
		HttpConnectionParams.setSoTimeout(params, 30 * 1000);
		return new DefaultHttpClient(params);
	}

	/**
	 * The buffered writer closes first so its remaining bytes reach the file stream before that
	 * closes. Each IOException is swallowed so one failure does not skip the rest, and
	 * consumeContent releases the entity last.
	 */
	private static void closeAll(InputStream instream, BufferedInputStream bis,
			FileOutputStream accessFile_, BufferedOutputStream bw,
			HttpEntity entity) {
		// 关闭
		if (bw != null) {
			try {
				bw.close();
			} catch (IOException e) {
			}
		}
		if (accessFile_ != null) {
			try {
				accessFile_.close();
			} catch (IOException e) {
			}
		}
		if (bis != null) {
			try {
				bis.close();
			} catch (IOException e) {
			}
		}
		if (instream != null) {
			try {
				instream.close();
			} catch (IOException e) {
			}
		}
		if (entity != null) {
			try {
				entity.consumeContent();
			} catch (IOException e) {
			}
		}
	}

	/* 返回值定义 */

	/**
	 * 下载失败.
	 */
	private static final int DOWNLOAD_FAILED = 0;

	/**
	 * 需要重下.
	 */
	private static final int DOWNLOAD_CONT = 2;
	/**
	 * 需要重试.
	 */
	private static final int DOWNLOAD_RETRY = -1;
	/**
	 * 资源不存在 (404).
	 */
	private static final int DOWNLOAD_NOT_FOUND = -3;
	/**
	 * 下载出错.
	 */
	private static final int DOWNLOAD_ERROR = -2;
	/**
	 * 下载成功.
	 */
	private static final int DOWNLOAD_SUCCESS = 1;

	/**
	 * True only for 2 and 3, the codes the constructor passes to onFinish for a failed download
	 * and for a 404. Code 1, used for cancellation or a stopped loop, gives false.
	 */
	static public boolean isTerminal(int c) {
		return 2 == c || 3 == c;
	}

}
