/*
 * Runs the app the way a device launcher would. It takes the package's launch intent, builds
 * MainActivity from it, and checks that the intent names that class. It then prints the title, the
 * grid button labels and the visible drawer items, and writes two PNG screenshots: one of the
 * start screen, and one with the drawer open. The fixed screen qualifiers and native graphics mode
 * give the views a real size and real pixels to draw.
 */
package tw.com.quariren.QUAVIVEL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import hospital.server.HospitalTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README: mvn -B test -Dtest=Start): starts the hospital server replacement, launches
 * the app's launcher activity under Robolectric as the device's launcher does, prints what the first
 * screen shows and writes target/screenshots/main.png and drawer.png.
 */
@RunWith(HospitalTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // Uses the manifest's launcher entry rather than naming the activity, so the assertion
        // below checks which activity that entry points to.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The controller is closed when the block ends, which tears the activity down.
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup()) {
            MainActivity activity = controller.get();
            ShadowLooper.idleMainLooper();
            assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());

            List<String> buttons = new ArrayList<>();
            GridLayout grid = activity.findViewById(R.id.gridLayout);
            for (int i = 0; i < grid.getChildCount(); i++) {
                // Every child of the grid is expected to be a Button. Any other view would fail
                // the cast.
                buttons.add(((Button) grid.getChildAt(i)).getText().toString());
            }
            List<String> drawer = new ArrayList<>();
            NavigationView navigationView = activity.findViewById(R.id.nav_view);
            for (int i = 0; i < navigationView.getMenu().size(); i++) {
                MenuItem item = navigationView.getMenu().getItem(i);
                // Only visible items are collected, so items the screen hides are left out of the
                // printed list.
                if (item.isVisible()) {
                    drawer.add(item.getTitle().toString());
                }
            }
            System.out.println("QUAVIVEL started: " + activity.getClass().getName());
            System.out.println("title:   " + activity.getTitle());
            System.out.println("buttons: " + String.join(" | ", buttons));
            File main = shoot(activity.getWindow().getDecorView(), new File("target/screenshots/main.png"));

            DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
            // Opens without animation, so one idle leaves the drawer fully open for the
            // screenshot.
            drawerLayout.openDrawer(GravityCompat.START, false);
            ShadowLooper.idleMainLooper();
            assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
            System.out.println("drawer:  " + String.join(" | ", drawer));
            File open = shoot(activity.getWindow().getDecorView(), new File("target/screenshots/drawer.png"));
            System.out.println("screenshots: " + main.getAbsolutePath() + ", " + open.getAbsolutePath());
        }
    }

    private static File shoot(View root, File out) throws Exception {
        ShadowLooper.idleMainLooper();
        // Sizes the bitmap from the decor view's laid-out width and height. This needs the idle
        // above and the fixed screen size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/screenshots if it is missing. compress must report success or the test
        // fails.
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
        return out;
    }
}
