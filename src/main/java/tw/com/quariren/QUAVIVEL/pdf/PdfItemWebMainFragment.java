/*
 * Shows a signing page in an AdvancedWebView and, from a menu action, fetches the contract PDF,
 * password-protects it with iText and hands it to a share chooser. onCreateView gathers state from
 * the saved bundle or the host activity's intent, then builds the WebAsyncExecutor, the page URL
 * and a main-looper Handler. The menu item posts message 1 to that handler, which shows a progress
 * dialog and runs the download, encryption, file write and share on a single-thread executor. The
 * other lifecycle overrides forward pause and resume to the web view, save state, and release the
 * view and executor on destroy.
 */
package tw.com.quariren.QUAVIVEL.pdf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;

import im.delight.android.webview.AdvancedWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

import tw.com.quariren.QUAVIVEL.MainActivity;
import tw.com.quariren.QUAVIVEL.R;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.om.PdfContractParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import com.google.gson.JsonParser;

public class PdfItemWebMainFragment extends Fragment {

    /**
     * Default used only until onCreateView overwrites it from the arguments or an intent extra;
     * the intent extra can leave it null.
     */
    private String hospital = "quavivel";
    private AdvancedWebView webView;
    private WebAsyncExecutor webExecutor;
    private String postData;
    private String url;
    private String json;
    private OkHttpClient.Builder okhttp3Builder;
    /**
     * Saved and restored across recreation, defaulting to true when the bundle lacks it.
     */
    private boolean bZooming = true;
    /**
     * A new dialog is created for each share request and dismissed by the worker task when it
     * finishes.
     */
    private AlertDialog progressBarDialog;
    private OAuthParcelable oauthParcelable;
    private PdfContractParcelable pdfContractParcelable;
    /**
     * Password for the shared PDF; when null, the signed-in user's id number from oauthParcelable
     * is used instead.
     */
    private String pdfPassword;
    /**
     * Created in onCreateView on the main looper; the menu action posts message 1 here to start a
     * share.
     */
    private Handler handler;
    /**
     * On activity result lancher.
     */
    private ActivityResultLauncher<String[]> requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {


        // The result maps each requested permission to whether it was granted.
        for (String permission : result.keySet() ) {
            // The map holds Boolean values, so this unboxes the grant flag for the permission.
            if( result.get(permission) )
                Log.i("PdfItemWebMainActivity", permission+"：The Permission granted!");
            else{

                // A hint toast is shown only when the platform says a rationale should be shown; a
                // permission denied with "don't ask again" gets no message.
                if( ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission ) ){
                    Toast.makeText(getContext(), "可至「設定」中，開啟「"+MainActivity.permissionMap.get(permission)+"」權限。", Toast.LENGTH_LONG).show();
                }
            }
        }

    });

    /**
     * Takes no arguments; the fragment reads its inputs from the host activity's intent or saved
     * state.
     */
    public static PdfItemWebMainFragment newInstance() {
        return new PdfItemWebMainFragment();
    }

    /**
     * Returns a password-protected copy of the PDF, or the input bytes unchanged when the source
     * is already encrypted, when iText throws, or when the output is empty. A null password gives
     * empty user and owner passwords; otherwise the owner password is the password with "owner"
     * appended, so "A123" yields the owner password "A123owner".
     */
    private byte[] encyptyPDF( byte[] contractPDFSource, String password ){

        byte[] encryptedPDF = null;
        try {

            //Initialize PDF Reader
            PdfReader reader = new PdfReader( contractPDFSource, password!=null?password.getBytes():new byte[0]);

            //Check if the PDF is encrypted
            if( !reader.isEncrypted() ){

                // Collects the whole encrypted file in memory so it can be returned as bytes.
                ByteArrayOutputStream os = new ByteArrayOutputStream();

                //Initialize PDF Document
                Document document = new Document();
                // Metadata written into the new document's info dictionary.
                document.addTitle("電子同意書系統");
                document.addSubject("電子同意書系統");
                document.addKeywords("臺北榮民總醫院");
                document.addCreator("臺北榮民總醫院");
                document.addAuthor("臺北榮民總醫院");

                //Initialize PDF writer
                PdfCopy writer = new PdfCopy(document, os);

                //Set the encryption that will be used
                writer.setEncryption( password!=null?password.getBytes():new byte[0],
                                        password!=null?(password.concat("owner")).getBytes():new byte[0],
                                        2068, 3 );

                //Open the document for writing
                document.open();

                // iText page numbers start at 1, so i is pre-incremented before use: a 3-page file
                // imports pages 1, 2 and 3, and the loop ends once i reaches total.
                for (int i = 0, total = reader.getNumberOfPages(); i < total;) {
                    writer.addPage( writer.getImportedPage( reader,  ++i ));
                }

                // Releases the reader's data held by the writer before the reader itself is
                // closed.
                writer.freeReader( reader );
                reader.close();
                //Close the document
                document.close();

                // Read only after document.close(), which finishes writing the file, so the bytes
                // form a complete PDF.
                encryptedPDF = os.toByteArray();
                os.flush();
                os.close();
            }

        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Falls back to the source bytes so callers always get something to write.
        return (encryptedPDF!=null&&encryptedPDF.length>0)?encryptedPDF:contractPDFSource;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pdf_web_main, container, false);

        // Portrait is locked for the fragment's visible life and released again in onStop.
        getActivity().setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        // ORs into the current flags so existing system UI settings are kept while light status
        // bar icons are added.
        getActivity().getWindow().getDecorView().setSystemUiVisibility( getActivity().getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR );

        getActivity().getWindow().getDecorView().setSystemUiVisibility( getActivity().getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR );


        if (savedInstanceState != null) {
            // On recreation the hospital comes from the fragment arguments, falling back to
            // "quavivel", while the parcelables come from the saved bundle.
            hospital = getArguments()!=null&&getArguments().getString("hospital")!=null?getArguments().getString("hospital"):"quavivel";
            oauthParcelable = savedInstanceState.getParcelable("oauthParcelable");
            pdfContractParcelable = savedInstanceState.getParcelable("PdfContractParcelable");

            // From here on pdfContractParcelable is never null, so later calls on it need no null
            // check.
            pdfContractParcelable = pdfContractParcelable!=null?pdfContractParcelable:new PdfContractParcelable();
            // Restore value of members from saved state
            bZooming = savedInstanceState.getBoolean("bZooming", true);
            url = savedInstanceState.getString("url", "");
            pdfPassword = savedInstanceState.getString("pdfPassword");
        } else {

            // An intent carrying both an action and data skips the OAuth extra, so webExecutor
            // then gets no authenticator.
            if( getActivity().getIntent().getAction()!=null && getActivity().getIntent().getData()!=null ){

                hospital = getActivity().getIntent().getStringExtra("hospital");
                pdfContractParcelable = getActivity().getIntent().getParcelableExtra("PdfContractParcelable");
                pdfContractParcelable = pdfContractParcelable!=null?pdfContractParcelable:new PdfContractParcelable();

                pdfPassword = getActivity().getIntent().getStringExtra("pdfPassword");



            } else {

                // The ordinary launch path also reads the OAuth parcelable, which supplies the
                // token and the fallback password.
                hospital = getActivity().getIntent().getStringExtra("hospital");
                oauthParcelable = getActivity().getIntent().getParcelableExtra("oauthParcelable");
                pdfContractParcelable = getActivity().getIntent().getParcelableExtra("PdfContractParcelable");
                pdfContractParcelable = pdfContractParcelable!=null?pdfContractParcelable:new PdfContractParcelable();

                pdfPassword = getActivity().getIntent().getStringExtra("pdfPassword");

            }

        }

        // A fresh executor is built for each view creation and closed in onDestroy; the token type
        // and access token are attached only when OAuth data exists.
        webExecutor = new WebAsyncExecutor();
        if( oauthParcelable!=null ){
            webExecutor
                    .authenticator(
                            oauthParcelable.getTokenType(),
                            oauthParcelable.getAccessToken()
                    );
        }

        // Uses the document name as the action bar title when it is present and non-empty,
        // otherwise a fixed title.
        if( pdfContractParcelable!=null && pdfContractParcelable.getDocumentName()!=null && pdfContractParcelable.getDocumentName().length()>0 )
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle( pdfContractParcelable.getDocumentName() );
        else
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle( "同意書功能" );


        // A non-null sign URL from the contract replaces any URL restored from the saved bundle.
        if( pdfContractParcelable!=null && pdfContractParcelable.getSignDocUrl()!=null )
            url = pdfContractParcelable.getSignDocUrl();

        // Bound to the main looper so the progress dialog is built on the UI thread even though
        // the heavy work runs elsewhere.
        handler = new Handler( Looper.getMainLooper() ){

            @Override
            public void handleMessage(Message msg) {

                Bundle bundle=msg.getData();
                switch( msg.what ){

                    // Posted by the menu item: show a blocking progress dialog, then prepare and
                    // share the PDF off the UI thread.
                    case 1:

                        LinearLayout.LayoutParams progressBarLayout = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
                        progressBarLayout.gravity = Gravity.CENTER;
                        ProgressBar progressBar = new ProgressBar( getContext() );
                        progressBar.setIndeterminate(true);
                        progressBar.setLayoutParams( progressBarLayout );
                        progressBar.setVisibility(View.VISIBLE);

                        progressBarDialog = new AlertDialog.Builder(getContext()).setTitle("請稍候，正在準備同意書...").setView(progressBar).show();
                        // Touches outside the dialog do not close it while the worker runs.
                        progressBarDialog.setCanceledOnTouchOutside(false);

                        // A new single-thread pool for each request; the shutdown() after submit
                        // lets the queued task finish and then lets the thread end.
                        ExecutorService executor = Executors.newSingleThreadExecutor();

                        executor.submit( new Callable<String>() {
                            @Override
                            public String call() {

                                try {
                                    // Downloads only when no bytes are cached; the bytes are
                                    // stored back into the parcelable, which is saved with the
                                    // instance state, so later taps skip the network.
                                    if( pdfContractParcelable.getContractBytes()==null || pdfContractParcelable.getContractBytes().length<=0 ){
                                        // The response is expected to be a JSON object with a
                                        // "jobs" array.
                                        String jsonStringPDF = webExecutor.post(pdfContractParcelable.getContractSourcePath());

                                        if( jsonStringPDF!=null && jsonStringPDF.length()>0 ){

                                            JsonElement jsonPDFBase64 = JsonParser.parseString(jsonStringPDF);
                                            JsonArray jobs = jsonPDFBase64.getAsJsonObject().get("jobs").getAsJsonArray();

                                            // Exactly one job is required; any other count leaves
                                            // the contract bytes empty, so no file is written and
                                            // nothing is shared.
                                            if( jobs!=null && !jobs.isJsonNull() && jobs.size()==1  ){

                                                JsonObject firstJob = jobs.get(0).getAsJsonObject();
                                                // The first job's "b64pdf" string is decoded as
                                                // unwrapped Base64 into the raw PDF bytes.
                                                byte[] pdfByte = Base64.decode(firstJob.get("b64pdf").getAsString(), Base64.NO_WRAP);

                                                pdfContractParcelable.setContractBytes( pdfByte );



                                            }



                                        }

                                    }

                                    // Runs for both freshly downloaded and cached bytes.
                                    if( pdfContractParcelable.getContractBytes()!=null && pdfContractParcelable.getContractBytes().length>0 ){

                                        // The explicit pdfPassword wins; otherwise the user's id
                                        // number is used, and with neither the encryption falls
                                        // back to empty passwords.
                                        byte[] encryptPdfByte = encyptyPDF(
                                                                        pdfContractParcelable.getContractBytes(),
                                                                        ( pdfPassword!=null?
                                                                                pdfPassword
                                                                                :( oauthParcelable!=null?oauthParcelable.getUserIdNo():null ) )
                                                                        );

                                        //Save the new PDF file to the new location
                                        //默认使用App内部存储
                                        File filesDir = getActivity().getFilesDir();

                                        // Named after the document, or "Share" when the name is
                                        // missing or empty; the same name is overwritten on each
                                        // share.
                                        File outputFile = new File(filesDir,((pdfContractParcelable.getDocumentName()!=null&&pdfContractParcelable.getDocumentName().length()>0)?pdfContractParcelable.getDocumentName():"Share")+".pdf");
                                        FileOutputStream fos = new FileOutputStream(outputFile);
                                        fos.write(encryptPdfByte);
                                        fos.flush();
                                        fos.close();

                                        // 设置FileProvider
                                        Uri contentUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", outputFile);
                                        Intent sharePdfIntent = new Intent();
                                        sharePdfIntent.setAction(Intent.ACTION_SEND);
                                        sharePdfIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                        // Lets the receiving app read the content URI without
                                        // broader file access.
                                        sharePdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        sharePdfIntent.setType("application/pdf");
                                        // Wrapped in a chooser so the user picks the target app
                                        // each time.
                                        startActivity(Intent.createChooser(sharePdfIntent, "Share"));
                                    }



                                } catch (java.io.FileNotFoundException fnfEx) {

                                    fnfEx.printStackTrace();

                                } catch (java.io.IOException ioEx) {

                                    ioEx.printStackTrace();
                                }

                                progressBarDialog.dismiss();

                                return null;
                            }
                        } );

                        // 记得最后关闭线程池
                        executor.shutdown();

                        break;


                }


            }

        };

        webView = view.findViewById(R.id.webViewhppAdvancedWebView);
        webView.setListener( getActivity(), new AdvancedWebView.Listener(){

            @Override
            public void onPageStarted(String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(String url) {

                // indexOf greater than 0 matches these paths anywhere after the first character of
                // the URL.
                if( url.indexOf("MobileWeb/finance/hppquery")>0 ){
                    // Passes the page's html element content to a readHTML function on a page-side
                    // HtmlViewer object.
                    webView.loadUrl( "javascript:window.HtmlViewer.readHTML('&lt;html&gt;'+document.getElementsByTagName('html')[0].innerHTML+'&lt;/html&gt;');" );
                }
                else if( url.indexOf("MobileWeb/finance/hpptcbquery")>0 ){

                    webView.loadUrl( "javascript:window.HtmlViewer.readHTML('&lt;html&gt;'+document.getElementsByTagName('html')[0].innerHTML+'&lt;/html&gt;');" );
                }

                // Runs on every finished page and empties the first "nav-link pl-1" element and
                // the first "sidenav" element.
                webView.evaluateJavascript(

                    (
                        "document.getElementsByClassName('nav-link pl-1')[0].innerHTML = '';"+
                        "document.getElementsByClassName('sidenav')[0].innerHTML = '';"
                    )
                    ,null);

            }

            @Override
            public void onPageError(int errorCode, String description, String failingUrl) {

            }

            @Override
            public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

            }

            @Override
            public void onExternalPageRequest(String url) {

            }
        });

        webView.setWebChromeClient( new WebChromeClient(){

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult jsResult) {

                // Kept as a final local so the dialog's button callbacks can settle the pending
                // confirm.
                final JsResult result = jsResult;
                new androidx.appcompat.app.AlertDialog.Builder(getContext())
                        .setTitle("")
                        .setMessage(message)
                        .setPositiveButton("確認", new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                        .create().show();

                // Returning true tells the WebView the app shows the dialog itself, so the
                // JsResult must be confirmed or cancelled by the buttons.
                return true;
            }

            @Override
            public void onPermissionRequest( final PermissionRequest request ) {

                // Forces the prompt onto the UI thread, because dialogs must be created there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        new AlertDialog.Builder(getContext())
                                .setTitle("")
                                .setMessage( request.getOrigin() + " 要求使用相機或麥克風，是否允許？" )
                                .setPositiveButton("允許", new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Grants every resource the page asked for, as reported by
                                        // the request.
                                        request.grant( request.getResources() );
                                    }
                                })
                                .setNegativeButton("拒絕", new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        request.deny();
                                    }
                                })
                                .setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                        request.deny();
                                    }
                                })
                                .show();

                    }
                });

            }
        });

        // Geolocation is on, while cookies, third-party cookies and mixed content are off; desktop
        // mode requests the desktop layout of pages.
        webView.setGeolocationEnabled( true );
        webView.setThirdPartyCookiesEnabled( false );
        webView.setCookiesEnabled( false );
        webView.setMixedContentAllowed( false );
        webView.setDesktopMode( true );

        // A non-empty URL is loaded directly; otherwise postData is loaded as HTML with no base
        // URL.
        if( url!=null && url.length()>0 )
            webView.loadUrl( url );
        else
            webView.loadDataWithBaseURL(null, postData, "text/html", "utf-8", null);

        webView.setVisibility(View.VISIBLE);

        // Checks a different storage or media permission depending on the platform version; if any
        // needed one is missing, the whole set for that version is requested.
        if( ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || ( Build.VERSION.SDK_INT<33 && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED )
                || ( Build.VERSION.SDK_INT>=33 && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED )
                || ( Build.VERSION.SDK_INT<29 && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED )
                || ( Build.VERSION.SDK_INT>=29 && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_MEDIA_LOCATION) != PackageManager.PERMISSION_GRANTED )

        ){

            // Android 13 and later ask for media audio and media location, Android 10 to 12 for
            // external read and media location, and older versions for external read and write.
            if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU )
                requestPermissionLauncher.launch( new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_MEDIA_AUDIO,
                        Manifest.permission.ACCESS_MEDIA_LOCATION,
                });
            else
                if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q )
                    requestPermissionLauncher.launch( new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_MEDIA_LOCATION,
                    });
                else
                    requestPermissionLauncher.launch( new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    });
        }


        // 配置选项菜单
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                menuInflater.inflate(R.menu.fragment_webpdf_menu, menu);
            }

            @Override
            public void onPrepareMenu(Menu menu) {
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                // Only the webpdf_control item is handled; false lets other providers process the
                // rest.
                if( menuItem.getItemId()==R.id.webpdf_control ){

                    // A plain message with what = 1 is enough to start the share flow in the
                    // handler.
                    Message message = new Message();
                    message.what=1;
                    message.arg1 = 1;
                    Bundle bundle=new Bundle();
                    bundle.putString("code","");
                    bundle.putString("msg","");
                    message.setData( bundle );
                    handler.sendMessage(message);
                    return  true;
                }
                return false;
            }

            @Override
            public void onMenuClosed(Menu menu) {
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);


        return view;
    }

    @Override
    public void onDestroy() {

        // Copied to a local so the same instance is detached, cleared and destroyed.
        AdvancedWebView webView = this.webView;
        // Detaches the view before destroying it; a missing parent throws, which is ignored.
        try {
            ((ViewGroup) webView.getParent()).removeView(webView);
        } catch (Exception e) {}
        try {
            webView.removeAllViews();
        } catch (Exception e) {}
        webView.destroy();
        // Closes the executor built in onCreateView once the view it served is gone.
        webExecutor.close();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pauses the web view before the fragment's own pause.
        webView.onPause();
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the web view only after the fragment has resumed.
        webView.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores everything onCreateView reads back on recreation, including the cached contract
        // bytes inside the parcelable.
        if ( outState != null ) {
            // Store current state to the Bundle being used to retore
            outState.putString("hospital", hospital);
            outState.putParcelable("oauthParcelable", oauthParcelable);
            outState.putParcelable("PdfContractParcelable", pdfContractParcelable);
            outState.putBoolean("bZooming", bZooming);
            outState.putString("url", url);
            outState.putString("pdfPassword", pdfPassword);
        }

    }

    @Override
    public void onStop() {

        super.onStop();

        // Releases the portrait lock set in onCreateView so the activity can rotate again.
        getActivity().setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );

    }

}
