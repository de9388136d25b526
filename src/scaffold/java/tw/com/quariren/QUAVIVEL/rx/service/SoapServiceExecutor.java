package tw.com.quariren.QUAVIVEL.rx.service;

import java.util.ArrayList;

import tw.com.quariren.QUAVIVEL.om.VhctKioskOutAccountInfoParcelable;

// Build scaffold, not part of the program: stands for SoapServiceExecutor until its first-commit file
// src/main/java/tw/com/quariren/QUAVIVEL/rx/service/SoapServiceExecutor.java joins the build (with the SOAP stand-in);
// whoever brings that class in deletes this file.
public class SoapServiceExecutor {
    public static SoapServiceExecutor getInstance(String url) {
        return null;
    }

    public ArrayList<VhctKioskOutAccountInfoParcelable> getPayInfo(String id, String fromDate, String toDate) {
        return null;
    }
}
