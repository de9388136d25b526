/*
 * When the instance ID token is refreshed, starts RegistrationIntentService to fetch, report and
 * resubscribe the new token.
 */
package gov.quavivel.queryprocess.service;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
