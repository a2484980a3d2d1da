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
    this.service.reconnecting = true;
    PushService.access$3500(this.service, false, true, true);
    Logger.trace();
    PushService.access$3700(this.service);
    this.service.reconnecting = false;
  }
}
