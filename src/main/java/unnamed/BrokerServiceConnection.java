/*
 * Connects a GmsServiceClient to a bound broker service. On connect it stores a broker for the
 * binder under the lock returned by zzh(), then reports code 0 with this connection's id through
 * zzb. On disconnect it clears the stored broker under the same lock and posts a message to the
 * client's handler. A null binder instead passes 16 to zzf and stores nothing.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;

public final class BrokerServiceConnection implements ServiceConnection {
  public final GmsServiceClient client;
  /**
   * Identifies this binding in the success report and in the disconnect message, so the client can
   * match them to the bind request.
   */
  public final int connectionId;

  public BrokerServiceConnection(GmsServiceClient client, int connectionId) {
    this.client = client;
    this.connectionId = connectionId;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    GmsServiceClient serviceClient = this.client;
    if (service == null) {
      serviceClient.zzf(16);
      return;
    }
    synchronized (serviceClient.zzh()) {
      IInterface queryLocalInterface = service.queryLocalInterface("com.google.android.gms.common.internal.IGmsServiceBroker");
      // The local object is used directly only when it already implements ServiceBroker; any other
      // binder, including a remote one whose lookup returns null, is wrapped in a
      // ServiceBrokerProxy.
      serviceClient.zzi((queryLocalInterface == null || !(queryLocalInterface instanceof ServiceBroker)) ? new ServiceBrokerProxy(service) : (ServiceBroker) queryLocalInterface);
    }
    this.client.zzb(0, null, this.connectionId);
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    GmsServiceClient serviceClient = this.client;
    synchronized (serviceClient.zzh()) {
      serviceClient.zzi(null);
    }
    int i = this.connectionId;
    Handler handler = serviceClient.zzb;
    // Message what is 6, arg1 the connection id and arg2 is 1.
    handler.sendMessage(handler.obtainMessage(6, i, 1));
  }
}
