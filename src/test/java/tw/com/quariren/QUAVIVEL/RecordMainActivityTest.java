/*
 * Seeds a morning session for today with queue number 2 now called, plus a server booking numbered
 * 4. It also inserts a local regresult row shaped like the ones the result screen saves. The
 * records screen then lists that row on its first page, and the clinic's progress on its second
 * page. A second test reuses that seeding and checks that a different hospital key shows the empty
 * view instead.
 */
package tw.com.quariren.QUAVIVEL;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import gov.quavivel.util.KeyHelper;

import hospital.server.HospitalServer;
import hospital.server.HospitalTestRunner;
import hospital.server.Store;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tw.com.quariren.QUAVIVEL.dao.DBHelper;

/** My saved registrations, and today's progress of the clinics they are for. */
@RunWith(HospitalTestRunner.class)
public class RecordMainActivityTest {
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View firstRow(RecordMainActivity activity) {
        // ViewPager2 holds its pages in an internal RecyclerView, its child 0. The page for the
        // current item is looked up there, then the first row of that page's own list.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager2 pager = activity.findViewById(R.id.container);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        View page = pages.findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView;
        return ((RecyclerView) page.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void savedRegistrationAndItsClinicsProgress() {
        LocalDate today = LocalDate.now(Store.ZONE);
        Store.Session morning = new Store.Session(today.format(Store.DAY), "A", 30);
        // The number currently being called. The progress page shows it zero-padded.
        morning.current = 2;
        HospitalServer.store().hospital("quavivel").departments.get(0).doctors.get(0).sessions.add(morning);
        // The booking's number 4 matches the regNo in the local row below and is shown as the next
        // number.
        HospitalServer.store().bookings.add(new Store.Booking("quavivel", "A123456789", today.format(Store.DAY), "A", "MED", "01", "D001", 4));

        // the row QueryRegResultScrollActivity saves for a registration
        Context context = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put("regClassNo", "1");
        values.put("regClassName", "一般門診複診");
        // The ID and the birth field are stored as KeyHelper-encrypted Base64, as the screen
        // expects to read them.
        values.put("userId", KeyHelper.encryptBase64(context, "A123456789".getBytes()));
        values.put("userBirth", KeyHelper.encryptBase64(context, LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")).getBytes()));
        values.put("sectCode", "0MED");
        values.put("sectName", "一般內科");
        values.put("sectRoom", "01");
        values.put("docId", "林志明");
        values.put("docName", "林志明");
        values.put("regNo", "4");
        // Stored as a date-time string with a midnight time part.
        values.put("regDate", today + " 00:00:00");
        values.put("hospital", "quavivel");
        DBHelper.getInstance(context).getWritableDatabase().insert("regresult", null, values);

        RecordMainActivity activity = Robolectric.buildActivity(RecordMainActivity.class, new Intent().putExtra("hospital", "quavivel"))
                .setup().visible().get();
        View record = firstRow(activity);
        assertEquals("一般內科", text(record, R.id.resultSectName));
        assertEquals("第01診間", text(record, R.id.resultRoom));
        assertEquals("預約號碼：4", text(record, R.id.resultRegNo));

        ((ViewPager2) activity.findViewById(R.id.container)).setCurrentItem(1, false);
        View progress = firstRow(activity);
        assertEquals("林志明", text(progress, R.id.detailDoctor));
        // Numbers are padded to three digits: 2 is shown as "002".
        assertEquals("002", text(progress, R.id.detailNowNum));
        assertEquals("004", text(progress, R.id.detailNextNum));
    }

    @Test
    public void anotherHospitalDoesNotListTheFirstHospitalsRecords() {
        // Leaves a "quavivel" record and session in place, so the empty view below comes from
        // filtering by hospital.
        savedRegistrationAndItsClinicsProgress();
        ActivityController<RecordMainActivity> other = Robolectric.buildActivity(RecordMainActivity.class, new Intent().putExtra("hospital", "vhct"))
                .setup().visible();
        try {
            assertEquals("很抱歉，目前尚無任何掛號紀錄！", text(firstRow(other.get()), R.id.emptyView));
        } finally {
            // Tears the second activity down even when the assertion fails.
            other.pause().stop().destroy();
        }
    }
}
