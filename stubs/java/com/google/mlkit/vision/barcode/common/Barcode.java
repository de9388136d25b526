package com.google.mlkit.vision.barcode.common;

import com.google.zxing.Result;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.URIParsedResult;

/**
 * Stand-in for ML Kit's Barcode (com.google.mlkit:barcode-scanning, not served here): one barcode
 * that ZXing decoded, with ML Kit's format and value-type numbers, and the e-mail, phone, SMS, URL
 * and geo values that ZXing's result parser reads from its text.
 */
public class Barcode {

    private static final int TYPE_UNKNOWN = 0;
    private static final int TYPE_EMAIL = 2;
    private static final int TYPE_PHONE = 4;
    private static final int TYPE_SMS = 6;
    private static final int TYPE_TEXT = 7;
    private static final int TYPE_URL = 8;
    private static final int TYPE_GEO = 10;

    private final Result result;
    private final ParsedResult parsed;

    /**
     * Unlike ML Kit's Barcode, this one has no display value, bounding box, corner points,
     * contact, Wi-Fi or calendar data.
     */
    public Barcode(Result result) {
        this.result = result;
        this.parsed = ResultParser.parseResult(result);
    }

    public int getFormat() {
        switch (result.getBarcodeFormat()) {
            case CODE_128: return 1;
            case CODE_39: return 2;
            case CODE_93: return 4;
            case CODABAR: return 8;
            case DATA_MATRIX: return 16;
            case EAN_13: return 32;
            case EAN_8: return 64;
            case ITF: return 128;
            case QR_CODE: return 256;
            case UPC_A: return 512;
            case UPC_E: return 1024;
            case PDF_417: return 2048;
            case AZTEC: return 4096;
            default: return -1;
        }
    }

    public int getValueType() {
        switch (parsed.getType()) {
            case EMAIL_ADDRESS: return TYPE_EMAIL;
            case TEL: return TYPE_PHONE;
            case SMS: return TYPE_SMS;
            case URI: return TYPE_URL;
            case GEO: return TYPE_GEO;
            case TEXT: return TYPE_TEXT;
            // Address-book, product, ISBN, Wi-Fi and calendar results fall here as unknown,
            // whereas ML Kit gives them their own value types (contact info, product, ISBN, Wi-Fi,
            // calendar event).
            default: return TYPE_UNKNOWN;
        }
    }

    public String getRawValue() {
        return result.getText();
    }

    public Email getEmail() {
        return parsed instanceof EmailAddressParsedResult ? new Email((EmailAddressParsedResult) parsed) : null;
    }

    public Phone getPhone() {
        return parsed instanceof TelParsedResult ? new Phone(((TelParsedResult) parsed).getNumber()) : null;
    }

    public Sms getSms() {
        return parsed instanceof SMSParsedResult ? new Sms((SMSParsedResult) parsed) : null;
    }

    public UrlBookmark getUrl() {
        return parsed instanceof URIParsedResult ? new UrlBookmark(((URIParsedResult) parsed).getURI()) : null;
    }

    public GeoPoint getGeoPoint() {
        return parsed instanceof GeoParsedResult ? new GeoPoint((GeoParsedResult) parsed) : null;
    }

    public static class Email {
        private final EmailAddressParsedResult email;

        Email(EmailAddressParsedResult email) {
            this.email = email;
        }

        public String getAddress() {
            return email.getTos() != null && email.getTos().length > 0 ? email.getTos()[0] : null;
        }

        public String getSubject() {
            return email.getSubject();
        }

        public String getBody() {
            return email.getBody();
        }
    }

    public static class Phone {
        private final String number;

        Phone(String number) {
            this.number = number;
        }

        public String getNumber() {
            return number;
        }
    }

    public static class Sms {
        private final SMSParsedResult sms;

        Sms(SMSParsedResult sms) {
            this.sms = sms;
        }

        public String getPhoneNumber() {
            return sms.getNumbers()[0];
        }

        public String getMessage() {
            return sms.getBody();
        }
    }

    public static class UrlBookmark {
        private final String url;

        UrlBookmark(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class GeoPoint {
        private final GeoParsedResult geo;

        GeoPoint(GeoParsedResult geo) {
            this.geo = geo;
        }

        public double getLat() {
            return geo.getLatitude();
        }

        public double getLng() {
            return geo.getLongitude();
        }
    }
}
