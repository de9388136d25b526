package tw.com.quariren.QUAVIVEL.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import unnamed.WorkHelper;
import unnamed.ConfigBuilder;
import unnamed.WorkManagerImpl;
import unnamed.ExistingWorkPolicy;
import unnamed.WorkRequest;
import unnamed.Configuration;
import unnamed.Data;
import unnamed.OneTimeWorkRequestBuilder;
import unnamed.WorkSpec;

/**
 * Receives the alarm broadcast and hands its extras to background work: WorkManager on Android 12
 * and later, AlarmJobIntentService below that.
 */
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

		// The exact-alarm permission broadcast reaches this receiver too; it carries no alarm, so
		// nothing is scheduled for it.
		if("android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED".equalsIgnoreCase(intent.getAction())) {
			return;
		}

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			Map<String, Object> input = new LinkedHashMap<>();
			input.put("drugid", drugId);
			input.put("notificationId", notificationId);
			input.put("hospital", hospital);
			input.put("brandname", brandname);
			input.put("title", title);
			input.put("msg", msg);
			// Keys must match what AlarmWorker reads; drugid and notificationId are stored as
			// Integer, and the worker falls back to 0 for any other type.
			final Data data = new Data(input);
			WorkHelper.prepareData(data);

			// WorkManager ++ START
			OneTimeWorkRequestBuilder requestBuilder = new OneTimeWorkRequestBuilder(AlarmWorker.class);
			((Set) requestBuilder.tags).add("AlarmWorker");
			((WorkSpec) requestBuilder.workSpec).input = data;
			requestBuilder.getThisObject();
			WorkRequest startWork = requestBuilder.build();

			try {
				WorkManagerImpl instance;
				// The delegated instance takes precedence over the default one; both are read
				// under the same lock that guards them.
				synchronized (WorkManagerImpl.LOCK) {
					instance = WorkManagerImpl.delegatedInstance;
					if (instance == null) {
						instance = WorkManagerImpl.defaultInstance;
					}
				}
				if (instance == null) {
					// Initializes WorkManager only if neither instance exists yet.
					ConfigBuilder configBuilder = new ConfigBuilder(3);
					configBuilder.loggingLevel = Log.ERROR;
					Configuration configuration = new Configuration(configBuilder);
					WorkManagerImpl.initialize(context, configuration);
				}
				WorkManagerImpl.getInstance(context).enqueue(ExistingWorkPolicy.APPEND_OR_REPLACE, startWork);
			} catch (Exception e) {
				e.printStackTrace();

				// If enqueueing failed, WorkManager is initialized again and the enqueue is
				// retried once; a second failure propagates out of onReceive.
				ConfigBuilder configBuilder = new ConfigBuilder(3);
				configBuilder.loggingLevel = Log.ERROR;
				Configuration configuration = new Configuration(configBuilder);
				WorkManagerImpl.initialize(context, configuration);
				WorkManagerImpl.getInstance(context).enqueue(ExistingWorkPolicy.APPEND_OR_REPLACE, startWork);
			}
			// WorkManager ++ END
		} else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
			// goAsync keeps the broadcast alive until finish is called, which happens right after
			// the enqueue returns.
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
