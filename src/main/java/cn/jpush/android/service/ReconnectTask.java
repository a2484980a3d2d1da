/*
 * Runnable that restarts the push service's worker by stopping and then starting it, flagging the
 * service as reconnecting while this happens.
 */
package cn.jpush.android.service;

import cn.jpush.android.util.Logger;

final class ReconnectTask
  implements Runnable
{
  final PushService service;

  ReconnectTask(PushService service)
  {
    this.service = service;
  }

  @Override
  public final void run()
  {
    // The flag is true only between the stop and restart calls below.
    this.service.reconnecting = true;
    PushService.stopWorker(this.service, false, true, true);
    Logger.trace();
    PushService.startWorker(this.service);
    this.service.reconnecting = false;
  }
}
