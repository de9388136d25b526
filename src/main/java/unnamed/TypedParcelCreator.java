package unnamed;

import android.app.PendingIntent;
import android.net.Network;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.identity.intents.model.UserAddress;
import com.google.android.gms.internal.location.zzek;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.wobs.CommonWalletObject;

import java.util.ArrayList;
import java.util.HashSet;

public final class TypedParcelCreator implements Parcelable.Creator
{
    public final int type;

    public TypedParcelCreator(final int type) {
        this.type = type;
    }

    public static void writeEntry(final CacheEntry cacheEntry, final Parcel parcel) {
        final int id = cacheEntry.id;
        final int beginObjectHeader = ParcelWriter.beginObjectHeader(20293, parcel);
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(id);
        ParcelWriter.writeString(parcel, 2, cacheEntry.name, false);
        final long timestamp = cacheEntry.timestamp;
        ParcelWriter.writeHeader(parcel, 3, 8);
        parcel.writeLong(timestamp);
        ParcelWriter.writeLongObject(parcel, 4, cacheEntry.longValue);
        ParcelWriter.writeString(parcel, 6, cacheEntry.stringValue, false);
        ParcelWriter.writeString(parcel, 7, cacheEntry.origin, false);
        ParcelWriter.writeDoubleObject(parcel, 8, cacheEntry.doubleValue);
        ParcelWriter.finishObjectHeader(beginObjectHeader, parcel);
    }

