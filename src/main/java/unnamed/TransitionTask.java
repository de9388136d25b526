/*
 * Runnable with two jobs, selected by kind: kind 0 copies transition names onto pairs of views,
 * and kind 1 delivers a finished network response to the request's listener. The fields are
 * untyped and reused, so each one holds a different thing per kind.
 */
package unnamed;

import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

public final class TransitionTask implements Runnable {

    public final int kind;
    public final int index;
    public final Object firstViews;
    public final Serializable firstNames;
    public final Object secondViews;
    public final Object secondNames;

    public TransitionTask(int in_index, ArrayList in_fromViews, ArrayList in_fromNames, ArrayList in_toViews, ArrayList in_toNames) {
        this.kind = 0;
        // In this mode index is a count: run reads that many entries from all four lists, so each
        // list needs at least index entries or run throws IndexOutOfBoundsException.
        index = in_index;
        firstViews = in_fromViews;
        firstNames = in_fromNames;
        secondViews = in_toViews;
        secondNames = in_toNames;
    }

    public TransitionTask(NetworkRequest in_request, int in_statusCode, Exception in_error, byte[] in_response, Map in_responseHeaders) {
        this.kind = 1;
        firstViews = in_request;
        // Here index carries the status code, firstNames the exception, secondViews the response
        // bytes and secondNames the headers.
        index = in_statusCode;
        firstNames = in_error;
        secondViews = in_response;
        secondNames = in_responseHeaders;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Applies each listed transition name to the view at the same position.
                for (int i = 0; i < index; i++) {
                    View fromView = (View) ((ArrayList) firstViews).get(i);
                    String transitionName = (String) ((ArrayList) firstNames).get(i);
                    WeakHashMap weakHashMap = ViewCompatHelper.transitionNames;
                    fromView.setTransitionName(transitionName);
                    View toView = (View) ((ArrayList) secondViews).get(i);
                    toView.setTransitionName((String) ((ArrayList) secondNames).get(i));
                }
                break;
            }
            default:
                // The request's own listener receives the request's target plus the status code,
                // exception, body and headers exactly as stored.
                NetworkRequest request = (NetworkRequest) firstViews;
                ((ResponseListener) request.listener).onResponse(request.target, index, (Exception) firstNames, (byte[]) secondViews, (Map) secondNames);
                break;
        }
    }
}
