/*
 * Checks that the schema built by DBHelper accepts the statements the app runs. A row whose text
 * columns each hold their own name is inserted into regresult and must come back from the
 * recent-bookings query. The drugalarm to drugimage join must also compile and run on empty
 * tables. The database comes from DBHelper's shared instance, which FreshDatabase clears between
 * tests.
 */
package tw.com.quariren.QUAVIVEL.dao;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The schema serves the program's statements: a booking is found again, the drug join resolves. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    @Test
    public void bookingIsFoundByTheRecordQueryAndDrugJoinResolves() {
        SQLiteDatabase db = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues values = new ContentValues();
        // Each column gets its own name as its value, so the hospital column holds "hospital",
        // which is the bind argument the query filters on.
        for (String column : new String[]{"regClassNo", "regClassName", "userId", "hisId", "userBirth", "sectCode", "sectName",
                "sectRoom", "docId", "docName", "regNo", "hospital", "phoneNum", "posttime"}) {
            values.put(column, column);
        }
        // regDate is overwritten after the loop with a real timestamp so that date(regDate) parses
        // and falls after the query's 2030-01-01 cutoff.
        values.put("regDate", "2030-01-02 00:00:00");
        db.insert("regresult", null, values);

        // RecordMainActivity's list of recent bookings
        Cursor bookings = db.rawQuery("SELECT _ID, regClassNo , regClassName , userId , userBirth , sectCode , sectName , sectRoom , docId , docName , regNo , regDate , hospital, phoneNum, posttime , currenttime , note "
                + " FROM regresult WHERE date(regDate) >= '2030-01-01' AND hospital = ? GROUP BY regClassNo, regClassName, sectCode, sectName, sectRoom ORDER BY _ID DESC", new String[]{"hospital"});
        assertEquals(1, bookings.getCount());
        bookings.moveToFirst();
        // Column 15 is currenttime, which the insert never sets, so a 19-character value shows
        // that the schema fills it with a default.
        assertEquals(19, bookings.getString(15).length());
        // the drug reminders' statement names drugalarm's columns unqualified
        Cursor alarms = db.rawQuery("select drugalarm._ID, userId, drugalarm.drgno, drugTitle, drugName, drugimage.code, drugimage.arname, drugimage.hospital, drugFrequence, drugStart, drugEnd, alarm, drugalarm.currenttime, image1, note, drugDose, drugAmount, drugRouee, drugimage.arunicc, drugRoucc, drugimage.arunicc, drugimage.udshape, drugimage.udpurp, drugimage.utube "
                + "FROM drugalarm LEFT OUTER JOIN drugimage ON drugalarm.drgno = drugimage.drgno", null);
        // No rows are expected; what matters is that rawQuery does not throw, which it would if a
        // column were missing or an unqualified name were ambiguous between the two tables.
        assertEquals(0, alarms.getCount());
    }
}
