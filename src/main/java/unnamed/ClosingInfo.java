/*
 * Holds one camera close event: the reason, an elapsed-realtime nanosecond timestamp taken at
 * construction, and an optional error code and exception. Equality, hashing and text all cover all
 * four fields, so two records with the same reason usually still differ by timestamp.
 */
package unnamed;

import android.os.SystemClock;

public final class ClosingInfo {
    public final CameraError errorCode;
    public final Throwable exception;
    public final CloseReason reason;
    public final long closingTimestamp;

    /**
     * For example, defaults 12 sets both bits, so errorCode and exception are stored as null
     * whatever was passed, while defaults 0 keeps both.
     */
    public ClosingInfo(CloseReason reason, CameraError errorCode, Exception exception, int defaults) {
        // The timestamp is always taken now; bits 4 and 8 of defaults drop the error code and the exception.
        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
        this.reason = reason;
        this.closingTimestamp = elapsedRealtimeNanos;
        this.errorCode = (defaults & 4) != 0 ? null : errorCode;
        this.exception = (defaults & 8) != 0 ? null : exception;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ClosingInfo)) {
            return false;
        }
        ClosingInfo closingInfo = (ClosingInfo) other;
        return this.reason == closingInfo.reason && this.closingTimestamp == closingInfo.closingTimestamp && ObjectSupport.areEqual(this.errorCode, closingInfo.errorCode) && ObjectSupport.areEqual(this.exception, closingInfo.exception);
    }

    public final int hashCode() {
        // Builds the hash with multiplier 31 over reason, timestamp, error code value and
        // exception. A null error code or exception adds 0, which keeps hashCode in step with
        // equals. The reason must be non-null.
        int cameraError = HashCodes.mix(this.reason.hashCode() * 31, this.closingTimestamp, 31);
        CameraError code = this.errorCode;
        int exceptionHash = 0;
        int partial = (cameraError + (code == null ? 0 : Integer.hashCode(code.value))) * 31;
        Throwable thrown = this.exception;
        if (thrown != null) {
            exceptionHash = thrown.hashCode();
        }
        return partial + exceptionHash;
    }

    public final String toString() {
        // The timestamp goes through Timestamps.format instead of being printed as raw
        // nanoseconds.
        return "ClosingInfo(reason=" + this.reason + ", closingTimestamp=" + Timestamps.format(this.closingTimestamp) + ", errorCode=" + this.errorCode + ", exception=" + this.exception + ')';
    }
}
