package com.raltaro.waybackfree;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

//BASE DES DAO : OUVRE ET FERME LA BASE
public class DAOBase {
    private final static int VERSION = 1;
    private final static String NOM = "waybackfree.db";

    protected SQLiteDatabase mDb = null;
    private DatabaseHandler mHandler = null;
    /**
     * DAOs are built in field initialisers, before the context is ready, so the handler is only
     * created by open().
     */
    private Context mContext;

    public DAOBase(Context pContext) {
        mContext = pContext;
    }

    /**
     * Builds the handler on first use only; each call then asks it again for a writable database,
     * so the DAO can be opened anew after close().
     */
    public SQLiteDatabase open() {
        if (mHandler == null) {
            mHandler = new DatabaseHandler(mContext, NOM, null, VERSION);
        }
        mDb = mHandler.getWritableDatabase();
        return mDb;
    }

    /**
     * Call only after open(), as mDb stays null until then.
     */
    public void close() {
        mDb.close();
    }
}
