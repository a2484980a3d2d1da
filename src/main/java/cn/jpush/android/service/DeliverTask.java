/*
 * Runnable that passes one DownloadInfo message to ServiceInterface.processMessage, so delivery
 * can be queued on a thread or handler.
 */
package cn.jpush.android.service;

import cn.jpush.android.data.DownloadInfo;

final class DeliverTask
  implements Runnable
{
  final PushService service;
  final DownloadInfo message;

  DeliverTask(PushService service, DownloadInfo message)
  {
    this.service = service;
    this.message = message;
  }

  @Override
  public final void run()
  {
    // Uses the application context, which is not tied to the service's own lifecycle.
    ServiceInterface.processMessage(this.service.getApplicationContext(), this.message);
  }
}
