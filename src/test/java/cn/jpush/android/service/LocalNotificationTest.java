/*
 * Exercises the local-notification path and MessageStore's row reader under Robolectric. The first
 * test follows a notification whose save fails: no check is queued on the main looper, and a
 * DelayedCheck run by hand sends no broadcast. The pending check then throws SQLiteException when
 * called directly, but the background run only logs a warning. The second test feeds a
 * MatrixCursor to MessageStore.readRecord and pins which column fills which record field.
 */
package cn.jpush.android.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteException;
import android.os.Looper;
import android.util.Log;

import cn.jpush.android.data.JPushLocalNotification;
import cn.jpush.android.data.MessageRecord;
import cn.jpush.android.data.MessageStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void localNotificationStoreStopsAtTheHiddenTableName() throws Exception {
        LocalNotificationManager manager = LocalNotificationManager.getInstance(app);
        JPushLocalNotification notification = new JPushLocalNotification();
        notification.setNotificationId(7);
        notification.setBroadcastTime(System.currentTimeMillis() + 1000);
        notification.setContent("hello");
        // not stored: the save says so and schedules no check
        assertFalse(manager.saveNotification(app, notification));
        // Zero means the main looper holds no delayed task after the failed save.
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
        // Nothing is stored for id 7, so running its check by hand must send no broadcast, and
        // refreshRecord must report false.
        new DelayedCheck(manager, 7).run();
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertFalse(LocalNotificationManager.refreshRecord(app, 7));

        // StoreHelper creates MessageStore's table under its hidden name (MessageStore.strings[4])
        assertThrows(SQLiteException.class, () -> LocalNotificationManager.checkPending(app));
        // The background run takes the same failure without throwing, so the test polls the
        // Robolectric log for up to 50 × 100 ms = 5 s until a WARN entry mentions "syntax error".
        manager.runInBackground(app);
        boolean warned = false;
        for (int i = 0; i < 50 && !warned; i++) {
            Thread.sleep(100);
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                warned |= item.type == Log.WARN && item.msg.contains("syntax error");
            }
        }
        assertTrue(warned);
        // The failed background check must still have broadcast nothing.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void readRecordTakesTheRowsColumnsInOrder() {
        MatrixCursor cursor = new MatrixCursor(new String[]{"a", "b", "c", "d", "e", "f", "g", "h"});
        MessageRecord record = new MessageRecord();
        // The cursor has no rows and is on no row, so readRecord leaves the id at its default of 0
        // and does not throw.
        MessageStore.readRecord(cursor, record);
        assertEquals(0, record.getId());
        // Values map by position: column b gives the id (7), c the count (3), d the status (1), f
        // the content, g the broadcast time and h the create time; columns a and e are not
        // checked.
        cursor.addRow(new Object[]{1, 7, 3, 1, 0, "{}", 1000L, 2000L});
        cursor.moveToFirst();
        MessageStore.readRecord(cursor, record);
        assertEquals(7, record.getId());
        assertEquals(3, record.getCount());
        assertEquals(1, record.getStatus());
        assertEquals("{}", record.getContent());
        assertEquals(1000, record.getBroadcastTime());
        assertEquals(2000, record.getCreateTime());
        cursor.close();
    }
}
