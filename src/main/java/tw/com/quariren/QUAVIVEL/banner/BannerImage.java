/*
 * Holds one banner entry (id, version, url and decoded bitmap) that can be passed through a Parcel
 * between Android components. The bitmap is either set directly or fetched by setBitmapByImageURL.
 * That method runs the inner AsyncTask on the shared thread pool and then waits for its result.
 * Reading and writing the Parcel must use the same field order.
 */
package tw.com.quariren.QUAVIVEL.banner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutionException;

public class BannerImage implements Parcelable {


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild instances and arrays from a Parcel through the Parcel constructor.
     */
    public static final Creator<BannerImage> CREATOR = new Creator<BannerImage>() {
        @Override
        public BannerImage createFromParcel(Parcel source) {
            return new BannerImage(source);
        }

        @Override
        public BannerImage[] newArray(int size) {
            return new BannerImage[size];
        }
    } ;
    private String url;
    private Bitmap bitmap;
    private int imageId;
    private int version;

    public BannerImage() {

    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getUrl() {
        return url;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Reads in the order imageId, url, bitmap, version. This must stay in step with writeToParcel,
     * or the fields will be read from the wrong positions.
     */
    public BannerImage(Parcel in) {
        imageId = in.readInt();
        url = in.readString();
        bitmap = in.readParcelable(Bitmap.class.getClassLoader());
        version = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(imageId);
        out.writeString(url);
        out.writeParcelable(bitmap, flags);
        out.writeInt(version);
    }
    /**
     * Blocks the calling thread until the download finishes, because get() waits on the task. The
     * url argument is not stored in the url field. A failed download yields null from
     * doInBackground, which replaces the current bitmap. An interrupt or execution error leaves
     * the previous bitmap in place.
     */
    public void setBitmapByImageURL(String url){

        try {
            this.bitmap =  (new DownloadImageTask()).executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, url).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public class DownloadImageTask  extends AsyncTask<String, Void, Bitmap> {

        @Override
        public Bitmap doInBackground(String... strings) {
            // Only the first argument is used, and any further URLs are ignored.
            String url = strings[0];
            Bitmap bitmap = null;
            try {
                InputStream in = new URL(url).openStream();
                // decodeStream returns null when the bytes cannot be decoded, and that null is
                // passed back as the result.
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;

        }
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
