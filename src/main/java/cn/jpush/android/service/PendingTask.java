/*
 * Background job queued by LocalNotificationManager.runInBackground. It first broadcasts every row
 * returned by queryRecords(1, now) and rewrites each with zero counters. It then calls
 * processPending to schedule checks for rows due within the next five minutes. Both steps use the
 * manager's static store and shared record.
 */
package cn.jpush.android.service;

import android.content.Context;
import android.database.Cursor;

import cn.jpush.android.data.MessageStore;
import cn.jpush.android.util.Logger;

final class PendingTask
  implements Runnable
{
  final Context context;
  final LocalNotificationManager manager;
  PendingTask(LocalNotificationManager manager, Context context)
  {
    this.manager = manager;
    this.context = context;
  }

  @Override
  public final void run()
  {
    // Broadcasting comes before scheduling, so processPending runs only after the rows handled
    // here have been rewritten.
    PendingTask.sendPending(this.manager, this.context);
    this.manager.processPending(this.context);
  }

  // Broadcasts each queried record and clears its counters in the store.
  private static void sendPending(LocalNotificationManager manager, Context context)
  {
      Cursor cursor = null;
      Logger.trace();
      try
      {
          // The store is created from this task's context when no other caller has created it yet.
          if(LocalNotificationManager.dbHelper == null)
          	LocalNotificationManager.dbHelper = new MessageStore(context);
    	  LocalNotificationManager.dbHelper.open();
    	  long currTime = System.currentTimeMillis();
    	  cursor = LocalNotificationManager.dbHelper.queryRecords(1, currTime);
          // With no matching rows nothing is sent.
          if(cursor.moveToFirst())
          {
              do
              {
                MessageStore.readRecord(cursor, LocalNotificationManager.record);
            	manager.sendNotificationBroadcast(context,
            			 							 LocalNotificationManager.record.getContent(),
            			 							 manager.packageName,
            			 							 "");
            	// Written right after each broadcast, keeping content and times, so the same row
            	// is not sent again with a nonzero count.
            	LocalNotificationManager.dbHelper.updateRecord(LocalNotificationManager.record.getId(),
            													0,
            													0,
            													0,
            													LocalNotificationManager.record.getContent(),
            													LocalNotificationManager.record.getBroadcastTime(),
            													LocalNotificationManager.record.getCreateTime());

              }
              while(cursor.moveToNext());
          }
      }
      catch(Exception e)
      {
        // An exception stops the loop; rows already broadcast and rewritten stay that way.
        Logger.warn(LocalNotificationManager.strings[6], new StringBuilder(LocalNotificationManager.strings[7]).append(e.getMessage()).toString());
        e.printStackTrace();
      }
      finally
      {
        if (cursor != null)
          cursor.close();
        // Closed even after a failure, matching the open() above.
        LocalNotificationManager.dbHelper.close();
      }
  }


}
