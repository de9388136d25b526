package hospital.server;

/**
 * Part of the hospital server replacement: push registration. /MobileWeb/gcm/regid keeps the app's
 * push token (regid) for the phone number it sends (phonenum, the device's id), in
 * {@link Store#pushTokens}.
 */
final class Push {
    private Push() {
    }

    static void routes() {
        HospitalServer.route("/MobileWeb/gcm/regid", Push::regid);
    }

    private static void regid(Exchange e) throws Exception {
        String regid = e.param("regid"), phonenum = e.param("phonenum");
        if (regid == null || regid.isEmpty() || phonenum == null || phonenum.isEmpty()) {
            e.error(400, "regid and phonenum are required");
            return;
        }
        HospitalServer.store().pushTokens.put(phonenum, regid);
        e.text("OK");
    }
}
