package unnamed;

import android.util.Log;

/**
 * Implementations must supply the three abstract callbacks. Overriding the timeout hook replaces
 * its log line, and the logger field is private, so subclasses cannot reuse it.
 */
public abstract class PhoneAuthCallbacks {
    private static final PrefixedLogger logger = new PrefixedLogger("PhoneAuthProvider");

    /**
     * Called once the verification code has been sent.
     *
     * @param verificationId The verification ID.
     **/
    public abstract void onCodeSent(String verificationId, ResendToken token);

    /**
     * Called when the verification has completed.
     *
     * @param credential The phone authentication credential.
     **/
    public abstract void onVerificationCompleted(PhoneVerificationCredential credential);

    /**
     * Called when the verification request fails.
     *
     * @param e The exception.
     **/
    public abstract void onVerificationFailed(VerificationException e);

    /**
     * Called when SMS auto-retrieval times out; by default it only logs the event.
     *
     * @param verificationId The verification ID.
     **/
    public void onCodeAutoRetrievalTimeOut(String verificationId) {
        PrefixedLogger log = logger;
        Object[] args = new Object[0];
        String tag = log.tag;
        // The message has no placeholders, so an empty argument array is passed.
        String message = log.format("Sms auto retrieval timed-out.", args);
        Log.i(tag, message);
    }
}
