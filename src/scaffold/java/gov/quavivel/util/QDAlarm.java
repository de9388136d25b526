package gov.quavivel.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

// Build scaffold, not part of the program: stands for QDAlarm (drug reminders, issue 20) until it joins
// the build, with the member MainActivity calls; whoever brings QDAlarm in deletes this file.
public class QDAlarm {
    public static void setQDAlarmAll(Context context, SQLiteDatabase db) {
    }
}
