/*
 * Handler on the context's main looper that shows a long toast with one fixed text for every
 * message it receives. The text is built once in the static initializer.
 */
package cn.jpush.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class ToastHandler extends Handler {
    private Context context;
    final DownloadService service;
    private static final String strings;

    static {
        // Each character is XORed with a key chosen by its position modulo 5, and the result is
        // interned.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int pos = 0;
        while (pos < length)
        {
            int key;
            switch (pos % 5)
            {
            case 0:
                key = 65;
                break;
            case 1:
                key = 127;
                break;
            case 2:
                key = 5;
                break;
            case 3:
                key = 127;
                break;
            default:
                key = 96;
            }
            chars[pos] = (char) (chars[pos] ^ key);
            pos++;
        }
        strings = new String(chars).intern();
    }

    public ToastHandler(DownloadService service, Context context)
    {
      // Uses the main looper, so the toast is always shown on the UI thread whatever thread sends
      // the message.
      super(context.getMainLooper());
      this.service = service;
      this.context = context;
    }

    @Override
    public final void handleMessage(Message message)
    {
      super.handleMessage(message);
      // The message's contents are ignored; every message shows the same text.
      Toast.makeText(this.context, strings, Toast.LENGTH_LONG).show();
    }

}
