/*
 * Lists every drug reminder in the drugalarm table, joined with its drugimage row, and rebuilds
 * that list from the database each time the screen resumes, so changes saved in
 * DrugEditMainActivity show on return. loadDrugs turns each row into a DrugAlarmParcelable and,
 * for reminders whose alarm is on, asks QDAlarm for the next dose time from the frequency code,
 * the day's timing and the note. The row holder turns a frequency code into its shown name through
 * drugFreqMap and passes the whole parcelable to the editor on a tap. The menu switch reads and
 * writes the Drug_Alarm row of queryprocessParam.
 */
package tw.com.quariren.QUAVIVEL;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gov.quavivel.util.QDAlarm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import tw.com.quariren.QUAVIVEL.dao.DBHelper;
import tw.com.quariren.QUAVIVEL.om.DrugAlarmParcelable;

/**
 * The drug reminders: every drugalarm row with its next dose time. A tap on a row edits it and the
 * add button makes a new one (DrugEditMainActivity); the menu switches Drug_Alarm, which makes a
 * reminder vibrate and keeps it in the inbox. The drug-reminder notification opens this screen.
 */
public class DrugMainActivity extends AppCompatActivity {

    /**
     * The frequencies that can be scheduled: code -> {the day's dose times, the name shown}. A time
     * is "HH" or "HHmm", or a meal (B, L, D, S: breakfast, lunch, dinner, bedtime) with the minutes
     * after it ("B30") or before it ("30B"). BIW and QOD take their days from the reminder's note.
     */
    public static Map<String, String[]> drugFreqMap = new LinkedHashMap<>();

    static {
        // LinkedHashMap keeps insertion order, so anything that iterates this map sees QD first
        // and BIW last.
        drugFreqMap.put("QD", new String[]{"B30", "每日一次（早餐後）"});
        drugFreqMap.put("BID", new String[]{"B30,D30", "每日兩次（早晚餐後）"});
        drugFreqMap.put("TID", new String[]{"B30,L30,D30", "每日三次（三餐飯後）"});
        // QID's bedtime dose "S0" has a zero-minute offset, so it falls at bedtime itself rather
        // than after it.
        drugFreqMap.put("QID", new String[]{"B30,L30,D30,S0", "每日四次（三餐飯後及睡前）"});
        drugFreqMap.put("TIDAC", new String[]{"30B,30L,30D", "每日三次（三餐飯前）"});
        drugFreqMap.put("HS", new String[]{"S0", "睡前"});
        drugFreqMap.put("QOD", new String[]{"B30", "隔日一次"});
        drugFreqMap.put("BIW", new String[]{"B30", "每週指定日"});
    }

