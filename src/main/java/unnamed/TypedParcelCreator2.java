/*
 * Rebuilds many unrelated Parcelable value types from a Parcel through one Parcelable.Creator,
 * whose behaviour is fixed by the integer kind given at construction. createFromParcel switches on
 * kind. Most branches share one shape: take an end position from ii6.G0, loop reading one int
 * header per field, pick the field by the header's low 16 bits, keep the decoded value in a local,
 * call ii6.E, then construct or fill the target object. Kinds 12 and 22 skip that loop. newArray
 * switches on the same kind to allocate a typed array of the requested length.
 */
package unnamed;

import android.app.PendingIntent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BinderWrapper;
import com.google.android.gms.fido.common.Transport;
import com.google.android.gms.fido.u2f.api.common.RegisterRequestParams;
import com.google.android.gms.identity.intents.UserAddressRequest;
import com.google.android.gms.identity.intents.model.CountrySpecification;
import com.google.android.gms.identity.intents.model.UserAddress;
import com.google.android.gms.wallet.FullWallet;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The kind chosen at construction decides both the decoder branch in createFromParcel and the
 * element type in newArray, so one instance yields only one type: a creator built with kind 6
 * always decodes Status objects and allocates Status arrays.
 */
public final class TypedParcelCreator2 implements Parcelable.Creator {

    // Selects which of the parcelable types this creator reads and allocates.
    public final int kind;

