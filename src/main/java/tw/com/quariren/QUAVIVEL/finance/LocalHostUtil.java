/*
 * Holds the payment module's addresses and the develop switch as constants, so other finance
 * classes read them directly and no instance is needed.
 */
package tw.com.quariren.QUAVIVEL.finance;

/**
 * The payment module's base URLs (each ends with "/"): FinanceHppPayAPIFragment posts the card form
 * to Formal_URL + "oauth/finance/apppayhpp/action", or to PayAPIModule_URL + the same path in
 * develop mode. Also the time server and the TCB card API the other payment steps use.
 */
public class LocalHostUtil {
    public static final String Formal_URL = "https://m.payment.example:6443/";
    public static final String PayAPIModule_URL = "https://m.payment.example:8443/";
    public static final boolean isDevelopMode = false;

    /** The time server the payment steps ask before they stamp a payment (SNTPClient). */
    public static final String NTP_Host = "pool.ntp.org";

    /** The hospital's card payment API for TCB cards: it takes the card sealed with the payment's mac. */
    public static final String TcbPayAPI_URL = "https://mobile.example:6443/MobileWeb/finance/hpptcbapi";
}
