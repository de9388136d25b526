/*
 * Loads a consent-form PDF off the main thread, shows it, and lets the member sign the blocks that
 * are waiting. onCreateView takes the member, the form and the PDF password from the saved state
 * or the intent extras. It then builds the sign pad and a main-thread handler and starts fetch.
 * sign runs after the pad's OK button. Both background jobs change only the form's bytes and pass
 * their outcome to report, so views are touched only on the main thread. onSaveInstanceState
 * writes the three inputs back under the keys they were read from.
 */
package tw.com.quariren.QUAVIVEL.pdf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tw.com.quariren.QUAVIVEL.R;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.om.PdfContractParcelable;
import tw.com.quariren.QUAVIVEL.om.PdfSourceSignParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;

/**
 * The screen of PdfItemMainActivity. It fetches the form's PDF from its contractSourcePath, as
 * PdfItemWebMainFragment does, and shows it. While some of the form's sign blocks wait on the
 * current signer, the menu offers "簽名": the member draws a signature on a pad, which is stamped on
 * each of those blocks with iTextUtil.mergePDF; the signed PDF is posted back to contractSourcePath
 * as b64pdf, and the answer, the form as the server now keeps it, comes back in the same
 * {jobs:[{b64pdf}]} shape. Work off the main thread reports to the handler: what 1 shows the PDF,
 * 2 ends a signing, 4 shows an error.
 */
public class PdfItemFirstFragment extends Fragment {
    private OAuthParcelable oauthParcelable;
    private PdfContractParcelable pdfContractParcelable;
    private String pdfPassword;
    private WebAsyncExecutor webExecutor;
    private PDFView pdfView;
    private LinearLayout signImageParent;
    private SignPad signPad;
    private Handler handler;

    public static PdfItemFirstFragment newInstance() {
        return new PdfItemFirstFragment();
    }

    // the PDF of a {jobs:[{b64pdf}]} answer, or null for no answer or an error answer
    private static byte[] pdfOf(String reply) {
        try {
            JsonElement json = reply == null ? null : JsonParser.parseString(reply);
            // Anything other than an object holding a jobs array of exactly one element counts as
            // no PDF. For example, an empty list or two jobs both give null, and the caller then
            // reports what 4.
            if (json == null || !json.isJsonObject() || !json.getAsJsonObject().has("jobs") || json.getAsJsonObject().getAsJsonArray("jobs").size() != 1) {
                return null;
            }
            // Decodes the single job's b64pdf. NO_WRAP matches the way sign encodes its upload.
            return Base64.decode(json.getAsJsonObject().getAsJsonArray("jobs").get(0).getAsJsonObject().get("b64pdf").getAsString(), Base64.NO_WRAP);
        } catch (JsonParseException e) {
            return null;
        }
    }

    // the blocks that wait on the current signer: {page, x, top of the block}
    private ArrayList<float[]> waitingBlocks() {
        ArrayList<float[]> positions = new ArrayList<>();
        for (PdfSourceSignParcelable sign : pdfContractParcelable.getSourceSigns()) {
            if (sign.isCurrentStatus() && !sign.isCompleted()) {
                // Copies page and x, and raises y by the block's height. For example, a block at y
                // 100 with height 60 gives {page, x, 160}.
                positions.add(new float[]{sign.getPositionPage(), sign.getPositionX(), sign.getPositionY() + sign.getHeight()});
            }
        }
        return positions;
    }

