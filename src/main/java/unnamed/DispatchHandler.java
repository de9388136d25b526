/*
 * Routes messages for several unrelated components through one Handler class, and the kind field
 * picks which one. For each kind, target must be the matching type, since it is cast without a
 * check. Kind 0 feeds a MediaCodec and keeps only the first error. Kind 1 drains queued
 * broadcasts. Kind 2 settles route control requests. Kinds 3 to 6 update media route, playlist,
 * player and provider state. Kind 7 checks a session callback. Every other kind manages the
 * binding to a YouTube service. Messages run in posting order on the looper's thread.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.media.MediaCodec;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class DispatchHandler extends Handler {
    /**
     * Its runtime type must match kind, because each branch casts it directly.
     */
    public final Object target;
    public final int kind;

    /**
     * Runs broadcasts that were queued on the receiver registry. The list is copied and cleared
     * while the lock is held, and receivers are called after the lock is released, so onReceive
     * runs without the registry lock held. The outer loop repeats until the list is empty, so
     * broadcasts queued while a batch was being delivered are delivered in the same pass.
     */
    private void dispatchReceivers(Message msg) {
        if (msg.what != 1) {
            super.handleMessage(msg);
            return;
        }

        ReceiverRegistry registry = (ReceiverRegistry) target;

        while (true) {
            int count;
            PendingReceivers[] batch;
            synchronized ((HashMap) registry.receivers) {
                count = ((ArrayList) registry.pendingBroadcasts).size();
                if (count <= 0) {
                    return;
                }
                batch = new PendingReceivers[count];
                ((ArrayList) registry.pendingBroadcasts).toArray(batch);
                ((ArrayList) registry.pendingBroadcasts).clear();
            }

            for (int i = 0; i < count; i++) {
                PendingReceivers pending = batch[i];
                int receiverCount = ((ArrayList) pending.receivers).size();

                for (int j = 0; j < receiverCount; j++) {
                    ReceiverEntry entry = (ReceiverEntry) ((ArrayList) pending.receivers).get(j);
                    // Entries marked dead are skipped, so a receiver removed after its broadcast
                    // was queued is not called.
                    if (!entry.dead) {
                        entry.receiver.onReceive((Context) registry.appContext, (Intent) pending.intent);
                    }
                }
            }
        }
    }

    /**
     * Goes on only while the weak session reference is still live, the session's current callback
     * is still this holder, and a callback handler exists. A stale message whose holder has been
     * replaced is dropped.
     */
    private void handleCallback(Message msg) {
        if (msg.what != 1) {
            return;
        }

        SessionHolder holder = (SessionHolder) target;
        SessionRef ref;
        DispatchHandler handler;

        // The reference and the handler are read together under the holder's lock, so they come
        // from one consistent state.
        synchronized (holder.lock) {
            ref = (SessionRef) ((WeakReference) holder.sessionRef).get();
            holder = (SessionHolder) target;
            handler = (DispatchHandler) holder.callbackHandler;
        }

        if (ref == null) {
            return;
        }

        synchronized (ref.lock) {
            // Identity check: if another holder has been installed since the message was posted,
            // this message is out of date.
            if (holder != ref.callback) {
                return;
            }
        }

        if (handler == null) {
            return;
        }

        SessionMessage message = (SessionMessage) msg.obj;
        ((SessionHolder) target).getClass();
    }

    @Override
    public final void handleMessage(Message msg) {
        int kind = this.kind;

        if (kind == 0) {
            MediaCodecOwner owner = (MediaCodecOwner) this.target;
            int what = msg.what;
            CodecInput input = null;

            // What codes for kind 0: 1 queues a plain input buffer, 2 queues an encrypted one, 3
            // opens the condition, 4 sets codec parameters, and anything else is recorded as an
            // error.
            if (what == 1) {
                CodecInput data = (CodecInput) msg.obj;
                input = data;
                int index = data.index;
                int size = data.size;
                long timestamp = data.timeUs;
                int flags = data.flags;

                try {
                    owner.codec.queueInputBuffer(index, 0, size, timestamp, flags);
                } catch (RuntimeException error) {
                    // compareAndSet(null, ...) keeps only the first failure. Later errors are
                    // dropped until whoever reads pendingException clears it.
                    owner.pendingException.compareAndSet(null, error);
                }
            } else if (what == 2) {
                CodecInput data = (CodecInput) msg.obj;
                input = data;
                int index = data.index;
                MediaCodec.CryptoInfo crypto = data.cryptoInfo;
                long timestamp = data.timeUs;
                int flags = data.flags;

                try {
                    // Secure queueing is done under the static CODEC_LOCK, so it is serialized
                    // across all owners in the process, not just this codec.
                    synchronized (MediaCodecOwner.CODEC_LOCK) {
                        owner.codec.queueSecureInputBuffer(index, 0, crypto, timestamp, flags);
                    }
                } catch (RuntimeException error) {
                    owner.pendingException.compareAndSet(null, error);
                }
            } else if (what == 3) {
                // Messages are handled in order, so when this runs, every buffer and parameter
                // message posted before it has already been processed. A caller waiting on the
                // condition can rely on that.
                owner.condition.open();
            } else if (what != 4) {
                // An unknown code, such as 9, becomes an IllegalStateException whose message is
                // "9".
                owner.pendingException.compareAndSet(null, new IllegalStateException(String.valueOf(what)));
            } else {
                Bundle params = (Bundle) msg.obj;
                try {
                    owner.codec.setParameters(params);
                } catch (RuntimeException error) {
                    owner.pendingException.compareAndSet(null, error);
                }
            }

            // Only codes 1 and 2 set input. Their CodecInput objects go back to the shared pool
            // for reuse, even if queueing threw.
            if (input != null) {
                ArrayDeque pool = MediaCodecOwner.MESSAGE_POOL;
                synchronized (pool) {
                    pool.add(input);
                }
            }
            return;
        }

        if (kind != 1) {
            if (kind != 2) {
                if (kind != 3) {
                    if (kind != 4) {
                        if (kind != 5) {
                            if (kind != 6) {
                                if (kind != 7) {
                                    // Default kind: service binding. Code 3 reports a stored
                                    // result, code 4 notifies a callback that was added later,
                                    // code 1 handles a finished bind, and code 2 handles one only
                                    // while a service is set.
                                    SessionRegistry registry = (SessionRegistry) this.target;
                                    int what = msg.what;

                                    if (what == 3) {
                                        registry.reportResult((ConnectionState) msg.obj);
                                    } else if (what == 4) {
                                        synchronized (registry.callbacks) {
                                            // All three checks are made under the callbacks lock,
                                            // so a callback removed or a service lost in the
                                            // meantime is not told it is connected.
                                            if (registry.connected && registry.service != null && registry.callbacks.contains(msg.obj)) {
                                                ((Callback2) msg.obj).onConnected();
                                            }
                                        }
                                    } else if ((what == 2 && registry.service == null) || (what != 2 && what != 1)) {
                                        // nothing to do for other messages or when no service is bound
                                    } else {
                                        PendingConnection pending = (PendingConnection) msg.obj;
                                        Boolean succeeded;
                                        // The bind result is read under the pending object's own
                                        // lock. A null result means nothing has been decided yet,
                                        // and the message is ignored.
                                        synchronized (pending) {
                                            succeeded = pending.result;
                                        }

                                        IBinder service = pending.binder;
                                        ConnectionState state = pending.state;
                                        // From here on, the registry that owns the pending
                                        // connection is used, not this handler's target.
                                        registry = pending.registry;

                                        if (succeeded != null) {
                                            switch (state) {
                                                case SUCCESS:
                                                    try {
                                                        // The binder's interface descriptor is checked
                                                        // first. A mismatch, or a RemoteException while
                                                        // asking for it, unbinds and reports INTERNAL_ERROR.
                                                        if ("com.google.android.youtube.player.internal.IYouTubeService".equals(service.getInterfaceDescriptor())) {
                                                            int constant = ServiceConstants.ID;
                                                            IInterface iface = service.queryLocalInterface("com.google.android.youtube.player.internal.IYouTubeService");
                                                            YouTubeService youtube;
                                                            // A local interface of the right type is used
                                                            // directly when it exists. Otherwise the binder is
                                                            // wrapped in a proxy.
                                                            if (iface == null || !(iface instanceof YouTubeService)) {
                                                                YouTubeServiceProxy proxy = new YouTubeServiceProxy();
                                                                proxy.remote = service;
                                                                youtube = proxy;
                                                            } else {
                                                                youtube = (YouTubeService) iface;
                                                            }

                                                            registry.service = youtube;
                                                            registry.onServiceReady();
                                                        } else {
                                                            registry.unbind();
                                                            registry.reportResult(ConnectionState.INTERNAL_ERROR);
                                                        }
                                                    } catch (RemoteException e) {
                                                        registry.unbind();
                                                        registry.reportResult(ConnectionState.INTERNAL_ERROR);
                                                    }
                                                    break;
                                                default:
                                                    // Any state other than SUCCESS is passed on as the
                                                    // result unchanged.
                                                    registry.reportResult(state);
                                                    break;
                                            }
                                        }
                                    }
                                } else {
                                    handleCallback(msg);
                                }
                            } else {
                                SessionHost host = (SessionHost) this.target;
                                if (msg.what == 1) {
                                    // The pending flag is cleared before the descriptor is pushed,
                                    // so a change made during the push can schedule a new message.
                                    host.descriptorChangePending = false;
                                    ListenerRef ref = host.callbackRef;
                                    if (ref != null) {
                                        Listener listener = host.descriptor;
                                        Registry registry = (Registry) ref.target;
                                        // If the registry no longer has a subscription for this
                                        // host, the descriptor update is dropped.
                                        Subscription subscription = registry.findProvider(host);
                                        if (subscription != null) {
                                            registry.updateDescriptor(subscription, listener);
                                        }
                                    }
                                } else if (msg.what == 2) {
                                    host.requestChangePending = false;
                                    host.onDiscoveryRequestChanged(host.discoveryRequest);
                                }
                            }
                        } else {
                            PlayerHost host = (PlayerHost) this.target;
                            if (msg.what == 1) {
                                host.update();
                            } else if (msg.what == 2 && host.pendingState != null) {
                                host.pendingState = null;
                                host.rebuild();
                            }
                        }
                    } else if (msg.what == 1) {
                        // Kind 4 replaces the whole item list with the routes that were sent and
                        // stamps the update time with uptimeMillis, which does not move when the
                        // wall clock changes. It then refreshes the adapter.
                        PlaylistHost host = (PlaylistHost) this.target;
                        List routes = (List) msg.obj;

                        host.lastUpdateTime = SystemClock.uptimeMillis();
                        host.items.clear();
                        host.items.addAll(routes);
                        host.adapter.refresh();
                    }
                } else {
                    // Kind 3 drives the route discovery phases through the host's own handler,
                    // which may not be this handler.
                    MediaSessionHost host = (MediaSessionHost) this.target;
                    Handler handler = host.handler;

                    int what = msg.what;

                    if (what == 1) {
                        List argument = (List) msg.obj;
                        host.updateRoutes(argument);
                    } else if (what == 2) {
                        // When the last active session has gone, code 2 moves to phase 2 and
                        // schedules code 3 for 15000 ms later. If a session appears before then,
                        // the check below does nothing.
                        if (host.activeSessions.isEmpty()) {
                            host.setPhase(2);
                            handler.removeMessages(2);
                            handler.removeMessages(3);
                            handler.sendMessageDelayed(handler.obtainMessage(3), 15000L);
                        }
                    } else if (what == 3 && host.activeSessions.isEmpty()) {
                        // Phase 3 cancels all pending phase messages and unregisters the router
                        // callback, which stops discovery until something restarts it.
                        host.setPhase(3);
                        handler.removeMessages(2);
                        handler.removeMessages(3);
                        handler.removeMessages(1);
                        host.router.removeCallback(host.callback);
                    }
                }
            } else {
                // Kind 2: arg1 is the request key used to find the waiting control callback, obj
                // is the result bundle, and the data bundle may carry an "error" string.
                int what = msg.what;
                int key = msg.arg1;
                Object data = msg.obj;
                BaseBundle peek = msg.peekData();

                ControlCallback callback = (ControlCallback) ((MediaRouterHost) this.target).pendingCallbacks.get(key);

                if (callback == null) {
                    Log.w("MR2Provider", "Pending callback not found for control request.");
                    return;
                }

                ((MediaRouterHost) this.target).pendingCallbacks.remove(key);

                if (what == 3) {
                    callback.onResult((Bundle) data);
                    return;
                }

                if (what != 4) {
                    return;
                }

                // peekData can be null when no data bundle was attached. In that case the error
                // text is null.
                String error = peek == null ? null : peek.getString("error");
                callback.onError((Bundle) data, error);
            }
        } else {
            dispatchReceivers(msg);
        }
    }

    /**
     * Sets the looper and the component kind explicitly.
     */
    public DispatchHandler(Object target, Looper looper, int kind) {
        super(looper);
        this.kind = kind;
        this.target = target;
    }

    /**
     * Uses the looper of the constructing thread.
     */
    public DispatchHandler(Object target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }

    /**
     * Fixed to kind 2 on the main looper, so control request callbacks always run on the main
     * thread.
     */
    public DispatchHandler(MediaRouterHost host) {
        super(Looper.getMainLooper());
        this.kind = 2;
        this.target = host;
    }
}
