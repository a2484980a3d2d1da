package cn.jpush.android.data;

import android.os.Handler;
import android.os.Message;

final class ImageUpdateHandler extends Handler {

    final InAppMessageView owner;

    ImageUpdateHandler(InAppMessageView view) {
        owner = view;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                if (owner.headerImage != null && owner.topBitmap != null) {
                    owner.headerImage.setImageBitmap(owner.topBitmap);
                }
                break;
            case 1:
                if (owner.bottomImage != null && owner.bottomBitmap != null) {
                    owner.bottomImage.setImageBitmap(owner.bottomBitmap);
                }
                break;
            default:
                break;
        }
    }
}
