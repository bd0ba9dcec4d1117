/*
 * Keeps a per-order progress table in a SQLite file opened through SQLiteOpenHelper, which creates
 * the table on first use. addOrder makes a row with just the id and state, updateData changes rows
 * through a caller-written SET clause and records whether any changed, and queryById reads back
 * the state and start picture. Because the outcome lives in a field, a caller reads isSuccess
 * right after its own updateData, before another update runs.
 */
package com.allelin.xkay.core.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

/**
 * The local store of order progress, a row an order, kept across screens.
 */
public class OrderDao extends SQLiteOpenHelper {

    private static final String TABLE = "order_process";

    /**
     * Only the latest updateData outcome; false before any update.
     */
    private volatile boolean success;

    public OrderDao(Context context) {
        super(context, "order.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // order_id is the primary key, so there is at most one row per order, and order_state
        // defaults to 0 when an insert leaves it out.
        db.execSQL("create table " + TABLE + " (order_id text primary key, order_state integer default 0,"
                + " start_shooting_time integer, start_pic text, end_shooting_time integer, done_pic text,"
                + " recording text, startwork_time integer, orderNum text, VendeePhone text, blood_low real,"
                + " blood_hign real, blood_sugar real, heart_rate real, workdone_time integer, order_type integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Adds a row for the order; a row that already exists for its id is kept as it is.
     */
    public void addOrder(OrderProcess process) {
        ContentValues values = new ContentValues();
        values.put("order_id", process.getOrder_id());
        values.put("order_state", process.getOrder_state());
        // A new row gets only these two columns; the rest stay null until updateData sets them.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Runs "update order_process set " followed by the given text; isSuccess then tells whether a
     * row changed.
     */
    public void updateData(String sql) {
        try (SQLiteStatement statement = getWritableDatabase().compileStatement("update " + TABLE + " set " + sql)) {
            // executeUpdateDelete counts changed rows, so a clause whose where matches nothing
            // leaves success false.
            success = statement.executeUpdateDelete() > 0;
        }
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * The order's row, or null when it has none.
     */
    public OrderProcess queryById(String orderId) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"order_state", "start_pic"},
                "order_id = ?", new String[]{orderId}, null, null, null);
        try {
            // The finally below closes the cursor on this early return too.
            if (!cursor.moveToFirst()) {
                return null;
            }
            OrderProcess process = new OrderProcess();
            process.setOrder_id(orderId);
            process.setOrder_state(cursor.getInt(0));
            process.setStart_pic(cursor.getString(1));
            return process;
        } finally {
            cursor.close();
        }
    }
}
