/*
 * Carries a file upload's payload together with its content type and file name, and can be passed
 * between Android components as a Parcelable. The payload is a byte array or a File from the
 * constructors, or any Object through setData. Parcelling writes the content type and then the
 * file name, and the Parcel constructor reads them back in that same order.
 */
package tw.com.quariren.QUAVIVEL.rx.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class UploadFileDataParcelable implements Parcelable {
    private Object data;
    private String contentType;
    private String fileName;

    public UploadFileDataParcelable() {
    }

    public UploadFileDataParcelable(byte[] data, String contentType, String fileName) {
        this.data = data;
        this.contentType = contentType;
        this.fileName = fileName;
    }

    public UploadFileDataParcelable(File data, String contentType, String fileName) {
        this.data = data;
        this.contentType = contentType;
        this.fileName = fileName;
    }

    // The data payload is not parcelled; only content type and file name survive
    public UploadFileDataParcelable(Parcel in) {
        contentType = in.readString();
        fileName = in.readString();
    }

    /**
     * Required by Parcelable. It rebuilds instances through the Parcel constructor, so unparcelled
     * objects have null data.
     */
    public static final Creator<UploadFileDataParcelable> CREATOR = new Creator<UploadFileDataParcelable>() {
        @Override
        public UploadFileDataParcelable createFromParcel(Parcel in) {
            return new UploadFileDataParcelable(in);
        }

        @Override
        public UploadFileDataParcelable[] newArray(int size) {
            return new UploadFileDataParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getContentType() {
        return contentType;
    }

    public Object getData() {
        return data;
    }

    public String getFileName() {
        return fileName;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(contentType);
        dest.writeString(fileName);
    }
}
