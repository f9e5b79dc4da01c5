// Stand-in for the OkGo library (com.lzy.okgo): a small working replacement on OkHttp.
package com.lzy.okgo.cookie.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Keeps cookies in the SQLite database "okgo_cookie.db", so they outlive app restarts. Session
 * cookies (no expiry) are kept too. One row per (name, domain, path); expired rows are dropped
 * when met.
 */
public class DBCookieStore extends SQLiteOpenHelper implements CookieStore {

    private static final String TABLE = "cookie";

    public DBCookieStore(Context context) {
        super(context.getApplicationContext(), "okgo_cookie.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (name TEXT NOT NULL, value TEXT NOT NULL,"
                + " domain TEXT NOT NULL, path TEXT NOT NULL, expires_at INTEGER NOT NULL,"
                + " persistent INTEGER NOT NULL, secure INTEGER NOT NULL, http_only INTEGER NOT NULL,"
                + " host_only INTEGER NOT NULL, PRIMARY KEY (name, domain, path))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    @Override
    public synchronized void saveCookie(HttpUrl url, List<Cookie> cookies) {
        SQLiteDatabase db = getWritableDatabase();
        long now = System.currentTimeMillis();
        db.beginTransaction();
        try {
            for (Cookie cookie : cookies) {
                String[] key = {cookie.name(), cookie.domain(), cookie.path()};
                db.delete(TABLE, "name = ? AND domain = ? AND path = ?", key);
                if (cookie.expiresAt() <= now) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("name", cookie.name());
                values.put("value", cookie.value());
                values.put("domain", cookie.domain());
                values.put("path", cookie.path());
                values.put("expires_at", cookie.expiresAt());
                values.put("persistent", cookie.persistent() ? 1 : 0);
                values.put("secure", cookie.secure() ? 1 : 0);
                values.put("http_only", cookie.httpOnly() ? 1 : 0);
                values.put("host_only", cookie.hostOnly() ? 1 : 0);
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        SQLiteDatabase db = getWritableDatabase();
        long now = System.currentTimeMillis();
        db.delete(TABLE, "expires_at <= ?", new String[]{String.valueOf(now)});
        List<Cookie> result = new ArrayList<>();
        Cursor cursor = db.query(TABLE, new String[]{"name", "value", "domain", "path", "expires_at",
                "persistent", "secure", "http_only", "host_only"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                Cookie.Builder builder = new Cookie.Builder()
                        .name(cursor.getString(0))
                        .value(cursor.getString(1))
                        .path(cursor.getString(3));
                if (cursor.getInt(8) == 1) {
                    builder.hostOnlyDomain(cursor.getString(2));
                } else {
                    builder.domain(cursor.getString(2));
                }
                if (cursor.getInt(5) == 1) {
                    builder.expiresAt(cursor.getLong(4));
                }
                if (cursor.getInt(6) == 1) {
                    builder.secure();
                }
                if (cursor.getInt(7) == 1) {
                    builder.httpOnly();
                }
                Cookie cookie = builder.build();
                if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
