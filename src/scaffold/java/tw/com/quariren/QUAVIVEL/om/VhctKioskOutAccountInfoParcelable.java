package tw.com.quariren.QUAVIVEL.om;

// Build scaffold, not part of the program: stands for VhctKioskOutAccountInfoParcelable until its first-commit file
// src/main/java/tw/com/quariren/QUAVIVEL/om/VhctKioskOutAccountInfoParcelable.java joins the build (with the SOAP stand-in);
// whoever brings that class in deletes this file.
public class VhctKioskOutAccountInfoParcelable {
    public BilParcelable toBilParcelable(String paramFiscid, String paramCategory) {
        return null;
    }
}
