/*
 * Hosts a camera screen that reads barcodes and QR codes with ML Kit, either live from the back
 * camera through CameraX or from an image file the user picks, and hands the decoded values back
 * to the starting activity as an activity result. onCreate reads its settings from saved state or
 * the launching intent and asks for the camera permission. It then posts a camera bind that builds
 * preview, capture and analysis use cases, and the analyzer passes each frame to scanBarcodes when
 * mlTypeMode holds a 1. QR email, phone, SMS and geo payloads open other apps, while live URLs and
 * other values are returned under the "url" or "barcodes" extras. A "Surgery" request system first
 * checks a wristband id and posts it to a web service before returning. Static accessor methods
 * wrap private members so the lambdas and listeners can reach them.
 */
package tw.com.quariren.QUAVIVEL;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.media.Image;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCase;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import gov.quavivel.util.Check;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;

import unnamed.CompatUtils;
import unnamed.FrameCloseListener;

public class ScanBarCodeMainActivity extends AppCompatActivity {

    /**
     * Matches one or two capital letters followed by eight or nine digits, with any run of literal
     * dots allowed on either side, and captures the letters and digits as group 1; for example
     * "AB12345678" yields group 1 "AB12345678".
     */
    public static final Pattern hisIdPattern = Pattern.compile("\\.*([A-Z]{1,2}[0-9]{8,9})\\.*");
    /**
     * Anchored at the start, it accepts only strings that begin with http and contain the
     * hospital.example host and a contract/pdf path, and captures as group 1 the characters after
     * the last slash before pdf; a path ending in /pdf/v1/job-42.pdf gives group 1 "job-42".
     */
    private static final Pattern svspdfPattern = Pattern.compile("^http\\S+hospital\\.example\\S+contract/pdf\\S+/([\\w.-]+).pdf");
    private PreviewView previewView;
    private ImageCapture imageCapture;
    private ImageAnalysis imageAnalyzer;
    /**
     * Single thread on which CameraX calls the frame analyzer, so frames are analysed one at a
     * time off the main thread.
     */
    private ExecutorService cameraExecutor;
    /**
     * ML Kit client for live frames, created once in onCreate, reused for every frame and closed
     * in onDestroy; image picks build their own client.
     */
    private BarcodeScanner frameScanner;
    /**
     * Set only after bindCameraWhenReady binds successfully; onOptionsItemSelected reads it to
     * drive the torch.
     */
    private Camera camera;
    /**
     * Both launchers are registered in onCreate, before the activity starts, as
     * registerForActivityResult requires.
     */
    private ActivityResultLauncher activityResultLauncher;
    private ActivityResultLauncher requestPermissionLauncher;
    private String subTitle;
    /**
     * Compared case-insensitively with "Surgery" in scanBarcodes to choose the wristband-id flow;
     * it defaults to an empty string when the key is absent.
     */
    private String requestSYSTEM;
    /**
     * Together with oauthParcelable, it is filled from the extras or saved state and written back
     * in onSaveInstanceState.
     */
    private String hospital;
    private OAuthParcelable oauthParcelable;
    /**
     * Shown as a centred long toast at the end of each onCreate when it is non-empty.
     */
    private String toastMessage;
    /**
     * Scan modes; a 1 anywhere in the array enables barcode scanning of live frames, and onCreate
     * replaces null or empty with {1}.
     */
    private int[] mlTypeMode;
    /**
     * Controls whether the pick-an-image button is shown; it stays true unless the caller or saved
     * state passes false.
     */
    private boolean bViewFabScanbarcode = true;

    private void bindCamera() {
        // Reached through previewView.post both from onCreate and again after the camera
        // permission is granted, so a bind can run twice; bindCameraWhenReady unbinds everything
        // first, so a later bind replaces the earlier one.
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        // 將 Camera 綁定到應用的 LifecycleOwner
        // The callback runs on the main thread, because binding to the lifecycle and attaching the
        // surface provider touch views.
        cameraProviderFuture.addListener(() -> bindCameraWhenReady(cameraProviderFuture), getMainExecutor());
    }

