/*
 * Maps each CameraState ordinal to a case number from 1 to 5 for switch statements. Constants not
 * listed keep 0.
 */
package unnamed;

// Switch indices for the CameraState constants.
public abstract class StateSwitchMap {
    public static final int[] $SwitchMap$unnamed$CameraState;

    static {
        int[] map = new int[CameraState.values().length];
        // Each entry has its own try, so a constant missing at run time leaves only that slot at 0
        // instead of failing class initialization.
        try {
            map[CameraState.CLOSED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[CameraState.OPENING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[CameraState.OPEN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[CameraState.CLOSING.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[CameraState.PENDING_OPEN.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$CameraState = map;
    }
}
