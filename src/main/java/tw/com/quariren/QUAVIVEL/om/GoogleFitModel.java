package tw.com.quariren.QUAVIVEL.om;

import unnamed.ObservableBoolean;
import unnamed.ObservableValue;

/**
 * Holds the latest record and a loading flag; refresh sets the flag, fetches, then stores the
 * result and clears the flag.
 */
public class GoogleFitModel {
    public final ObservableValue<GoogleFitRecordParcelable> mData = new ObservableValue<>(7);
    public final ObservableBoolean isLoading = new ObservableBoolean(false);
    public interface onDataReadyCallback {
        void onDataReady(GoogleFitRecordParcelable googleFitRecord);
    }
    public void refresh() {
        ObservableBoolean loading = this.isLoading;
        // Only touches the flag when it changes, so repeated refresh calls while loading do
        // nothing extra.
        if (true != loading.value) {
            loading.value = true;
            // lock the observable to publish the change
            synchronized (loading) {
            }
        }
        // retrieveData calls back synchronously here, so the flag is already false when refresh
        // returns.
        retrieveData(new onDataReadyCallback() {
            @Override
            public void onDataReady(GoogleFitRecordParcelable googleFitRecord) {
                ObservableValue<GoogleFitRecordParcelable> data = GoogleFitModel.this.mData;
                // Compares by reference, so a new record with the same contents still replaces the
                // old one.
                if (googleFitRecord != data.value) {
                    data.value = googleFitRecord;
                    synchronized (data) {
                    }
                }
                ObservableBoolean loading = GoogleFitModel.this.isLoading;
                if (loading.value) {
                    loading.value = false;
                    synchronized (loading) {
                    }
                }
            }
        });
    }
    public void retrieveData(
            final onDataReadyCallback callback) {
        callback.onDataReady(new GoogleFitRecordParcelable());
    }
}
