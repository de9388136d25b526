/*
 * Runs ProgressMainActivity under Robolectric against the in-process hospital server, adding
 * today's sessions to the shared Store before each launch. Each test starts the activity with a
 * hospital extra and drains the main looper so the list is filled. It then reads the
 * ExpandableListView rows by flat index and clicks a clinic, checking the extras of the detail
 * intent that the activity starts.
 */
package tw.com.quariren.QUAVIVEL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import hospital.server.HospitalServer;
import hospital.server.HospitalTestRunner;
import hospital.server.Store;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The drawer's queue progress lists today's clinics by session, and a clinic opens its detail. */
@RunWith(HospitalTestRunner.class)
public class ProgressMainActivityTest {
    @Test
    public void listShowsTodaysClinicsAndOpensOneClinicsDetail() {
        // The date must match Store's own format and zone, because Progress.today compares session
        // dates as strings; a date formatted any other way would match no clinic.
        String today = LocalDate.now(Store.ZONE).format(Store.DAY);
        Store.Department medicine = HospitalServer.store().hospital("quavivel").departments.get(0);
        // In Progress's FLAGS order, A gives session digit 0 (morning) and P gives 1 (afternoon),
        // so only the first doctor's clinic should show in the morning list read below.
        medicine.doctors.get(0).sessions.add(new Store.Session(today, "A", 30));
        medicine.doctors.get(1).sessions.add(new Store.Session(today, "P", 30));

        Intent intent = new Intent().putExtra("hospital", "quavivel"); // as the drawer's nav_slideshow sends it
        ProgressMainActivity activity = Robolectric.buildActivity(ProgressMainActivity.class, intent).setup().visible().get();
        // Drains posted main-thread work so the list has been filled before its rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        assertFalse(drawer.getMenu().findItem(R.id.switch_menu_drugalarm).isVisible()); // nothing handles it here

        ExpandableListView morning = activity.findViewById(R.id.progressListView);
        // Flat child indices count group headers too, so index 0 is the department header and
        // index 1 is its first clinic row.
        assertEquals("內科", ((TextView) morning.getChildAt(0).findViewById(R.id.topic)).getText().toString());
        View clinic = morning.getChildAt(1);
        assertEquals("一般內科", ((TextView) clinic.findViewById(R.id.menuName)).getText().toString());
        assertEquals("0MED", ((TextView) clinic.findViewById(R.id.textSect)).getText().toString());

        // Position 1 is the clinic's flat index above, so the click reaches that clinic and not
        // its header.
        morning.performItemClick(clinic, 1, morning.getItemIdAtPosition(1));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProgressDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("0MED", detail.getStringExtra("sect"));
        assertEquals("一般內科", detail.getStringExtra("name"));
        assertEquals("quavivel", detail.getStringExtra("hospital"));
    }

    @Test
    public void aClinicOpensWithTheAreaOfItsOwnGroupAndAnUnknownSessionIsLeftOut() {
        String today = LocalDate.now(Store.ZONE).format(Store.DAY);
        Store.Hospital savh = HospitalServer.store().hospital("savh");
        // Department 0 keeps its seed area while department 1 moves to area 2, so the two morning
        // clinics fall under different area headers.
        savh.departments.get(0).doctors.get(0).sessions.add(new Store.Session(today, "A", 30));
        savh.departments.get(1).area = "2";
        savh.departments.get(1).doctors.get(0).sessions.add(new Store.Session(today, "A", 30));
        // E is not among Progress's A/P/N flags, so indexOf gives -1 and its section code would
        // start with -1; the activity is expected to list it nowhere.
        savh.departments.get(2).doctors.get(0).sessions.add(new Store.Session(today, "E", 30)); // no morning, afternoon or night

        ProgressMainActivity activity = Robolectric.buildActivity(ProgressMainActivity.class, new Intent().putExtra("hospital", "savh"))
                .setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView morning = activity.findViewById(R.id.progressListView);
        // Two area headers, each followed by its single morning clinic; keeping the E session
        // would have added a fifth child.
        assertEquals(4, morning.getChildCount()); // each area's header and its one morning clinic
        assertEquals("市區門診", ((TextView) morning.getChildAt(0).findViewById(R.id.topic)).getText().toString());
        assertEquals("院本部", ((TextView) morning.getChildAt(2).findViewById(R.id.topic)).getText().toString());

        // Each clinic must carry the area of its own group: the moved department gives 2, and the
        // department left unchanged gives 1.
        morning.performItemClick(morning.getChildAt(1), 1, morning.getItemIdAtPosition(1));
        Intent city = shadowOf(activity).getNextStartedActivity();
        assertEquals("0CV", city.getStringExtra("sect"));
        assertEquals("2", city.getStringExtra("hosparea"));
        morning.performItemClick(morning.getChildAt(3), 3, morning.getItemIdAtPosition(3));
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals("0MED", main.getStringExtra("sect"));
        assertEquals("1", main.getStringExtra("hosparea"));
    }
}
