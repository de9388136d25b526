/*
 * Holds static helpers that concatenate their arguments into a message and throw a chosen
 * exception type, plus casts to platform media types. The instance type field selects behaviour
 * for several callback interfaces. Those instance methods report failures to the main activity,
 * build extractor arrays, serialise protocol messages to bytes, rank codecs by name and match
 * five-int codes. The throwing helpers are declared void but never return normally, so callers
 * still need their own return or throw after them.
 */
package unnamed;

import android.media.MediaCodecInfo;
import android.media.MediaRoute2Info;
import android.media.metrics.LogSessionId;

import com.google.android.gms.tasks.OnFailureListener;
import com.itextpdf.text.exceptions.IllegalPdfSyntaxException;
import com.itextpdf.text.exceptions.InvalidPdfException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import tw.com.quariren.QUAVIVEL.MainActivity;
import tw.com.quariren.QUAVIVEL.member.PatEPDataActivity;

public final class ThrowHelper implements OnFailureListener, CodecScorer, StateListener, Mapper, ExtractorFactory, FrameFilter, TabConfigurator {

    public final int type;

    public ThrowHelper(int i) {
        this.type = i;
    }

    public static MediaCodecInfo.VideoCapabilities.PerformancePoint asPerformancePoint(Object obj) {
        return (MediaCodecInfo.VideoCapabilities.PerformancePoint) obj;
    }

    public static MediaRoute2Info asMediaRoute2Info(Object obj) {
        return (MediaRoute2Info) obj;
    }

    public static LogSessionId rand() {
        return LogSessionId.LOG_SESSION_ID_NONE;
    }

    /**
     * Wraps the given exception as the cause of a SetupException whose message appends the
     * exception's toString.
     */
    public static void main(final Exception exception) throws SetupException {
        throw new SetupException("exception on setup: " + exception, exception);
    }

    public static void data(Object sis, Object obj) {
        // The leading empty string forces string concatenation, so data("a", 1) throws with the
        // message "a1" and null arguments appear as "null".
        throw new IllegalArgumentException(""+sis+obj);
    }

    public static void token(Object userId, String customerId) {
        // customerId comes first in the message, then userId, the reverse of the parameter order.
        throw new IllegalStateException(customerId+userId);
    }

    public static void  message(String message) {
        throw new RuntimeException(message);
    }

    public static void slave(String onResume, Object slaveHost, Exception exception) {
        // The ContextException is caught right after creation and rethrown through throwUnchecked,
        // so it leaves unchanged with no throws clause needed, checked or not.
        try {
            throw new ContextException(onResume+slaveHost, exception);
        } catch (Throwable throwable) {
            throw throwUnchecked(throwable);
        }
    }

    public static void security(String message) {
        throw new NullPointerException(message);
    }

    public static void type(String msg, Object first, Object second) {
        throw new IllegalStateException(msg+first+second);
    }

    public static void allow(String msg, Object first, Object second, Object third) {
        throw new IllegalStateException(msg+first+second+third);
    }

    public static void field(String msg, Object first, Object second, Object third, Object fourth) {
        throw new IllegalStateException(msg+first+second+third+fourth);
    }
    /**
     * The cast to T is erased at run time, so any Throwable is thrown as is. The declared
     * RuntimeException return is never produced and only lets callers write throw.
     */
    private static  <T extends Throwable> RuntimeException throwUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }

    public static void tag(Throwable err) {
        throw new IllegalArgumentException(err);
    }

    public static void argument(String msg, Object first, Object second, Object third) {
        throw new IllegalArgumentException(msg+first+second+third);
    }

    public static void target(Object target, String message) {
        throw new IllegalArgumentException(message+target);
    }

    public static void count(String message) {
        throw new IndexOutOfBoundsException(message);
    }

    public static void syntax(String number ) {
        throw new IllegalPdfSyntaxException(number);
    }

    public static void path(String message) throws InvalidPdfException {
        throw new InvalidPdfException(message);
    }

    @Override
    public void onFailure(Exception exception) {
        // Type 0 reports a task failure, and any other type reports a request failure.
        switch (this.type) {
            case 0:
                MainActivity.onTaskFailed(exception);
                return;
            default:
                MainActivity.onRequestFailed(exception);
                return;
        }
    }

    @Override
    public final ContainerExtractor[] createExtractors() {
        // Type 10 gets a stream extractor built on the default parser factories, and any other
        // type gets an elementary extractor, in a new one-element array on each call.
        switch (this.type) {
            case 10:
                return new ContainerExtractor[] {new StreamExtractor(ParserFactories.DEFAULT, 16)};
            default:
                return new ContainerExtractor[] {new ElementaryExtractor()};
        }
    }

    @Override
    public final Object apply(Object obj) {
        ProtoMessage messageLite = (ProtoMessage) obj;
        messageLite.getClass();
        MessageSerializer serializer = SerializerHolder.INSTANCE;
        serializer.getClass();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            serializer.writeTo(messageLite, byteArrayOutputStream);
        } catch (IOException e) {
            // Ignored; whatever was written so far is returned.
        }
        return byteArrayOutputStream.toByteArray();
    }

    @Override
    public final int getCodecPriority(Object obj) {
        String str = ((CodecDescriptor) obj).name;
        // For example, "c2.android.aac.decoder" scores 1, and any name without either prefix
        // scores 0.
        return (str.startsWith("OMX.google") || str.startsWith("c2.android")) ? 1 : 0;
    }

    @Override
    public final boolean matchesFourCc(int i, int i2, int i3, int i4, int i5) {
        // Matches two fixed four-value sequences in the last four arguments, and when the first
        // argument is 2, the last value of either sequence is not checked.
        return (i2 == 67 && i3 == 79 && i4 == 77 && (i5 == 77 || i == 2)) || (i2 == 77 && i3 == 76 && i4 == 76 && (i5 == 84 || i == 2));
    }

    @Override
    public void onEvent(StateEvent stateEvent) {
    }

    @Override
    public void showMessage(TabEntry tabEntry, int i) {
        PatEPDataActivity.PlaceholderFragment.setPrescriptionText(tabEntry, i);
    }
}