    @Override
    public final Object createFromParcel(final Parcel parcel) {
        switch (this.type) {
            case 0: {
                final int int1 = parcel.readInt();
                ResultCode fromValue;
                try {
                    fromValue = ResultCode.fromValue(int1);
                }
                catch (ResultCodeException ex) {
                    ErrorLogger.log(ex);
                    fromValue = null;
                }
                return fromValue;
            }
            case 1: {
                final int header = ParcelReader.readHeader(parcel);
                ArrayList typedList = null;
                String string = null;
                int int2 = 0;
                while (parcel.dataPosition() < header) {
                    final int int3 = parcel.readInt();
                    switch ((char)int3) {
                        default: {
                            ParcelReader.skipUnknownField(int3, parcel);
                            continue;
                        }
                        case 1: {
                            typedList = ParcelReader.readTypedList(parcel, int3, zzek.CREATOR);
                            continue;
                        }
                        case 2: {
                            int2 = ParcelReader.readInt(int3, parcel);
                            continue;
                        }
                        case 4: {
                            string = ParcelReader.readString(int3, parcel);
                            continue;
                        }
                    }
                }
                ParcelReader.validateObjectHeader(header, parcel);
                return new GroupInfo(int2, string, typedList);
            }
            case 2: {
                final int header2 = ParcelReader.readHeader(parcel);
                float alpha = 1.0f;
                float infoWindowAnchorU = 0.5f;
                boolean draggable = false;
                boolean visible = false;
                boolean flat = false;
                int priority = 0;
                int collisionMode = 0;
                LatLng parcelable = null;
                String string2 = null;
                String string3 = null;
                IBinder binder = null;
                float anchorU = 0.0f;
                float anchorV = 0.0f;
                IBinder binder2 = null;
                float rotation = 0.0f;
                float infoWindowAnchorV = 0.0f;
                float zIndex = 0.0f;
                String string4 = null;
                while (parcel.dataPosition() < header2) {
                    final int int6 = parcel.readInt();
                    switch ((char)int6) {
                        default: {
                            ParcelReader.skipUnknownField(int6, parcel);
                            continue;
                        }
                        case 2: {
                            parcelable = (LatLng) ParcelReader.readParcelable(parcel, int6, LatLng.CREATOR);
                            continue;
                        }
                        case 3: {
                            string2 = ParcelReader.readString(int6, parcel);
                            continue;
                        }
                        case 4: {
                            string3 = ParcelReader.readString(int6, parcel);
                            continue;
                        }
                        case 5: {
                            binder = ParcelReader.readBinder(int6, parcel);
                            continue;
                        }
                        case 6: {
                            anchorU = ParcelReader.readFloat(int6, parcel);
                            continue;
                        }
                        case 7: {
                            anchorV = ParcelReader.readFloat(int6, parcel);
                            continue;
                        }
                        case 8: {
                            draggable = ParcelReader.readBoolean(int6, parcel);
                            continue;
                        }
                        case 9: {
                            visible = ParcelReader.readBoolean(int6, parcel);
                            continue;
                        }
                        case 10: {
                            flat = ParcelReader.readBoolean(int6, parcel);
                            continue;
                        }
                        case 11: {
                            rotation = ParcelReader.readFloat(int6, parcel);
                            continue;
                        }
                        case 12: {
                            infoWindowAnchorU = ParcelReader.readFloat(int6, parcel);
                            continue;
                        }
                        case 13: {
                            infoWindowAnchorV = ParcelReader.readFloat(int6, parcel);
                            continue;
                        }
                        case 14: {
                            alpha = ParcelReader.readFloat(int6, parcel);
                            continue;
                        }
                        case 15: {
                            zIndex = ParcelReader.readFloat(int6, parcel);
                            continue;
                        }
                        case 17: {
                            priority = ParcelReader.readInt(int6, parcel);
                            continue;
                        }
                        case 18: {
                            binder2 = ParcelReader.readBinder(int6, parcel);
                            continue;
                        }
                        case 19: {
                            collisionMode = ParcelReader.readInt(int6, parcel);
                            continue;
                        }
                        case 20: {
                            string4 = ParcelReader.readString(int6, parcel);
                            continue;
                        }
                    }
                }
                ParcelReader.validateObjectHeader(header2, parcel);
                final MapOptions mapOptions = new MapOptions(0);
                mapOptions.anchorU = 0.5f;
                mapOptions.anchorV = 1.0f;
                mapOptions.visible = true;
                mapOptions.flat = false;
                mapOptions.rotation = 0.0f;
                mapOptions.infoWindowAnchorU = 0.5f;
                mapOptions.infoWindowAnchorV = 0.0f;
                mapOptions.alpha = 1.0f;
                mapOptions.priority = 0;
                mapOptions.position = parcelable;
                mapOptions.title = string2;
                mapOptions.snippet = string3;
                if (binder == null) {
                    mapOptions.icon = null;
                }
                else {
                    mapOptions.icon = new BinderHolder(BinderAdapter.asInterface(binder));
                }
                mapOptions.anchorU = anchorU;
                mapOptions.anchorV = anchorV;
                mapOptions.draggable = draggable;
                mapOptions.visible = visible;
                mapOptions.flat = flat;
                mapOptions.rotation = rotation;
                mapOptions.infoWindowAnchorU = infoWindowAnchorU;
                mapOptions.infoWindowAnchorV = infoWindowAnchorV;
                mapOptions.alpha = alpha;
                mapOptions.zIndex = zIndex;
                mapOptions.collisionMode = collisionMode;
                mapOptions.priority = priority;
                final BinderApi wrapper = BinderAdapter.asInterface(binder2);
                mapOptions.iconView = wrapper == null ? null : (View) BinderAdapter.unwrap(wrapper);
                mapOptions.contentDescription = string4;
                return mapOptions;
            }
            case 3: {
                final int header3 = ParcelReader.readHeader(parcel);
                final HashSet set = new HashSet();
                final FilterCriteria filterCriteria = null;
                ArrayList typedList2 = null;
                int int7 = 0;
                int int8 = 0;
                FilterCriteria parcelable2 = filterCriteria;
                while (parcel.dataPosition() < header3) {
                    final int int9 = parcel.readInt();
                    switch ((char)int9) {
                        default: {
                            ParcelReader.skipUnknownField(int9, parcel);
                            continue;
                        }
                        case 1: {
                            int7 = ParcelReader.readInt(int9, parcel);
                            set.add(1);
                            continue;
                        }
                        case 2: {
                            typedList2 = ParcelReader.readTypedList(parcel, int9, ContextInfo.CREATOR);
                            set.add(2);
                            continue;
                        }
                        case 3: {
                            int8 = ParcelReader.readInt(int9, parcel);
                            set.add(3);
                            continue;
                        }
                        case 4: {
                            parcelable2 = (FilterCriteria) ParcelReader.readParcelable(parcel, int9, FilterCriteria.CREATOR);
                            set.add(4);
                            continue;
                        }
                    }
                }
                if (parcel.dataPosition() != header3) {
                    throw new ParcelOverreadException(ContentValuesUtil.format(header3, "Overread allowed size end="), parcel);
                }
                return new FilterSet(set, int7, typedList2, int8, parcelable2);
            }
            case 4: {
                final int header4 = ParcelReader.readHeader(parcel);
                String string5 = null;
                String string6 = null;
                Float n2 = null;
                String string7 = null;
                Long n3 = null;
                long longValue = 0L;
                Double doubleValue = null;
                int int9 = 0;
                while (parcel.dataPosition() < header4) {
                    final int int10 = parcel.readInt();
                    switch ((char)int10) {
                        default: {
                            ParcelReader.skipUnknownField(int10, parcel);
                            continue;
                        }
                        case 1: {
                            int9 = ParcelReader.readInt(int10, parcel);
                            continue;
                        }
                        case 2: {
                            string5 = ParcelReader.readString(int10, parcel);
                            continue;
                        }
                        case 3: {
                            longValue = ParcelReader.readLong(int10, parcel);
                            continue;
                        }
                        case 4: {
                            n3 = ParcelReader.readLongObject(int10, parcel);
                            continue;
                        }
                        case 5: {
                            n2 = ParcelReader.readFloatObject(int10, parcel);
                            continue;
                        }
                        case 6: {
                            string6 = ParcelReader.readString(int10, parcel);
                            continue;
                        }
                        case 7: {
                            string7 = ParcelReader.readString(int10, parcel);
                            continue;
                        }
                        case 8: {
                            doubleValue = ParcelReader.readDoubleObject(int10, parcel);
                            continue;
                        }
                    }
                }
                ParcelReader.validateObjectHeader(header4, parcel);
                return new CacheEntry(int9, string5, longValue, n3, n2, string6, string7, doubleValue);
            }
            case 5: {
                final int header5 = ParcelReader.readHeader(parcel);
                int int12 = 0;
                Float n4 = null;
                while (parcel.dataPosition() < header5) {
                    final int int11 = parcel.readInt();
                    switch ((char)int11) {
                        default: {
                            ParcelReader.skipUnknownField(int11, parcel);
                            continue;
                        }
                        case 2: {
                            int12 = ParcelReader.readInt(int11, parcel);
                            continue;
                        }
                        case 3: {
                            n4 = ParcelReader.readFloatObject(int11, parcel);
                            continue;
                        }
                    }
                }
                ParcelReader.validateObjectHeader(header5, parcel);
                return new ProgressInfo(int12, n4);
            }
            case 6: {
                final int header6 = ParcelReader.readHeader(parcel);
                String string10 = null;
                String string11 = null;
                int n5 = 0;
                while (parcel.dataPosition() < header6) {
                    final int int12 = parcel.readInt();
                    switch ((char)int12) {
                        default: {
                            ParcelReader.skipUnknownField(int12, parcel);
                            continue;
                        }
                        case 2: {
                            string11 = ParcelReader.readString(int12, parcel);
                            continue;
                        }
                        case 3: {
                            n5 = ParcelReader.readInt(int12, parcel);
                            continue;
                        }
                        case 4: {
                            string10 = ParcelReader.readString(int12, parcel);
                            continue;
                        }
                    }
                }
                ParcelReader.validateObjectHeader(header6, parcel);
                return new LabelInfo(string11, n5, string10);
            }
            case 7: {
                final int header7 = ParcelReader.readHeader(parcel);
                String string12 = null;
                boolean boolean4 = false;
                boolean boolean5 = false;
                boolean boolean6 = false;
                boolean b = false;
                boolean b2 = false;
                IBinder binder3 = null;
                while (parcel.dataPosition() < header7) {
                    final int int13 = parcel.readInt();
                    switch ((char)int13) {
                        default: {
                            ParcelReader.skipUnknownField(int13, parcel);
                            continue;
                        }
                        case 1: {
                            string12 = ParcelReader.readString(int13, parcel);
                            continue;
                        }
                        case 2: {
                            boolean4 = ParcelReader.readBoolean(int13, parcel);
                            continue;
                        }
                        case 3: {
                            boolean5 = ParcelReader.readBoolean(int13, parcel);
                            continue;
                        }
                        case 4: {
                            binder3 = ParcelReader.readBinder(int13, parcel);
                            continue;
                        }
                        case 5: {
                            b = ParcelReader.readBoolean(int13, parcel);
                            continue;
                        }
                        case 6: {
                            b2 = ParcelReader.readBoolean(int13, parcel);
                            continue;
                        }
                        case 8: {
                            boolean6 = ParcelReader.readBoolean(int13, parcel);
                            continue;
                        }
                    }
                }
                ParcelReader.validateObjectHeader(header7, parcel);
                return new PreferenceRecord(string12, boolean4, boolean5, binder3, b, b2, boolean6);
            }
            case 8: {
                final int header8 = ParcelReader.readHeader(parcel);
                String string13 = null;
                String string14 = null;
                String string15 = null;
                String string16 = null;
                String string17 = null;
                ArrayList typedList3 = null;
                String string18 = null;
                String string19 = null;
                String string20 = null;
                byte[] byteArray = null;
                String string21 = null;
                Network parcelable3 = null;
                Integer n6 = null;
                Boolean b3 = null;
                MetadataRecord parcelable4 = null;
                boolean b4 = false;
                int int14 = 0;
                int int15 = -1;
                int int16 = 0;
                int n7 = 0;
                while (parcel.dataPosition() < header8) {
                    final int int17 = parcel.readInt();
                    switch ((char)int17) {
                        default: {
                            ParcelReader.skipUnknownField(int17, parcel);
                            continue;
                        }
                        case 2: {
                            string13 = ParcelReader.readString(int17, parcel);
                            continue;
                        }
                        case 3: {
                            string14 = ParcelReader.readString(int17, parcel);
                            continue;
                        }
                        case 4: {
                            string15 = ParcelReader.readString(int17, parcel);
                            continue;
                        }
                        case 5: {
                            string16 = ParcelReader.readString(int17, parcel);
                            continue;
                        }
                        case 6: {
                            string17 = ParcelReader.readString(int17, parcel);
                            continue;
                        }
                        case 7: {
                            n7 = ParcelReader.readInt(int17, parcel);
                            continue;
                        }
                        case 8: {
                            typedList3 = ParcelReader.readTypedList(parcel, int17, IconRecord.CREATOR);
                            continue;
                        }
                        case 9: {
                            int14 = ParcelReader.readInt(int17, parcel);
                            continue;
                        }
                        case 10: {
                            int15 = ParcelReader.readInt(int17, parcel);
                            continue;
                        }
                        case 11: {
                            string18 = ParcelReader.readString(int17, parcel);
                            continue;
                        }
                        case 12: {
                            string19 = ParcelReader.readString(int17, parcel);
                            continue;
                        }
                        case 13: {
                            int16 = ParcelReader.readInt(int17, parcel);
                            continue;
                        }
                        case 14: {
                            string20 = ParcelReader.readString(int17, parcel);
                            continue;
                        }
                        case 15: {
                            byteArray = ParcelReader.readByteArray(int17, parcel);
                            continue;
                        }
                        case 16: {
                            string21 = ParcelReader.readString(int17, parcel);
                            continue;
                        }
                        case 17: {
                            b4 = ParcelReader.readBoolean(int17, parcel);
                            continue;
                        }
                        case 18: {
                            parcelable4 = (MetadataRecord) ParcelReader.readParcelable(parcel, int17, MetadataRecord.CREATOR);
                            continue;
                        }
                        case 19: {
                            n6 = ParcelReader.readIntegerObject(int17, parcel);
                            continue;
                        }
                        case 20: {
                            b3 = ParcelReader.readBooleanObject(int17, parcel);
                            continue;
                        }
                        case 21: {
                            parcelable3 = (Network) ParcelReader.readParcelable(parcel, int17, Network.CREATOR);
                            continue;
                        }
                    }
                }
                ParcelReader.validateObjectHeader(header8, parcel);
                return new CastDevice(string13, string14, string15, string16, string17, n7, typedList3, int14, int15, string18, string19, int16, string20, byteArray, string21, b4, parcelable4, n6, b3, parcelable3);
            }
            case 9: {
                final int header9 = ParcelReader.readHeader(parcel);
                byte[] byteArray2 = null;
                byte[] byteArray3 = null;
                byte[] byteArray4 = null;
                long longValue2 = 0L;
                while (parcel.dataPosition() < header9) {
                    final int int18 = parcel.readInt();
                    switch ((char)int18) {
                        default: {
                            ParcelReader.skipUnknownField(int18, parcel);
                            continue;
                        }
                        case 1: {
                            longValue2 = ParcelReader.readLong(int18, parcel);
                            continue;
                        }
                        case 2: {
                            byteArray2 = ParcelReader.readByteArray(int18, parcel);
                            continue;
                        }
                        case 3: {
                            byteArray3 = ParcelReader.readByteArray(int18, parcel);
                            continue;
                        }
                        case 4: {
                            byteArray4 = ParcelReader.readByteArray(int18, parcel);
                            continue;
                        }
                    }
                }
                ParcelReader.validateObjectHeader(header9, parcel);
                return new CacheKey(byteArray2, byteArray3, byteArray4, longValue2);
            }
            case 10: {
                final int header10 = ParcelReader.readHeader(parcel);
                ThemeRecord parcelable5 = null;
                int int19 = 0;
                int n9 = 0;
                while (parcel.dataPosition() < header10) {
                    final int int20 = parcel.readInt();
                    switch ((char)int20) {
                        default: {
                            ParcelReader.skipUnknownField(int20, parcel);
                            continue;
                        }
                        case 2: {
                            int19 = ParcelReader.readInt(int20, parcel);
                            continue;
                        }
                        case 3: {
                            n9 = ParcelReader.readInt(int20, parcel);
                            continue;
                        }
                        case 4: {
                            parcelable5 = (ThemeRecord) ParcelReader.readParcelable(parcel, int20, ThemeRecord.CREATOR);
                            continue;
                        }
                    }
                }
                ParcelReader.validateObjectHeader(header10, parcel);
                return new ThemeInfo(int19, n9, parcelable5);
            }
            case 11: {
                final int header11 = ParcelReader.readHeader(parcel);
                String string22 = "";
                String string23 = "";
                String string24 = "";
                String string25 = "";
                int n24 = 100;
                long longValue3 = 0L;
                long n10 = 0L;
                long n11 = 0L;
                long n12 = 0L;
                long n13 = 0L;
                long n14 = 0L;
                long n15 = 0L;
                long n16 = 0L;
                long n17 = -2147483648L;
                boolean boolean7 = true;
                boolean boolean8 = true;
                boolean boolean9 = false;
                int int21 = 0;
                boolean boolean10 = false;
                boolean boolean11 = false;
                int int22 = 0;
                int int23 = 0;
                String string26 = null;
                String string27 = null;
                String string28 = null;
                String string29 = null;
                String string30 = null;
                String string31 = null;
                Boolean b7 = null;
                ArrayList list = null;
                String string32 = null;
                String string33 = null;
                while (parcel.dataPosition() < header11) {
                    final int int25 = parcel.readInt();
                    switch ((char)int25) {
                        default: {
                            ParcelReader.skipUnknownField(int25, parcel);
                            continue;
                        }
                        case 2: {
                            string26 = ParcelReader.readString(int25, parcel);
                            continue;
                        }
                        case 3: {
                            string27 = ParcelReader.readString(int25, parcel);
                            continue;
                        }
                        case 4: {
                            string28 = ParcelReader.readString(int25, parcel);
                            continue;
                        }
                        case 5: {
                            string29 = ParcelReader.readString(int25, parcel);
                            continue;
                        }
                        case 6: {
                            longValue3 = ParcelReader.readLong(int25, parcel);
                            continue;
                        }
                        case 7: {
                            n10 = ParcelReader.readLong(int25, parcel);
                            continue;
                        }
                        case 8: {
                            string30 = ParcelReader.readString(int25, parcel);
                            continue;
                        }
                        case 9: {
                            boolean7 = ParcelReader.readBoolean(int25, parcel);
                            continue;
                        }
                        case 10: {
                            boolean9 = ParcelReader.readBoolean(int25, parcel);
                            continue;
                        }
                        case 11: {
                            n17 = ParcelReader.readLong(int25, parcel);
                            continue;
                        }
                        case 12: {
                            string31 = ParcelReader.readString(int25, parcel);
                            continue;
                        }
                        case 14: {
                            n11 = ParcelReader.readLong(int25, parcel);
                            continue;
                        }
                        case 15: {
                            int21 = ParcelReader.readInt(int25, parcel);
                            continue;
                        }
                        case 16: {
                            boolean8 = ParcelReader.readBoolean(int25, parcel);
                            continue;
                        }
                        case 18: {
                            boolean10 = ParcelReader.readBoolean(int25, parcel);
                            continue;
                        }
                        case 21: {
                            b7 = ParcelReader.readBooleanObject(int25, parcel);
                            continue;
                        }
                        case 22: {
                            n12 = ParcelReader.readLong(int25, parcel);
                            continue;
                        }
                        case 23: {
                            list = ParcelReader.readStringList(int25, parcel);
                            continue;
                        }
                        case 25: {
                            string22 = ParcelReader.readString(int25, parcel);
                            continue;
                        }
                        case 26: {
                            string23 = ParcelReader.readString(int25, parcel);
                            continue;
                        }
                        case 27: {
                            string32 = ParcelReader.readString(int25, parcel);
                            continue;
                        }
                        case 28: {
                            boolean11 = ParcelReader.readBoolean(int25, parcel);
                            continue;
                        }
                        case 29: {
                            n13 = ParcelReader.readLong(int25, parcel);
                            continue;
                        }
                        case 30: {
                            n24 = ParcelReader.readInt(int25, parcel);
                            continue;
                        }
                        case 31: {
                            string24 = ParcelReader.readString(int25, parcel);
                            continue;
                        }
                        case 32: {
                            int22 = ParcelReader.readInt(int25, parcel);
                            continue;
                        }
                        case 34: {
                            n14 = ParcelReader.readLong(int25, parcel);
                            continue;
                        }
                        case 35: {
                            string33 = ParcelReader.readString(int25, parcel);
                            continue;
                        }
                        case 36: {
                            string25 = ParcelReader.readString(int25, parcel);
                            continue;
                        }
                        case 37: {
                            n15 = ParcelReader.readLong(int25, parcel);
                            continue;
                        }
                        case 38: {
                            int23 = ParcelReader.readInt(int25, parcel);
                            continue;
                        }
                        case 39: {
                            n16 = ParcelReader.readLong(int25, parcel);
                            continue;
                        }
                    }
                }
                ParcelReader.validateObjectHeader(header11, parcel);
                return new RecordDetails(string26, string27, string28, string29, longValue3, n10, string30, boolean7, boolean9, n17, string31, n11, int21, boolean8, boolean10, b7, n12, list, string22, string23, string32, boolean11, n13, n24, string24, int22, n14, string33, string25, n15, int23, n16);
            }
            case 12: {
                final int header12 = ParcelReader.readHeader(parcel);
                ArrayList n27 = new ArrayList();
                ArrayList n28 = new ArrayList();
                ArrayList n29 = new ArrayList();
                ArrayList n30 = new ArrayList();
                ArrayList n31 = new ArrayList();
                ArrayList n32 = new ArrayList();
                String userId = null;
                String token = null;
                String email = null;
                String phone = null;
                String address = null;
                String city = null;
                String state = null;
                String zip = null;
                String country = null;
                String string33 = null;
                LongPairRecord parcelable6 = null;
                String title = null;
                String artist = null;
                boolean enabled = false;
                SettingsRecord parcelable7 = null;
                int n33 = 0;
                while (parcel.dataPosition() < header12) {
                    final int int26 = parcel.readInt();
                    switch ((char)int26) {
                        default: {
                            ParcelReader.skipUnknownField(int26, parcel);
                            continue;
                        }
                        case 2: {
                            userId = ParcelReader.readString(int26, parcel);
                            continue;
                        }
                        case 3: {
                            token = ParcelReader.readString(int26, parcel);
                            continue;
                        }
                        case 4: {
                            email = ParcelReader.readString(int26, parcel);
                            continue;
                        }
                        case 5: {
                            phone = ParcelReader.readString(int26, parcel);
                            continue;
                        }
                        case 6: {
                            address = ParcelReader.readString(int26, parcel);
                            continue;
                        }
                        case 7: {
                            city = ParcelReader.readString(int26, parcel);
                            continue;
                        }
                        case 8: {
                            state = ParcelReader.readString(int26, parcel);
                            continue;
                        }
                        case 9: {
                            zip = ParcelReader.readString(int26, parcel);
                            continue;
                        }
                        case 10: {
                            country = ParcelReader.readString(int26, parcel);
                            continue;
                        }
                        case 11: {
                            string33 = ParcelReader.readString(int26, parcel);
                            continue;
                        }
                        case 12: {
                            n33 = ParcelReader.readInt(int26, parcel);
                            continue;
                        }
                        case 13: {
                            n27 = ParcelReader.readTypedList(parcel, int26, StringPairRecord.CREATOR);
                            continue;
                        }
                        case 14: {
                            parcelable6 = (LongPairRecord) ParcelReader.readParcelable(parcel, int26, LongPairRecord.CREATOR);
                            continue;
                        }
                        case 15: {
                            n28 = ParcelReader.readTypedList(parcel, int26, LatLng.CREATOR);
                            continue;
                        }
                        case 16: {
                            title = ParcelReader.readString(int26, parcel);
                            continue;
                        }
                        case 17: {
                            artist = ParcelReader.readString(int26, parcel);
                            continue;
                        }
                        case 18: {
                            n29 = ParcelReader.readTypedList(parcel, int26, ItemDetails.CREATOR);
                            continue;
                        }
                        case 19: {
                            enabled = ParcelReader.readBoolean(int26, parcel);
                            continue;
                        }
                        case 20: {
                            n30 = ParcelReader.readTypedList(parcel, int26, KeyValueRecord.CREATOR);
                            continue;
                        }
                        case 21: {
                            n31 = ParcelReader.readTypedList(parcel, int26, LabelValueRecord.CREATOR);
                            continue;
                        }
                        case 22: {
                            n32 = ParcelReader.readTypedList(parcel, int26, KeyValueRecord.CREATOR);
                            continue;
                        }
                        case 23: {
                            parcelable7 = (SettingsRecord) ParcelReader.readParcelable(parcel, int26, SettingsRecord.CREATOR);
                            continue;
                        }
                    }
                }
                ParcelReader.validateObjectHeader(header12, parcel);
                return new SessionDetails(userId, token, email, phone, address, city, state, zip, country, string33, n33, n27, parcelable6, n28, title, artist, n29, enabled, n30, n31, n32, parcelable7);
            }
            case 13: {
                final int header13 = ParcelReader.readHeader(parcel);
                String string34 = null;
                int int27 = 0;
                int int28 = 0;
                int int29 = 0;
                int int30 = 0;
                int int31 = 0;
                int int32 = 0;
                int int33 = 0;
                int int34 = 0;
                int int35 = 0;
                int int36 = 0;
                int int37 = 0;
                int int38 = 0;
                int int39 = 0;
                int int40 = 0;
                int int41 = 0;
                int int42 = 0;
                int int43 = 0;
                int int44 = 0;
                int int45 = 0;
                int int46 = 0;
                int int47 = 0;
                int int48 = 0;
                int int49 = 0;
                int int50 = 0;
                int int51 = 0;
                int int52 = 0;
                int int53 = 0;
                boolean boolean12 = false;
                boolean boolean13 = false;
                ArrayList n34 = null;
                IBinder binder4 = null;
                int[] intArray = null;
                long longValue4 = 0L;
                while (parcel.dataPosition() < header13) {
                    final int int54 = parcel.readInt();
                    switch ((char)int54) {
                        default: {
                            ParcelReader.skipUnknownField(int54, parcel);
                            continue;
                        }
                        case 2: {
                            n34 = ParcelReader.readStringList(int54, parcel);
                            continue;
                        }
                        case 3: {
                            intArray = ParcelReader.readIntArray(int54, parcel);
                            continue;
                        }
                        case 4: {
                            longValue4 = ParcelReader.readLong(int54, parcel);
                            continue;
                        }
                        case 5: {
                            string34 = ParcelReader.readString(int54, parcel);
                            continue;
                        }
                        case 6: {
                            int27 = ParcelReader.readInt(int54, parcel);
                            continue;
                        }
                        case 7: {
                            int28 = ParcelReader.readInt(int54, parcel);
                            continue;
                        }
                        case 8: {
                            int29 = ParcelReader.readInt(int54, parcel);
                            continue;
                        }
                        case 9: {
                            int30 = ParcelReader.readInt(int54, parcel);
                            continue;
                        }
                        case 10: {
                            int31 = ParcelReader.readInt(int54, parcel);
                            continue;
                        }
                        case 11: {
                            int32 = ParcelReader.readInt(int54, parcel);
                            continue;
                        }
                        case 12: {
                            int33 = ParcelReader.readInt(int54, parcel);
                            continue;
                        }
                        case 13: {
                            int34 = ParcelReader.readInt(int54, parcel);
                            continue;
                        }
                        case 14: {
                            int35 = ParcelReader.readInt(int54, parcel);
                            continue;
                        }
                        case 15: {
                            int36 = ParcelReader.readInt(int54, parcel);
                            continue;
                        }
                        case 16: {
                            int37 = ParcelReader.readInt(int54, parcel);
                            continue;
                        }
                        case 17: {
                            int38 = ParcelReader.readInt(int54, parcel);
                            continue;
                        }
                        case 18: {
                            int39 = ParcelReader.readInt(int54, parcel);
                            continue;
                        }
                        case 19: {
                            int40 = ParcelReader.readInt(int54, parcel);
                            continue;
                        }
                        case 20: {
                            int41 = ParcelReader.readInt(int54, parcel);
                            continue;
                        }
                        case 21: {
                            int42 = ParcelReader.readInt(int54, parcel);
                            continue;
                        }
                        case 22: {
                            int43 = ParcelReader.readInt(int54, parcel);
                            continue;
                        }
                        case 23: {
                            int44 = ParcelReader.readInt(int54, parcel);
                            continue;
                        }
                        case 24: {
                            int45 = ParcelReader.readInt(int54, parcel);
                            continue;
                        }
                        case 25: {
                            int46 = ParcelReader.readInt(int54, parcel);
                            continue;
                        }
                        case 26: {
                            int47 = ParcelReader.readInt(int54, parcel);
                            continue;
                        }
                        case 27: {
                            int48 = ParcelReader.readInt(int54, parcel);
                            continue;
                        }
                        case 28: {
                            int49 = ParcelReader.readInt(int54, parcel);
                            continue;
                        }
                        case 29: {
                            int50 = ParcelReader.readInt(int54, parcel);
                            continue;
                        }
                        case 30: {
                            int51 = ParcelReader.readInt(int54, parcel);
                            continue;
                        }
                        case 31: {
                            int52 = ParcelReader.readInt(int54, parcel);
                            continue;
                        }
                        case 32: {
                            int53 = ParcelReader.readInt(int54, parcel);
                            continue;
                        }
                        case 33: {
                            binder4 = ParcelReader.readBinder(int54, parcel);
                            continue;
                        }
                        case 34: {
                            boolean12 = ParcelReader.readBoolean(int54, parcel);
                            continue;
                        }
                        case 35: {
                            boolean13 = ParcelReader.readBoolean(int54, parcel);
                            continue;
                        }
                    }
                }
                ParcelReader.validateObjectHeader(header13, parcel);
                return new DisplaySettings(n34, intArray, longValue4, string34, int27, int28, int29, int30, int31, int32, int33, int34, int35, int36, int37, int38, int39, int40, int41, int42, int43, int44, int45, int46, int47, int48, int49, int50, int51, int52, int53, binder4, boolean12, boolean13);
            }
            case 14: {
                final int header14 = ParcelReader.readHeader(parcel);
                String string35 = null;
                boolean boolean14 = false;
                long longValue5 = -1L;
                int int55 = 0;
                int int56 = 0;
                while (parcel.dataPosition() < header14) {
                    final int int57 = parcel.readInt();
                    switch ((char)int57) {
                        default: {
                            ParcelReader.skipUnknownField(int57, parcel);
                            continue;
                        }
                        case 1: {
                            boolean14 = ParcelReader.readBoolean(int57, parcel);
                            continue;
                        }
                        case 2: {
                            string35 = ParcelReader.readString(int57, parcel);
                            continue;
                        }
                        case 3: {
                            int55 = ParcelReader.readInt(int57, parcel);
                            continue;
                        }
                        case 4: {
                            int56 = ParcelReader.readInt(int57, parcel);
                            continue;
                        }
                        case 5: {
                            longValue5 = ParcelReader.readLong(int57, parcel);
                            continue;
                        }
                    }
                }
                ParcelReader.validateObjectHeader(header14, parcel);
                return new FlagRecord(int55, int56, longValue5, string35, boolean14);
            }
            case 15: {
                final int header15 = ParcelReader.readHeader(parcel);
                AddressRecord parcelable8 = null;
                AddressRecord parcelable9 = null;
                SessionDetails[] array = null;
                ImageInfo[] array2 = null;
                UserAddress parcelable10 = null;
                UserAddress parcelable11 = null;
                PaymentInstrument[] array3 = null;
                String string36 = null;
                String[] array4 = null;
                String string37 = null;
                String string38 = null;
                while (parcel.dataPosition() < header15) {
                    final int int58 = parcel.readInt();
                    switch ((char)int58) {
                        default: {
                            ParcelReader.skipUnknownField(int58, parcel);
                            continue;
                        }
                        case 2: {
                            string38 = ParcelReader.readString(int58, parcel);
                            continue;
                        }
                        case 3: {
                            string37 = ParcelReader.readString(int58, parcel);
                            continue;
                        }
                        case 4: {
                            array4 = ParcelReader.readStringArray(int58, parcel);
                            continue;
                        }
                        case 5: {
                            string36 = ParcelReader.readString(int58, parcel);
                            continue;
                        }
                        case 6: {
                            parcelable8 = (AddressRecord) ParcelReader.readParcelable(parcel, int58, AddressRecord.CREATOR);
                            continue;
                        }
                        case 7: {
                            parcelable9 = (AddressRecord) ParcelReader.readParcelable(parcel, int58, AddressRecord.CREATOR);
                            continue;
                        }
                        case 8: {
                            array = (SessionDetails[]) ParcelReader.readTypedArray(parcel, int58, SessionDetails.CREATOR);
                            continue;
                        }
                        case 9: {
                            array2 = (ImageInfo[]) ParcelReader.readTypedArray(parcel, int58, ImageInfo.CREATOR);
                            continue;
                        }
                        case 10: {
                            parcelable10 = (UserAddress) ParcelReader.readParcelable(parcel, int58, UserAddress.CREATOR);
                            continue;
                        }
                        case 11: {
                            parcelable11 = (UserAddress) ParcelReader.readParcelable(parcel, int58, UserAddress.CREATOR);
                            continue;
                        }
                        case 12: {
                            array3 = (PaymentInstrument[]) ParcelReader.readTypedArray(parcel, int58, PaymentInstrument.CREATOR);
                            continue;
                        }
                    }
                }
                ParcelReader.validateObjectHeader(header15, parcel);
                final MaskedWallet maskedWallet = new MaskedWallet();
                maskedWallet.a = string38;
                maskedWallet.b = string37;
                maskedWallet.c = array4;
                maskedWallet.d = string36;
                maskedWallet.e = parcelable8;
                maskedWallet.f = parcelable9;
                maskedWallet.g = array;
                maskedWallet.n = array2;
                maskedWallet.p = parcelable10;
                maskedWallet.x = parcelable11;
                maskedWallet.y = array3;
                return maskedWallet;
            }
            case 16: {
                final int header16 = ParcelReader.readHeader(parcel);
                ArrayList typedList4 = null;
                while (parcel.dataPosition() < header16) {
                    final int int59 = parcel.readInt();
                    if ((char)int59 != '\u0001') {
                        ParcelReader.skipUnknownField(int59, parcel);
                    }
                    else {
                        typedList4 = ParcelReader.readTypedList(parcel, int59, CacheKey.CREATOR);
                    }
                }
                ParcelReader.validateObjectHeader(header16, parcel);
                return new WalletItemList(typedList4);
            }
            case 17: {
                final int header17 = ParcelReader.readHeader(parcel);
                ArrayList p5 = null;
                ArrayList p6 = null;
                ArrayList p7 = null;
                ArrayList p8 = null;
                ArrayList p9 = null;
                int int60 = 0;
                while (parcel.dataPosition() < header17) {
                    final int int61 = parcel.readInt();
                    switch ((char)int61) {
                        default: {
                            ParcelReader.skipUnknownField(int61, parcel);
                            continue;
                        }
                        case 1: {
                            int60 = ParcelReader.readInt(int61, parcel);
                            continue;
                        }
                        case 2: {
                            p5 = ParcelReader.readStringList(int61, parcel);
                            continue;
                        }
                        case 3: {
                            p6 = ParcelReader.readStringList(int61, parcel);
                            continue;
                        }
                        case 4: {
                            p7 = ParcelReader.readStringList(int61, parcel);
                            continue;
                        }
                        case 5: {
                            p8 = ParcelReader.readStringList(int61, parcel);
                            continue;
                        }
                        case 6: {
                            p9 = ParcelReader.readStringList(int61, parcel);
                            continue;
                        }
                    }
                }
                ParcelReader.validateObjectHeader(header17, parcel);
                return new FilterCriteria(int60, p5, p6, p7, p8, p9);
            }
            case 18: {
                final int header18 = ParcelReader.readHeader(parcel);
                boolean boolean16 = false;
                boolean boolean17 = false;
                IBinder binder5 = null;
                String string39 = null;
                while (parcel.dataPosition() < header18) {
                    final int int62 = parcel.readInt();
                    switch ((char)int62) {
                        default: {
                            ParcelReader.skipUnknownField(int62, parcel);
                            continue;
                        }
                        case 1: {
                            string39 = ParcelReader.readString(int62, parcel);
                            continue;
                        }
                        case 2: {
                            binder5 = ParcelReader.readBinder(int62, parcel);
                            continue;
                        }
                        case 3: {
                            boolean16 = ParcelReader.readBoolean(int62, parcel);
                            continue;
                        }
                        case 4: {
                            boolean17 = ParcelReader.readBoolean(int62, parcel);
                            continue;
                        }
                    }
                }
                ParcelReader.validateObjectHeader(header18, parcel);
                return new ServiceInfo(string39, binder5, boolean16, boolean17);
            }
            case 19: {
                final int header19 = ParcelReader.readHeader(parcel);
                boolean boolean18 = false;
                while (parcel.dataPosition() < header19) {
                    final int int63 = parcel.readInt();
                    if ((char)int63 != '\u0001') {
                        ParcelReader.skipUnknownField(int63, parcel);
                    }
                    else {
                        boolean18 = ParcelReader.readBoolean(int63, parcel);
                    }
                }
                ParcelReader.validateObjectHeader(header19, parcel);
                return new FlagInfo(boolean18);
            }
            case 20: {
                final int header20 = ParcelReader.readHeader(parcel);
                final HashSet set2 = new HashSet<Integer>();
                SessionInfo parcelable12 = null;
                String string40 = null;
                String string41 = null;
                String string42 = null;
                int int64 = 0;
                while (parcel.dataPosition() < header20) {
                    final int int65 = parcel.readInt();
                    switch ((char)int65) {
                        default: {
                            ParcelReader.skipUnknownField(int65, parcel);
                            continue;
                        }
                        case 1: {
                            int64 = ParcelReader.readInt(int65, parcel);
                            set2.add(1);
                            continue;
                        }
                        case 2: {
                            parcelable12 = (SessionInfo) ParcelReader.readParcelable(parcel, int65, SessionInfo.CREATOR);
                            set2.add(2);
                            continue;
                        }
                        case 3: {
                            string40 = ParcelReader.readString(int65, parcel);
                            set2.add(3);
                            continue;
                        }
                        case 4: {
                            string41 = ParcelReader.readString(int65, parcel);
                            set2.add(4);
                            continue;
                        }
                        case 5: {
                            string42 = ParcelReader.readString(int65, parcel);
                            set2.add(5);
                            continue;
                        }
                    }
                }
                if (parcel.dataPosition() != header20) {
                    throw new ParcelOverreadException(ContentValuesUtil.format(header20, "Overread allowed size end="), parcel);
                }
                return new ContextInfo(set2, int64, parcelable12, string40, string41, string42);
            }
            case 21: {
                final int header21 = ParcelReader.readHeader(parcel);
                String string43 = null;
                String string44 = null;
                boolean boolean19 = false;
                while (parcel.dataPosition() < header21) {
                    final int int66 = parcel.readInt();
                    switch ((char)int66) {
                        default: {
                            ParcelReader.skipUnknownField(int66, parcel);
                            continue;
                        }
                        case 1: {
                            string44 = ParcelReader.readString(int66, parcel);
                            continue;
                        }
                        case 2: {
                            string43 = ParcelReader.readString(int66, parcel);
                            continue;
                        }
                        case 3: {
                            boolean19 = ParcelReader.readBoolean(int66, parcel);
                            continue;
                        }
                    }
                }
                ParcelReader.validateObjectHeader(header21, parcel);
                return new Identity(string44, string43, boolean19);
            }
            case 22: {
                final int int67 = parcel.readInt();
                try {
                    return ValidationType.fromCode(int67);
                }
                catch (ValidationException ex3) {
                    ThrowHelper.throwWrapped(ex3);
                    return null;
                }
            }
            case 23: {
                final int header22 = ParcelReader.readHeader(parcel);
                IBinder binder6 = null;
                while (parcel.dataPosition() < header22) {
                    final int int68 = parcel.readInt();
                    if ((char)int68 != '\u0002') {
                        ParcelReader.skipUnknownField(int68, parcel);
                    }
                    else {
                        binder6 = ParcelReader.readBinder(int68, parcel);
                    }
                }
                ParcelReader.validateObjectHeader(header22, parcel);
                return new ParamRecord(binder6);
            }
            case 24: {
                final int header23 = ParcelReader.readHeader(parcel);
                int int69 = 0;
                String string45 = null;
                String string46 = null;
                CommonWalletObject parcelable13 = null;
                while (parcel.dataPosition() < header23) {
                    final int int70 = parcel.readInt();
                    switch ((char)int70) {
                        default: {
                            ParcelReader.skipUnknownField(int70, parcel);
                            continue;
                        }
                        case 1: {
                            int69 = ParcelReader.readInt(int70, parcel);
                            continue;
                        }
                        case 2: {
                            string45 = ParcelReader.readString(int70, parcel);
                            continue;
                        }
                        case 3: {
                            string46 = ParcelReader.readString(int70, parcel);
                            continue;
                        }
                        case 4: {
                            parcelable13 = (CommonWalletObject) ParcelReader.readParcelable(parcel, int70, CommonWalletObject.CREATOR);
                            continue;
                        }
                    }
                }
                ParcelReader.validateObjectHeader(header23, parcel);
                return new ImageInfo(int69, string45, string46, parcelable13);
            }
            case 25: {
                final int header24 = ParcelReader.readHeader(parcel);
                final HashSet set3 = new HashSet();
                final byte[] array5 = null;
                PendingIntent parcelable14 = null;
                Schedule parcelable15 = null;
                String string47 = null;
                int int71 = 0;
                int int72 = 0;
                byte[] array6 = array5;
                while (parcel.dataPosition() < header24) {
                    final int int73 = parcel.readInt();
                    switch ((char)int73) {
                        default: {
                            ParcelReader.skipUnknownField(int73, parcel);
                            continue;
                        }
                        case 1: {
                            int72 = ParcelReader.readInt(int73, parcel);
                            set3.add(1);
                            continue;
                        }
                        case 2: {
                            string47 = ParcelReader.readString(int73, parcel);
                            set3.add(2);
                            continue;
                        }
                        case 3: {
                            int71 = ParcelReader.readInt(int73, parcel);
                            set3.add(3);
                            continue;
                        }
                        case 4: {
                            array6 = ParcelReader.readByteArray(int73, parcel);
                            set3.add(4);
                            continue;
                        }
                        case 5: {
                            parcelable14 = (PendingIntent) ParcelReader.readParcelable(parcel, int73, PendingIntent.CREATOR);
                            set3.add(5);
                            continue;
                        }
                        case 6: {
                            parcelable15 = (Schedule) ParcelReader.readParcelable(parcel, int73, Schedule.CREATOR);
                            set3.add(6);
                            continue;
                        }
                    }
                }
                if (parcel.dataPosition() != header24) {
                    throw new ParcelOverreadException(ContentValuesUtil.format(header24, "Overread allowed size end="), parcel);
                }
                return new SessionInfo(set3, int72, string47, int71, array6, parcelable14, parcelable15);
            }
            case 26: {
                final int header25 = ParcelReader.readHeader(parcel);
                String string48 = null;
                while (parcel.dataPosition() < header25) {
                    final int int74 = parcel.readInt();
                    if ((char)int74 != '\u0002') {
                        ParcelReader.skipUnknownField(int74, parcel);
                    }
                    else {
                        string48 = ParcelReader.readString(int74, parcel);
                    }
                }
                ParcelReader.validateObjectHeader(header25, parcel);
                return new TextInfo(string48);
            }
            case 27: {
                final int header26 = ParcelReader.readHeader(parcel);
                Identity parcelable16 = null;
                ErrorInfo parcelable17 = null;
                AuthRequest parcelable18 = null;
                while (parcel.dataPosition() < header26) {
                    final int int75 = parcel.readInt();
                    switch ((char)int75) {
                        default: {
                            ParcelReader.skipUnknownField(int75, parcel);
                            continue;
                        }
                        case 1: {
                            parcelable18 = (AuthRequest) ParcelReader.readParcelable(parcel, int75, AuthRequest.CREATOR);
                            continue;
                        }
                        case 2: {
                            parcelable16 = (Identity) ParcelReader.readParcelable(parcel, int75, Identity.CREATOR);
                            continue;
                        }
                        case 3: {
                            parcelable17 = (ErrorInfo) ParcelReader.readParcelable(parcel, int75, ErrorInfo.CREATOR);
                            continue;
                        }
                    }
                }
                ParcelReader.validateObjectHeader(header26, parcel);
                final AuthResult authResult = new AuthResult();
                authResult.request = parcelable18;
                authResult.identity = parcelable16;
                authResult.error = parcelable17;
                return authResult;
            }
            case 28: {
                final int header27 = ParcelReader.readHeader(parcel);
                int int76 = 0;
                boolean boolean20 = false;
                long longValue6 = 0L;
                boolean boolean21 = false;
                while (parcel.dataPosition() < header27) {
                    final int int77 = parcel.readInt();
                    switch ((char)int77) {
                        default: {
                            ParcelReader.skipUnknownField(int77, parcel);
                            continue;
                        }
                        case 1: {
                            int76 = ParcelReader.readInt(int77, parcel);
                            continue;
                        }
                        case 2: {
                            boolean20 = ParcelReader.readBoolean(int77, parcel);
                            continue;
                        }
                        case 3: {
                            longValue6 = ParcelReader.readLong(int77, parcel);
                            continue;
                        }
                        case 4: {
                            boolean21 = ParcelReader.readBoolean(int77, parcel);
                            continue;
                        }
                    }
                }
                ParcelReader.validateObjectHeader(header27, parcel);
                return new Schedule(int76, boolean20, longValue6, boolean21);
            }
            default: {
                final int header28 = ParcelReader.readHeader(parcel);
                PendingIntent parcelable19 = null;
                while (parcel.dataPosition() < header28) {
                    final int int78 = parcel.readInt();
                    if ((char)int78 != '\u0001') {
                        ParcelReader.skipUnknownField(int78, parcel);
                    }
                    else {
                        parcelable19 = (PendingIntent) ParcelReader.readParcelable(parcel, int78, PendingIntent.CREATOR);
                    }
                }
                ParcelReader.validateObjectHeader(header28, parcel);
                final EmptyPayload emptyPayload = new EmptyPayload();
                emptyPayload.pendingIntent = parcelable19;
                return emptyPayload;
            }
        }
    }

