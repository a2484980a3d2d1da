package cn.jpush.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jpush.android.util.Logger;

public final class MessageStore {
    static final String[] strings;
    private StoreHelper dbHelper;
    private SQLiteDatabase database;

    public static final String[] columns;
    //The context to use.
    private Context context;
    
    public MessageStore(Context ctx){
        context = ctx;
    }

    public static void readRecord(Cursor cursor, MessageRecord mRecord) {
        if (cursor == null || cursor.getCount() == 0) {
            Logger.verbose();
        } else {
            if (mRecord == null) {
                mRecord = new MessageRecord();
            }
            mRecord.setMessageId(cursor.getInt(1));
            mRecord.setCount(cursor.getInt(2));
            mRecord.setStatus(cursor.getInt(3));
            mRecord.setCategory(cursor.getInt(4));
            mRecord.setContent(cursor.getString(5));
            mRecord.setBroadcastTime(cursor.getLong(6));
            mRecord.setCreateTime(cursor.getLong(7));

            mRecord.toString();
            Logger.debug();
        }
    }
    
    public final long insertRecord(long id, int count, int status, int category, String content, long broadcastTime, long createTime) {
        ContentValues initialValues = new ContentValues();
        
        initialValues.put(strings[6], id);
        initialValues.put(strings[3], count);
        initialValues.put(strings[7], status);
        initialValues.put(strings[0], category);
        initialValues.put(strings[1], content);
        initialValues.put(strings[5], broadcastTime);
        initialValues.put(strings[2], createTime);

        return database.insert(strings[4], null, initialValues);
    }
   
    public final Cursor queryRecords(int t, long time){
        //Return a cursor over the matching messages in the database
        StringBuilder stringBuilder = new StringBuilder(4);
        stringBuilder.append(strings[13]);
        stringBuilder.append(t);
        stringBuilder.append(strings[9]);
        stringBuilder.append(time);
        String whereClause = stringBuilder.toString();
        
        Cursor mCursor = database.query(true, strings[4], columns, whereClause, null,
                null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    public final Cursor queryRecordsById(long m_id, int m_type){
        //Return a cursor over the matching messages in the database
        StringBuilder stringBuilder = new StringBuilder(3);
        stringBuilder.append(strings[11]);
        stringBuilder.append(m_id);
        stringBuilder.append(strings[10]);
        stringBuilder.append(strings[12]);
        String whereClause = stringBuilder.toString();

        Cursor mCursor = database.query(true, strings[4], columns,
                whereClause, null, null, null, null, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    public final Cursor queryRecordsSince(long mTime, long mType){
        StringBuilder stringBuilder = new StringBuilder(5);
        stringBuilder.append(strings[8]);
        stringBuilder.append(300000L+mTime);
        stringBuilder.append(strings[9]);
        stringBuilder.append(mTime);
        String whereClause = stringBuilder.toString();
        
        Cursor mCursor =
                database.query(true, strings[4], columns,
                        whereClause, null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    public final void open(){
        dbHelper = new StoreHelper(context);
        try{
            database = dbHelper.getWritableDatabase();
        }
        catch(Exception ex){
            database = dbHelper.getReadableDatabase();
        }
    }
    
    public final void close(){
        if (database != null)
            database.close();
    }

    public final boolean updateRecord(long id, int count, int status, int category, String content, long broadcastTime, long createTime) {
        StringBuilder whereBuilder = new StringBuilder(2);
        whereBuilder.append(strings[11]);
        whereBuilder.append(id);
        String whereClause = whereBuilder.toString();

        ContentValues mRec = new ContentValues();
        mRec.put(strings[6], id);
        mRec.put(strings[3], count);
        mRec.put(strings[7], status);
        mRec.put(strings[0], category);
        mRec.put(strings[1], content);
        mRec.put(strings[5], broadcastTime);
        mRec.put(strings[2], createTime);
        
        return database.update(strings[4], mRec,
                whereClause, null) > 0;
    }
    
    public final boolean markAllHandled() {
        String whereClause = strings[14];
        ContentValues mRec = new ContentValues();
        mRec.put(strings[3], 0);
        mRec.put(strings[7], 1);
        mRec.put(strings[0], 0);
        
        return database.update(strings[4], mRec,
                whereClause, null) > 0;
    }

    //Decodes an obfuscated string with a rolling five-value XOR key
    private static String decode(String value) {
        char[] characters = value.toCharArray();
        int index = 0;
        while (index < characters.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 14;
                    break;
            }
            characters[index] = (char) (key ^ characters[index]);
            index++;
        }
        return new String(characters).intern();
    }
    
    /**
	 * Initialise strings
	 */
	static{
		final String[] encodedStrings = {
			"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
		};

		// The first fifteen entries form the string table, the last one is the first column
		final String[] decodedStrings = new String[15];
		for (int index = 0; index < decodedStrings.length; index++) {
			decodedStrings[index] = decode(encodedStrings[index]);
		}
		strings = decodedStrings;

		columns = new String[]{decode(encodedStrings[15]), strings[6], strings[3], strings[7],
				strings[0], strings[1], strings[5], strings[2]};
	}
}
