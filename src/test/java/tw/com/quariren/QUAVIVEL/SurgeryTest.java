/*
 * Covers the drawer's surgery dialog from MainActivity. Its positive button leads to the barcode
 * scanner, and its negative button leads to the patient screen with the "findsurgery" action. For
 * the scanner, the test registers a back camera and sets the ANDROID_ID, then hands frames
 * straight to scanBarcodes. A frame's barcode then either binds the phone in the store's surgery
 * record or triggers an error toast. After each test, CameraX's provider is shut down so the next
 * test can configure a new one.
 */
package tw.com.quariren.QUAVIVEL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.provider.Settings;

import androidx.camera.camera2.Camera2Config;
import androidx.camera.core.CameraXConfig;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.RetryPolicy;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import hospital.server.HospitalServer;
import hospital.server.HospitalTestRunner;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The drawer's surgery dialog: a scan of the patient's wristband, which binds this phone to the
 * surgery's progress pushes; a lookup of the progress by ID number and birthday.
 */
@RunWith(HospitalTestRunner.class)
public class SurgeryTest {

    /** A camera frame (YUV_420_888, as CameraX's analysis delivers it) showing the code as a Code 128 barcode. */
    static ImageProxy frame(String code) {
        // Renders the code as a 400 x 120 Code 128 bar pattern.
        BitMatrix bars = new Code128Writer().encode(code, BarcodeFormat.CODE_128, 400, 120);
        int width = bars.getWidth(), height = bars.getHeight();
        ByteBuffer luma = ByteBuffer.allocate(width * height);
        // Dark bars become luma 0 and gaps become 255. The row stride equals the width, so the
        // buffer is packed row by row.
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) luma.put((byte) (bars.get(x, y) ? 0 : 255));
        // Resets the position so readers start at the first pixel.
        luma.rewind();
        Image.Plane plane = new Image.Plane() {
            public int getRowStride() { return width; }
            public int getPixelStride() { return 1; }
            public ByteBuffer getBuffer() { return luma; }
        };
        Image image = new Image() {
            public int getFormat() { return ImageFormat.YUV_420_888; }
            public int getWidth() { return width; }
            public int getHeight() { return height; }
            public long getTimestamp() { return 0; }
            public int getTransform() { return 0; }
            public int getScalingMode() { return 0; }
            // Returns the same plane three times. The chroma planes are never meant to be read:
            // only the luma plane carries the bars.
            public Plane[] getPlanes() { return new Plane[]{plane, plane, plane}; }
            public void close() { }
        };
        ImageInfo info = (ImageInfo) Proxy.newProxyInstance(ImageInfo.class.getClassLoader(), new Class<?>[]{ImageInfo.class},
                (proxy, method, args) -> method.getName().equals("getRotationDegrees") ? 0 : null);
        // Both proxies answer only the named methods and return null for every other call, so they
        // suit only code that needs just the image and its rotation.
        return (ImageProxy) Proxy.newProxyInstance(ImageProxy.class.getClassLoader(), new Class<?>[]{ImageProxy.class},
                (proxy, method, args) -> method.getName().equals("getImage") ? image : method.getName().equals("getImageInfo") ? info : null);
    }

    @After
    public void closeTheCamera() throws Exception {
        // the app's process ends here: CameraX's one provider a process goes with it
        ProcessCameraProvider.shutdown().get(10, TimeUnit.SECONDS);
    }

    /** Opens the drawer's surgery dialog on the start screen and presses one of its two buttons. */
    private static MainActivity choose(int button) {
        // Builds MainActivity without an intent, then idles so the drawer's menu is ready before
        // its item is triggered.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_surgery, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** The scanner as the dialog's "掃描病患手圈條碼" opens it, on a phone with a back camera. */
    private static ScanBarCodeMainActivity openScanner() throws Exception {
        MainActivity main = choose(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult scan;
        // Skips earlier start requests until the one with request code 11, the scanner's.
        do scan = shadowOf(main).getNextStartedActivityForResult(); // past the start's permission request
        while (scan.requestCode != 11);
        assertEquals("Surgery", scan.intent.getStringExtra("requestSYSTEM"));

        // Gives the phone a known ID, which the store's surgery record is expected to list after a
        // scan.
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
        // Robolectric's camera has no stream configurations, so CameraX cannot start it: it gives up at once,
        // which the screen's binding catches; frames come from the test
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(main.getSystemService(CameraManager.class)).addCamera("0", back);
        // NEVER makes CameraX give up at its first failure instead of retrying. configureInstance
        // has to come before the screen asks for the provider.
        ProcessCameraProvider.configureInstance(CameraXConfig.Builder.fromConfig(Camera2Config.defaultConfig())
                .setCameraProviderInitRetryPolicy(RetryPolicy.NEVER).build());
        ScanBarCodeMainActivity activity = Robolectric.buildActivity(ScanBarCodeMainActivity.class, scan.intent).setup().get();
        Future<ProcessCameraProvider> camera = ProcessCameraProvider.getInstance(activity);
        // Both idling and sleeping are needed: the idles run CameraX's main-thread steps, and the
        // sleeps give its other threads time to finish.
        while (!camera.isDone()) { // CameraX starts partly on the main thread
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void scannedWristbandBindsThisPhoneToTheSurgery() throws Exception {
        ScanBarCodeMainActivity activity = openScanner();
        // the camera's analysis hands each frame to scanBarcodes; the wristband holds the chart number 1234567
        activity.scanBarcodes(frame("TP01234567"));
        ShadowLooper.idleMainLooper();

        // The store's first surgery now lists exactly this phone's ID.
        assertEquals(List.of("phone-1"), HospitalServer.store().surgeries.get(0).phones);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(List.of("TP01234567"), shadowOf(activity).getResultIntent().getStringArrayListExtra("barcodes"));
    }

    @Test
    public void otherBarcodeIsNoWristbandAndScanningGoesOn() throws Exception {
        ScanBarCodeMainActivity activity = openScanner();
        // A code without the wristband form is rejected. The screen stays open and nothing is
        // bound.
        activity.scanBarcodes(frame("1234567"));
        ShadowLooper.idleMainLooper();

        assertEquals("掃描的條碼不正確，請掃描手圈條碼！", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(HospitalServer.store().surgeries.get(0).phones.isEmpty());
    }

    /** The dialog's "輸入身分證號查詢": the progress of the patient's surgery, as the hospital tells it. */
    private static String progress(String idNo, int year, int month, int day) {
        // The negative button starts the patient screen with the "findsurgery" action. The answer
        // is read from the latest dialog after the ID and birthday are entered.
        Intent find = shadowOf(choose(AlertDialog.BUTTON_NEGATIVE)).getNextStartedActivity();
        assertEquals("findsurgery", find.getStringExtra("action"));
        PatientInfoMainActivityTest.enter(Robolectric.buildActivity(PatientInfoMainActivity.class, find).setup().get(), idNo, year, month, day);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void progressOfAPatientInSurgeryAndOfOneWithNone() {
        assertEquals("王小明 目前手術進度：手術進行中", progress("A123456789", 1980, 1, 1));
        assertEquals("查無手術資料。", progress("B223456789", 1990, 2, 15));
    }
}
