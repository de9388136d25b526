/*
 * Finishes a fetch started for a QueueFetcher. It logs a warning through the fetcher's logger when
 * the result's status has a nonzero a, and clears the fetcher's request field for the kind of
 * fetch that finished. If the fetcher's pendingItems is still not empty, it schedules the
 * fetcher's fetchTask on the fetcher's handler again, 500 ms later.
 */
package unnamed;

import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.api.Status;

public final class FetchCallback implements ResultCallback {
   public final int mode;
   public final QueueFetcher queueFetcher;

   public FetchCallback(QueueFetcher fetcher, int mode) {
      this.mode = mode;
      this.queueFetcher = fetcher;
   }

   // Mode 0 finishes a queue items fetch, any other mode a queue item ids fetch.
   @Override
   public final void onResult(Result result) {
      int mode = this.mode;
      QueueFetcher fetcher = this.queueFetcher;
      // The cast throws ClassCastException for any Result that is not a FetchResult, before mode
      // is even looked at.
      Result fetchResult = (FetchResult)result;
      switch(mode) {
      case 0: {
         Status status = fetchResult.getStatus();
         int statusCode = status.a;
         if (statusCode != 0) {
            TagLogger logger = fetcher.logger;
            String message = "Error fetching queue items, statusCode=" + statusCode + ", statusMessage=" + status.b;
            Object[] args = new Object[0];
            Log.w(logger.tag, logger.format(message, args));
         }
         // Cleared whether or not the status reported an error, so a failed fetch releases this
         // field just as a successful one does.
         fetcher.itemsRequest = null;
         if (!fetcher.pendingItems.isEmpty()) {
            Handler handler = fetcher.handler;
            FetchTask task = fetcher.fetchTask;
            // Any pending run of the task is removed before posting, so repeated results do not
            // stack runs; each result pushes the run back to 500 ms after itself.
            handler.removeCallbacks(task);
            handler.postDelayed(task, 500L);
         }
         return;
      }
      default: {
         Status status = fetchResult.getStatus();
         int statusCode = status.a;
         if (statusCode != 0) {
            TagLogger logger = fetcher.logger;
            String message = "Error fetching queue item ids, statusCode=" + statusCode + ", statusMessage=" + status.b;
            Object[] args = new Object[0];
            Log.w(logger.tag, logger.format(message, args));
         }
         fetcher.itemIdsRequest = null;
         if (!fetcher.pendingItems.isEmpty()) {
            Handler handler = fetcher.handler;
            FetchTask task = fetcher.fetchTask;
            handler.removeCallbacks(task);
            handler.postDelayed(task, 500L);
         }
         return;
      }
      }
   }
}
