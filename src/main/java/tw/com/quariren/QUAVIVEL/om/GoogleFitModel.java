/*
 * Exposes one GoogleFitRecordParcelable and a loading flag as data-binding observables, so bound
 * views update when refresh replaces the record. refresh raises isLoading, asks retrieveData for a
 * record, and in the callback stores the record and lowers the flag.
 */
package tw.com.quariren.QUAVIVEL.om;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

public class GoogleFitModel {
    public final ObservableField<GoogleFitRecordParcelable> mData = new ObservableField<>();
    public final ObservableBoolean isLoading = new ObservableBoolean(false);
    public interface onDataReadyCallback {
        void onDataReady(GoogleFitRecordParcelable googleFitRecord);
    }
    public void refresh() {
        ObservableBoolean loading = this.isLoading;
        loading.set(true);
        retrieveData(new onDataReadyCallback() {
            @Override
            public void onDataReady(GoogleFitRecordParcelable googleFitRecord) {
                ObservableField<GoogleFitRecordParcelable> data = GoogleFitModel.this.mData;
                // The record is stored before isLoading drops, so an observer reacting to the flag
                // already sees the new data.
                data.set(googleFitRecord);
                ObservableBoolean loading = GoogleFitModel.this.isLoading;
                loading.set(false);
            }
        });
    }
    public void retrieveData(
            final onDataReadyCallback callback) {
        callback.onDataReady(new GoogleFitRecordParcelable());
    }
}
