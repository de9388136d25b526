/*
 * Parcelable record with 22 final fields. The constructor stores every argument as given.
 * writeToParcel writes each field under its own numbered id, using ParcelHelper for strings, lists
 * and nested parcelables, and a header followed by a raw value for the int and the boolean. The
 * ids written here must match what the reading side expects.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class SessionDetails extends ParcelableBase {
    /**
     * Android looks up this static CREATOR to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<SessionDetails> CREATOR = new TypedParcelCreator(12);

    public final String userId;

    public final String token;

    public final String email;

    public final String phone;

    public final String address;

    public final String city;

    public final String state;

    public final String zip;

    public final String country;

    public final String note;

    public final int count;

    public final ArrayList tags;

    public final LongPairRecord image;

    public final ArrayList links;

    public final String title;

    public final String subtitle;

    public final ArrayList items;

    public final boolean enabled;

    public final ArrayList comments;

    public final ArrayList likes;

    public final ArrayList shares;

    public final SettingsRecord owner;

    public SessionDetails(
            String userId,
            String token,
            String email,
            String phone,
            String address ,
            String city,
            String state,
            String zip,
            String country,
            String note,
            int count,
            ArrayList tags,
            LongPairRecord image,
            ArrayList links,
            String title,
            String subtitle,
            ArrayList items,
            boolean enabled,
            ArrayList comments,
            ArrayList likes,
            ArrayList shares,
            SettingsRecord owner
    ) {
        // Lists and records are kept by reference, not copied, so later changes to the caller's
        // lists show up in this object and in what it writes.
        this.userId = userId;
        this.token = token;
        this.email = email;
        this.phone = phone;
        this.address = address;
        this.city = city;
        this.state = state;
        this.zip = zip;
        this.country = country;
        this.note = note;
        this.count = count;
        this.tags = tags;
        this.image = image;
        this.links = links;
        this.title = title;
        this.subtitle = subtitle;
        this.items = items;
        this.enabled = enabled;
        this.comments = comments;
        this.likes = likes;
        this.shares = shares;
        this.owner = owner;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The position returned by beginObject must be handed to endObject after the last field,
        // so the two calls bracket every field write.
        int rootPosition = ParcelHelper.beginObject(20293, out);
        // Ids run from 2 to 23 in field declaration order, one per field, with no id used twice.
        ParcelHelper.writeString(out, 2, this.userId, false);
        ParcelHelper.writeString(out, 3, this.token, false);
        ParcelHelper.writeString(out, 4, this.email, false);
        ParcelHelper.writeString(out, 5, this.phone, false);
        ParcelHelper.writeString(out, 6, this.address, false);
        ParcelHelper.writeString(out, 7, this.city, false);
        ParcelHelper.writeString(out, 8, this.state, false);
        ParcelHelper.writeString(out, 9, this.zip, false);
        ParcelHelper.writeString(out, 10, this.country, false);
        ParcelHelper.writeString(out, 11, this.note, false);
        // The int field gets a header with id 12 and length 4, matching the four bytes written by
        // writeInt right after it.
        ParcelHelper.writeHeader(out, 12, 4);
        out.writeInt(this.count);
        ParcelHelper.writeList(out, 13, this.tags, false);
        ParcelHelper.writeParcelable(out, 14, this.image, flags, false);
        ParcelHelper.writeList(out, 15, this.links, false);
        ParcelHelper.writeString(out, 16, this.title, false);
        ParcelHelper.writeString(out, 17, this.subtitle, false);
        ParcelHelper.writeList(out, 18, this.items, false);
        ParcelHelper.writeHeader(out, 19, 4);
        // The boolean is written as an int, 1 for true and 0 for false, under the same four-byte
        // header scheme as count.
        out.writeInt(this.enabled ? 1 : 0);
        ParcelHelper.writeList(out, 20, this.comments, false);
        ParcelHelper.writeList(out, 21, this.likes, false);
        ParcelHelper.writeList(out, 22, this.shares, false);
        // image and owner are written as nested parcelables, with the caller's flags passed
        // through.
        ParcelHelper.writeParcelable(out, 23, this.owner, flags, false);
        ParcelHelper.endObject(rootPosition, out);
    }
}
