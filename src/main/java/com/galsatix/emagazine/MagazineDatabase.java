/*
 * Keeps the app's local SQLite store in three tables: magazines, their pages, and purchases. Each
 * insert replaces any row with the same primary key, so inserting an id again overwrites it
 * instead of failing. clearMagazines empties only the two catalogue tables. The read methods
 * return open cursors that the caller walks and must close.
 */
package com.galsatix.emagazine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local copy of the publisher's magazines and pages, filled by the splash's sync, and the
 * user's purchases, filled after a payment.
 */
public class MagazineDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "magazine.db";
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on existing installs.
     */
    private static final int DATABASE_VERSION = 1;

    public MagazineDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // mid is the primary key, so insertMagazine's replace mode keys each magazine on it. year
        // and amount are text, while views, date, published and the five rating counts are
        // integers.
        db.execSQL("CREATE TABLE magazines (mid INTEGER PRIMARY KEY, title TEXT, description TEXT, "
                + "cover_photo TEXT, month TEXT, year TEXT, views INTEGER, date INTEGER, "
                + "published INTEGER, magazine_type TEXT, amount TEXT, avg_rating TEXT, "
                + "rating_5 INTEGER, rating_4 INTEGER, rating_3 INTEGER, rating_2 INTEGER, rating_1 INTEGER)");
        // A page is tied to its magazine only through this plain mid column, which getPages
        // filters on.
        db.execSQL("CREATE TABLE pages (pid INTEGER PRIMARY KEY, mid INTEGER, page_number INTEGER, "
                + "page_description TEXT, page_image TEXT)");
        db.execSQL("CREATE TABLE purchases (pid INTEGER PRIMARY KEY, mid INTEGER, amount REAL, "
                + "paid_date INTEGER, name TEXT, payment_gateway TEXT, payment_status TEXT, "
                + "transaction_id TEXT, device_id TEXT, email TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is dropped and rebuilt empty, purchases included, so an upgrade discards
        // stored purchases until they are inserted again.
        db.execSQL("DROP TABLE IF EXISTS magazines");
        db.execSQL("DROP TABLE IF EXISTS pages");
        db.execSQL("DROP TABLE IF EXISTS purchases");
        onCreate(db);
    }

    /** Empties magazines and pages; the sync refills both right after. */
    public void clearMagazines() {
        // After the first call getWritableDatabase returns the helper's cached connection, so
        // calling it in each method does not reopen the file.
        SQLiteDatabase db = getWritableDatabase();
        db.delete("magazines", null, null);
        db.delete("pages", null, null);
    }

    public void insertMagazine(int mid, String title, String description, String cover, String month,
                               String year, int views, int date, int published, String type,
                               String amount, String avgRating, int rating5, int rating4,
                               int rating3, int rating2, int rating1) {
        ContentValues values = new ContentValues();
        values.put("mid", mid);
        values.put("title", title);
        values.put("description", description);
        values.put("cover_photo", cover);
        values.put("month", month);
        values.put("year", year);
        values.put("views", views);
        values.put("date", date);
        values.put("published", published);
        values.put("magazine_type", type);
        values.put("amount", amount);
        values.put("avg_rating", avgRating);
        values.put("rating_5", rating5);
        values.put("rating_4", rating4);
        values.put("rating_3", rating3);
        values.put("rating_2", rating2);
        values.put("rating_1", rating1);
        // CONFLICT_REPLACE deletes the existing row with the same mid and inserts this one, so a
        // resync updates a magazine in place.
        getWritableDatabase().insertWithOnConflict("magazines", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void insertMagazinePage(int pid, int mid, int pageNumber, String pageDescription, String pageImage) {
        ContentValues values = new ContentValues();
        values.put("pid", pid);
        values.put("mid", mid);
        values.put("page_number", pageNumber);
        values.put("page_description", pageDescription);
        values.put("page_image", pageImage);
        // The same replace rule, keyed on pid; if a page's mid changes, the page moves to the new
        // magazine.
        getWritableDatabase().insertWithOnConflict("pages", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Stores a purchase; a row with the same pid is replaced, so a repeated sync adds none. */
    public void insertPayment(int pid, int mid, float amount, int paidDate, String name, String gateway,
                              String status, String transactionId, String deviceId, String email) {
        ContentValues values = new ContentValues();
        values.put("pid", pid);
        values.put("mid", mid);
        values.put("amount", amount);
        values.put("paid_date", paidDate);
        values.put("name", name);
        values.put("payment_gateway", gateway);
        values.put("payment_status", status);
        values.put("transaction_id", transactionId);
        values.put("device_id", deviceId);
        values.put("email", email);
        getWritableDatabase().insertWithOnConflict("purchases", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The distinct stored years, ascending, in the column "year". */
    public Cursor getYears() {
        // year is TEXT, so the order is by string; same-length values such as "2015" and "2016"
        // still come out in numeric order.
        return getReadableDatabase().rawQuery("SELECT DISTINCT year FROM magazines ORDER BY year", null);
    }

    public Cursor getMagazinesByYear(int year) {
        // The int is bound as text, for example "2016", so it matches only stored years written
        // exactly that way.
        return getReadableDatabase().rawQuery("SELECT mid, title, magazine_type, cover_photo, avg_rating, amount "
                + "FROM magazines WHERE year = ? ORDER BY mid", new String[]{String.valueOf(year)});
    }

    public Cursor getPages(String mid) {
        // The text mid is compared with the INTEGER mid column; SQLite gives the bound value the
        // column's numeric affinity, so "12" matches 12. Rows come back in page_number order.
        return getReadableDatabase().rawQuery("SELECT pid, mid, page_number, page_description, page_image "
                + "FROM pages WHERE mid = ? ORDER BY page_number", new String[]{mid});
    }

    public Cursor queryPurchases(String email, String mid, String deviceId) {
        // All three values must match, so an empty cursor means no purchase of that magazine by
        // that email on that device.
        return getReadableDatabase().rawQuery("SELECT * FROM purchases WHERE email = ? AND mid = ? AND device_id = ?",
                new String[]{email, mid, deviceId});
    }
}
