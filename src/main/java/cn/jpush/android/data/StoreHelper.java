package cn.jpush.android.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Opens the local-notification database and creates {@link MessageStore}'s table and columns. */
final class StoreHelper extends SQLiteOpenHelper {

    StoreHelper(Context context) {
        super(context, "jpush_local_notification.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(MessageStore.strings[4])
                .append(" (").append(MessageStore.columns[0]).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (int i = 1; i < MessageStore.columns.length; i++) {
            sql.append(", ").append(MessageStore.columns[i]).append(i == 5 ? " TEXT" : " INTEGER");
        }
        db.execSQL(sql.append(")").toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + MessageStore.strings[4]);
        onCreate(db);
    }
}
