/*
 * Checks the wx_user_info table that WxUserDbHelper creates: it holds one row per open_id, and an
 * upgrade drops the stored rows. rows counts the rows for an open_id and checks that any first
 * match holds the inserted token.
 */
package com.tencent.ysdk.module.user.impl.wx.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.framework.SdkFramework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WxUserDbHelperTest {

    private static int rows(SQLiteDatabase db, String openId) {
        try (Cursor c = db.query("wx_user_info", new String[] {"access_token"}, "open_id = ?",
                new String[] {openId}, null, null, null)) {
            if (c.moveToFirst()) {
                assertEquals("atk", c.getString(0));
            }
            return c.getCount();
        }
    }

    @Test
    public void rowIsKeptPerOpenIdAndAVersionChangeRecreatesTheTable() {
        SdkFramework.getInstance().init(RuntimeEnvironment.getApplication());
        WxUserDbHelper helper = WxUserDbHelper.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("open_id", "o1");
        row.put("access_token", "atk");
        assertTrue(db.insert("wx_user_info", null, row) != -1);
        // A second insert with the same open_id fails with -1 instead of adding a row.
        assertEquals(-1, db.insert("wx_user_info", null, row));
        assertEquals(1, rows(db, "o1"));

        // Lowering the stored version to 3 and closing makes the next open run the upgrade to 4.
        db.setVersion(3);
        helper.close();
        db = helper.getWritableDatabase();
        assertEquals(4, db.getVersion());
        // After the upgrade the row is gone, so the table was recreated empty.
        assertEquals(0, rows(db, "o1"));
    }
}
