/*
 * Holds one inspection report: identifiers and sequence numbers, order and report dates, examType
 * and examName, free text in context, and a list of InspectionItem results. It is Parcelable.
 * writeToParcel flattens the strings and the item list, and the Parcel constructor reads them back
 * in the same order, passing each item to InspectionItem.CREATOR.
 */
package tw.com.quariren.QUAVIVEL.om;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

public class InspectionReport implements Parcelable {

    private String id;
    private String hisId;
    private String caseNo;
    private Date orderDate;
    private String orderSeq;
    private String recNo;
    private Date reportDate;
    private String fmdb;
    private String partNo;
    private String examType;
    private String examName;
    /**
     * Starts as an empty list, so a report made with the no-argument constructor returns a
     * non-null list from getItems; setItems and the Parcel constructor replace this reference.
     */
    private ArrayList<InspectionItem> items=new ArrayList<>();
    private String context;

    public InspectionReport() {
    }

    public String getId() {
        return id;
    }

    public String getHisId() {
        return hisId;
    }

    public String getCaseNo() {
        return caseNo;
    }

    public Date getOrderDate() {
        return orderDate;
    }

    public String getOrderSeq() {
        return orderSeq;
    }

    public String getRecNo() {
        return recNo;
    }

    public Date getReportDate() {
        return reportDate;
    }

    public String getFmdb() {
        return fmdb;
    }

    public String getPartNo() {
        return partNo;
    }

    public String getExamType() {
        return examType;
    }

    public String getExamName() {
        return examName;
    }

    /**
     * Returns the live list, so a caller that adds to it changes this report.
     */
    public ArrayList<InspectionItem> getItems() {
        return items;
    }

    public String getContext() {
        return context;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setHisId(String hisId) {
        this.hisId = hisId;
    }

    public void setCaseNo(String caseNo) {
        this.caseNo = caseNo;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public void setOrderSeq(String orderSeq) {
        this.orderSeq = orderSeq;
    }

    public void setRecNo(String recNo) {
        this.recNo = recNo;
    }

    public void setReportDate(Date reportDate) {
        this.reportDate = reportDate;
    }

    public void setFmdb(String fmdb) {
        this.fmdb = fmdb;
    }

    public void setPartNo(String partNo) {
        this.partNo = partNo;
    }

    public void setExamType(String examType) {
        this.examType = examType;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes by the caller show up
     * here.
     */
    public void setItems(ArrayList<InspectionItem> items) {
        this.items = items;
    }

    public void setContext(String context) {
        this.context = context;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.hisId);
        dest.writeString(this.caseNo);
        dest.writeString(this.orderSeq);
        dest.writeString(this.recNo);
        dest.writeString(this.fmdb);
        dest.writeString(this.partNo);
        // writeTypedList writes the size and then each InspectionItem through its own
        // writeToParcel; a null list is written as a marker and comes back null.
        dest.writeTypedList(this.items);
        // The strings context, examName and examType follow the list, and the reader must take
        // them in this same order.
        dest.writeString(this.context);
        dest.writeString(this.examName);
        dest.writeString(this.examType);
    }

    /**
     * Reads back in writeToParcel's order: seven strings, the item list, then three strings.
     */
    public InspectionReport(Parcel in) {
        this.id = in.readString();
        this.hisId = in.readString();
        this.caseNo = in.readString();
        this.orderSeq = in.readString();
        this.recNo = in.readString();
        this.fmdb = in.readString();
        this.partNo = in.readString();
        // createTypedArrayList builds a new ArrayList using InspectionItem.CREATOR for each
        // element, which replaces the empty list set at the declaration.
        this.items = in.createTypedArrayList(InspectionItem.CREATOR);
        this.context = in.readString();
        this.examName = in.readString();
        this.examType = in.readString();
    }

    public static final Parcelable.Creator<InspectionReport> CREATOR = new Parcelable.Creator<InspectionReport>() {
        @Override
        public InspectionReport createFromParcel(Parcel source) {
            return new InspectionReport(source);
        }

        @Override
        public InspectionReport[] newArray(int size) {
            return new InspectionReport[size];
        }
    };
}