    private void report(int what, String msg) {
        // obtainMessage binds the message to this handler. The text travels in the bundle under
        // "msg", and handleMessage reads it only in the error case.
        Message message = handler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    private static void inBackground(Runnable task) {
        // Uses a fresh single-thread executor for each task. Calling shutdown right after submit
        // lets the task run to its end and then releases the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(task);
        executor.shutdown();
    }

    private void fetch() {
        // A form that already holds bytes is shown without a second request.
        if (pdfContractParcelable.getContractBytes() == null || pdfContractParcelable.getContractBytes().length <= 0) {
            pdfContractParcelable.setContractBytes(pdfOf(webExecutor.post(pdfContractParcelable.getContractSourcePath())));
        }
        // The error text is always passed along but is read only for what 4.
        report(pdfContractParcelable.getContractBytes() != null ? 1 : 4, "無法取得同意書，請稍後再試。");
    }

    private void sign(byte[] signature) {
        ByteArrayOutputStream signedPdf = new ByteArrayOutputStream();
        // A null password is passed as an empty byte array. mergePDF writes the signed file into
        // signedPdf.
        iTextUtil.mergePDF(pdfContractParcelable.getContractBytes(), signature, pdfPassword != null ? pdfPassword.getBytes() : new byte[0], waitingBlocks(), signedPdf);
        // Nothing is uploaded when mergePDF produced no bytes. Only a reply that pdfOf accepts
        // replaces the held PDF, so after a failed upload the unsigned copy stays in place and can
        // be signed again.
        byte[] stored = signedPdf.size() > 0 ? pdfOf(webExecutor.post(pdfContractParcelable.getContractSourcePath(),
                new String[]{"b64pdf=" + Base64.encodeToString(signedPdf.toByteArray(), Base64.NO_WRAP)})) : null;
        if (stored != null) {
            pdfContractParcelable.setContractBytes(stored);
        }
        // On what 2 the handler closes the screen. On what 4 the pad is already hidden, and the
        // menu can open it again.
        report(stored != null ? 2 : 4, "同意書簽名未能送出，請稍後再試。");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pdf_first, container, false);

        // Saved state takes precedence over the extras, so after recreation the form as it stood
        // at onSaveInstanceState is used rather than the one the screen started with.
        Bundle args = savedInstanceState != null ? savedInstanceState : getActivity().getIntent().getExtras();
        oauthParcelable = args.getParcelable("oauthParcelable");
        pdfContractParcelable = args.getParcelable("PdfContractParcelable");
        // A missing form becomes an empty one, so the later calls on it never meet null.
        pdfContractParcelable = pdfContractParcelable != null ? pdfContractParcelable : new PdfContractParcelable();
        pdfPassword = args.getString("pdfPassword");

        webExecutor = new WebAsyncExecutor();
        // The token is set on the executor only when a member came in.
        if (oauthParcelable != null) {
            webExecutor.authenticator(oauthParcelable.getTokenType(), oauthParcelable.getAccessToken());
        }
        if (pdfContractParcelable.getDocumentName() != null && pdfContractParcelable.getDocumentName().length() > 0)
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(pdfContractParcelable.getDocumentName());
        else
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("同意書功能");

        pdfView = view.findViewById(R.id.pdfView);
        signImageParent = view.findViewById(R.id.signImageParent);
        signPad = new SignPad(getContext());
        // Index 0 places the pad before the children signImageParent already has. Height 0 with
        // weight 1 lets the pad take the space those children leave over.
        signImageParent.addView(signPad, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        view.findViewById(R.id.btnCancel).setOnClickListener(v -> {
            // Cancel discards the strokes, so the pad is blank when it is opened again.
            signPad.clear();
            signImageParent.setVisibility(View.GONE);
        });
        view.findViewById(R.id.buttonOK).setOnClickListener(v -> {
            if (signPad.isEmpty()) {
                Toast.makeText(getContext(), "請在框內簽名。", Toast.LENGTH_LONG).show();
            } else {
                // The PNG is taken on the main thread while the pad is still laid out, because
                // png() reads the view's width and height.
                byte[] signature = signPad.png();
                signImageParent.setVisibility(View.GONE);
                inBackground(() -> sign(signature));
            }
        });

        // Bound to the main looper, so the background jobs reach the views only through here.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The fragment may already be detached when a background job reports; in that case
                // the message is dropped.
                if (getActivity() == null) {
                    return;
                }
                if (msg.what == 1) {
                    // Opens the held bytes with the same password that sign passes to mergePDF.
                    pdfView.fromBytes(pdfContractParcelable.getContractBytes()).password(pdfPassword).load();
                } else if (msg.what == 2) {
                    Toast.makeText(getContext(), "同意書已簽名送出。", Toast.LENGTH_LONG).show();
                    getActivity().finish();
                } else {
                    new AlertDialog.Builder(getContext()).setTitle("同意書功能").setMessage(msg.getData().getString("msg"))
                            .setPositiveButton("確定", null).show();
                }
            }
        };
        inBackground(this::fetch);

        // The provider lives as long as the fragment's view and shows its items only while the
        // fragment is resumed.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                // a finished form, or one with no block for the current signer, is only read
                if (!pdfContractParcelable.isFinished() && waitingBlocks().size() > 0) {
                    menuInflater.inflate(R.menu.fragment_pdf_menu, menu);
                }
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                // The pad opens only once the PDF has arrived, so sign always has bytes to merge.
                if (menuItem.getItemId() == R.id.pdf_paint && pdfContractParcelable.getContractBytes() != null) {
                    signImageParent.setVisibility(View.VISIBLE);
                    return true;
                }
                return false;
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("oauthParcelable", oauthParcelable);
        outState.putParcelable("PdfContractParcelable", pdfContractParcelable);
        outState.putString("pdfPassword", pdfPassword);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webExecutor.close();
    }

    /** The pad the member signs on with a finger; its strokes become the signature image. */
    private static class SignPad extends View {
        /**
         * All strokes live in one Path, and each ACTION_DOWN starts a new subpath in it.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SignPad(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6);
            paint.setColor(Color.BLACK);
            setBackgroundColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Every other action, whether a move, the final up or a cancel, extends the current
            // stroke to the touch point.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else {
                path.lineTo(event.getX(), event.getY());
            }
            invalidate();
            // Returning true keeps the gesture's later events coming to this view.
            return true;
        }

        boolean isEmpty() {
            return path.isEmpty();
        }

        void clear() {
            path.reset();
            invalidate();
        }

        // the strokes on a transparent ground, as PNG
        byte[] png() {
            // The bitmap is the pad's own size, so the strokes keep their positions.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            new Canvas(bitmap).drawPath(path, paint);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return out.toByteArray();
        }
    }
}