    @Override
    public final Object[] newArray(final int n) {
        switch (this.type) {
            case 0: {
                return new ResultCode[n];
            }
            case 1: {
                return new GroupInfo[n];
            }
            case 2: {
                return new MapOptions[n];
            }
            case 3: {
                return new FilterSet[n];
            }
            case 4: {
                return new CacheEntry[n];
            }
            case 5: {
                return new ProgressInfo[n];
            }
            case 6: {
                return new LabelInfo[n];
            }
            case 7: {
                return new PreferenceRecord[n];
            }
            case 8: {
                return new CastDevice[n];
            }
            case 9: {
                return new CacheKey[n];
            }
            case 10: {
                return new ThemeInfo[n];
            }
            case 11: {
                return new RecordDetails[n];
            }
            case 12: {
                return new SessionDetails[n];
            }
            case 13: {
                return new DisplaySettings[n];
            }
            case 14: {
                return new FlagRecord[n];
            }
            case 15: {
                return new MaskedWallet[n];
            }
            case 16: {
                return new WalletItemList[n];
            }
            case 17: {
                return new FilterCriteria[n];
            }
            case 18: {
                return new ServiceInfo[n];
            }
            case 19: {
                return new FlagInfo[n];
            }
            case 20: {
                return new ContextInfo[n];
            }
            case 21: {
                return new Identity[n];
            }
            case 22: {
                return new ValidationType[n];
            }
            case 23: {
                return new ParamRecord[n];
            }
            case 24: {
                return new ImageInfo[n];
            }
            case 25: {
                return new SessionInfo[n];
            }
            case 26: {
                return new TextInfo[n];
            }
            case 27: {
                return new AuthResult[n];
            }
            case 28: {
                return new Schedule[n];
            }
            default: {
                return new EmptyPayload[n];
            }
        }
    }
}
