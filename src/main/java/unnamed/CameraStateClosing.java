/*
 * Value object for a camera in the closing state that carries a CameraError, which may be null;
 * equality compares errors through qi2.a, and the hash uses the error's code, or 0 when there is
 * no error.
 */
package unnamed;

public final class CameraStateClosing extends CameraState {
    public final CameraError error;

    public CameraStateClosing(CameraError cameraError) {
        this.error = cameraError;
    }

    @Override
    public final boolean equals(Object other) {
        // Identical references are equal without comparing errors.
        if (this != other) {
            if (!(other instanceof CameraStateClosing)) {
                return false;
            }
            if (!qi2.a(this.error, ((CameraStateClosing) other).error)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        CameraError cameraError = this.error;
        if (cameraError == null) {
            return 0;
        }
        return Integer.hashCode(cameraError.code);
    }

    @Override
    public final String toString() {
        return "CameraStateClosing(cameraErrorCode=" + this.error + ")";
    }
}
