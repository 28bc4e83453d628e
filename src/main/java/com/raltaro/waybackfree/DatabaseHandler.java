/*
 * Creates and upgrades the SQLite schema for a single POA table, with its column names exposed as
 * public constants. The version passed to the constructor decides which SQLiteOpenHelper callback
 * runs when the database is first opened.
 */
package com.raltaro.waybackfree;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//DATABASE
public class DatabaseHandler extends SQLiteOpenHelper {
    // VARIABLE (EN MODE SQL)
    public static final String POA_TABLE_NAME = "POA";
    public static final String POA_KEY = "id";
    public static final String POA_DATE = "date";
    public static final String POA_HEURE = "heure";
    public static final String POA_LATITUDE = "latitude";
    public static final String POA_LONGITUDE = "longitude";
    public static final String POA_VITESSE="vitesse";
    public static final String POA_PRECISION="precision";
    public static final String POA_ADRESSE = "adresse";
    public static final String POA_FAV = "favoris";
    public static final String POA_SS = "soussol";
    // REQUETTE EN SQL DE BASE
    public static final String POA_TABLE_CREATE =
            "CREATE TABLE " + POA_TABLE_NAME + " ("
                    + POA_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + POA_DATE + " TEXT, "
                    + POA_HEURE + " TEXT, "
                    + POA_LONGITUDE + " REAL, "
                    + POA_LATITUDE + " REAL, "
                    + POA_VITESSE + " REAL, "
                    + POA_PRECISION + " REAL,"
                    + POA_ADRESSE +" TEXT, "
                    + POA_FAV + " REAL, "
                    + POA_SS + " REAL" + ");";
    /**
     * IF EXISTS keeps the drop from failing when the table was never created.
     */
    public static final String POA_TABLE_DROP =
            "DROP TABLE IF EXISTS " + POA_TABLE_NAME + ";";
    private static final String TAG = "DEBUG"; // Etiquette de debogage
    public  DatabaseHandler(Context ctx, String name, SQLiteDatabase.CursorFactory storageEngine, int currentDBVersion) {
        super(ctx, name, storageEngine, currentDBVersion);
    }
    //POUR CREER LA TABLE POA
    @Override
    public void onCreate(SQLiteDatabase db) {
        // This runs only when the database file does not exist yet; because the id column uses
        // AUTOINCREMENT, SQLite does not reuse the ids of deleted rows.
        db.execSQL(POA_TABLE_CREATE);
    }
    //POUR METTRE A JOUR LA TABLE POA : ON LA SUPPRIME PUIS ON LA RECREE
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any increase of the version drops the table and all its rows before recreating it empty,
        // so stored points are not carried over.
        db.execSQL(POA_TABLE_DROP);
        this.onCreate(db);
    }

}