    /**
     * Backs the adapter; onResume clears and refills it in place, so the adapter always reads this
     * same list.
     */
    private final ArrayList<DrugAlarmParcelable> drugs = new ArrayList<>();
    private RecyclerView.Adapter<DrugViewHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_main);
        RecyclerView recyclerView = findViewById(R.id.drugMainRecycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The row holder is an inner class because a row tap starts the editor from this activity.
        adapter = new RecyclerView.Adapter<DrugViewHolder>() {
            @NonNull
            @Override
            public DrugViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new DrugViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.query_druggroup_itemtopiclayout, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull DrugViewHolder holder, int position) {
                holder.bind(drugs.get(position));
            }

            @Override
            public int getItemCount() {
                return drugs.size();
            }
        };
        recyclerView.setAdapter(adapter);
        // The add button opens the editor with no drugAlarm extra, unlike a row tap, which passes
        // the reminder to edit.
        findViewById(R.id.fabAdd).setOnClickListener(v -> startActivity(new Intent(this, DrugEditMainActivity.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume reloads from the database; notifyDataSetChanged is used because rows may
        // have been added, removed or changed anywhere in the list.
        drugs.clear();
        drugs.addAll(loadDrugs(this, DBHelper.getInstance(this).getWritableDatabase()));
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.drug_main, menu);
        // Drug_Alarm is on until it is stored as 0 or less, as the alarm worker reads it.
        Cursor cursor = DBHelper.getInstance(this).getWritableDatabase().rawQuery(
                "select paramValue FROM queryprocessParam WHERE paramName = ?", new String[]{"Drug_Alarm"});
        // An empty cursor makes moveToFirst false and the item checked; a stored 0 or less
        // unchecks it. Example: no row gives on, 0 gives off, 1 gives on.
        menu.findItem(R.id.switch_menu_drugalarm).setChecked(!cursor.moveToFirst() || cursor.getInt(0) > 0);
        cursor.close();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.switch_menu_drugalarm) {
            return super.onOptionsItemSelected(item);
        }
        // The checkable item does not flip itself, so it is flipped here first and the new state
        // is what gets stored.
        item.setChecked(!item.isChecked());
        SQLiteDatabase db = DBHelper.getInstance(this).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("paramValue", item.isChecked() ? 1 : 0);
        // update returns the number of rows changed; 0 means there is no Drug_Alarm row yet, so
        // the first toggle inserts one with the same value and its name.
        if (db.update("queryprocessParam", values, "paramName = ?", new String[]{"Drug_Alarm"}) == 0) {
            values.put("paramName", "Drug_Alarm");
            db.insert("queryprocessParam", null, values);
        }
        return true;
    }

    /**
     * Every reminder, with the next dose time of those that alarm.
     */
    static ArrayList<DrugAlarmParcelable> loadDrugs(Context context, SQLiteDatabase db) {
        // Start and end dates are parsed as "yyyy-MM-dd HH:mm:ss" in GMT+8, the same zone bind
        // uses to format the next dose time.
        SimpleDateFormat sdfYMD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdfYMD.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // The day's dose timing is fetched once and shared by every reminder's next-time
        // calculation below.
        Calendar[] timing = QDAlarm.defaultTiming(context, db, null);
        ArrayList<DrugAlarmParcelable> list = new ArrayList<>();
        // The left outer join keeps reminders with no matching drugimage row; their image columns
        // read as null, and bind then shows the default picture.
        Cursor cursor = db.rawQuery(
                "select drugalarm._ID, drugalarm.drgno, drugTitle, drugName, drugimage.code, drugimage.arname, drugimage.hospital, " +
                        "drugFrequence, drugStart, drugEnd, alarm, note, drugDose, drugAmount, drugRouee, drugimage.arunicc, drugRoucc, " +
                        "drugimage.udshape, drugimage.udpurp, drugimage.utube, image1 " +
                        " FROM drugalarm LEFT OUTER JOIN drugimage ON drugalarm.drgno = drugimage.drgno ORDER BY drugalarm._ID", new String[]{});
        while (cursor.moveToNext()) {
            // The arguments follow the select's column order, so a column added to or moved in the
            // query must be matched here.
            DrugAlarmParcelable drug = new DrugAlarmParcelable(
                    cursor.getInt(0), null, cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
                    cursor.getString(5), cursor.getString(6), cursor.getString(7), parse(sdfYMD, cursor.getString(8)),
                    parse(sdfYMD, cursor.getString(9)), cursor.getInt(10), null, cursor.getString(11), cursor.getFloat(12),
                    cursor.getFloat(13), cursor.getString(14), cursor.getString(15), cursor.getString(16), cursor.getString(15),
                    cursor.getString(17), cursor.getString(18), cursor.getString(19), null, cursor.getBlob(20));
            // Only reminders with alarm above 0 get a next time; a null from QDAlarm, or an alarm
            // of 0 or less, leaves none, and the row then shows that no reminder is set.
            if (drug.getAlarm() > 0) {
                Calendar next = QDAlarm.nextDrugTimeByFreq(drug.getDrugFrequence(), timing, drug.getNote());
                drug.setNextDrugTime(next == null ? null : next.getTime());
            }
            list.add(drug);
        }
        cursor.close();
        return list;
    }

    /**
     * Null text, or text not in the format, gives null instead of an exception, so one bad date
     * does not stop the whole list from loading.
     */
    private static Date parse(SimpleDateFormat format, String text) {
        try {
            return text == null ? null : format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    private class DrugViewHolder extends RecyclerView.ViewHolder {
        private final ImageView drugImage;
        private final TextView drugCName;
        private final TextView drugFrequence;
        private final TextView drugDose;
        private final TextView nextDrugTime;

        DrugViewHolder(View itemView) {
            super(itemView);
            drugImage = itemView.findViewById(R.id.drugImageView);
            drugCName = itemView.findViewById(R.id.drugCName);
            drugFrequence = itemView.findViewById(R.id.drugFrequence);
            drugDose = itemView.findViewById(R.id.drugDose);
            nextDrugTime = itemView.findViewById(R.id.nextDrugTime);
        }

        void bind(DrugAlarmParcelable drug) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            // A code missing from drugFreqMap gives null here, and the raw code is shown in place
            // of a name.
            String[] freq = drugFreqMap.get(drug.getDrugFrequence());
            String note = drug.getNote() == null ? "" : drug.getNote();
            // An empty or null drug name falls back to the drug title.
            drugCName.setText(drug.getDrugName() != null && drug.getDrugName().length() > 0 ? drug.getDrugName() : drug.getDrugTitle());
            // The note, when non-empty, follows the frequency name after a single space.
            drugFrequence.setText((freq != null ? freq[1] : drug.getDrugFrequence()) + (note.length() > 0 ? " " + note : ""));
            // A dose of 0 or less leaves the field blank instead of showing "0.0".
            drugDose.setText(drug.getDrugDose() > 0 ? String.valueOf(drug.getDrugDose()) : "");
            nextDrugTime.setText(drug.getNextDrugTime() != null ? "下次用藥：" + format.format(drug.getNextDrugTime()) : "未設定提醒");
            // A null or zero-length image blob falls back to the default drug picture.
            if (drug.getImage() != null && drug.getImage().length > 0) {
                drugImage.setImageBitmap(BitmapFactory.decodeByteArray(drug.getImage(), 0, drug.getImage().length));
            } else {
                drugImage.setImageResource(R.mipmap.drug300);
            }
            // The listener is set on every bind because holders are reused for other rows; the
            // tapped reminder travels as the "drugAlarm" extra.
            itemView.setOnClickListener(v -> startActivity(new Intent(DrugMainActivity.this, DrugEditMainActivity.class).putExtra("drugAlarm", drug)));
        }
    }
}