    /**
     * No range check is done here: any int is stored. Values other than 0 to 28, negatives
     * included, fall through to the default labels of both methods, so such an instance produces
     * FullWallet objects and FullWallet arrays.
     */
    public TypedParcelCreator2(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The final field is read once into a local. The switch below covers 0 to 28 and sends
        // every other value to the FullWallet decoder at the default label.
        int kind = this.kind;
        switch (kind) {
            case 0: {
                // The value obtained here serves as the exclusive end position for the field loop:
                // headers are read while dataPosition stays below it. The same value goes to ii6.E
                // after the loop. This three-step shape repeats in every branch except 12 and 22.
                int validateObjectHeader = ii6.G0(parcel);
                // These are the values the Scope gets when a field is missing: 0 for the int and
                // null for the string.
                int i = 0;
                String str = null;
                // Because the loop only checks the position against the end, fields are matched in
                // whatever order they appear in the parcel. Their order does not have to follow
                // their ids.
                while (parcel.dataPosition() < validateObjectHeader) {
                    int readHeader = parcel.readInt();
                    // Casting the header to char keeps only its low 16 bits, as an unsigned value,
                    // so the field id is chosen from those bits alone. For example, a header of
                    // 0x00040001 selects id 1. The same cast is used in every looping branch
                    // below.
                    char c = (char) readHeader;
                    if (c == 1) {
                        // Id 1 carries the int and id 2 the string. A repeated id overwrites the
                        // earlier value, because each read assigns the same local again, so the
                        // last occurrence wins.
                        i = ii6.p0(readHeader, parcel);
                    } else if (c != 2) {
                        // Any other id is handed to ii6.y0 and its value is not kept. A parcel
                        // carrying extra ids therefore still yields a Scope built from ids 1 and 2
                        // alone.
                        ii6.y0(readHeader, parcel);
                    } else {
                        str = ii6.y(readHeader, parcel);
                    }
                }
                // This runs only after the loop has reached the end position and before the object
                // is constructed. If this call throws, no Scope is returned.
                ii6.E(validateObjectHeader, parcel);
                return new Scope(i, str);
            }
            case 1: {
                int validateObjectHeader2 = ii6.G0(parcel);
                int i2 = 0;
                String str2 = null;
                while (parcel.dataPosition() < validateObjectHeader2) {
                    int readHeader2 = parcel.readInt();
                    char c2 = (char) readHeader2;
                    // This branch reads the same two field types as kind 0, but with the roles
                    // swapped: id 1 is the string and id 2 the int, and NamedStatus takes them as
                    // (string, int).
                    if (c2 == 1) {
                        str2 = ii6.y(readHeader2, parcel);
                    } else if (c2 != 2) {
                        ii6.y0(readHeader2, parcel);
                    } else {
                        i2 = ii6.p0(readHeader2, parcel);
                    }
                }
                ii6.E(validateObjectHeader2, parcel);
                return new NamedStatus(str2, i2);
            }
            case 2: {
                int validateObjectHeader3 = ii6.G0(parcel);
                String str3 = null;
                ResponseData responseData = null;
                while (parcel.dataPosition() < validateObjectHeader3) {
                    int readHeader3 = parcel.readInt();
                    char c3 = (char) readHeader3;
                    // Ids 2 and 3 are read here. Id 1 is not among them, so it would go to ii6.y0
                    // like any unknown id. The nested ResponseData is decoded through its own
                    // CREATOR.
                    if (c3 == 2) {
                        responseData = (ResponseData) ii6.x(parcel, readHeader3, ResponseData.CREATOR);
                    } else if (c3 != 3) {
                        ii6.y0(readHeader3, parcel);
                    } else {
                        str3 = ii6.y(readHeader3, parcel);
                    }
                }
                ii6.E(validateObjectHeader3, parcel);
                Pattern pattern = ParsingUtils.PATTERN;
                JSONObject jsonObject = null;
                // The string from id 3 is turned into a JSONObject only after the parcel loop has
                // finished. If id 3 is absent, both str3 and the object stay null, and the bundle
                // gets a null JSON part.
                if (str3 != null) {
                    try {
                        jsonObject = new JSONObject(str3);
                    } catch (JSONException e) {
                        // malformed JSON is passed on as absent
                    }
                }
                return new ResponseBundle(responseData, jsonObject);
            }
            case 3: {
                int validateObjectHeader4 = ii6.G0(parcel);
                // Twelve fields, ids 2 through 13, map to the constructor arguments in id order.
                // Id 2 is the float, ids 3 to 9 are ints, id 10 is a string, ids 11 and 12 are
                // ints, and id 13 is a string. An absent id leaves 0, 0.0f or null.
                float f = 0.0f;
                int i3 = 0;
                int i4 = 0;
                int i5 = 0;
                int i6 = 0;
                int i7 = 0;
                int i8 = 0;
                int i9 = 0;
                String str4 = null;
                int i10 = 0;
                int i11 = 0;
                String str5 = null;
                while (parcel.dataPosition() < validateObjectHeader4) {
                    int readHeader4 = parcel.readInt();
                    // The switch on the low 16 bits works like the if-chains in the smaller
                    // branches. Its default arm takes every id outside 2 to 13.
                    switch ((char) readHeader4) {
                        case 2:
                            // Id 2 is the only float field and is read with ii6.m0. All the int
                            // ids in this branch use ii6.p0.
                            f = ii6.m0(readHeader4, parcel);
                            break;
                        case 3:
                            i3 = ii6.p0(readHeader4, parcel);
                            break;
                        case 4:
                            i4 = ii6.p0(readHeader4, parcel);
                            break;
                        case 5:
                            i5 = ii6.p0(readHeader4, parcel);
                            break;
                        case 6:
                            i6 = ii6.p0(readHeader4, parcel);
                            break;
                        case 7:
                            i7 = ii6.p0(readHeader4, parcel);
                            break;
                        case 8:
                            i8 = ii6.p0(readHeader4, parcel);
                            break;
                        case 9:
                            i9 = ii6.p0(readHeader4, parcel);
                            break;
                        case 10:
                            str4 = ii6.y(readHeader4, parcel);
                            break;
                        case 11:
                            i10 = ii6.p0(readHeader4, parcel);
                            break;
                        case 12:
                            i11 = ii6.p0(readHeader4, parcel);
                            break;
                        case 13:
                            str5 = ii6.y(readHeader4, parcel);
                            break;
                        default:
                            ii6.y0(readHeader4, parcel);
                            break;
                    }
                }
                ii6.E(validateObjectHeader4, parcel);
                // Argument order follows the field ids. For example, a parcel holding only id 5
                // with value 7 yields LayoutParams(0.0f, 0, 0, 7, 0, 0, 0, 0, null, 0, 0, null).
                return new LayoutParams(f, i3, i4, i5, i6, i7, i8, i9, str4, i10, i11, str5);
            }
            case 4: {
                int validateObjectHeader5 = ii6.G0(parcel);
                String str8 = null;
                String str9 = null;
                while (parcel.dataPosition() < validateObjectHeader5) {
                    int readHeader5 = parcel.readInt();
                    char c4 = (char) readHeader5;
                    // There are two string fields: id 2 becomes the first constructor argument and
                    // id 3 the second. A parcel with neither yields AccountInfo(null, null).
                    if (c4 == 2) {
                        str8 = ii6.y(readHeader5, parcel);
                    } else if (c4 != 3) {
                        ii6.y0(readHeader5, parcel);
                    } else {
                        str9 = ii6.y(readHeader5, parcel);
                    }
                }
                ii6.E(validateObjectHeader5, parcel);
                return new AccountInfo(str8, str9);
            }
            case 5: {
                int validateObjectHeader6 = ii6.G0(parcel);
                // This i11 is a separate local scoped to the case 5 block. It is unrelated to the
                // i11 in case 3, because each case body is its own braced block.
                int i11 = 0;
                int i12 = 0;
                int i13 = 0;
                while (parcel.dataPosition() < validateObjectHeader6) {
                    int readHeader6 = parcel.readInt();
                    char c5 = (char) readHeader6;
                    // Three int fields, ids 2, 3 and 4, are passed to VersionInfo in that order.
                    // Missing ones stay 0, so an empty body gives VersionInfo(0, 0, 0).
                    if (c5 == 2) {
                        i11 = ii6.p0(readHeader6, parcel);
                    } else if (c5 == 3) {
                        i12 = ii6.p0(readHeader6, parcel);
                    } else if (c5 != 4) {
                        ii6.y0(readHeader6, parcel);
                    } else {
                        i13 = ii6.p0(readHeader6, parcel);
                    }
                }
                ii6.E(validateObjectHeader6, parcel);
                return new VersionInfo(i11, i12, i13);
            }
            case 6: {
                int validateObjectHeader7 = ii6.G0(parcel);
                int i14 = 0;
                String str10 = null;
                PendingIntent pendingIntent = null;
                ErrorDetail errorDetail = null;
                while (parcel.dataPosition() < validateObjectHeader7) {
                    int readHeader7 = parcel.readInt();
                    char c6 = (char) readHeader7;
                    // Four fields build the Status: id 1 an int, id 2 a string, id 3 a
                    // PendingIntent and id 4 an ErrorDetail. The last two are each decoded by
                    // their own CREATOR through ii6.x.
                    if (c6 == 1) {
                        i14 = ii6.p0(readHeader7, parcel);
                    } else if (c6 == 2) {
                        str10 = ii6.y(readHeader7, parcel);
                    } else if (c6 == 3) {
                        pendingIntent = (PendingIntent) ii6.x(parcel, readHeader7, PendingIntent.CREATOR);
                    } else if (c6 != 4) {
                        ii6.y0(readHeader7, parcel);
                    } else {
                        errorDetail = (ErrorDetail) ii6.x(parcel, readHeader7, ErrorDetail.CREATOR);
                    }
                }
                ii6.E(validateObjectHeader7, parcel);
                return new Status(i14, str10, pendingIntent, errorDetail);
            }
            case 7: {
                int validateObjectHeader8 = ii6.G0(parcel);
                boolean z2 = false;
                while (parcel.dataPosition() < validateObjectHeader8) {
                    int readHeader8 = parcel.readInt();
                    // This branch holds a single boolean at id 1. With no id 1 in the parcel, the
                    // holder is built with false.
                    if ((char) readHeader8 != 1) {
                        ii6.y0(readHeader8, parcel);
                    } else {
                        z2 = ii6.h0(readHeader8, parcel);
                    }
                }
                ii6.E(validateObjectHeader8, parcel);
                return new FlagHolder(z2);
            }
            case 8: {
                int validateObjectHeader9 = ii6.G0(parcel);
                int i15 = 0;
                byte[] bArr = null;
                String str11 = null;
                ArrayList arrayList = null;
                while (parcel.dataPosition() < validateObjectHeader9) {
                    int readHeader9 = parcel.readInt();
                    char c7 = (char) readHeader9;
                    // Id 1 is an int, id 2 a byte array, id 3 a string and id 4 a list decoded
                    // with Transport.CREATOR. They reach TransportRequest in that order. An absent
                    // id 4 gives a null list rather than an empty one.
                    if (c7 == 1) {
                        i15 = ii6.p0(readHeader9, parcel);
                    } else if (c7 == 2) {
                        bArr = ii6.r(readHeader9, parcel);
                    } else if (c7 == 3) {
                        str11 = ii6.y(readHeader9, parcel);
                    } else if (c7 != 4) {
                        ii6.y0(readHeader9, parcel);
                    } else {
                        arrayList = ii6.C(parcel, readHeader9, Transport.CREATOR);
                    }
                }
                ii6.E(validateObjectHeader9, parcel);
                return new TransportRequest(i15, bArr, str11, arrayList);
            }
            case 9: {
                int validateObjectHeader10 = ii6.G0(parcel);
                ArrayList list = null;
                while (parcel.dataPosition() < validateObjectHeader10) {
                    int readHeader10 = parcel.readInt();
                    if ((char) readHeader10 != 2) {
                        ii6.y0(readHeader10, parcel);
                    } else {
                        // Only id 2 is read, as a list decoded with CountrySpecification.CREATOR.
                        // Every other id goes to ii6.y0.
                        list = ii6.C(parcel, readHeader10, CountrySpecification.CREATOR);
                    }
                }
                ii6.E(validateObjectHeader10, parcel);
                // UserAddressRequest is created with its no-argument constructor, and its field a
                // is assigned afterwards. When id 2 is absent, the field is set to null.
                UserAddressRequest userAddressRequest = new UserAddressRequest();
                userAddressRequest.a = list;
                return userAddressRequest;
            }
            case 10: {
                int validateObjectHeader11 = ii6.G0(parcel);
                int i16 = 0;
                int i17 = 0;
                while (parcel.dataPosition() < validateObjectHeader11) {
                    int readHeader11 = parcel.readInt();
                    char c8 = (char) readHeader11;
                    // Two ints at ids 1 and 2 are passed to IntPairRecord in id order. Both are 0
                    // when missing.
                    if (c8 == 1) {
                        i16 = ii6.p0(readHeader11, parcel);
                    } else if (c8 != 2) {
                        ii6.y0(readHeader11, parcel);
                    } else {
                        i17 = ii6.p0(readHeader11, parcel);
                    }
                }
                ii6.E(validateObjectHeader11, parcel);
                return new IntPairRecord(i16, i17);
            }
            case 11: {
                int validateObjectHeader12 = ii6.G0(parcel);
                int i18 = 0;
                String str12 = null;
                String str13 = null;
                double d = 0.0d;
                long j = 0;
                // The last field defaults to -1 rather than 0. A parcel without id 7 therefore
                // yields an ItemRecord whose index is -1 while its other numeric fields are 0.
                int i19 = -1;
                while (parcel.dataPosition() < validateObjectHeader12) {
                    int readHeader12 = parcel.readInt();
                    switch ((char) readHeader12) {
                        case 2:
                            i18 = ii6.p0(readHeader12, parcel);
                            break;
                        // The mapping is crossed here: id 3 goes to str13, which becomes name, and
                        // id 5 goes to str12, which becomes label.
                        case 3:
                            str13 = ii6.y(readHeader12, parcel);
                            break;
                        case 4:
                            // Id 4 is the only double, read with ii6.k0. Id 6 is the only long,
                            // read with ii6.r0, and it ends up in timestamp.
                            d = ii6.k0(readHeader12, parcel);
                            break;
                        case 5:
                            str12 = ii6.y(readHeader12, parcel);
                            break;
                        case 6:
                            j = ii6.r0(readHeader12, parcel);
                            break;
                        case 7:
                            i19 = ii6.p0(readHeader12, parcel);
                            break;
                        default:
                            ii6.y0(readHeader12, parcel);
                            break;
                    }
                }
                ii6.E(validateObjectHeader12, parcel);
                // ItemRecord is created empty and filled field by field after decoding: id 2 sets
                // code, id 4 value, id 6 timestamp and id 7 index.
                ItemRecord itemRecord = new ItemRecord();
                itemRecord.code = i18;
                itemRecord.name = str13;
                itemRecord.value = d;
                itemRecord.label = str12;
                itemRecord.timestamp = j;
                itemRecord.index = i19;
                return itemRecord;
            }
            case 12: {
                try {
                    // Kind 12 does not use the header loop. It reads one string with readString
                    // and hands it to ParserUtil.parse, so the parcel must hold a plain string at
                    // the current position.
                    return ParserUtil.parse(parcel.readString());
                } catch (DecodeException e) {
                    // A DecodeException is passed to ErrorLogger.handle, and the creator returns
                    // null instead of throwing. Callers using this kind must therefore accept a
                    // null result for a string that fails to parse.
                    ErrorLogger.handle(e);
                    return null;
                }
            }
            case 13: {
                int validateObjectHeader13 = ii6.G0(parcel);
                LongPairRecord longPairRecord = null;
                ItemRecord itemRecord = null;
                String str15 = null;
                while (parcel.dataPosition() < validateObjectHeader13) {
                    int readHeader13 = parcel.readInt();
                    char c9 = (char) readHeader13;
                    // Ids 2, 3 and 5 are read. Id 4 is not among them and is handed to ii6.y0 like
                    // any unknown id. Ids 3 and 5 hold nested ItemRecord and LongPairRecord
                    // values, produced through their CREATOR objects, so those two types are
                    // decoded recursively by creators of kinds 11 and 20 if they are registered
                    // that way.
                    if (c9 == 2) {
                        str15 = ii6.y(readHeader13, parcel);
                    } else if (c9 == 3) {
                        itemRecord = (ItemRecord) ii6.x(parcel, readHeader13, ItemRecord.CREATOR);
                    } else if (c9 != 5) {
                        ii6.y0(readHeader13, parcel);
                    } else {
                        longPairRecord = (LongPairRecord) ii6.x(parcel, readHeader13, LongPairRecord.CREATOR);
                    }
                }
                ii6.E(validateObjectHeader13, parcel);
                // SettingsRecord is filled after the loop. Any of the three ids that is missing
                // leaves its field null.
                SettingsRecord settingsRecord = new SettingsRecord();
                settingsRecord.name = str15;
                settingsRecord.item = itemRecord;
                settingsRecord.pair = longPairRecord;
                return settingsRecord;
            }
            case 14: {
                int validateObjectHeader14 = ii6.G0(parcel);
                boolean z3 = false;
                String str16 = null;
                String str17 = null;
                String str18 = null;
                String str19 = null;
                while (parcel.dataPosition() < validateObjectHeader14) {
                    int readHeader14 = parcel.readInt();
                    char c10 = (char) readHeader14;
                    // Four strings at ids 1 to 4 and a boolean at id 5 are passed to
                    // CredentialInfo in id order. The boolean defaults to false.
                    if (c10 == 1) {
                        str16 = ii6.y(readHeader14, parcel);
                    } else if (c10 == 2) {
                        str17 = ii6.y(readHeader14, parcel);
                    } else if (c10 == 3) {
                        str18 = ii6.y(readHeader14, parcel);
                    } else if (c10 == 4) {
                        str19 = ii6.y(readHeader14, parcel);
                    } else if (c10 != 5) {
                        ii6.y0(readHeader14, parcel);
                    } else {
                        z3 = ii6.h0(readHeader14, parcel);
                    }
                }
                ii6.E(validateObjectHeader14, parcel);
                return new CredentialInfo(str16, str17, str18, str19, z3);
            }
            case 15: {
                int validateObjectHeader15 = ii6.G0(parcel);
                byte[] bArr2 = null;
                while (parcel.dataPosition() < validateObjectHeader15) {
                    int readHeader15 = parcel.readInt();
                    // Only id 2, a byte array, is kept. ByteHolder is then created empty and its
                    // bytes field set, which is null if id 2 never appeared.
                    if ((char) readHeader15 != 2) {
                        ii6.y0(readHeader15, parcel);
                    } else {
                        bArr2 = ii6.r(readHeader15, parcel);
                    }
                }
                ii6.E(validateObjectHeader15, parcel);
                ByteHolder byteHolder = new ByteHolder();
                byteHolder.bytes = bArr2;
                return byteHolder;
            }
            case 16: {
                int validateObjectHeader16 = ii6.G0(parcel);
                String str20 = null;
                String str21 = null;
                while (parcel.dataPosition() < validateObjectHeader16) {
                    int readHeader16 = parcel.readInt();
                    char c11 = (char) readHeader16;
                    // Id 2 becomes first and id 3 second of the StringPairRecord. Both default to
                    // null.
                    if (c11 == 2) {
                        str20 = ii6.y(readHeader16, parcel);
                    } else if (c11 != 3) {
                        ii6.y0(readHeader16, parcel);
                    } else {
                        str21 = ii6.y(readHeader16, parcel);
                    }
                }
                ii6.E(validateObjectHeader16, parcel);
                StringPairRecord stringPairRecord = new StringPairRecord();
                stringPairRecord.first = str20;
                stringPairRecord.second = str21;
                return stringPairRecord;
            }
            case 17: {
                int validateObjectHeader17 = ii6.G0(parcel);
                String str22 = null;
                while (parcel.dataPosition() < validateObjectHeader17) {
                    int readHeader17 = parcel.readInt();
                    // A single string at id 1 is wrapped in SingleStringHolder. It is null when
                    // absent.
                    if ((char) readHeader17 != 1) {
                        ii6.y0(readHeader17, parcel);
                    } else {
                        str22 = ii6.y(readHeader17, parcel);
                    }
                }
                ii6.E(validateObjectHeader17, parcel);
                return new SingleStringHolder(str22);
            }
            case 18: {
                int validateObjectHeader18 = ii6.G0(parcel);
                byte[] bArr3 = null;
                byte[] bArr4 = null;
                while (parcel.dataPosition() < validateObjectHeader18) {
                    int readHeader18 = parcel.readInt();
                    char c12 = (char) readHeader18;
                    // Two byte arrays at ids 1 and 2 are passed to ByteArrayPair in id order.
                    if (c12 == 1) {
                        bArr3 = ii6.r(readHeader18, parcel);
                    } else if (c12 != 2) {
                        ii6.y0(readHeader18, parcel);
                    } else {
                        bArr4 = ii6.r(readHeader18, parcel);
                    }
                }
                ii6.E(validateObjectHeader18, parcel);
                return new ByteArrayPair(bArr3, bArr4);
            }
            case 19: {
                int validateObjectHeader19 = ii6.G0(parcel);
                int i20 = 0;
                String str23 = null;
                String str24 = null;
                byte[] bArr5 = null;
                while (parcel.dataPosition() < validateObjectHeader19) {
                    int readHeader19 = parcel.readInt();
                    char c13 = (char) readHeader19;
                    // Ids 1 to 4 are read, but the constructor order differs from the id order.
                    // OfferRecord gets id 1, then id 2, then id 4, then id 3, so the string from
                    // id 4 is the third argument and the byte array from id 3 is the last.
                    if (c13 == 1) {
                        i20 = ii6.p0(readHeader19, parcel);
                    } else if (c13 == 2) {
                        str23 = ii6.y(readHeader19, parcel);
                    } else if (c13 == 3) {
                        bArr5 = ii6.r(readHeader19, parcel);
                    } else if (c13 != 4) {
                        ii6.y0(readHeader19, parcel);
                    } else {
                        str24 = ii6.y(readHeader19, parcel);
                    }
                }
                ii6.E(validateObjectHeader19, parcel);
                return new OfferRecord(i20, str23, str24, bArr5);
            }
            case 20: {
                int validateObjectHeader20 = ii6.G0(parcel);
                long j2 = 0;
                long j3 = 0;
                while (parcel.dataPosition() < validateObjectHeader20) {
                    int readHeader20 = parcel.readInt();
                    char c14 = (char) readHeader20;
                    // The local names are crossed: id 2 is read into j3 and id 3 into j2. Then j3
                    // is stored in first and j2 in second, so first holds id 2 and second holds id
                    // 3.
                    if (c14 == 2) {
                        j3 = ii6.r0(readHeader20, parcel);
                    } else if (c14 != 3) {
                        ii6.y0(readHeader20, parcel);
                    } else {
                        j2 = ii6.r0(readHeader20, parcel);
                    }
                }
                ii6.E(validateObjectHeader20, parcel);
                LongPairRecord longPairRecord = new LongPairRecord();
                longPairRecord.first = j3;
                longPairRecord.second = j2;
                return longPairRecord;
            }
            case 21: {
                int validateObjectHeader21 = ii6.G0(parcel);
                int i21 = 0;
                int i22 = 0;
                int i23 = 0;
                while (parcel.dataPosition() < validateObjectHeader21) {
                    int readHeader21 = parcel.readInt();
                    char c15 = (char) readHeader21;
                    // Three ints at ids 2, 3 and 4 are passed in constructor order. Each is 0 when
                    // missing.
                    if (c15 == 2) {
                        i21 = ii6.p0(readHeader21, parcel);
                    } else if (c15 == 3) {
                        i22 = ii6.p0(readHeader21, parcel);
                    } else if (c15 != 4) {
                        ii6.y0(readHeader21, parcel);
                    } else {
                        i23 = ii6.p0(readHeader21, parcel);
                    }
                }
                ii6.E(validateObjectHeader21, parcel);
                return new IntTripleRecord(i21, i22, i23);
            }
            case 22:
                // Kind 22 skips the header loop entirely and passes the parcel straight to the
                // BinderWrapper constructor. Nothing in this branch reads from the parcel itself.
                return new BinderWrapper(parcel);
            case 23: {
                int validateObjectHeader22 = ii6.G0(parcel);
                // Boxed Integer and Double locals are used here, so a missing id 2 or 3 reaches
                // RegisterRequestParams as null rather than 0.
                Integer num = null;
                Double d2 = null;
                Uri uri = null;
                ArrayList list2 = null;
                ArrayList list3 = null;
                TokenRecord tokenRecord = null;
                String str25 = null;
                while (parcel.dataPosition() < validateObjectHeader22) {
                    int readHeader22 = parcel.readInt();
                    // Ids 2 to 8 map in order to the seven constructor arguments. Id 2 is an
                    // Integer, id 3 a Double and id 4 a Uri. Ids 5 and 6 are lists decoded with
                    // the OfferRecord and CartItem creators, id 7 is a TokenRecord and id 8 a
                    // string.
                    switch ((char) readHeader22) {
                        case 2:
                            num = ii6.q0(readHeader22, parcel);
                            break;
                        case 3:
                            d2 = ii6.l0(readHeader22, parcel);
                            break;
                        case 4:
                            uri = (Uri) ii6.x(parcel, readHeader22, Uri.CREATOR);
                            break;
                        case 5:
                            list2 = ii6.C(parcel, readHeader22, OfferRecord.CREATOR);
                            break;
                        case 6:
                            list3 = ii6.C(parcel, readHeader22, CartItem.CREATOR);
                            break;
                        case 7:
                            tokenRecord = (TokenRecord) ii6.x(parcel, readHeader22, TokenRecord.CREATOR);
                            break;
                        case 8:
                            str25 = ii6.y(readHeader22, parcel);
                            break;
                        default:
                            ii6.y0(readHeader22, parcel);
                            break;
                    }
                }
                ii6.E(validateObjectHeader22, parcel);
                return new RegisterRequestParams(num, d2, uri, list2, list3, tokenRecord, str25);
            }
            case 24: {
                int validateObjectHeader23 = ii6.G0(parcel);
                String str26 = null;
                String str27 = null;
                ArrayList list4 = null;
                ArrayList list5 = null;
                while (parcel.dataPosition() < validateObjectHeader23) {
                    int readHeader23 = parcel.readInt();
                    char c16 = (char) readHeader23;
                    // The constructor order differs from the local declaration order. ListHolder
                    // receives id 1, the list decoded with IntPairRecord.CREATOR, then the string
                    // from id 2, the AddressEntry list from id 3 and the string from id 4.
                    if (c16 == 1) {
                        list5 = ii6.C(parcel, readHeader23, IntPairRecord.CREATOR);
                    } else if (c16 == 2) {
                        str26 = ii6.y(readHeader23, parcel);
                    } else if (c16 == 3) {
                        list4 = ii6.C(parcel, readHeader23, AddressEntry.CREATOR);
                    } else if (c16 != 4) {
                        ii6.y0(readHeader23, parcel);
                    } else {
                        str27 = ii6.y(readHeader23, parcel);
                    }
                }
                ii6.E(validateObjectHeader23, parcel);
                return new ListHolder(list5, str26, list4, str27);
            }
            case 25: {
                int validateObjectHeader24 = ii6.G0(parcel);
                String str28 = null;
                String str29 = null;
                while (parcel.dataPosition() < validateObjectHeader24) {
                    int readHeader24 = parcel.readInt();
                    char c17 = (char) readHeader24;
                    // Two strings: id 2 becomes key and id 3 value of a KeyValueRecord that is
                    // filled after the loop.
                    if (c17 == 2) {
                        str28 = ii6.y(readHeader24, parcel);
                    } else if (c17 != 3) {
                        ii6.y0(readHeader24, parcel);
                    } else {
                        str29 = ii6.y(readHeader24, parcel);
                    }
                }
                ii6.E(validateObjectHeader24, parcel);
                KeyValueRecord keyValueRecord = new KeyValueRecord();
                keyValueRecord.key = str28;
                keyValueRecord.value = str29;
                return keyValueRecord;
            }
            case 26: {
                int validateObjectHeader25 = ii6.G0(parcel);
                byte[] bArr6 = null;
                int i24 = 0;
                while (parcel.dataPosition() < validateObjectHeader25) {
                    int readHeader25 = parcel.readInt();
                    char c18 = (char) readHeader25;
                    if (c18 == 1) {
                        // The boolean at id 1 is held as an int, 1 for true and 0 for false. It is
                        // turned back into a boolean with i24 != 0 when BoolBytesRecord is built.
                        // Id 2 carries the byte array.
                        i24 = ii6.h0(readHeader25, parcel) ? 1 : 0;
                    } else if (c18 != 2) {
                        ii6.y0(readHeader25, parcel);
                    } else {
                        bArr6 = ii6.r(readHeader25, parcel);
                    }
                }
                ii6.E(validateObjectHeader25, parcel);
                return new BoolBytesRecord(i24 != 0, bArr6);
            }
            case 27: {
                int validateObjectHeader26 = ii6.G0(parcel);
                Integer num2 = null;
                Float f2 = null;
                Float f3 = null;
                Integer num3 = null;
                while (parcel.dataPosition() < validateObjectHeader26) {
                    int readHeader26 = parcel.readInt();
                    // The field id is widened to int after the char cast. It keeps the same 0 to
                    // 65535 range used by the other branches.
                    int i25 = (char) readHeader26;
                    if (i25 == 1) {
                        num3 = ii6.q0(readHeader26, parcel);
                    } else if (i25 == 2) {
                        num2 = ii6.q0(readHeader26, parcel);
                    } else if (i25 == 3) {
                        f3 = ii6.n0(readHeader26, parcel);
                    } else if (i25 != 4) {
                        ii6.y0(readHeader26, parcel);
                    } else {
                        f2 = ii6.n0(readHeader26, parcel);
                    }
                }
                ii6.E(validateObjectHeader26, parcel);
                // FloatRecord receives the values in id order: id 1 Integer, id 2 Integer, id 3
                // Float and id 4 Float. The boxed types leave missing ids as null.
                return new FloatRecord(num3, num2, f3, f2);
            }
            case 28: {
                int validateObjectHeader27 = ii6.G0(parcel);
                String str30 = null;
                IBinder iBinder = null;
                int i26 = 0;
                int i27 = 0;
                while (parcel.dataPosition() < validateObjectHeader27) {
                    int readHeader27 = parcel.readInt();
                    char c19 = (char) readHeader27;
                    // Id 2 is a string and id 3 an IBinder read with ii6.o0. Ids 4 and 5 are ints.
                    if (c19 == 2) {
                        str30 = ii6.y(readHeader27, parcel);
                    } else if (c19 == 3) {
                        iBinder = ii6.o0(readHeader27, parcel);
                    } else if (c19 == 4) {
                        i26 = ii6.p0(readHeader27, parcel);
                    } else if (c19 != 5) {
                        ii6.y0(readHeader27, parcel);
                    } else {
                        i27 = ii6.p0(readHeader27, parcel);
                    }
                }
                ii6.E(validateObjectHeader27, parcel);
                ThemeRecord themeRecord = new ThemeRecord();
                themeRecord.primaryColor = -5041134;
                themeRecord.secondaryColor = -16777216;
                themeRecord.name = str30;
                // A binder holder is created only when id 3 produced a non-null IBinder. That
                // IBinder is passed through BinderAdapter.asInterface and the result is wrapped in
                // BinderHolder; otherwise the field stays null.
                themeRecord.binderHolder = iBinder == null ? null : new BinderHolder(BinderAdapter.asInterface(iBinder));
                // The ints from ids 4 and 5 end up in primaryColor and secondaryColor. When those
                // ids are absent, these fields hold 0.
                themeRecord.primaryColor = i26;
                themeRecord.secondaryColor = i27;
                return themeRecord;
            }
            default: {
                // This branch is reached for every kind not matched above, which includes any
                // value outside 0 to 28. It decodes ids 2 to 12 into a FullWallet.
                int validateObjectHeader28 = ii6.G0(parcel);
                String str31 = null;
                String str32 = null;
                CardDetails cardDetails = null;
                String str33 = null;
                PostalAddress postalAddress = null;
                PostalAddress postalAddress2 = null;
                String[] strArr = null;
                UserAddress userAddress = null;
                UserAddress userAddress2 = null;
                LineItem[] lineItemArr = null;
                ExtraInfo extraInfo = null;
                while (parcel.dataPosition() < validateObjectHeader28) {
                    int readHeader28 = parcel.readInt();
                    // Ids 4, 6, 7, 9, 10 and 12 are single nested objects read through ii6.x with
                    // their CREATOR. Id 8 is read with ii6.z into a string array. Id 11 is read
                    // with ii6.B into a LineItem array using LineItem.CREATOR.
                    switch ((char) readHeader28) {
                        case 2:
                            str31 = ii6.y(readHeader28, parcel);
                            break;
                        case 3:
                            str32 = ii6.y(readHeader28, parcel);
                            break;
                        case 4:
                            cardDetails = (CardDetails) ii6.x(parcel, readHeader28, CardDetails.CREATOR);
                            break;
                        case 5:
                            str33 = ii6.y(readHeader28, parcel);
                            break;
                        case 6:
                            // Ids 6 and 7 both decode a PostalAddress, and ids 9 and 10 both
                            // decode a UserAddress. Which FullWallet field each one reaches is set
                            // only by the assignments after the loop.
                            postalAddress = (PostalAddress) ii6.x(parcel, readHeader28, PostalAddress.CREATOR);
                            break;
                        case 7:
                            postalAddress2 = (PostalAddress) ii6.x(parcel, readHeader28, PostalAddress.CREATOR);
                            break;
                        case 8:
                            strArr = ii6.z(readHeader28, parcel);
                            break;
                        case 9:
                            userAddress = (UserAddress) ii6.x(parcel, readHeader28, UserAddress.CREATOR);
                            break;
                        case 10:
                            userAddress2 = (UserAddress) ii6.x(parcel, readHeader28, UserAddress.CREATOR);
                            break;
                        case 11:
                            lineItemArr = (LineItem[]) ii6.B(parcel, readHeader28, LineItem.CREATOR);
                            break;
                        case 12:
                            extraInfo = (ExtraInfo) ii6.x(parcel, readHeader28, ExtraInfo.CREATOR);
                            break;
                        default:
                            ii6.y0(readHeader28, parcel);
                            break;
                    }
                }
                ii6.E(validateObjectHeader28, parcel);
                // FullWallet is created empty and its fields are assigned from the locals in id
                // order. Id 2 goes to a, id 3 to b, id 4 to c and id 5 to d. Ids 6 and 7 go to e
                // and f, id 8 to g, ids 9 and 10 to n and p, id 11 to x and id 12 to y.
                FullWallet fullWallet = new FullWallet();
                fullWallet.a = str31;
                fullWallet.b = str32;
                fullWallet.c = cardDetails;
                fullWallet.d = str33;
                fullWallet.e = postalAddress;
                fullWallet.f = postalAddress2;
                fullWallet.g = strArr;
                fullWallet.n = userAddress;
                fullWallet.p = userAddress2;
                fullWallet.x = lineItemArr;
                fullWallet.y = extraInfo;
                return fullWallet;
            }
        }
    }

