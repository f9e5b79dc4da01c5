/*
 * A singleton SQLite helper for the "WXUser" database at schema version 4. It holds a wx_user_info
 * table keyed by a unique open_id. onCreate builds the table. onUpgrade and onDowngrade both drop
 * and rebuild it, so stored rows are lost on any version change in either direction. SQL errors
 * are printed and swallowed, never passed to the caller.
 */
package com.tencent.ysdk.module.user.impl.wx.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.framework.SdkFramework;
import com.tencent.ysdk.framework.db.BaseDbHelper;

public class WxUserDbHelper extends BaseDbHelper
{
    /**
     * volatile supports the double-checked locking in getInstance, as in the other singletons
     * here.
     */
    private static volatile WxUserDbHelper instance = null;

    private WxUserDbHelper(Context context, String name, int version)
    {
        super(context, name, version);
    }

    public static WxUserDbHelper getInstance()
    {
        if (null == instance)
        {
            synchronized (WxUserDbHelper.class)
            {
                if (null == instance)
                {
                    // The context comes from SdkFramework on the first call, so the framework must
                    // already hold one by then. Changing the version number 4 sends existing
                    // installs through onUpgrade or onDowngrade, and both wipe the table.
                    instance = new WxUserDbHelper(SdkFramework.getInstance().getContext(), "WXUser",
                            4 /* 版本 */);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        try
        {
            StringBuilder builder = new StringBuilder();
            // open_id is UNIQUE NOT NULL, so a second row with the same open id is rejected.
            // Expiry columns are REAL, matching the epoch-second longs in WxUserLoginRet.
            builder.append(
                    "CREATE TABLE IF NOT EXISTS [wx_user_info] (")
                    .append("[open_id] NVARCHAR(128)  UNIQUE NOT NULL,")
                    .append("[user_id] NVARCHAR(128)  NULL,")
                    .append("[access_token_expire] REAL  NULL,")
                    .append("[access_token] VARCHAR(256)  NULL,")
                    .append("[refresh_token] VARCHAR(256)  NULL,")
                    .append("[refresh_token_expire] REAL  NULL,")
                    .append("[pf] NVARCHAR(64)  NULL,")
                    .append("[pf_key] NVARCHAR(128)  NULL,")
                    .append("[regc] NVARCHAR(64)  NULL,")
                    .append("[nickname] NVARCHAR(64)  NULL,")
                    .append("[age] INTEGER  NULL,")
                    .append("[pictureUrl] VARCHAR(256)  NULL,")
                    .append("[gender] INTEGER DEFAULT '''-1''' NULL,")
                    .append("[country] NVARCHAR(64)  NULL,")
                    .append("[province] NVARCHAR(64)  NULL,")
                    .append("[city] NVARCHAR(64)  NULL,")
                    .append("[is_active] BOOLEAN  NULL,")
                    .append("[create_at] TIMESTAMP  NULL,")
                    .append("[update_at] TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL)");
            // A failure here is only printed, so the database opens without the table and callers
            // find out only when they query.
            db.execSQL(builder.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressLint("Override")
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        try
        {
            // The drop must come before onCreate; otherwise CREATE TABLE IF NOT EXISTS would keep
            // the old schema.
            db.execSQL("DROP TABLE IF EXISTS wx_user_info");
            onCreate(db);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        try
        {
            db.execSQL("DROP TABLE IF EXISTS wx_user_info");
            onCreate(db);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