    /**
     * The returned value is passed to the CameraX preview and capture builders as their target
     * aspect ratio.
     */
    public static int getPreviewRatio(Display display) {
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Uses the real display size, system bars included, and divides the long side by the short
        // side, so the ratio is at least 1 for any display with nonzero sides.
        double ratio = (double)Math.max(width, height) / Math.min(width, height);
        // The ratio is compared against 0 and 1. For a 2400 by 1080 screen the ratio is about
        // 2.22, the distances are 2.22 and 1.22, and the method returns 1.
        if (Math.abs(ratio - 0.0) <= Math.abs(ratio - 1.0)) {
            return 0;
        }
        return 1;
    }

    /**
     * Receives every permission from one request and handles each entry separately, in the map's
     * iteration order.
     */
    private void onPermissionMap(Map<String, Boolean> map) {
        map.entrySet().forEach(item -> onPermissionEntry(item));
    }

    private void onPermissionEntry(Map.Entry<String, Boolean> item) {
        if (item.getValue()) {
            Log.i("MainActivity", item.getKey() + "：The Permission granted!");
            if (Manifest.permission.CAMERA.equals(item.getKey())) {
                // Binds again once the camera permission arrives; the post defers the call until
                // previewView can supply its display.
                previewView.post(() -> callBindCamera(this));
            }
        } else if (CompatUtils.shouldShowRationale(this, item.getKey())) {
            // A denial with a rationale available shows a long toast that points the user to
            // Settings, naming the permission by the label that MainActivity.permissionMap holds
            // for its key; a denial without a rationale shows nothing.
            Toast.makeText(this, "可至「設定」中，開啟「" + MainActivity.permissionMap.get(item.getKey()) + "」權限。", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs on the main executor once the provider future is done, so future.get() returns at once.
     * It builds the three use cases, attaches the analyzer and binds them all to this activity's
     * lifecycle on the back camera.
     */
    private void bindCameraWhenReady(ListenableFuture future) {

        // 檢查裝置當前顯示狀態，以便在建立各 Use case 時設定正確的比例與旋轉
        int ratio = getPreviewRatio(previewView.getDisplay());
        // Rotation is read from the same display, so preview and capture output follow the current
        // screen orientation.
        int rotation = previewView.getDisplay().getRotation();

        // 設定螢幕畫面的預覽圖
        if (ratio == -1) ratio = 0;
        Preview preview = new Preview.Builder().setTargetAspectRatio(ratio).setTargetRotation(rotation).build();

        // 設定影像擷取 Use case
        // Capture mode 1 is set in the same builder style as the preview, with the same ratio and
        // rotation.
        if (ratio == -1) ratio = 0;
        imageCapture = new ImageCapture.Builder().setCaptureMode(1).setTargetAspectRatio(ratio).setTargetRotation(rotation).build();

        // 設定影像分析 Use case
        // Backpressure strategy 0 is set explicitly for the analysis use case.
        imageAnalyzer = new ImageAnalysis.Builder().setBackpressureStrategy(0).build();
        // cameraExecutor is created in onCreate before the bind is posted, so it is already set
        // when this runs.
        ExecutorService executor = cameraExecutor;
        // Runs on cameraExecutor for each frame; no coordinate transform is applied.
        ImageAnalysis.Analyzer frameAnalyzer = new ImageAnalysis.Analyzer() {

            public int getTargetCoordinateSystem() {
                return 0;
            }

            public void updateTransform(Matrix matrix) {

            }

            @Override
            public void analyze(ImageProxy image) {
                // 模式為 1 時掃描條碼
                int[] bcMode = ScanBarCodeMainActivity.getMlTypeMode(ScanBarCodeMainActivity.this);
                // mlTypeMode is read again for every frame. scanBarcodes takes charge of closing
                // the frame it is given.
                for (int mode : bcMode) {
                    if (mode == 1) {
                        scanBarcodes(image);
                    }
                }
            }

            @Override
            public Size getDefaultTargetResolution() {
                return null;
            }
        };

        // 將分析器掛到影像分析 Use case，於 cameraExecutor 執行
        imageAnalyzer.setAnalyzer(executor, frameAnalyzer);

        try {
            // get() rethrows a provider failure as ExecutionException. On that, or on
            // interruption, the trace is printed, nothing is bound and camera keeps its previous
            // value.
            ProcessCameraProvider cameraProvider = (ProcessCameraProvider) future.get();

            // 解綁之前舊的 Use case
            cameraProvider.unbindAll();

            // CameraSelector 選擇要綁定的鏡頭
            CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;

            // 將指定的 Use case 綁定到指定鏡頭的 lifecycle
            camera = cameraProvider.bindToLifecycle(this,
                    cameraSelector,
                    new UseCase[]{preview, imageCapture, imageAnalyzer});
            // 連接螢幕畫面的 Preview 
            preview.setSurfaceProvider(previewView.getSurfaceProvider());
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the frame back to CameraX once the ML Kit task completes; the task itself is not
     * examined.
     */
    private static void closeFrameAfterComplete(ImageProxy image, Task task) {
        image.close();
    }

    /**
     * Hands the frame back to CameraX when detection fails; the exception is not examined.
     */
    private static void closeFrameAfterFailure(ImageProxy image, Exception e) {
        image.close();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_barcode_activity);

        // 取得權限申請的回傳登記（Launcher）
        requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                result -> handlePermissionMap(this, result));

        // 取得選取影像檔 activity 的回傳登記（Launcher）
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult activityResult) {
                        // Only RESULT_OK is handled; a cancelled picker leaves this screen open
                        // with no result set.
                        int resultCode = activityResult.getResultCode();
                        if (resultCode == Activity.RESULT_OK) {
                            // The picked image's content Uri is the data of the returned Intent.
                            Uri uri = activityResult.getData().getData();
                            InputImage inputImage = null;
                            try {
                                // fromFilePath reads and decodes the file. An unreadable file
                                // throws IOException, which is printed, and the pick is ignored.
                                inputImage = InputImage.fromFilePath(ScanBarCodeMainActivity.this, uri);
                                // A new scanner client with default options is built for each
                                // pick, separate from frameScanner.
                                BarcodeScanning.getClient(new BarcodeScannerOptions.Builder().build()).process(inputImage).addOnSuccessListener(new OnSuccessListener<List<Barcode>>() {
                                    @Override
                                    public void onSuccess(List<Barcode> barcodes) {
                                        // An empty list means the image held no decodable code, so
                                        // a centred toast says so and the screen stays open.
                                        if (barcodes.size() > 0) {
                                            ArrayList<String> resultList = new ArrayList<>();
                                            // The label lets the outer default branch leave the
                                            // whole loop: collection stops at the first non-QR
                                            // code, while QR codes of unlisted value types keep
                                            // accumulating.
                                            BcListeners:
                                            for (Barcode barcode : barcodes) {
                                                int barcode_format = barcode.getFormat();
                                                // 未知的格式視為 -1
                                                if (barcode_format > 4096 || barcode_format == 0) {
                                                    // Format 0 and any value above 4096 become -1, which
                                                    // always falls to the default branch; for example, a
                                                    // code reported with format 0 has its raw value
                                                    // collected and ends the loop.
                                                    barcode_format = -1;
                                                }
                                                final Barcode barcodeValue = barcode;
                                                switch (barcode_format) {
                                                    // QR Code
                                                    case 256:
                                                        // The email, phone, URL and geo cases start another
                                                        // app and finish this activity, while the SMS case
                                                        // starts the messaging app and leaves this screen
                                                        // open.
                                                        switch (barcodeValue.getValueType()) {
                                                            // 電子郵件
                                                            case 2:
                                                                Intent intent = new Intent(Intent.ACTION_SEND);
                                                                intent.setType("text/plain");
                                                                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{barcodeValue.getEmail().getAddress()});
                                                                intent.putExtra(Intent.EXTRA_SUBJECT, barcodeValue.getEmail().getSubject());
                                                                intent.putExtra(Intent.EXTRA_TEXT, barcodeValue.getEmail().getBody());
                                                                startActivity(intent);
                                                                finish();
                                                                break;
                                                            // 電話
                                                            case 4:
                                                                Intent intent2 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + barcodeValue.getPhone().getNumber()));
                                                                startActivity(intent2);
                                                                finish();
                                                                break;
                                                            // 簡訊
                                                            case 6:
                                                                Intent intent3 = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + barcodeValue.getSms().getPhoneNumber()));
                                                                intent3.putExtra("sms_body", barcodeValue.getSms().getMessage());
                                                                startActivity(intent3);
                                                                break;
                                                            // 網址
                                                            case 8:
                                                                Intent intent4 = new Intent(Intent.ACTION_VIEW, Uri.parse(barcodeValue.getUrl().getUrl()));
                                                                startActivity(intent4);
                                                                finish();
                                                                break;
                                                            // 地理座標
                                                            case 10:
                                                                Uri gmmIntentUri = Uri.parse("geo:" + barcodeValue.getGeoPoint().getLat() + "," + barcodeValue.getGeoPoint().getLng() + "?z=14");
                                                                Intent intent5 = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                                                startActivity(intent5);
                                                                finish();
                                                                break;
                                                            default:
                                                                resultList.add(barcodeValue.getRawValue());
                                                                break;
                                                        }
                                                        break;
                                                    default:
                                                        resultList.add(barcodeValue.getRawValue());
                                                        break BcListeners;
                                                }
                                            }

                                            // return bar code result to the caller context
                                            if (resultList.size() > 0) {
                                                // Returns the collected raw strings under the
                                                // "barcodes" extra. If every code went to an intent
                                                // branch the list is empty, and no result is set
                                                // here.
                                                Intent returnIntent = new Intent();
                                                returnIntent.putStringArrayListExtra("barcodes", resultList);
                                                setResult(Activity.RESULT_OK, returnIntent);
                                                finish();
                                            }
                                        } else {
                                            Toast toast = Toast.makeText(getApplicationContext(), "檔案未解析正確的 Barcode / QRCode ！", Toast.LENGTH_LONG);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                        }
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        Toast toast = Toast.makeText(getApplicationContext(), "檔案不是正確的 Barcode / QRCode 檔案！", Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                })
                                .addOnCompleteListener(new OnCompleteListener<List<Barcode>>() {
                                    @Override
                                    public void onComplete(Task<List<Barcode>> task) {
                                    }
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

        FloatingActionButton fab = findViewById(R.id.fabscanbarcode);
        // Opens a system chooser for any image content, and the pick comes back to the
        // activityResultLauncher callback registered above.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent().setType("image/*").setAction(Intent.ACTION_GET_CONTENT);
                ScanBarCodeMainActivity.getActivityResultLauncher(ScanBarCodeMainActivity.this)
                        .launch(Intent.createChooser(intent, "請選擇一個影像檔案"));
            }
        });

        String subtitle = "";
        // Saved state takes precedence over the launching intent, so a recreated activity keeps
        // the values it held rather than the original extras.
        if (savedInstanceState != null) {
            requestSYSTEM = savedInstanceState.getString("requestSYSTEM", "");
            hospital = savedInstanceState.getString("hospital");
            oauthParcelable = savedInstanceState.getParcelable("oauthParcelable");
            toastMessage = savedInstanceState.getString("toastMessage");
            mlTypeMode = savedInstanceState.getIntArray("mlTypeMode");
            bViewFabScanbarcode = savedInstanceState.getBoolean("viewFabScanbarcode", true);
            subTitle = savedInstanceState.getString("subTitle");
        } else {
            // With no extras, every field keeps its declared default: null references, and true
            // for the button flag.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                requestSYSTEM = extras.getString("requestSYSTEM", "");
                hospital = extras.getString("hospital");
                oauthParcelable = extras.getParcelable("oauthParcelable");
                toastMessage = extras.getString("toastMessage");
                mlTypeMode = extras.getIntArray("mlTypeMode");
                bViewFabScanbarcode = extras.getBoolean("viewFabScanbarcode", true);
                subTitle = extras.getString("subTitle");
            }
        }
        // An absent or empty mode array falls back to {1}, so live barcode scanning is on by
        // default.
        if (mlTypeMode == null || mlTypeMode.length <= 0) {
            mlTypeMode = new int[]{1};
        }
        if (bViewFabScanbarcode)
            fab.setVisibility(View.VISIBLE);
        else
            fab.setVisibility(View.GONE);
        this.getSupportActionBar().setSubtitle(subTitle != null ? subTitle : subtitle);

        // 要求 CAMERA 權限，若尚未取得，則向使用者要求
        if (CompatUtils.checkPermission(this, Manifest.permission.CAMERA) 
                != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous. The bind below is still posted, and the permission
            // callback posts another bind on grant.
            requestPermissionLauncher.launch(new String[]{Manifest.permission.CAMERA});
        }
        // The executor and scanner must exist before the posted bind runs, because
        // bindCameraWhenReady hands cameraExecutor to the analyzer and scanBarcodes uses
        // frameScanner.
        cameraExecutor = Executors.newSingleThreadExecutor();
        frameScanner = BarcodeScanning.getClient(new BarcodeScannerOptions.Builder().build());
        previewView = findViewById(R.id.previewView);
        // Posting defers the bind until the view is attached, so previewView.getDisplay() in
        // bindCameraWhenReady has a display to return.
        previewView.post(() -> callBindCamera(this));

        if (toastMessage != null && toastMessage.length() > 0) {
            Toast toast = Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.scan_barcode_menu, menu);
        // setOptionalIconsVisible on the AppCompat menu makes the items' icons show in the
        // overflow menu as well.
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the live-frame detector; the per-pick clients are not held in fields.
        if (frameScanner != null) {
            frameScanner.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The check state is flipped for every item, and for the flashlight item the new state
        // drives the torch: checked turns it on, unchecked turns it off.
        item.setChecked(!item.isChecked());
        // Relies on camera having been bound. On a device without a flash unit only the checkmark
        // changes.
        if (item.getItemId() == R.id.scan_barcode_flashlight) {
                // flashlight of camera
                if (camera.getCameraInfo().hasFlashUnit())
                    camera.getCameraControl().enableTorch(item.isChecked());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate on recreation and sets the same fields again from the same bundle;
        // subTitle is not read here.
        if (savedInstanceState != null) {
            requestSYSTEM = savedInstanceState.getString("requestSYSTEM", "");
            hospital = savedInstanceState.getString("hospital");
            oauthParcelable = savedInstanceState.getParcelable("oauthParcelable");
            toastMessage = savedInstanceState.getString("toastMessage");
            mlTypeMode = savedInstanceState.getIntArray("mlTypeMode");
            bViewFabScanbarcode = savedInstanceState.getBoolean("viewFabScanbarcode", true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
        // These keys must match those read in onCreate and onRestoreInstanceState, or the values
        // are lost on recreation.
        if (outState != null) {
            outState.putString("requestSYSTEM", requestSYSTEM);
            outState.putString("hospital", hospital);
            outState.putParcelable("oauthParcelable", oauthParcelable);
            outState.putString("toastMessage", toastMessage);
            outState.putIntArray("mlTypeMode", mlTypeMode);
            outState.putBoolean("viewFabScanbarcode", bViewFabScanbarcode);
        }
    }

    /**
     * Called from the analyzer on cameraExecutor for each frame. A frame without an underlying
     * Image is closed at once; otherwise closing is left to listeners on the ML Kit task, so
     * CameraX gets the frame back only after detection ends.
     */
    public void scanBarcodes(ImageProxy image) {
        Image mediaImage = image.getImage();
        if (mediaImage != null) {
            // A JPEG frame is decoded to a bitmap and turned upright. A YUV frame is passed
            // through with its rotation.
            InputImage inputImage = InputImage.fromMediaImage(mediaImage, image.getImageInfo().getRotationDegrees());
            // The rotation degrees from CameraX let ML Kit read codes in any device orientation.
            frameScanner.process(inputImage).addOnSuccessListener(new OnSuccessListener<List<Barcode>>() {
                @Override
                public void onSuccess(List<Barcode> barcodes) {
                    if (barcodes.size() > 0) {
                        // bNext stays true while the loop should move on to the next code; the URL
                        // case and any non-QR format clear it, and the loop ends after that code.
                        boolean bNext = true;
                        ArrayList<String> resultList = new ArrayList<>();
                        for (Barcode barcode : barcodes) {
                            int barcode_format = barcode.getFormat();
                            // 未知的格式視為 -1
                            if (barcode_format > 4096 || barcode_format == 0) {
                                // Same normalisation as in the image-pick path, so unknown formats
                                // fall to the default branch.
                                barcode_format = -1;
                            }
                            final Barcode barcodeValue = barcode;
                            switch(barcode_format) {
                                // QR Code
                                case 256:
                                    switch (barcodeValue.getValueType()) {
                                        // 電子郵件
                                        case 2:
                                            Intent intent = new Intent(Intent.ACTION_SEND);
                                            intent.setType("text/plain");
                                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{barcodeValue.getEmail().getAddress()});
                                            intent.putExtra(Intent.EXTRA_SUBJECT, barcodeValue.getEmail().getSubject());
                                            intent.putExtra(Intent.EXTRA_TEXT, barcodeValue.getEmail().getBody());
                                            startActivity(intent);
                                            finish();
                                            break;
                                        // 電話
                                        case 4:
                                            Intent intent2 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + barcodeValue.getPhone().getNumber()));
                                            startActivity(intent2);
                                            finish();
                                            break;
                                        // 簡訊
                                        case 6:
                                            Intent intent3 = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + barcodeValue.getSms().getPhoneNumber()));
                                            intent3.putExtra("sms_body", barcodeValue.getSms().getMessage());
                                            startActivity(intent3);
                                            break;
                                        // 網址：回傳給呼叫端
                                        case 8:
                                            // Both branches return the URL the same way under the
                                            // "url" extra and finish. A match only adds a console
                                            // line with the captured group; for a path ending in
                                            // /job-42.pdf it prints jobId:job-42.
                                            String text = barcodeValue.getUrl().getUrl();
                                            Intent intent4;
                                            Matcher matcherSVS = getSvspdfPattern().matcher(text);
                                                if (matcherSVS.find()) {
                                                    System.out.println("jobId:" + matcherSVS.group(1));
                                                    intent4 = new Intent();
                                                    intent4.putExtra("url", text);
                                                    setResult(Activity.RESULT_OK, intent4);
                                                    finish();
                                                    bNext = false;
                                                } else {
                                                    intent4 = new Intent();
                                                    intent4.putExtra("url", text);
                                                    setResult(Activity.RESULT_OK, intent4);
                                                    finish();
                                                    bNext = false;
                                                }
                                            break;
                                        // 地理座標
                                        case 10:
                                            Uri gmmIntentUri = Uri.parse("geo:" + barcodeValue.getGeoPoint().getLat() + "," + barcodeValue.getGeoPoint().getLng() + "?z=14");
                                            Intent intent5 = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                            startActivity(intent5);
                                            finish();
                                            break;
                                        default:
                                            resultList.add(barcodeValue.getRawValue());
                                            break;
                                    }
                                    break;
                                default:
                                    resultList.add(barcodeValue.getRawValue());
                                    // Only the first non-QR code is kept. For example, if a 1D
                                    // code comes before a QR code in the list, the result holds
                                    // just the 1D code's value.
                                    bNext = false;
                                    break;
                            }
                            if (!bNext) break;
                        }

                        // return bar code result to the caller context
                        if (resultList.size() > 0) {
                            // Only the "Surgery" system checks the first value as a wristband id
                            // before returning; any other system returns the list directly.
                            if ("Surgery".equalsIgnoreCase(ScanBarCodeMainActivity.getRequestSYSTEM(ScanBarCodeMainActivity.this))) {
                                String hisId = resultList.get(0);
                                // A value of the wrong length shows a toast and returns without
                                // finishing, so scanning goes on with the next frame.
                                if (hisId.length() != 10) {
                                    Toast.makeText(ScanBarCodeMainActivity.this, "掃描的條碼不正確，請掃描手圈條碼！", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // The first two characters are dropped before Check.isValidHisId
                                // runs; a failed check returns silently and scanning continues.
                                if (hisId.length() < 3 || !Check.isValidHisId(hisId.substring(2))) {
                                    return;
                                }
                                // Leading zeros are stripped, so "AB00123456" becomes "00123456"
                                // and then "123456". The returned barcodes list still holds the
                                // full raw value.
                                hisId = hisId.substring(2).replaceAll("^[0]+", "");
                                Toast.makeText(ScanBarCodeMainActivity.this, "正在設定：" + hisId, Toast.LENGTH_LONG).show();
                                ConnectivityManager mConnectivityManager = (ConnectivityManager) ScanBarCodeMainActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                                // Without an active or connecting network the server call is
                                // skipped, but the barcodes are still returned below.
                                if (mNetworkInfo != null && mNetworkInfo.isConnectedOrConnecting()) {
                                    String androidId = Settings.Secure.getString(ScanBarCodeMainActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                                    // The device id is only needed as the phonenum parameter, so
                                    // an empty ANDROID_ID starts a fallback lookup.
                                    if (androidId == null || androidId.length() <= 0) {
                                        // Below Android Q the telephony device id is tried. If the
                                        // phone-state permission is missing, getDeviceId throws
                                        // SecurityException, which is swallowed and leaves
                                        // androidId empty.
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                            try {
                                                TelephonyManager telephonyManager = (TelephonyManager) ScanBarCodeMainActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
                                                if (telephonyManager != null && telephonyManager.getDeviceId() != null && telephonyManager.getDeviceId().length() > 0) {
                                                    androidId = telephonyManager.getDeviceId();
                                                } else {
                                                    androidId = Settings.Secure.getString(ScanBarCodeMainActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                                                }
                                            } catch (SecurityException se) {
                                            }
                                        }
                                    }
                                    // When no id can be found, no request is sent, and the flow
                                    // still falls through to return the barcodes.
                                    if (androidId != null && androidId.length() > 0) {
                                        // 啟動網路連線，取得指定病患的資料
                                        String strApi = "https://m.hospital.example:6443/MobileWeb/scanhisid";
                                        // For hisid 123456 and id abc, the query is
                                        // ?phonetype=Android&hisid=123456&phonenum=abc, with the
                                        // values appended as they are.
                                        StringBuilder sb = new StringBuilder();
                                        sb.append(strApi)
                                                .append("?phonetype=").append("Android")
                                                .append("&hisid=").append(hisId)
                                                .append("&phonenum=").append(androidId);
                                        final String url = sb.toString();
                                        // post is called with a null body; the response string
                                        // then decides between JSON parsing and the error dialog.
                                        String recv = new WebAsyncExecutor().post(url, null);

                                        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        sdFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                                        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                                        try {
                                            // Parse the string into a JSON object
                                            // Get the particular JSON array value that corresponds to a key.
                                            if (recv != null && recv.length() > 0) {

                                                // getJSONArray throws JSONException when "RECORDS"
                                                // is missing or is not an array. The exception is
                                                // caught and printed, and the flow goes on to return
                                                // the barcodes.
                                                final JSONObject recjson = new JSONObject(recv);
                                                recjson.getJSONArray("RECORDS");
                                            } else {
                                                // A null or empty response shows an alert whose OK
                                                // button finishes the activity; the code after this
                                                // block still sets the result and finishes.
                                                AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(ScanBarCodeMainActivity.this)
                                                        .setTitle("系統錯誤！");
                                                dlgBuilder.setMessage("很抱歉！系統發生錯誤，目前無法使用！");
                                                dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                                                dlgBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        finish();
                                                    }
                                                });
                                                dlgBuilder.create().show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                            // Reached for every non-empty list unless one of the Surgery checks
                            // returned early.
                            Intent returnIntent = new Intent();
                            returnIntent.putStringArrayListExtra("barcodes", resultList);
                            setResult(Activity.RESULT_OK, returnIntent);
                            finish();
                        }
                    }
                }
            }).addOnFailureListener(new FrameCloseListener(image))
                .addOnCompleteListener(new FrameCloseListener(image));
            // Returning here leaves the frame open for the task listeners; only the null-Image
            // path reaches the close below.
            return;
        }
        image.close();
    }

    /**
     * Gives the frame-scan success listener access to the URL pattern.
     */
    public static Pattern getSvspdfPattern() {
        return svspdfPattern;
    }

    /**
     * Read by the frame-scan success listener to choose the Surgery flow.
     */
    public static String getRequestSYSTEM(ScanBarCodeMainActivity activity) {
        return activity.requestSYSTEM;
    }

    /**
     * Read by the analyzer once for every frame.
     */
    public static int[] getMlTypeMode(ScanBarCodeMainActivity activity) {
        return activity.mlTypeMode;
    }

    /**
     * Used by the pick button's click listener to launch the image chooser.
     */
    public static ActivityResultLauncher getActivityResultLauncher(ScanBarCodeMainActivity activity) {
        return activity.activityResultLauncher;
    }

    /**
     * Passes a provider future straight to bindCameraWhenReady, the same step that bindCamera's
     * listener performs.
     */
    public static void bindCameraFuture(ScanBarCodeMainActivity activity, ListenableFuture cameraFuture) {
        activity.bindCameraWhenReady(cameraFuture);
    }

    /**
     * Entry point posted from onCreate and from the camera-permission callback.
     */
    public static void callBindCamera(ScanBarCodeMainActivity activity) {
        activity.bindCamera();
    }

    /**
     * Static form of onPermissionEntry for callers that hold only the activity.
     */
    public static void handlePermissionEntry(ScanBarCodeMainActivity activity, Map.Entry<String, Boolean> item) {
        activity.onPermissionEntry(item);
    }

    /**
     * Target of the permission launcher's callback registered in onCreate.
     */
    public static void handlePermissionMap(ScanBarCodeMainActivity activity, Map<String, Boolean> result) {
        activity.onPermissionMap(result);
    }

    /**
     * Delegate that closes the frame when the ML Kit task fails.
     */
    public static void closeFrameOnFailure(ImageProxy imageFrame, Exception e) {
        closeFrameAfterFailure(imageFrame, e);
    }

    /**
     * Delegate that closes the frame once the ML Kit task completes.
     */
    public static void closeFrameOnTaskComplete(ImageProxy imageFrame, Task<List<Barcode>> task) {
        closeFrameAfterComplete(imageFrame, task);
    }
}