    @Override
    public final Object[] newArray(int i) {
        // Allocates an array of length i whose element type follows the kind, with kinds outside 0
        // to 28 giving FullWallet arrays. The elements start as null, and a negative i makes the
        // array creation throw NegativeArraySizeException.
        switch (this.kind) {
            case 0:
                return new Scope[i];
            case 1:
                return new NamedStatus[i];
            case 2:
                return new ResponseBundle[i];
            case 3:
                return new LayoutParams[i];
            case 4:
                return new AccountInfo[i];
            case 5:
                return new VersionInfo[i];
            case 6:
                return new Status[i];
            case 7:
                return new FlagHolder[i];
            case 8:
                return new TransportRequest[i];
            case 9:
                return new UserAddressRequest[i];
            case 10:
                return new IntPairRecord[i];
            case 11:
                return new ItemRecord[i];
            case 12:
                return new ParserUtil[i];
            case 13:
                return new SettingsRecord[i];
            case 14:
                return new CredentialInfo[i];
            case 15:
                return new ByteHolder[i];
            case 16:
                return new StringPairRecord[i];
            case 17:
                return new SingleStringHolder[i];
            case 18:
                return new ByteArrayPair[i];
            case 19:
                return new OfferRecord[i];
            case 20:
                return new LongPairRecord[i];
            case 21:
                return new IntTripleRecord[i];
            case 22:
                // Kind 22 allocates BinderWrapper arrays, matching the direct BinderWrapper
                // constructor call in createFromParcel.
                return new BinderWrapper[i];
            case 23:
                return new RegisterRequestParams[i];
            case 24:
                return new ListHolder[i];
            case 25:
                return new KeyValueRecord[i];
            case 26:
                return new BoolBytesRecord[i];
            case 27:
                return new FloatRecord[i];
            case 28:
                return new ThemeRecord[i];
            default:
                return new FullWallet[i];
        }
    }
}
