/*
 * Holds a patient's identity fields and passes them by Android parcel and by seven KvmSerializable
 * property indexes. Both use the same order: chartNo, engName, name, personID, personIDForDisPlay,
 * bornMMDD, sex. The two-argument constructor sets the chart number and ID, and derives sex from
 * the ID's second character when the ID passes a length and validity check.
 * VhctKioskOutAccountInfoParcelable nests this object as a parcelable and as its property 9.
 */
package tw.com.quariren.QUAVIVEL.om;

import android.os.Parcel;
import android.os.Parcelable;

import gov.quavivel.util.Check;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Patient identity data, exposed as a Parcelable and as an indexed KvmSerializable. Here the
 * parcel order and the property index order both start with chartNo.
 */
public class VhctPatientInfoParcelable implements KvmSerializable, Parcelable {

  /**
   * Fields are declared alphabetically, but only the parcel read/write order and the property
   * index order below affect either layout.
   */
  private String bornMMDD;
  private String chartNo;
  private String engName;
  private String name;
  private String personID;
  private String personIDForDisPlay;
  private String sex;

  private static final String BornMMDD = "BornMMDD";
  private static final String ChartNo = "ChartNo";
  private static final String EngName = "EngName";
  private static final String Name = "Name";
  private static final String PersonID = "PersonID";
  private static final String PersonIDForDisPlay = "PersonIDForDisPlay";
  private static final String Sex = "Sex";

  public String getBornMMDD() {
    return bornMMDD;
  }

  public String getChartNo() {
    return chartNo;
  }

  public String getEngName() {
    return engName;
  }

  public String getName() {
    return name;
  }

  public String getPersonID() {
    return personID;
  }

  public String getPersonIDForDisPlay() {
    return personIDForDisPlay;
  }

  public String getSex() {
    return sex;
  }

  public void setBornMMDD(String bornMMDD) {
    this.bornMMDD = bornMMDD;
  }

  public void setChartNo(String chartNo) {
    this.chartNo = chartNo;
  }

  public void setEngName(String engName) {
    this.engName = engName;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPersonID(String personID) {
    this.personID = personID;
  }

  public void setPersonIDForDisPlay(String personIDForDisPlay) {
    this.personIDForDisPlay = personIDForDisPlay;
  }

  public void setSex(String sex) {
    this.sex = sex;
  }

  /**
   * Sets only chartNo, personID and possibly sex; every other field stays null. A null
   * paramPersonID throws NullPointerException at length().
   */
  public VhctPatientInfoParcelable(String paramChartNo, String paramPersonID) {
    this.chartNo = paramChartNo;
    this.personID = paramPersonID;
    // the second character of a valid ID encodes the holder's sex
    if (this.personID.length() == 10 && Check.isValidIDorRCNumber(paramPersonID)) {
      char idTypeCode = this.personID.charAt(1);
      // Four characters map to "M", four others to "F", and anything else gives an empty string.
      // For example, a second character of '8' gives "M", 'D' gives "F" and '3' gives "".
      if ('1' == idTypeCode || '8' == idTypeCode || 'A' == idTypeCode || 'C' == idTypeCode) {
        this.sex = "M";
      } else if ('2' == idTypeCode || '9' == idTypeCode || 'B' == idTypeCode || 'D' == idTypeCode) {
        this.sex = "F";
      } else {
        this.sex = "";
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Leaves every field null; values then come from the setters, setProperty or a parcel.
   */
  public VhctPatientInfoParcelable() {
  }

  public static final Creator<VhctPatientInfoParcelable> CREATOR = new Creator<VhctPatientInfoParcelable>() {

    @Override
    public VhctPatientInfoParcelable createFromParcel(Parcel source) {
      return new VhctPatientInfoParcelable(source);
    }

    @Override
    public VhctPatientInfoParcelable[] newArray(int size) {
      return new VhctPatientInfoParcelable[size];
    }
  };

  /**
   * Parcel values have no names, so this order must match writeToParcel exactly; readFromParcel
   * repeats it on an existing instance.
   */
  public VhctPatientInfoParcelable(Parcel in) {
    chartNo = in.readString();
    engName = in.readString();
    name = in.readString();
    personID = in.readString();
    personIDForDisPlay = in.readString();
    bornMMDD = in.readString();
    sex = in.readString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(chartNo);
    dest.writeString(engName);
    dest.writeString(name);
    dest.writeString(personID);
    dest.writeString(personIDForDisPlay);
    dest.writeString(bornMMDD);
    dest.writeString(sex);
  }

  public void readFromParcel(Parcel in) {
    chartNo = in.readString();
    engName = in.readString();
    name = in.readString();
    personID = in.readString();
    personIDForDisPlay = in.readString();
    bornMMDD = in.readString();
    sex = in.readString();
  }

  @Override
  public Object getProperty(int paramInt) {
    switch (paramInt) {
    case 0:
      return chartNo;
    case 1:
      return engName;
    case 2:
      return name;
    case 3:
      return personID;
    case 4:
      return personIDForDisPlay;
    case 5:
      return bornMMDD;
    case 6:
      return sex;
    }
    return null;
  }

  @Override
  public int getPropertyCount() {
    // Seven must equal the number of cases handled by getProperty, getPropertyInfo and
    // setProperty, or the serializer asks for indexes they do not answer.
    return 7;
  }

  @Override
  public void getPropertyInfo(
      int paramInt,
      @SuppressWarnings("rawtypes") Hashtable paramHashtable,
      PropertyInfo paramPropertyInfo) {
    switch (paramInt) {
    case 0:
      paramPropertyInfo.name = ChartNo;
      paramPropertyInfo.type = PropertyInfo.STRING_CLASS;
      return;
    case 1:
      paramPropertyInfo.name = EngName;
      paramPropertyInfo.type = PropertyInfo.STRING_CLASS;
      return;
    case 2:
      paramPropertyInfo.name = Name;
      paramPropertyInfo.type = PropertyInfo.STRING_CLASS;
      return;
    case 3:
      paramPropertyInfo.name = PersonID;
      paramPropertyInfo.type = PropertyInfo.STRING_CLASS;
      return;
    case 4:
      paramPropertyInfo.name = PersonIDForDisPlay;
      paramPropertyInfo.type = PropertyInfo.STRING_CLASS;
      return;
    case 5:
      paramPropertyInfo.name = BornMMDD;
      paramPropertyInfo.type = PropertyInfo.STRING_CLASS;
      return;
    case 6:
      paramPropertyInfo.name = Sex;
      paramPropertyInfo.type = PropertyInfo.STRING_CLASS;
      return;
    }
  }

  @Override
  public void setProperty(int paramInt, Object paramObject) {
    switch (paramInt) {
    case 0:
      chartNo = paramObject.toString();
      return;
    case 1:
      engName = paramObject.toString();
      return;
    case 2:
      name = paramObject.toString();
      return;
    case 3:
      personID = paramObject.toString();
      return;
    case 4:
      personIDForDisPlay = paramObject.toString();
      return;
    case 5:
      bornMMDD = paramObject.toString();
      return;
    case 6:
      sex = paramObject.toString();
      return;
    }
  }

}
