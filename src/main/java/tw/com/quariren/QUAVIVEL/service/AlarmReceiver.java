/*
 * Receives alarm broadcasts, copies the six reminder extras out of the intent and hands them to
 * background work that posts the reminder. On Android 12 (API 31) and above, the values go into a
 * Data map for a one-time AlarmWorker request that is queued as unique work. On older versions
 * they are copied onto a fresh Intent and queued on AlarmJobIntentService. Broadcasts announcing a
 * change of the exact-alarm permission are dropped after the extras are read, so they never start
 * work.
 */
package tw.com.quariren.QUAVIVEL.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// These defaults stand when the intent has no extras, so a bare broadcast still reaches
		// the worker with id 0 and hospital "quavivel".
		int drugId	= 0;
		int notificationId = 0;
		String hospital = "quavivel";
		String brandname = "";
		String title = "";
		String msg = "";

		Bundle bundle = intent.getExtras();
		if(bundle != null) {
			drugId = bundle.getInt("drugid", 0);
		}
		if(bundle != null) {
			notificationId = bundle.getInt("notificationId", 0);
		}
		if(bundle != null) {
			hospital = bundle.getString("hospital", "quavivel");
		}
		if(bundle != null) {
			brandname = bundle.getString("brandname", "");
		}
		if(bundle != null) {
			title = bundle.getString("title", "");
		}
		if(bundle != null) {
			msg = bundle.getString("msg", "");
		}

		if("android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED".equalsIgnoreCase(intent.getAction())) {
			return;
		}

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			// Keys match the intent extras, so AlarmWorker reads drugid, notificationId and the
			// four strings under the same names; the LinkedHashMap keeps their insertion order.
			Map<String, Object> input = new LinkedHashMap<>();
			input.put("drugid", drugId);
			input.put("notificationId", notificationId);
			input.put("hospital", hospital);
			input.put("brandname", brandname);
			input.put("title", title);
			input.put("msg", msg);
			final Data data = new Data.Builder().putAll(input).build();

			// WorkManager ++ START
			OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(AlarmWorker.class);
			// The tag and the unique work name are both "AlarmWorker"; with APPEND_OR_REPLACE, a
			// chain whose earlier work failed or was cancelled is replaced instead of inheriting
			// that failure.
			requestBuilder.addTag("AlarmWorker");
			requestBuilder.setInputData(data);
			OneTimeWorkRequest startWork = requestBuilder.build();

			// If the first enqueue throws, the catch block initializes WorkManager with the same
			// error-only logging configuration and enqueues the same request again; anything
			// thrown there is not caught and leaves onReceive.
			try {
				if (!WorkManager.isInitialized()) {
					// Initializes WorkManager only if the app has not done so yet.
					Configuration.Builder configBuilder = new Configuration.Builder();
					configBuilder.setMinimumLoggingLevel(Log.ERROR);
					Configuration configuration = configBuilder.build();
					WorkManager.initialize(context, configuration);
				}
				// One chain of alarm work: a reminder that fires while another is shown waits for it.
				WorkManager.getInstance(context).enqueueUniqueWork("AlarmWorker", ExistingWorkPolicy.APPEND_OR_REPLACE, startWork);
			} catch (Exception e) {
				e.printStackTrace();

				Configuration.Builder configBuilder = new Configuration.Builder();
				configBuilder.setMinimumLoggingLevel(Log.ERROR);
				Configuration configuration = configBuilder.build();
				WorkManager.initialize(context, configuration);
				WorkManager.getInstance(context).enqueueUniqueWork("AlarmWorker", ExistingWorkPolicy.APPEND_OR_REPLACE, startWork);
			}
			// WorkManager ++ END
		} else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
			// goAsync holds the broadcast open while the job is queued, and finish releases it
			// right after enqueueWork returns.
			final PendingResult pendingResult = goAsync();
			final Intent input = new Intent();
			input.putExtra("drugid", drugId);
			input.putExtra("notificationId", notificationId);
			input.putExtra("hospital", hospital);
			input.putExtra("brandname", brandname);
			input.putExtra("title", title);
			input.putExtra("msg", msg);

			// JobIntentService ++ START
			AlarmJobIntentService.enqueueWork(context, input);
			// JobIntentService ++ END

			pendingResult.finish();
		}
	}
}
