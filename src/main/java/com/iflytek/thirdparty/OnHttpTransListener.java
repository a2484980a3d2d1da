/*
 * Callbacks for one transfer: its response header, its data blocks, and its end by cancel, finish
 * or error. The last three return nothing.
 */
package com.iflytek.thirdparty;

/**
 * Receives the events of an {@link HttpTransferThread}. onResponse and onData return 0 to go on,
 * any other value ends the transfer with that error code.
 */
interface OnHttpTransListener {
	int onResponse(long length, String contentType, String url, String etag,
			String contentDisposition, String contentLocation);

	int onData(byte[] buffer, int length);

	void onCancel();

	void onFinish();

	void onError(int error);
}
