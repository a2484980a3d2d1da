/*
 * Runs one request-response exchange on a background thread and delivers the result on the UI
 * thread. request builds the packet with IPW, encrypts and encodes it, and shows a progress dialog
 * if asked. The thread then posts the body, decrypts the answer and parses it. The dialog is
 * dismissed just before the callback runs, and the callback is called exactly once, failure
 * included.
 */
package com.belsanex.ganga.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Base64;

import com.belsanex.ganga.base.IUtils;
import com.belsanex.ganga.yijie.pay.PayCommands;
import com.belsanex.ganga.yijie.pay.PayLogger;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.charset.StandardCharsets;

/**
 * One request to the pay server at IUtils.REQUEST_SERVER_URL. The packet (request command as two
 * bytes, then the payload) is encrypted by IUtils.encrypt, Base64-encoded and posted with
 * IUtils.httpPost off the UI thread. The answer, decrypted by IUtils.decrypt, is the response command
 * (two bytes), a result code (one byte) and a text (four-byte length, UTF-8). The callback gets
 * the code and text on the UI thread, or PayCommands.NO_ANSWER and "" when no answer with the
 * expected command came back.
 */
public class ComReq {

	/**
	 * Receives the result code and text, always on the UI thread.
	 */
	public interface Callback {
		void onResponse(int code, String text);
	}

	/** Shows a progress dialog while waiting. */
	public void request(Activity activity, IPW payload, int reqCmd, int rspCmd, Callback callback) {
		request(activity, true, payload, reqCmd, rspCmd, callback);
	}

	public void request(final Activity activity, boolean showProgress, IPW payload, int reqCmd, final int rspCmd,
			final Callback callback) {
		IPW packet = new IPW();
		// reqCmd goes first as two big-endian bytes. Values above 0xFFFF keep only their low 16
		// bits.
		packet.writeInt(reqCmd, 2);
		packet.write(payload.toByteArray());
		final String body = Base64.encodeToString(IUtils.encrypt(packet.toByteArray(), null), Base64.NO_WRAP);
		final String url = new String(IUtils.REQUEST_SERVER_URL);
		// Shown before the thread starts, so it covers the whole wait. It is dismissed only in the
		// posted Runnable.
		final ProgressDialog dialog = showProgress ? ProgressDialog.show(activity, null, "...") : null;
		new Thread() {
			@Override
			public void run() {
				int code = PayCommands.NO_ANSWER;
				String text = "";
				try {
					byte[] answer = IUtils.httpPost(url, body);
					if (answer != null) {
						DataInputStream in = new DataInputStream(new ByteArrayInputStream(IUtils.decrypt(answer, null)));
						// A reply with a command other than rspCmd is ignored, which leaves
						// NO_ANSWER and "".
						if (in.readUnsignedShort() == rspCmd) {
							int c = in.readUnsignedByte();
							// A length prefix longer than the remaining data makes readFully
							// throw, and a negative one makes the array allocation throw. Both are
							// caught below, so the result stays NO_ANSWER.
							byte[] b = new byte[in.readInt()];
							in.readFully(b);
							text = new String(b, StandardCharsets.UTF_8);
							// code is set only after the whole text has been read, so a truncated
							// answer never reports a partial result.
							code = c;
						}
					}
				} catch (Exception e) {
					// Any network, decrypt or parse error is logged, and the default values go to
					// the callback.
					PayLogger.log("ComReq " + rspCmd + ": " + e);
				}
				final int fCode = code;
				final String fText = text;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (dialog != null) {
							dialog.dismiss();
						}
						callback.onResponse(fCode, fText);
					}
				});
			}
		}.start();
	}
}
