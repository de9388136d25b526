package tw.com.quariren.QUAVIVEL.finance;

/**
 * The payment module's base URLs (each ends with "/"): FinanceHppPayAPIFragment posts the card form
 * to Formal_URL + "oauth/finance/apppayhpp/action", or to PayAPIModule_URL + the same path in
 * develop mode.
 */
public class LocalHostUtil {
    public static final String Formal_URL = "https://m.payment.example:6443/";
    public static final String PayAPIModule_URL = "https://m.payment.example:8443/";
    public static final boolean isDevelopMode = false;
}
