/*
 * Two small builders: a one-element mutable list of ConnectionSpec, and a latitude-longitude text.
 */
package unnamed;

import java.util.ArrayList;

import okhttp3.ConnectionSpec;
import tw.com.quariren.QUAVIVEL.om.BusLocationParcelable;

public class Helpers {

    // a mutable list that holds the connection spec
    public static ArrayList<ConnectionSpec> specList(ConnectionSpec spec) {
        return CollectionUtils.toArrayList(spec);
    }

    // "lat<sep>lng"
    public static String latLngText(BusLocationParcelable p, StringBuilder sb, String separator) {
        // Appends to sb, so text already in it stays in front: with sb holding "at " and separator
        // ",", the result is "at " + lat + "," + lng.
        return sb.append(p.getLat()).append(separator).append(p.getLng()).toString();
    }
}
