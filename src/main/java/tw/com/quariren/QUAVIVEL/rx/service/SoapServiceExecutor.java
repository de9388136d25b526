/*
 * Calls a SOAP 1.1 web service through ksoap2 and turns some of its replies into app objects.
 * getInstance hands out one shared executor whose static HttpTransportSE is bound to the first
 * endpoint URL given. Each operation builds a SoapObject request in the tempuri namespace with the
 * fixed kiosk number "APP" and wraps it in a .NET-style envelope. It posts that envelope with the
 * SOAPAction set to namespace plus operation name, then reads the reply. getPayInfo maps its reply
 * into parcelables, while getReceipt and payOutAccountInfo return the raw SoapObject, from which
 * getSoapObjectByPaths can pull nested values.
 */
package tw.com.quariren.QUAVIVEL.rx.service;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

import tw.com.quariren.QUAVIVEL.finance.SoapObjectUtil;
import tw.com.quariren.QUAVIVEL.om.VhctKioskOutAccountInfoParcelable;
import tw.com.quariren.QUAVIVEL.om.VhctKioskOutReceiptPayInfoParcelable;
import tw.com.quariren.QUAVIVEL.om.VhctPatientInfoParcelable;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SoapServiceExecutor {

    private static SoapServiceExecutor instance;

    // 相關接口URL
    private String _EndpointURL = "https://kiosk-service.example/kioskwebservice/KIOSKWebService.asmx";
    private String _NameSpace = "http://tempuri.org/";
    /**
     * This field is static and set only in the constructor, so every call uses the URL passed to
     * the first getInstance call.
     */
    private static HttpTransportSE httpTransport;

    private SoapServiceExecutor(String endpointURL) {
        httpTransport = new HttpTransportSE(endpointURL);
    }

    /**
     * Double-checked locking: the outer test skips the lock once the executor exists, and the
     * inner test under the class lock stops two first callers from each constructing one. Later
     * endpointURL arguments are ignored.
     */
    public static SoapServiceExecutor getInstance(String endpointURL){
        if (instance == null) {
            synchronized (SoapServiceExecutor.class) {
                if (instance == null) {
                    instance = new SoapServiceExecutor(endpointURL);
                }
            }
        }
        return instance;
    }


    /**
     * Sends GetPayInfo and returns one VhctKioskOutAccountInfoParcelable per child named
     * KioskOutAccountInfo under the reply's SpecialInfo element. Null dates are sent as empty
     * strings.
     */
    public ArrayList<VhctKioskOutAccountInfoParcelable> getPayInfo(String sAccountID, String BeginDate, String EndDate) {
        SoapObject request = new SoapObject(_NameSpace, "GetPayInfo");
        request.addProperty("sKioskNo", "APP"); // Kisok機代號
        request.addProperty("sAccountID", sAccountID);
        request.addProperty("BeginDate", BeginDate == null ? "" : BeginDate); // 起始日期
        request.addProperty("EndDate", EndDate == null ? "" : EndDate); // 中止日期

        SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Makes ksoap2 serialize the body in the form .NET ASMX services expect.
        soapSerializationEnvelope.dotNet = true;
        soapSerializationEnvelope.bodyOut = request;
        // Left null when the call throws, so callers see null rather than an empty list. A
        // SpecialInfo with no matching children yields an empty list.
        ArrayList<VhctKioskOutAccountInfoParcelable> parcelableArrayList = null;
        try {
            httpTransport.call(_NameSpace + "GetPayInfo", soapSerializationEnvelope);
            SoapObject response = (SoapObject) soapSerializationEnvelope.getResponse();
            SoapObject specialInfo = (SoapObject) response.getProperty("SpecialInfo");
            SoapObject object;
            parcelableArrayList = new ArrayList<>();

            for (int i=0;i<specialInfo.getPropertyCount();i++){
                object = (SoapObject) specialInfo.getProperty(i);
                if ("KioskOutAccountInfo".equalsIgnoreCase(specialInfo.getPropertyInfo(i).name)){
                    VhctKioskOutAccountInfoParcelable parcelable = new VhctKioskOutAccountInfoParcelable();
                    for (int k=0; k<object.getPropertyCount();k++){
                        // PatientInfo and ReceiptPaymentDetailList get typed conversion through
                        // SoapObjectUtil.soapToPojo. Every other child is handed to setProperty
                        // with its index k unchanged.
                        if ("PatientInfo".equalsIgnoreCase(object.getPropertyInfo(k).name)){
                            VhctPatientInfoParcelable patientInfo = SoapObjectUtil.soapToPojo(VhctPatientInfoParcelable.class, (SoapObject) object.getProperty(k));
                            parcelable.setPatientInfo(patientInfo);
                        }else if ("ReceiptPaymentDetailList".equalsIgnoreCase(object.getPropertyInfo(k).name)){
                            SoapObject soapObject = (SoapObject) object.getProperty(k);
                            if (soapObject.getPropertyCount()>0){
                                for (int m=0;m<soapObject.getPropertyCount();m++){
                                    // Only KioskOutReceiptPayInfo entries are converted and
                                    // appended to the list returned by
                                    // getKioskOutReceiptPayInfoParcelables.
                                    if ("KioskOutReceiptPayInfo".equalsIgnoreCase(soapObject.getPropertyInfo(m).name)){
                                        VhctKioskOutReceiptPayInfoParcelable outReceiptPayInfo = SoapObjectUtil.soapToPojo(VhctKioskOutReceiptPayInfoParcelable.class,
                                                (SoapObject) soapObject.getProperty(m));
                                        parcelable.getKioskOutReceiptPayInfoParcelables().add(outReceiptPayInfo);

                                    }
                                }
                            }
                        }else {
                            parcelable.setProperty(k,object.getProperty(k));
                        }
                    }
                    parcelableArrayList.add(parcelable);
                }
            }
        } catch (IOException e) {
            // Failures of the call are printed and not rethrown.
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return parcelableArrayList;

    }
    /**
     * Queries without a date range, so both dates go out as empty strings.
     */
    public ArrayList<VhctKioskOutAccountInfoParcelable> getPayInfo(String sAccountID) {
        return getPayInfo(sAccountID, null, null);
    }
    /**
     * Sends GetReceipt for one receipt number with empty date bounds and returns the raw reply, or
     * null if the call throws.
     */
    public SoapObject getReceipt(String sReceiptNo) {
        SoapObject request = new SoapObject(_NameSpace, "GetReceipt");
        request.addProperty("sKioskNo", "APP"); // Kisok機代號
        request.addProperty("sReceiptNo", sReceiptNo);
        request.addProperty("sBeginDate", "");
        request.addProperty("sEndDate", "");

        SoapSerializationEnvelope soapSerializationEnvelope = new
                SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapSerializationEnvelope.dotNet = true;
        soapSerializationEnvelope.bodyOut = request;
        SoapObject response = null;
        try {
            httpTransport.call(_NameSpace + "GetReceipt",
                    soapSerializationEnvelope);
            response = (SoapObject) soapSerializationEnvelope.getResponse();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return response;
    }
    /**
     * Sends PayOutAccountInfo with the amount as a float property and PayMedia fixed to "APP".
     * Returns the raw reply, or null if the call throws.
     */
    public SoapObject payOutAccountInfo(String sClinicNo, String sBillRecNo, float dPayAmount, String AppSeqNo) {
        SoapObject request = new SoapObject(_NameSpace, "PayOutAccountInfo");
        request.addProperty("sKioskNo", "APP"); // Kisok機代號
        request.addProperty("sClinicNo", sClinicNo);
        request.addProperty("sBillRecNo", sBillRecNo);
        request.addProperty("dPayAmount", dPayAmount);
        request.addProperty("AppSeqNo", AppSeqNo);
        request.addProperty("PayMedia", "APP");

        SoapSerializationEnvelope soapSerializationEnvelope = new
                SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapSerializationEnvelope.dotNet = true;
        soapSerializationEnvelope.bodyOut = request;

        SoapObject response = null;
        try {
            httpTransport.call(_NameSpace + "PayOutAccountInfo",
                    soapSerializationEnvelope);
            response = (SoapObject) soapSerializationEnvelope.getResponse();

        } catch (IOException e) {

            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return response;
    }

    public static String getSoapObjectByPaths(SoapObject soapObject, String[] propertyNames){
        return getSoapObjectByPaths(soapObject, propertyNames, 0);
    }

    // Walks nested SoapObjects along propertyNames and returns the last property as a string
    public static String getSoapObjectByPaths(SoapObject soapObject, String[] propertyNames, int nowMatchPos) {
        // Example with names {"A","B","C"}: positions 0 and 1 descend into properties A and B, and
        // at position 2, the last, the C property of B is returned as a string. An empty array
        // returns null.
        if (nowMatchPos < propertyNames.length){
            // A null soapObject yields null.
            if (soapObject == null || soapObject.getPropertyCount()<=0 || nowMatchPos >= propertyNames.length-1){
                return soapObject == null ? null : soapObject.getPropertyAsString(propertyNames[nowMatchPos]);
            }else{
                return getSoapObjectByPaths((SoapObject) soapObject.getProperty(propertyNames[nowMatchPos]), propertyNames, ++nowMatchPos);
            }
        }
        return null;
    }
}
