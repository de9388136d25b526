package tw.com.quariren.QUAVIVEL.om;

import android.os.Parcel;
import android.os.Parcelable;

// Build scaffold, not part of the program: stands for VhctPatientInfoParcelable until its first-commit file
// src/main/java/tw/com/quariren/QUAVIVEL/om/VhctPatientInfoParcelable.java joins the build (with the SOAP stand-in);
// whoever brings that class in deletes this file.
public class VhctPatientInfoParcelable implements Parcelable {
    public VhctPatientInfoParcelable(String paramChartNo, String paramPersonID) {
    }

    public String getChartNo() {
        return null;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
    }
}
