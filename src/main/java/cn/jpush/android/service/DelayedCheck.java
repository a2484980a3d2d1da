/*
 * Runnable that re-reads one stored local notification by id and moves it to its next state. It
 * works on the static MessageStore and the static MessageRecord held by LocalNotificationManager,
 * creating the store from the manager's context if none exists yet. A record with status 1 is
 * rewritten with 0 and 1 as its next two values; a count above 1 is decremented; a count of
 * exactly 1 whose broadcast time has passed is broadcast and then zeroed. The cursor and store are
 * closed in the finally block, and any exception ends the run quietly.
 */
package cn.jpush.android.service;

import android.database.Cursor;

import cn.jpush.android.data.MessageRecord;
import cn.jpush.android.data.MessageStore;
import cn.jpush.android.util.Logger;

final class DelayedCheck
  implements Runnable
{
  /**
   * Supplies the context, package name and broadcast method used when the record fires.
   */
  final LocalNotificationManager manager;
  final long notificationId;

  DelayedCheck(LocalNotificationManager manager, long notificationId)
  {
    this.manager = manager;
    this.notificationId = notificationId;
  }

  @Override
  public final void run()
  {

    Cursor cursor = null;

    if(LocalNotificationManager.dbHelper== null && manager.context != null)
    	LocalNotificationManager.dbHelper= new MessageStore(this.manager.context);
    try
    {
      LocalNotificationManager.dbHelper.open();
      // Reads rows by this id with 0 as the second argument, into a cursor that the finally block
      // closes.
      cursor = LocalNotificationManager.dbHelper.queryRecordsById(this.notificationId, 0);
      // a fresh record, so that no row found leaves nothing of an earlier one to act on
      LocalNotificationManager.record = new MessageRecord();
      MessageStore.readRecord(cursor, LocalNotificationManager.record);

      // Status 1 is checked before the count, so such a record is never broadcast here, whatever
      // its count.
      if(1 == LocalNotificationManager.record.getStatus())
      {
        Logger.trace();
        LocalNotificationManager.dbHelper.updateRecord(LocalNotificationManager.record.getId(),
													    				0,
																		1,
																		0,
																		LocalNotificationManager.record.getContent(),
																		LocalNotificationManager.record.getBroadcastTime(),
																		LocalNotificationManager.record.getCreateTime());
      }
      else if(LocalNotificationManager.record.getCount() > 1)
      {
    	Logger.trace();
        // The second argument carries the count: a stored count of 3 is written back as 2, with 0
        // and 0 after it and content and times unchanged.
        LocalNotificationManager.dbHelper.updateRecord(LocalNotificationManager.record.getId(),
																LocalNotificationManager.record.getCount() - 1,
																0,
																0,
																LocalNotificationManager.record.getContent(),
																LocalNotificationManager.record.getBroadcastTime(),
																LocalNotificationManager.record.getCreateTime());
       }
      else
      {
	       // Counts of 0 or below fall to the plain trace and leave the row as it is.
	       if(LocalNotificationManager.record.getCount() == 1)
	        {
		          Logger.trace();
	              long currTime = System.currentTimeMillis();

	              // Not yet due: leave the record untouched.
	              if (LocalNotificationManager.record.getBroadcastTime() > currTime)
	              {
	            	  Logger.trace();
	              }
	              else
	              {
	                    // The content goes out as an ordered broadcast to this app's own package,
	                    // with an empty extra.
	                    this.manager.sendNotificationBroadcast(this.manager.context,
	                    										LocalNotificationManager.record.getContent(),
	                    										this.manager.packageName,
	                    										"");
	                    // Zeroing the count after the broadcast means a later check of this id
	                    // takes the no-count branch and does not send it again.
	                    LocalNotificationManager.dbHelper.updateRecord(LocalNotificationManager.record.getId(),
	    																			0,
																				0,
																				0,
	    																			LocalNotificationManager.record.getContent(),
	    																			LocalNotificationManager.record.getBroadcastTime(),
																				LocalNotificationManager.record.getCreateTime());
	               }
	       }
	       else
	         Logger.trace();
      }
      return;
    } catch (Exception e) {
      // Failures are swallowed; the finally block still runs before the method returns.
      return;
    } finally {
      if (cursor != null)
        cursor.close();
      // The store is closed on every path, so each run opens and closes it once.
      LocalNotificationManager.dbHelper.close();
    }
  }
}
