/*
 * Creates the app's SQLite database and hands out one process-wide helper through getInstance.
 * onCreate builds all seven tables the first time the database is opened. Timestamps default to
 * local time text on insert, and onUpgrade does nothing.
 */
package tw.com.quariren.QUAVIVEL.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database: one helper for the whole process. Its tables hold the settings
 * (queryprocessParam), the bookings made on this phone (regresult), the patients remembered for
 * the next query (reguser), the stored payment cards (ecpgCard), the notification inbox
 * (notifyMsg) and the drug reminders (drugalarm, with the drug pictures' data in drugimage).
 * Personal values are stored as the callers encrypt them (KeyHelper.encryptBase64).
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "queryprocess.db";
    /**
     * Raising this runs the empty onUpgrade, so the tables would stay as onCreate made them unless
     * code is added there.
     */
    private static final int DATABASE_VERSION = 1;

    private static DBHelper instance;

    /**
     * Synchronized so two threads cannot each create a helper. The application context keeps the
     * single instance from holding an activity.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Has no key, so a paramName can be stored more than once; readers decide which row
        // counts.
        db.execSQL("CREATE TABLE queryprocessParam (paramName TEXT, paramValue TEXT)");
        // currenttime is filled with local date and time text when an insert leaves it out.
        db.execSQL("CREATE TABLE regresult (_ID INTEGER PRIMARY KEY AUTOINCREMENT, regClassNo TEXT, regClassName TEXT, "
                + "userId TEXT, hisId TEXT, userBirth TEXT, sectCode TEXT, sectName TEXT, sectRoom TEXT, docId TEXT, "
                + "docName TEXT, regNo TEXT, regDate TEXT, hospital TEXT, phoneNum TEXT, posttime TEXT, "
                + "currenttime TEXT DEFAULT (datetime('now', 'localtime')), note TEXT)");
        db.execSQL("CREATE TABLE reguser (_ID INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, userBirth TEXT, "
                + "currenttime TEXT DEFAULT (datetime('now', 'localtime')), note TEXT)");
        // Here currenttime is an INTEGER with no default, unlike the text timestamps of the other
        // tables, so the caller must supply it.
        db.execSQL("CREATE TABLE ecpgCard (_ID INTEGER PRIMARY KEY AUTOINCREMENT, cardName TEXT, cardNo TEXT, "
                + "expiredMY TEXT, cvv TEXT, memberId TEXT, idnumber TEXT, currenttime INTEGER, note TEXT)");
        db.execSQL("CREATE TABLE notifyMsg (_ID INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, msg TEXT, type TEXT, "
                + "callback TEXT, hyperlink TEXT, hisid TEXT, image BLOB, "
                + "currenttime TEXT DEFAULT (datetime('now', 'localtime')))");
        db.execSQL("CREATE TABLE drugalarm (_ID INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, drgno TEXT, "
                + "drugTitle TEXT, drugName TEXT, drugFrequence TEXT, drugStart TEXT, drugEnd TEXT, alarm INTEGER, "
                + "currenttime TEXT DEFAULT (datetime('now', 'localtime')), image1 BLOB, note TEXT, drugDose REAL, "
                + "drugAmount REAL, drugRouee TEXT, drugRoucc TEXT)");
        // Has no _ID or key, so the same drgno can appear in several rows.
        db.execSQL("CREATE TABLE drugimage (drgno TEXT, code TEXT, arname TEXT, hospital TEXT, arunicc TEXT, "
                + "udshape TEXT, udpurp TEXT, utube TEXT)");
    }

    /**
     * Runs only when DATABASE_VERSION rises above the stored version, and then changes nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
