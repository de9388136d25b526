/*
 * Declares an empty ViewModel that the player fragment obtains through ViewModelProvider.
 */
package tw.com.quariren.QUAVIVEL.media;

import androidx.lifecycle.ViewModel;

public class MediaViewModel extends ViewModel {
}
