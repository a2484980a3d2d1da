/*
 * Stores local notifications in a MessageStore database and delivers them as ordered broadcasts to
 * the app's own package. saveNotification inserts or updates the row for an id and, when it is due
 * within 300000 ms (five minutes), posts a DelayedCheck on a main-looper Handler. processPending
 * does the same for each row returned by queryRecordsSince for the next 300000 ms. runInBackground
 * runs PendingTask on a single-thread executor, which broadcasts rows first and then calls
 * processPending. The store and one MessageRecord are static and shared by these methods,
 * DelayedCheck and PendingTask, so every read overwrites the same record object.
 */
package cn.jpush.android.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.data.JPushLocalNotification;
import cn.jpush.android.data.MessageRecord;
import cn.jpush.android.data.MessageStore;
import cn.jpush.android.util.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LocalNotificationManager
{
  /**
   * Filled once by the static initializer; methods index it by fixed positions for intent action,
   * extras, permission suffix and log text.
   */
  static final String[] strings;
  /**
   * Bound to the main looper, so every DelayedCheck runs on the UI thread.
   */
  private Handler handler = null;
  private static LocalNotificationManager instance = null;
  /**
   * Single thread, so PendingTask runs queued by runInBackground execute one after another.
   */
  private static ExecutorService executor;
  Context context = null;
  String packageName = "";
  /**
   * Created lazily by whichever method runs first; each method opens and closes it around its own
   * work.
   */
  static MessageStore dbHelper = null;
  /**
   * One shared buffer that readRecord fills; callers read its fields right after each fill.
   */
  static MessageRecord record;

  private LocalNotificationManager(Context context)
  {
    Logger.trace();
    this.handler = new Handler(Looper.getMainLooper());
    this.context = context;
    // The package name is read once here and used as the broadcast target and permission prefix.
    this.packageName = this.context.getPackageName();
  }

  /**
   * The context of the first call is kept; contexts passed on later calls are ignored.
   */
  public static LocalNotificationManager getInstance(Context context)
  {
    Logger.trace();
    if (instance == null)
      instance = new LocalNotificationManager(context);
    return instance;
  }

  /**
   * Posts a DelayedCheck for the id; a negative id is only logged. A delay of 0 or less, e.g. a
   * broadcast time 2000 ms in the past giving -2000, posts it at once; a positive delay such as
   * 60000 posts it that many milliseconds later.
   */
  private void scheduleCheck(long notificationId, long delay)
  {
    Logger.trace();
    if(notificationId < 0L)
    {
    	Logger.error();
    }
	else
    {
		if(this.handler != null)
		{
		      DelayedCheck check = new DelayedCheck(this, notificationId);
		      if(0L >= delay)
		      {
		    	Logger.trace();
		        this.handler.post(check);
		      }
		      else
		      {
		    	  new StringBuilder(strings[11]).append(delay).toString();
		    	  Logger.trace();
		    	  this.handler.postDelayed(check, delay);
		      }
		}
	}
  }

  /**
   * Builds an intent with a fixed action, the extra, target package, content and the value 1,
   * categorised by the target package. The permission is the package name plus a fixed suffix, so
   * only receivers holding it get the ordered broadcast.
   */
  final void sendNotificationBroadcast(Context context, String content, String targetPackage, String extra)
  {
    Logger.trace();
    Intent intent = new Intent(strings[1]);
    intent.putExtra(strings[0], extra);
    intent.putExtra(strings[5], targetPackage);
    intent.putExtra(strings[4], content);
    intent.putExtra(strings[2], 1);
    intent.addCategory(targetPackage);
    String permission = targetPackage + strings[3];
    context.sendOrderedBroadcast(intent, permission);
    Logger.trace();
  }

  /**
   * Reads the row for the id and, if its count is above 0, rewrites it with 0 and 1 as the next
   * two values, keeping content and times. It returns true unless an exception is thrown, even
   * when nothing was rewritten.
   */
  public static boolean refreshRecord(Context context, long notificationId)
  {
    Cursor cursor = null;
    Logger.info(strings[6], strings[13]);
    if (dbHelper == null)
      dbHelper = new MessageStore(context);

    try
    {
      dbHelper.open();
      cursor = dbHelper.queryRecordsById(notificationId, 0);
      MessageStore.readRecord(cursor, record);

      if (record.getCount() > 0)
      {
    	new StringBuilder(strings[12]).append(record.getCount()).toString();
        Logger.trace();
        dbHelper.updateRecord(notificationId, 0, 1, 0, record.getContent(), record.getBroadcastTime(), record.getCreateTime());
      }

      return true;
    } catch (Exception e) {
      return false;
    } finally {
      if (cursor != null)
        cursor.close();
      dbHelper.close();
    }
  }

  /**
   * open() sits outside the try, so a failure there reaches the caller; the result of
   * markAllHandled is used only for logging.
   */
  public static void checkPending(Context context)
  {
    Logger.info(strings[6], strings[8]);
    if (dbHelper == null)
      dbHelper = new MessageStore(context);

    dbHelper.open();
    try
    {
      boolean cleared = dbHelper.markAllHandled();
      if (cleared)
        Logger.trace();
    } finally {
      dbHelper.close();
    }
  }

  public final boolean saveNotification(Context context, JPushLocalNotification notification) {
    Logger.info(strings[6], strings[10]);
    Cursor cursor = null;
    long currTime = System.currentTimeMillis();
    // Computed before any database work, so the same timestamp drives both the stored create time
    // and the scheduling decision.
    long delay = notification.getBroadcastTime() - currTime;

    // A stopped service is only traced; the notification is still saved.
    if (ServiceInterface.isStopped(context))
    {
      Logger.trace();
    }
    if(dbHelper == null)
    	dbHelper = new MessageStore(context);

    try
    {
      dbHelper.open();
      cursor = dbHelper.queryRecordsById(notification.getNotificationId(), 0);
      MessageStore.readRecord(cursor, record);

      // Insert a new record unless one with this id is already stored.
      if (record.getId() != notification.getNotificationId())
      {
        dbHelper.insertRecord(notification.getNotificationId(), 1, 0, 0,
        		notification.toJSON(), notification.getBroadcastTime(), currTime);
      }
      else {
          dbHelper.updateRecord(notification.getNotificationId(), 1, 0, 0,
        		  notification.toJSON(), notification.getBroadcastTime(), currTime);
      }
    } catch (Exception e) {
      // On a database failure nothing is scheduled and the caller gets false.
      return false;
    } finally {
    	if(cursor != null)
    	{
    		cursor.close();
    	}
    	dbHelper.close();
    }

    // A notification due in 120000 ms gives delay 120000, below 300000, so it is posted now; one
    // due in ten minutes is left for a later processPending pass. Past times give negative delays
    // and are posted at once.
    if (delay < 300000L)
    {
      scheduleCheck(notification.getNotificationId(), delay);
    }

    return true;
  }

  /**
   * The inner catch returns quietly on database errors; the outer one catches failures from
   * creating or closing the store and prints them.
   */
  public final void processPending(Context context)
  {
    Cursor cursor = null;
    Logger.trace();
    try
    {
        if(dbHelper == null)
        	dbHelper = new MessageStore(context);
        try
        {
          dbHelper.open();
          long currTime = System.currentTimeMillis();
          cursor = dbHelper.queryRecordsSince(currTime, 300000L);

          // An empty cursor schedules nothing.
          if(cursor.moveToFirst())
          {
            do
            {
              MessageStore.readRecord(cursor, record);
              // Each row's delay is measured from the single timestamp taken before the query.
              scheduleCheck(record.getId(), record.getBroadcastTime() - currTime);
             }while (cursor.moveToNext());
          }
        }
        catch (Exception e)
        {
        	return;
        }
        finally
        {
          if (cursor != null)
            cursor.close();
          dbHelper.close();
        }
    }
    catch(Exception e)
    {
    	new StringBuilder(strings[9]).append(e).toString();
    	Logger.trace();
    	e.printStackTrace();
    }
  }

  /**
   * Only queues the work; the caller returns before any broadcast or scheduling happens.
   */
  public final void runInBackground(Context context)
  {
    Logger.trace();
    executor.execute(new PendingTask(this, context));
  }

  /**
   * Runs before any method can read strings, record or executor. Each character of every entry is
   * XORed with a key picked by its position modulo 5, cycling through five fixed values, and the
   * result is interned.
   */
  static
  {
		String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", ""};
		String[] strs = new String[encoded.length];
		for (int iIndex = 0; iIndex < encoded.length; iIndex++)
		{
	        char[] cStr = encoded[iIndex].toCharArray();
	        int iCount  = cStr.length;
	        int iIndex2 = 0;
	        while (iIndex2 < iCount)
	        {
	            int iXor;
	            switch (iIndex2 % 5)
	            {
	              case 0:
	                iXor = 100;
	                break;
	              case 1:
	                iXor = 79;
	                break;
	              case 2:
	                iXor = 49;
	                break;
	              case 3:
	                iXor = 92;
	                break;
	              default:
	                iXor = 71;
	            }
	            cStr[iIndex2] = (char) (cStr[iIndex2] ^ iXor);
	            iIndex2++;
	        }
	        strs[iIndex] = new String(cStr).intern();
		}
		strings = strs;
		instance = null;
		executor = Executors.newSingleThreadExecutor();
		dbHelper = null;
		record = new MessageRecord();
  }
}
