// Stand-in for YSDK's BaseDbHelper: an SQLiteOpenHelper without a cursor factory.
package com.tencent.ysdk.framework.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class BaseDbHelper extends SQLiteOpenHelper {
    public BaseDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }
}
